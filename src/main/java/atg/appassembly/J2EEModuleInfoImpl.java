/*
 * Describes one J2EE module (web app, EJB jar or connector) to be placed in an EAR, and works out
 * its URI, context root and flags. The constructor stores the identifying fields and, when a
 * source file is given, reads that file's manifest once through initializeManifest into
 * mCachedManifest, which getManifest returns. getModuleURI and getContextRoot try an explicitly
 * set value first, then a manifest attribute, then (for the context root) the uri-prefix in
 * dynamoJ2EESpecifier.xml, and finally a flattened name built from the source module name and
 * path. The priority and flag getters read manifest main attributes and fall back to 0 or false,
 * so they rely on a source file having been given.
 */
package atg.appassembly;

import org.apache.xpath.XPathAPI;
import atg.appassembly.util.AppAssemblerUtils;
import atg.core.util.JarUtils;
import atg.dtds.j2ee.J2EEEntityResolver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class J2EEModuleInfoImpl implements J2EEModuleInfo {
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/J2EEModuleInfoImpl.java#2 $$Change: 651448 $";
  
  /**
   * Manifest main-attribute names whose values, when present, take precedence over the derived
   * defaults below.
   */
  public static final String CONTEXT_ROOT_MANIFEST_KEY = "ATG-Context-Root";
  public static final String MODULE_URI_MANIFEST_KEY = "ATG-Module-Uri";
  public static final String ENTERPRISE_NUCLEUS_MANIFEST_KEY = "ATG-Enterprise-Nucleus";
  public static final String USE_DYNAMO_CLASSPATH_MANIFEST_KEY = "ATG-Use-Dynamo-Class-Path";
  public static final String BOOTSTRAP_MODULE_MANIFEST_KEY = "ATG-Bootstrap-Module";
  
  /**
   * Used both as a path under an exploded directory and as a jar entry name, hence the forward
   * slashes.
   */
  private static final String DYNAMO_J2EE_SPECIFIER_PATH = "META-INF/DYNAMO-INF/dynamoJ2EESpecifier.xml";
  
  public static final String ASSEMBLER_PRIORITY_MANIFEST_KEY = "ATG-Assembler-Priority";
  
  public int mModuleType = J2EE_MODULE_TYPE_UNKNOWN;
  public String mName = null;
  public String mSourceDynModName = null;
  public String mPathInDynModule = null;
  public File mSourceFile;
  public boolean mIsTempSourceFile;
  public String mModuleUri;
  public String mContextRoot;
  public Manifest mCachedManifest;
  public String mOutputDirectoryName;
  
  /**
   * Create a new J2EE Module Info.  If a source file is given, its manifest is read.
   *
   * @param  pType Type of J2EE module, one of:
   * {@link #J2EE_MODULE_TYPE_WEB_APP},
   * {@link #J2EE_MODULE_TYPE_EJB_JAR}, or
   * {@link #J2EE_MODULE_TYPE_CONNECTOR_RAR}
   * @param  pName name of the module
   * @param  pSourceDynModName name of the source DynModule
   * @param  pPathInDynModule path within the source DynModule
   * @param  pSourceFile the source file, may be null
   * @param  pModuleURI Value to be returned from getModuleURI
   * @exception ApplicationAssemblerException if the manifest can't be read
   */
  public J2EEModuleInfoImpl(int pType, 
                             String pName,
                             String pSourceDynModName, 
                             String pPathInDynModule,
                             File pSourceFile,
                             String pModuleURI) throws ApplicationAssemblerException {
    mModuleType = pType;
    mName = pName;
    mSourceDynModName = pSourceDynModName;
    mPathInDynModule = pPathInDynModule;
    mSourceFile = pSourceFile;
    mModuleUri = pModuleURI;
    // With no source file the manifest is never read and mCachedManifest stays null.
    if (pSourceFile == null) {
      return;
    }
    
    initializeManifest(pName, pSourceFile);
  }
  
  public J2EEModuleInfoImpl(int pType, 
                             String pName,
                             String pSourceDynModName, 
                             String pPathInDynModule,
                             File pSourceFile) throws ApplicationAssemblerException {
    this(pType, 
         pName,
         pSourceDynModName, 
         pPathInDynModule,
         pSourceFile,
         null);
  }

  /**
   * Parses the specifier with a DOM builder and returns the text of
   * /dynamo-j2ee-specifier/war/web-application-mapping/uri-prefix, e.g. "/store" for
   * <uri-prefix>/store</uri-prefix>. Returns null for a null file, a missing element or an empty
   * element; every parse, XPath or I/O failure is rethrown as ApplicationAssemblerException.
   */
  public String getContextRootFromDynamoJ2EESpecifier(String pURI, File pSpecifier) throws ApplicationAssemblerException
  {
    if (pSpecifier == null) {
      return null;
    }
    
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      // DTD and external entity lookups during parsing go through J2EEEntityResolver.
      builder.setEntityResolver(new J2EEEntityResolver());
      Document doc = builder.parse(pSpecifier);

      Node n = XPathAPI.selectSingleNode(doc, "/dynamo-j2ee-specifier/war/web-application-mapping/uri-prefix");
      if (n == null) {
	return null;
      } 
      // An empty <uri-prefix/> has no child node, so null is returned instead of dereferencing it;
      // only the first child's text is used.
      if (n.getFirstChild() == null) {
	return null;
      }

      return n.getFirstChild().getNodeValue();
    }
    catch (TransformerException exc) {
      throw new ApplicationAssemblerException("Error parsing dynamoJ2EESpecifier ", exc);
    }
    catch (DOMException exc) {
      throw new ApplicationAssemblerException("Error parsing dynamoJ2EESpecifier ", exc);
    }
    catch (FactoryConfigurationError exc) {
      throw new ApplicationAssemblerException("Error parsing dynamoJ2EESpecifier ", exc);
    }
    catch (ParserConfigurationException exc) {
      throw new ApplicationAssemblerException("Error parsing dynamoJ2EESpecifier ", exc);
    }
    catch (SAXException exc) {
      throw new ApplicationAssemblerException("Error parsing dynamoJ2EESpecifier ", exc);
    }
    catch (IOException exc) {
      throw new ApplicationAssemblerException("Error parsing dynamoJ2EESpecifier ", exc);
    }
  }
                                                         
  /**
   * Locates the specifier for an exploded directory or an archive. For a directory the returned
   * File is not checked for existence, so a missing specifier surfaces later as a parse
   * IOException, which getContextRoot swallows.
   */
  public File getDynamoJ2EESpecifier(File pSourceFile)
  {
    File tmp;

    if (!pSourceFile.exists())
      return(null);

    try {
      if (pSourceFile.isDirectory()) {
	return(new File(pSourceFile, DYNAMO_J2EE_SPECIFIER_PATH));
      }
      if (!JarUtils.hasEntry(DYNAMO_J2EE_SPECIFIER_PATH, pSourceFile)) {
	return(null);
      }
      // An archive entry is copied to a temp file so it can be parsed as a File; deleteOnExit
      // removes it when the JVM exits. On an IOException the stack trace is printed and null
      // returned.
      tmp = File.createTempFile("dynamoJ2EESpecifier", "xml");
      tmp.deleteOnExit();
      JarUtils.extractEntry(DYNAMO_J2EE_SPECIFIER_PATH, pSourceFile, tmp);
      return(tmp);
    }
    catch (IOException exc) {
      exc.printStackTrace();
    }
    return (null);
  }

  protected void initializeManifest (String pName, File pSourceFile)
                                                throws ApplicationAssemblerException {
    InputStream manifestIS = null;
    try {
      manifestIS = 
        JarUtils.getInputStreamForSubFileMaybeZip (pSourceFile, "META-INF" + File.separator + "MANIFEST.MF");
      // A module without a manifest gets an empty Manifest, so attribute lookups fall through to
      // their defaults.
      if (manifestIS == null) {
        mCachedManifest = new Manifest();
      } else {
        mCachedManifest = new Manifest(manifestIS);
      }
    } catch (IOException ioexc) {
      ioexc.printStackTrace();
      throw new ApplicationAssemblerException (
        "An IOException occurred while attempting to parse the manifest file for J2EE module " +
        pName, ioexc );
    } finally {
      // The stream is closed whether or not parsing succeeded; a failure while closing is ignored.
      try {
        if (manifestIS != null) {
          manifestIS.close();
        }
      } catch (IOException exc) {}
    }
  }

  /**
   * Get the type of this J2EE module.
   */
  public int getModuleType() {
    return mModuleType;
  }

  /**
   * Get the name of this J2EE module.
   */
  public String getName() {
    return mName;
  }

  /**
   * Get the name of the source DynModule from which this J2EE module was constructed.
   */
  public String getSourceDynModuleName() {
    return mSourceDynModName;
  }

  /**
   * Get the path within the source DynModule from which this J2EE module was constructed.
   */
  public String getPathInDynModule() {
    return mPathInDynModule;
  }
  
  /**
   * Get the source file from which this module's content can be extracted.
   */
  public File getSourceFile() {
    return mSourceFile;
  }

  /**
   * Resolution order: explicit value, then the ATG-Module-Uri attribute trimmed (" store.war "
   * gives "store.war"), then the flattened name. Unlike getContextRoot, nothing derived here is
   * cached.
   */
  public String getModuleURI() {
    // if set explicitly use it instead of defaulting
    if (mModuleUri != null) return mModuleUri;
    
    Attributes mainAttr = getManifest().getMainAttributes();
    Attributes.Name key = new Attributes.Name(MODULE_URI_MANIFEST_KEY);
    if (mainAttr.containsKey(key)) {
      return mainAttr.getValue(key).trim();
    } else {
      return AppAssemblerUtils.getFlattenedResourceName(getSourceDynModuleName(), getPathInDynModule(), null);
    }
  }

  public void setModuleURI(String pUri) {
    mModuleUri = pUri;
  }

  public String getOutputDirectoryName() {
    return mOutputDirectoryName;
  }
  public void setOutputDirectoryName(String pOutputDirectoryName) {
    mOutputDirectoryName = pOutputDirectoryName;
  }
  
  /**
   * Resolution order: explicit value, then the trimmed ATG-Context-Root attribute, then the
   * specifier's uri-prefix, then the flattened name. Only the specifier result is stored in
   * mContextRoot, so later calls skip the parse and return it as if set explicitly.
   */
  public String getContextRoot() {
    // if set explicitly use it instead of defaulting
    if (mContextRoot != null) return mContextRoot;
    
    Attributes mainAttr = getManifest().getMainAttributes();
    Attributes.Name key = new Attributes.Name(CONTEXT_ROOT_MANIFEST_KEY);
    if (mainAttr.containsKey(key)) {
      return mainAttr.getValue(key).trim();
    } else {
      try {
	  // The assignment doubles as a cache; when the lookup yields null the field stays null and
	  // the next call repeats the lookup.
	  mContextRoot = getContextRootFromDynamoJ2EESpecifier(getModuleURI(),
				      getDynamoJ2EESpecifier(getSourceFile()));
	  if (mContextRoot != null)
	    return(mContextRoot);
       } catch (ApplicationAssemblerException exc) {}
      return AppAssemblerUtils.getFlattenedResourceName(getSourceDynModuleName(), getPathInDynModule(), null);
    }
  }
  
  public void setContextRoot(String pContextRoot) {
    mContextRoot = pContextRoot;
  }
  
  public Manifest getManifest() {
    return mCachedManifest;
  }
  
  /**
   * A missing attribute gives 0; the value is parsed untrimmed, so "5" gives 5 and a non-numeric
   * value throws NumberFormatException.
   */
  public int getAssemblerPriority() {
    Attributes mainAttrs = getManifest().getMainAttributes();
    Attributes.Name key = new Attributes.Name(ASSEMBLER_PRIORITY_MANIFEST_KEY);
    if (!mainAttrs.containsKey(key)) {
      return 0;
    } else {
      return Integer.valueOf(mainAttrs.getValue(key));
    }
  } 
  
  /**
   * Boolean.valueOf is true only for "true" in any case; "yes" or "1" yield false.
   */
  public boolean isEnterpriseNucleusWar() {
    Attributes mainAttrs = getManifest().getMainAttributes();
    Attributes.Name key = new Attributes.Name(ENTERPRISE_NUCLEUS_MANIFEST_KEY);
    if (!mainAttrs.containsKey(key)) {
      return false;
    } else {
      return Boolean.valueOf(mainAttrs.getValue(key));
    }
  }
  
  public boolean isUseDynamoClassPath() {
    Attributes mainAttrs = getManifest().getMainAttributes();
    Attributes.Name key = new Attributes.Name(USE_DYNAMO_CLASSPATH_MANIFEST_KEY);
    if (!mainAttrs.containsKey(key)) {
      return false;
    } else {
      return Boolean.valueOf(mainAttrs.getValue(key));
    }
  }
  
  public boolean isBootstrapModule() {
    Attributes mainAttrs = getManifest().getMainAttributes();
    Attributes.Name key = new Attributes.Name(BOOTSTRAP_MODULE_MANIFEST_KEY);
    if (!mainAttrs.containsKey(key)) {
      return false;
    } else {
      return Boolean.valueOf(mainAttrs.getValue(key));
    }
  }
  
  public boolean isTempSourceFile() {
    return mIsTempSourceFile;
  }
  
  /**
   * The constructors never set this flag, so it stays false unless this setter is called.
   */
  public void setTempSourceFile(boolean pIsTempSourceFile) {
    mIsTempSourceFile = pIsTempSourceFile;
  }
  
  /**
   * Calling getContextRoot here can trigger the specifier parse and cache its result in
   * mContextRoot.
   */
  public String toString() {

    StringBuffer result = new StringBuffer(1024);
    result.append("        J2EEModuleInfo " + getName() + "\n");
    result.append("        [\n");
    result.append("        mModuleType = " + mModuleType + "\n");
    result.append("        mName = " + mName + "\n");
    result.append("        mSourceDynModName = " + mSourceDynModName + "\n");
    result.append("        mPathInDynModule = " + mPathInDynModule + "\n");
    result.append("        mSourceFile = " + mSourceFile + "\n");
    result.append("        uri = " + getModuleURI() + "\n");
    result.append("        context root = " + getContextRoot() + "\n");

    return result.toString();
  }
  
} // J2EEModuleInfoImpl
