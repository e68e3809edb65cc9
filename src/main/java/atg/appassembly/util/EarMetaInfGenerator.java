/*
 * Generates the deployment metadata for an assembled EAR. It writes a manifest listing the
 * top-level modules, and an application.xml whose schema flavour (1.3 DTD, 1.4 or Java EE 5)
 * follows the preferences and the class of the wrapped JAXB root. It also rewrites a web app's
 * web.xml so that it carries the bootstrap context-name parameter, and it writes the jboss-app.xml
 * and jboss-classpath-service.xml files. createAppXml builds an ApplicationWrapper and hands it to
 * serializeApplicationDD. createOrUpdateBootstrapContextParam loads web.xml through loadWebXml's
 * version fallback, edits it through the wrapper, deletes the file and writes it again with
 * serializeWebDD. The serializers share the inherited sJAXBClassloader, the global
 * Main.mPreferences flags and the static DOCTYPE identifiers below.
 */
package atg.appassembly.util;

import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.ApplicationWrapper;
import atg.appassembly.Constants;
import atg.appassembly.DynModuleInfo;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;
import atg.appassembly.J2EEModuleInfo;
import atg.appassembly.Main;
import atg.dtds.j2ee.J2EEEntityResolver;
import atg.xml.descriptors.web.ContextParamType;
import atg.xml.descriptors.web.DescriptionType;
import atg.xml.descriptors.web.ParamNameType;
import atg.xml.descriptors.web.ParamValueType;
import atg.xml.j2ee14.application.Application;
import atg.xml.j2ee14.web.WebApp;
import atg.xml.javaee5.application.ApplicationType;
import atg.xml.javaee5.web.WebAppType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * This class contains logic for generating META-INF files for the generated
 * EAR file.
 * 
 */
public class EarMetaInfGenerator extends MetaInfGeneratorImpl {
  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/util/EarMetaInfGenerator.java#2 $$Change: 651448 $";

  /**
   * Indicates whether debug messages should be logged
   */
  @SuppressWarnings("hiding")
  static final boolean kDebug = true;

  /**
   * Singleton instance
   */
  public static final EarMetaInfGenerator INSTANCE = new EarMetaInfGenerator();

  // ----------------------------------------------------
  /**
   * Builds the EAR manifest listing the top-level Dynamo modules.
   * 
   * @param pEarInfo
   * @param pFileAppXml
   * @throws ApplicationAssemblerException
   */
  public void createEarManifest(EarInfo pEarInfo, File pFileAppXml) throws ApplicationAssemblerException {
    // Only main attributes are set, so the written manifest has a single main section and no
    // per-entry sections.
    Manifest output = new Manifest();

    // add ATG-Dynamo-Modules manifest attribute

    Attributes mainAttrs = output.getMainAttributes();
    // Attributes.writeMain writes Manifest-Version ahead of the other main attributes.
    mainAttrs.put(Attributes.Name.MANIFEST_VERSION, "1.0");
    // Collects the top-level module names separated by single spaces: modules A and B give "A B",
    // and an empty array gives an empty attribute value.
    StringBuffer atgDynamoModulesVal = new StringBuffer();
    DynModuleInfo[] topDynModules = pEarInfo.getTopLevelDynModules();

    for (int i = 0; i < topDynModules.length; i++) {
      if (i != 0)
        atgDynamoModulesVal.append(" ");

      atgDynamoModulesVal.append(topDynModules[i].getName());
    }
    
    // putValue stores the value under a new Attributes.Name built from the string, so the name
    // must be a valid manifest header name.
    mainAttrs.putValue("ATG-Dynamo-Modules", atgDynamoModulesVal.toString());    

    try {
      // The manifest is written to the file passed as pFileAppXml, whatever that parameter's name
      // suggests.
      OutputStream out = new OnlyIfModifiedFileOutputStream(pFileAppXml);
      try {
        output.write(out);
      }
      finally {
        // close runs in the finally block, so the stream is released even when Manifest.write
        // throws.
        out.close();
      }
    }
    catch (IOException exc) {
      // Any I/O failure, from opening, writing or closing, reaches the caller as an
      // ApplicationAssemblerException.
      throw new ApplicationAssemblerException(exc);
    }
  }

  // ----------------------------------------------------  
  /**
   * Creates the primary application.xml J2EE descriptor file for the EAR file.
   * 
   * @param pPrefs
   * @param pEarInfo
   * @param pFileAppXml
   * @throws ApplicationAssemblerException
   */
  public void createAppXml(EarPreferences pPrefs, EarInfo pEarInfo, File pFileAppXml) throws ApplicationAssemblerException {
    // impl for prefs = null
    if (pPrefs == null) {
      // A default EarPreferences stands in for null, so the later reads of mUseJAVAEE5,
      // getWebAppMap and getUseInstallDirsWebApps need no null checks.
      pPrefs = new EarPreferences();
    }

    try {
      // --------------------------------------------------------------------
      // create our actual application.xml structure for this file
      // --------------------------------------------------------------------
      ApplicationWrapper app = null;
      
      
      // Java EE 5 takes precedence when both flags are set; only when neither is set does the 1.3
      // descriptor package get used.
      if (pPrefs.mUseJAVAEE5) {
        atg.xml.javaee5.application.ObjectFactory factory = new atg.xml.javaee5.application.ObjectFactory();
        atg.xml.javaee5.application.ApplicationType app5 = factory.createApplicationType();
        app = new ApplicationWrapper(app5);
      }
      else if (pPrefs.mUseJ2EE14) {
        atg.xml.j2ee14.application.ObjectFactory factory = new atg.xml.j2ee14.application.ObjectFactory();
        atg.xml.j2ee14.application.Application app14 = factory.createApplication();
        app = new ApplicationWrapper(app14);
      } else {
        atg.xml.descriptors.application.ObjectFactory fact = new atg.xml.descriptors.application.ObjectFactory();
        atg.xml.descriptors.application.Application app13 = fact.createApplication();
        app = new ApplicationWrapper(app13);
      }

      // The ApplicationWrapper hides which of the three JAXB roots it holds, so the rest of this
      // method stays schema-neutral.
      app.setDisplayName(pEarInfo.getDisplayName());

      // set the description
      // create a nice description that lists the dyn modules
      StringBuffer descVal = new StringBuffer(pEarInfo.getDisplayName() + ": built from ATG assembly tool, built from dynamo modules: ");
      // Builds e.g. "Shop: built from ATG assembly tool, built from dynamo modules: A, B. Created
      // on: <date>" for display name Shop and top modules A and B.
      DynModuleInfo[] topLevelMods = pEarInfo.getTopLevelDynModules();

      for (int i = 0; i < topLevelMods.length; i++) {
        if (i != 0)
          descVal.append(", ");

        descVal.append(topLevelMods[i].getName());
      }

      descVal.append(".");
      // The timestamp comes from Date.toString at build time, so two otherwise identical builds
      // produce different descriptor text.
      descVal.append(" Created on: " + new Date());

      app.setDescription(descVal.toString());
      
      
      // collect the J2EE modules of all dyn modules in the ear, kept
      // sorted by assembler priority (modules of equal priority stay
      // in the order in which they are encountered).
      app.getModule();      
      
      // Every module in the EAR contributes here, not only the top-level ones used for the
      // description.
      DynModuleInfo[] allDynModules = pEarInfo.getAllDynModules();

      // jinfosV holds J2EEModuleInfo objects in ascending assembler priority, and that order
      // becomes the module order in application.xml.
      Vector jinfosV = new Vector();
      
      for (int i = 0; i < allDynModules.length; i++) {
        DynModuleInfo dinfo = allDynModules[i];

        J2EEModuleInfo[] j2eeInfos = dinfo.getJ2EEModules();
        
        for (int j = 0; j < j2eeInfos.length; j++) {
        	J2EEModuleInfo curJinfo = j2eeInfos[j];
        	
        	// find our spot in the vector...do this using priority as key in vector.
            int k = jinfosV.size();
            // Walks back from the end while the new priority is strictly lower than its
            // predecessor's. For priorities [1,3,3], a 3 stops at k=3 and lands after its equals,
            // which keeps encounter order stable, while a 2 stops at k=1, giving [1,2,3,3].
            for (; (k>0) && (curJinfo.getAssemblerPriority()<((J2EEModuleInfo)jinfosV.elementAt(k-1)).getAssemblerPriority()); k--) {
            }
            // k is now the position after the last entry whose priority is not higher than ours.
            
            // if no entry had a higher priority, just add it to the end.
            if (k==jinfosV.size()) {
            	// Appending covers both the empty list and a priority at least as high as the last
            	// entry.
            	jinfosV.add(curJinfo);
            } else {
            	// Vector.add(index, element) shifts the entries from k onward one place to the
            	// right.
            	jinfosV.add(k,curJinfo);
            }
            
        }
      }
      
      
      // now add any extra j2ee modules the same way.
      J2EEModuleInfo[] extraJ2eeInfos = pEarInfo.getExtraJ2eeModules();
      
      // A null array means no extras. Extras share the same sorted list, so a low-priority extra
      // can precede modules found in the Dynamo modules.
      if (extraJ2eeInfos != null) {
    	  for (int j = 0; j < extraJ2eeInfos.length; j++) {
    		  J2EEModuleInfo curJinfo = extraJ2eeInfos[j];
    		  
    		  
    		  
    		// find our spot in the vector...do this using priority as key in vector.
              int k = jinfosV.size();
              for (; (k>0) && (curJinfo.getAssemblerPriority()<((J2EEModuleInfo)jinfosV.elementAt(k-1)).getAssemblerPriority()); k--) {
              }
              // k is now the position after the last entry whose priority is not higher than ours.
              
              // if no entry had a higher priority, just add it to the end.
              if (k==jinfosV.size()) {
              	jinfosV.add(curJinfo);
              } else {
              	jinfosV.add(k,curJinfo);
              }

    	  }
      }
      
      // Fails before any descriptor is written, so no application.xml without modules is produced.
      if (jinfosV.size()==0)
    	  throw new ApplicationAssemblerException("Error:  The modules you have selected do not contain any J2ee application modules.  It is impossible to assemble an EAR file without any J2ee application modules.");

      

      // Entries are emitted in the sorted order, each as an ejb, web or connector element
      // according to its module type.
      for (int j=0; j<jinfosV.size(); j++) {
    	  
    	  J2EEModuleInfo jinfo = (J2EEModuleInfo)jinfosV.elementAt(j);

        // ---------------------------------------------------
        // EJB Jar 
        // ---------------------------------------------------        
        if (jinfo.getModuleType() == J2EEModuleInfo.J2EE_MODULE_TYPE_EJB_JAR) {
          // if it is an EJB Jar, add it to list of modules
          app.addEjb(jinfo.getModuleURI());
        }
             
        // ---------------------------------------------------
        // Web WAR file
        // ---------------------------------------------------          
        else if (jinfo.getModuleType() == J2EEModuleInfo.J2EE_MODULE_TYPE_WEB_APP) {
 	        // if it's a web app module, use <web></web>
	        // element...
	        WebTypeJAXBWrapper webtype = app.addWebType();
	        
	        // obtain the context root mapping from the preferences		        
	        String contextRoot = jinfo.getContextRoot();
	      
	        // The web-app map is keyed by module URI: an entry such as foo.war=/shop replaces the
	        // module's own context root, and a missing key keeps it.
	        if (pPrefs.getWebAppMap() != null)
	          contextRoot = pPrefs.getWebAppMap().getProperty(jinfo.getModuleURI(), contextRoot);        
	      
	        // The resolved root is set before the URI, since the URI choice below does not depend
	        // on it.
	        webtype.setContextRoot(contextRoot);
	        			        
	        // In install-dir mode, only directory sources that are not the bootstrap module are
	        // referenced by a relative path.
	        String moduleURI = null;
	        
	        // if we're using install directories, refer to a webapp directory
	        // by its path relative to the ear.
	        if (pPrefs.getUseInstallDirsWebApps() && !jinfo.isBootstrapModule() && jinfo.getSourceFile().isDirectory()) {
	            // Points the web element at the unpacked directory relative to the destination EAR
	            // file instead of at a packaged module URI.
	            moduleURI = AppAssemblerUtils.getPathRelativeToDir(pEarInfo.getDestinationEarFile(), jinfo.getSourceFile());
	        } else {	       
	            // Every other web module, including the bootstrap module, keeps its declared
	            // module URI.
	            moduleURI = jinfo.getModuleURI();
	        }
	        
	        webtype.setWebUri(moduleURI);
        }

        // ---------------------------------------------------
        // J2ee Connector
        // ---------------------------------------------------            
        else if (jinfo.getModuleType() == J2EEModuleInfo.J2EE_MODULE_TYPE_CONNECTOR_RAR) {
          // Connector archives are added by URI only, like EJB jars.
          app.addConnector(jinfo.getModuleURI());
        }
        else {
          // Unknown module types escape as an unchecked RuntimeException, not as an
          // ApplicationAssemblerException.
          throw new RuntimeException("ASSERTION FAILED: unknown getModuleType() value.");
        }
      }

      // now, serialize the application.xml
      serializeApplicationDD(pEarInfo, app, pFileAppXml);

    } 
    catch (JAXBException jaxexc) {
      // JAXB failures from the object factories or serialization are wrapped. A failure inside
      // serializeApplicationDD already arrives wrapped and passes through.
      throw new ApplicationAssemblerException(jaxexc);
    }
  }
  
  /**
   * Used as the DOCTYPE public id when serializeWebDD writes a 1.3-style web.xml.
   */
  private static String mWebAppPublicId = "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN";
  
  /**
   * Read at serialization time, not cached, by serializeWebDD.
   */
  public static String getWebAppPublicId() {
    return mWebAppPublicId;    
  }
  
  /**
   * Paired with the public id above in the DOCTYPE of 1.3-style web.xml output.
   */
  private static String mWebAppSystemId = "http://java.sun.com/dtd/web-app_2_3.dtd";
  
  public static String getWebAppSystemId() {
    return mWebAppSystemId;    
  }  
	  
  /**
   * Used as the DOCTYPE public id for 1.3-style application.xml output, unless the global J2EE 1.4
   * preference suppresses the DOCTYPE.
   */
  private static String mApplicationPublicId = "-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN";
  
  /**
   * Read at each serialization, so a value set through setApplicationPublicId applies to every
   * later application.xml in the process.
   */
  public static String getApplicationPublicId() {
    return mApplicationPublicId;    
  }
  
  /**
   * Mutates static state shared by all callers of serializeApplicationDD, including the INSTANCE
   * singleton.
   */
  public static void setApplicationPublicId(String pApplicationPublicId) {
	  mApplicationPublicId = pApplicationPublicId;
  }
  
  /**
   * The system id written beside mApplicationPublicId in the DOCTYPE.
   */
  private static String mApplicationSystemId = "http://java.sun.com/dtd/application_1_3.dtd";
  
  /**
   * Read by serializeApplicationDD's DOM branch together with getApplicationPublicId.
   */
  public static String getApplicationSystemId() {
    return mApplicationSystemId;    
  }
	  
  
  /**
   * Writes the application.xml descriptor for the wrapped application.
   * 
   * @param pEARInfo
   * @param pApplicationWrapper
   * @param pFileAppXml
   * @throws ApplicationAssemblerException
   */
  static public void serializeApplicationDD(EarInfo pEARInfo, ApplicationWrapper pApplicationWrapper, File pFileAppXml) throws ApplicationAssemblerException {
	  
	  // Stays null until an output file is opened, which lets the finally block tell whether there
	  // is anything to close.
	  BufferedOutputStream bos = null;
	  
	  try {

	    // Set to one of three string literals below. The later == tests compare against the same
	    // literals, which Java interns, so they match.
	    String jaxbApplicationPackage = null;
	    // The concrete class of the wrapped JAXB root, not any preference, decides the package and
	    // version attribute here.
	    Object jaxbApplication = pApplicationWrapper.getWrapped();
		if (jaxbApplication instanceof atg.xml.javaee5.application.ApplicationType) {
			atg.xml.javaee5.application.ApplicationType app5 = (atg.xml.javaee5.application.ApplicationType)jaxbApplication;
			// Java EE 5 application.xml carries version "5" as a string attribute.
			app5.setVersion("5");
			jaxbApplicationPackage = "atg.xml.javaee5.application";
		} else if (jaxbApplication instanceof atg.xml.j2ee14.application.Application) {
			
			atg.xml.j2ee14.application.Application app14 = (atg.xml.j2ee14.application.Application)jaxbApplication;
			// The 1.4 schema types version as a decimal, hence the BigDecimal of 1.4.
			app14.setVersion(new BigDecimal("1.4"));
			jaxbApplicationPackage = "atg.xml.j2ee14.application";
		} else {
			// The 1.3 DTD model has no version attribute, so only the package name is chosen.
			jaxbApplicationPackage = "atg.xml.descriptors.application";
		}
		
		// Logging happens only in verbose mode.
		if (Main.mVerbose)
		  Main.log("Writing XML file " + pFileAppXml + " JAXB package = " + jaxbApplication);
	    // Every branch creates the context for the package chosen above through the inherited
	    // sJAXBClassloader.
	    JAXBContext jbc = null;
	    if (jaxbApplication instanceof ApplicationType)
	    	jbc = JAXBContext.newInstance(jaxbApplicationPackage,sJAXBClassloader);  
	    else if (jaxbApplication instanceof Application) 
	    	jbc = JAXBContext.newInstance(jaxbApplicationPackage,sJAXBClassloader);      
	    else 
	    	jbc = JAXBContext.newInstance(jaxbApplicationPackage,sJAXBClassloader);      
	    
	    // A fresh marshaller per call; Marshaller instances are not shared between threads.
	    Marshaller marshaller = jbc.createMarshaller();
	    
	    // jaxb.formatted.output makes the marshaller indent the XML.
	    marshaller.setProperty("jaxb.formatted.output", Boolean.TRUE);
	    
	    // The global Main.mPreferences can also force the Java EE 5 path, independently of the
	    // preferences passed to createAppXml.
	    if (jaxbApplicationPackage == "atg.xml.javaee5.application" || Main.mPreferences.mUseJAVAEE5) {
	    	// The schema location value pairs the namespace URI with its XSD, separated by a
	    	// space.
	    	marshaller.setProperty("jaxb.schemaLocation","http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/application_5.xsd");
	    } else if (jaxbApplicationPackage == "atg.xml.j2ee14.application" || Main.mPreferences.mUseJ2EE14) {
	    	// The 1.4 schema location is set for a 1.4 root or when the global 1.4 flag is on; the
	    	// 1.3 path gets none.
	    	marshaller.setProperty("jaxb.schemaLocation","http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/application_1_4.xsd");
	    } 
	    
	    
	    // Chooses the output route: direct marshalling for Java EE 5 and 1.4, a DOM plus
	    // transformer for the 1.3 DTD form.
	    if (jaxbApplicationPackage == "atg.xml.javaee5.application" || Main.mPreferences.mUseJAVAEE5) {
	    	// FileOutputStream creates or truncates the target file.
	    	FileOutputStream fos = new FileOutputStream(pFileAppXml);
	    	bos = new BufferedOutputStream(fos);
	    	
	    	// wrap the application in a JAXBElement so that it is marshalled
	    	// as the root <application> element.
	    	JAXBElement element = new JAXBElement(new QName("http://java.sun.com/xml/ns/javaee", "application"), ApplicationType.class,jaxbApplication);
	    	// The JAXBElement supplies the root element name and namespace for the ApplicationType
	    	// value.
	    	marshaller.marshal(element, bos);
	    } else if (jaxbApplicationPackage == "atg.xml.j2ee14.application") {
	    	FileOutputStream fos = new FileOutputStream(pFileAppXml);
	    	bos = new BufferedOutputStream(fos);
	        // The 1.4 Application object is marshalled as it is, without a JAXBElement wrapper.
	        marshaller.marshal(jaxbApplication, bos);	    	
	    } else {
	    	// marshal to a DOM document and serialize it with a transformer
	    	// so that the DOCTYPE can be written.
	    	Document doc = generateDocument();
	    	// Marshals into the empty namespace-aware document from generateDocument rather than
	    	// straight to the file.
	    	marshaller.marshal(jaxbApplication, doc);
	    	
	    	// newTransformer() with no stylesheet gives an identity copy of the DOM to the stream.
	    	Transformer transformer = TransformerFactory.newInstance().newTransformer();
	    	
	    	transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	    	transformer.setOutputProperty(OutputKeys.METHOD, "xml");	         
	    	// The DOCTYPE is added only when the global J2EE 1.4 flag is off; its ids come from
	    	// the mutable static getters.
	    	if (!Main.mPreferences.mUseJ2EE14) {
		    	transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, EarMetaInfGenerator.getApplicationSystemId());
		    	transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, EarMetaInfGenerator.getApplicationPublicId());
	    	}
	    	FileOutputStream fos = new FileOutputStream(pFileAppXml);
	    	bos = new BufferedOutputStream(fos);
	    	// The file is opened only after marshalling succeeds, so a marshalling failure on this
	    	// path leaves the existing file untouched.
	    	transformer.transform(new DOMSource(doc), new StreamResult(bos));

	    	
	    }


	  } catch (TransformerException te) {
	    // Each checked failure is rethrown wrapped, keeping the original as the cause.
	    throw new ApplicationAssemblerException(te);
	  } catch (FileNotFoundException fnfe) {
	    throw new ApplicationAssemblerException(fnfe);
	  } catch (ParserConfigurationException pce) {
	      throw new ApplicationAssemblerException(pce);		  
	  } catch (javax.xml.bind.JAXBException jaxbe) {
	      throw new ApplicationAssemblerException(jaxbe);		      
		
	  } catch (TransformerFactoryConfigurationError tfce) {
		  // TransformerFactoryConfigurationError is an Error, yet it is converted to the checked
		  // ApplicationAssemblerException too.
		  throw new ApplicationAssemblerException(tfce);		 		  
	  } 
	  finally {
		  try {
			  
			  if (bos != null) {
				  // Closing flushes the buffer. An IOException here is thrown from finally and
				  // replaces any exception already propagating from the try block.
				  bos.close();
			  }
			  
		  } catch (IOException ioe) {
		      throw new ApplicationAssemblerException(ioe);		 
		  } 
	  }

  }

  /**
   * Creates an empty namespace-aware DOM document.
   * 
   * @return the new document
   * @throws FactoryConfigurationError
   * @throws ParserConfigurationException
   */
  public static Document generateDocument() throws FactoryConfigurationError,
      ParserConfigurationException {
    // The factory is namespace-aware so that namespaced elements marshalled by JAXB keep their
    // namespaces in the DOM.
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    DocumentBuilder db = dbf.newDocumentBuilder();

    // the entity resolver is not used when creating an empty document;
    // DOCTYPE declarations are written by the serialization code.
    db.setEntityResolver(new J2EEEntityResolver());
    // Returns an empty Document; callers add the root element themselves.
    return db.newDocument();
  }

  // ----------------------------------------------------  
  /**
   * Creates the primary web.xml J2EE descriptor file for an assembled WAR or EAR file.
   * 
   * @param pEARInfo
   * @param pWebApp
   * @param pFileWebXml
   * @throws ApplicationAssemblerException
   */
  static public void serializeWebDD(EarInfo pEARInfo, WebAppJAXBWrapper pWebApp, File pFileWebXml) throws ApplicationAssemblerException {
 
    // Tracked for the finally block, in the same way as in serializeApplicationDD.
    BufferedOutputStream bos = null;
    
    try {

      // Created up front for every flavour, though only the 1.3 branch marshals into it.
      Document doc = generateDocument();

      String jaxbWebPackage;
      // The wrapped object's class alone picks the JAXB package, so the output flavour always
      // matches how the file was loaded.
      if (pWebApp.getWrapped() instanceof atg.xml.javaee5.web.WebAppType) {
          jaxbWebPackage = "atg.xml.javaee5.web";        	  
      } else if (pWebApp.getWrapped() instanceof atg.xml.j2ee14.web.WebApp) {
    	jaxbWebPackage = "atg.xml.j2ee14.web";        	  
      } else {
        jaxbWebPackage = "atg.xml.descriptors.web";       	  
      }
    		  
      // A new JAXBContext is built on each call through the inherited class loader.
      JAXBContext jbc = JAXBContext.newInstance(jaxbWebPackage,sJAXBClassloader);
      Marshaller marshaller = jbc.createMarshaller();
      marshaller.setProperty("jaxb.formatted.output", Boolean.TRUE);
      
      
      // The version attribute is written through the wrapper before marshalling, e.g. "2.5" for
      // Java EE 5; the 1.3 model gets none.
      if (jaxbWebPackage == "atg.xml.javaee5.web") {
    	  marshaller.setProperty("jaxb.schemaLocation","http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/web-app_2_5.xsd");
    	  pWebApp.setVersion("2.5");
      } else if (jaxbWebPackage == "atg.xml.j2ee14.web") {
    	  marshaller.setProperty("jaxb.schemaLocation","http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd");    	  
    	  pWebApp.setVersion("2.4");
      } 
       
      // Java EE 5 web apps are marshalled through a JAXBElement naming the web-app root.
      if (jaxbWebPackage == "atg.xml.javaee5.web") {
        	FileOutputStream fos = new FileOutputStream(pFileWebXml);
	    	bos = new BufferedOutputStream(fos);
	    	// wrap the web app in a JAXBElement so that it is marshalled
	    	// as the root <web-app> element.
	    	JAXBElement element = new JAXBElement(new QName("http://java.sun.com/xml/ns/javaee", "web-app"), atg.xml.javaee5.web.WebAppType.class,pWebApp.getWrapped());
	    	// The JAXBElement supplies the web-app element name in the Java EE 5 namespace.
	    	marshaller.marshal(element, bos);
      } else if (jaxbWebPackage == "atg.xml.j2ee14.web") {
    	FileOutputStream fos = new FileOutputStream(pFileWebXml);
    	bos = new BufferedOutputStream(fos);
        // The 1.4 WebApp object is marshalled directly to the file.
        marshaller.marshal(pWebApp.getWrapped(), bos);	    	
      } else {
    	  // marshal to a DOM document and serialize it with a transformer
    	  // so that the 2.3 DOCTYPE can be written.
    	  marshaller.marshal(pWebApp.getWrapped(), doc);
	    	// Unlike application.xml, the 1.3 web.xml always gets the DOCTYPE, whatever the 1.4
	    	// flag says.
	    	TransformerFactory tFactory = TransformerFactory.newInstance();
	    	Transformer transformer = tFactory.newTransformer();

	    	transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	    	transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	    	transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, EarMetaInfGenerator.getWebAppSystemId());
	    	transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, EarMetaInfGenerator.getWebAppPublicId());
	    	FileOutputStream fos = new FileOutputStream(pFileWebXml);
	    	bos = new BufferedOutputStream(fos);
	    	// The file is opened only after the DOM has been filled.
	    	transformer.transform(new DOMSource(doc), new StreamResult(bos));
      }

    } catch (TransformerException te) {
      // Failures are wrapped with their cause, as in serializeApplicationDD.
      throw new ApplicationAssemblerException(te);
    } catch (FileNotFoundException fnfe) {
      throw new ApplicationAssemblerException(fnfe);
    } catch (ParserConfigurationException pce) {
      throw new ApplicationAssemblerException(pce);          
    } catch (javax.xml.bind.JAXBException jaxbe) {
      throw new ApplicationAssemblerException(jaxbe);               
    
    } catch (TransformerFactoryConfigurationError tfce) {
	  throw new ApplicationAssemblerException(tfce);		 		  
    } catch (IOException e) {
		e.printStackTrace();
	}
    
    finally {
		  // The buffered stream is closed last; a close failure is rethrown wrapped.
		  try {
			  
			  if (bos != null) {
				  bos.close();
			  }
		  } catch (IOException ioe) {
		      throw new ApplicationAssemblerException(ioe);		 
		  } 
	  }
    
  }  

  
  
   // ------------------------------------
  /**
   * Loads the passed web.xml file, trying it as J2EE 1.3, then 1.4,
   * then Java EE 5.
   * 
   * @param pWebAppFile the web.xml file
   */
  static public Object loadWebXml(File pWebAppFile) throws javax.xml.bind.JAXBException, ApplicationAssemblerException, IOException {

    // assert it exists
    assertSourceExists(pWebAppFile);
    // These references always name the current stream pair, so the finally block closes whichever
    // attempt opened last.
    FileInputStream is = null;
    BufferedInputStream bis = null;
    // Holds whichever root object the first successful parse returns: a 1.3 WebApp, a 1.4 WebApp
    // or a Java EE 5 WebAppType.
    Object web = null;
    try {
      // Logged on every call, whether or not verbose mode is on.
      Main.log("  Parsing " + pWebAppFile.getAbsolutePath());
      is = new FileInputStream(pWebAppFile);
      bis = new BufferedInputStream(is);
      
      try {
        // Only an ApplicationAssemblerException triggers the next attempt; a JAXBException or
        // IOException propagates at once with no retry.
        web = loadWebXml13FromStream(bis);
      } catch (ApplicationAssemblerException aae) {
        if (Main.mVerbose)
          Main.log("Error parsing file as J2EE1.3 trying again as 1.4: " + pWebAppFile.getAbsolutePath());

        // The failed parse has consumed part of the buffered stream, so the file is closed and
        // reopened to restart from its first byte.
        closeStreams(is,bis);
        
        is = new FileInputStream(pWebAppFile);
        bis = new BufferedInputStream(is);
        
        try {
        // Second attempt, against the 1.4 web schema package.
        web = loadWebXml14FromStream(bis);          
        } catch (ApplicationAssemblerException aae14) {

            if (Main.mVerbose)
              Main.log("Error parsing file as J2EE1.4 trying again as 1.5: " + pWebAppFile.getAbsolutePath());        	

            // Reopened again for the same reason before the final attempt.
            closeStreams(is,bis);
            is = new FileInputStream(pWebAppFile);
            bis = new BufferedInputStream(is);   
        	// The Java EE 5 attempt is the last one: its exceptions go to the caller.
        	web = loadWebXml5FromStream(bis);
        }
      }

    } finally {
      // The streams are closed in finally after success or after the failure of the last attempt.
      closeStreams(is,bis);
    }
    // Returned as Object; WebAppJAXBWrapper and serializeWebDD dispatch on its runtime class.
    return web;
  }

  
  /**
   * Same as loadWebXml but limited to the 1.3 model, with no fallback.
   */
  static public atg.xml.descriptors.web.WebApp loadWebXml13(File pWebAppFile) throws javax.xml.bind.JAXBException, ApplicationAssemblerException, IOException {

    // assert it exists
    assertSourceExists(pWebAppFile);
    FileInputStream is = null;
    BufferedInputStream bis = null;
    atg.xml.descriptors.web.WebApp webapp = null;
    try {
      is = new FileInputStream(pWebAppFile);
      bis = new BufferedInputStream(is);
      // A parse failure propagates after the streams are closed in finally.
      webapp = loadWebXml13FromStream(bis);
    } finally {
      closeStreams(is,bis);
    }
    return webapp;
  }
  
  /**
   * The 1.4-only counterpart, also without fallback.
   */
  static public WebApp loadWebXml14(File pWebAppFile) throws javax.xml.bind.JAXBException, ApplicationAssemblerException, IOException {

    // assert it exists
    assertSourceExists(pWebAppFile);
    FileInputStream is = null;
    BufferedInputStream bis = null;
    WebApp webapp = null;
    try {
      is = new FileInputStream(pWebAppFile);
      bis = new BufferedInputStream(is);
      webapp = loadWebXml14FromStream(bis);
    } finally {
      closeStreams(is,bis);
    }
    return webapp;
  }
  
  /**
   * The Java EE 5-only counterpart.
   */
  static public WebAppType loadWebXml5(File pWebAppFile) throws javax.xml.bind.JAXBException, ApplicationAssemblerException, IOException {

    // assert it exists
    assertSourceExists(pWebAppFile);
    FileInputStream is = null;
    BufferedInputStream bis = null;
    WebAppType webapp = null;
    try {
      is = new FileInputStream(pWebAppFile);
      bis = new BufferedInputStream(is);
      // The cast is needed because loadWebXml5FromStream is declared to return Object.
      webapp = (WebAppType)loadWebXml5FromStream(bis);
    } finally {
      closeStreams(is,bis);
    }
    return webapp;
  }
  
  public static atg.xml.descriptors.web.WebApp loadWebXml13FromStream(InputStream pInputStream) throws JAXBException, ApplicationAssemblerException, IOException {
    // Builds a 1.3 web context on every call; nothing is cached between calls.
    JAXBContext jc = JAXBContext.newInstance("atg.xml.descriptors.web",sJAXBClassloader);
    UnmarshallerHandler uh = createUnmarshallerHandler(pInputStream,jc);
    // Casts the unmarshalled root. A document whose root maps to another class fails here with
    // ClassCastException, which loadWebXml does not catch.
    return (atg.xml.descriptors.web.WebApp)uh.getResult();
  }
  
  public static WebApp loadWebXml14FromStream(InputStream pInputStream) throws JAXBException, ApplicationAssemblerException, IOException {
    // Same pattern against the 1.4 web package.
    JAXBContext jc = JAXBContext.newInstance("atg.xml.j2ee14.web",sJAXBClassloader);
    UnmarshallerHandler uh = createUnmarshallerHandler(pInputStream,jc);
     // Like the 1.3 loader, a root of another type ends in ClassCastException.
     return (WebApp)uh.getResult();
  }
  
  public static Object loadWebXml5FromStream(InputStream pInputStream) throws JAXBException, ApplicationAssemblerException, IOException {
    // Same pattern against the Java EE 5 web package.
    JAXBContext jc = JAXBContext.newInstance("atg.xml.javaee5.web",sJAXBClassloader);
    UnmarshallerHandler uh = createUnmarshallerHandler(pInputStream,jc);
    // the Java EE 5 root element comes back wrapped in a JAXBElement
    JAXBElement element = (JAXBElement)uh.getResult();
    // The WebAppType value is unwrapped so callers see the same kind of object as loadWebXml5.
    WebAppType webType = (WebAppType) element.getValue();
    return webType;
   }
  
  
  // ------------------------------------
  /**
   * Loads the web.xml file from the passed directory, and inserts
   * into it a <context-param> for the bootstrap context path.
   * 
   * @param pPrefs
   * @param pEarInfo
   * @param pJInfo
   * @param pDest Directory containing WEB-INF/web.xml.
   */
  static public void createOrUpdateBootstrapContextParam(EarPreferences pPrefs, 
                                                         EarInfo pEarInfo, 
                                                         J2EEModuleInfo pJInfo,                                                   
                                                         File pDest) throws IOException, JAXBException, ApplicationAssemblerException {

    // pDest is the web app's root directory, so this resolves pDest/WEB-INF/web.xml.
    File webXml = new File(pDest, "WEB-INF" + File.separator + "web.xml");

    // Loaded through the three-version fallback and wrapped, so the edits below work for any
    // schema version.
    WebAppJAXBWrapper webapp = new WebAppJAXBWrapper(loadWebXml(webXml));
    
    // The same map that createAppXml consults for context roots by module URI.
    Properties webMap = pPrefs.getWebAppMap();

    // URL patterns are corrected only when mFixWebDescriptors is set; otherwise they pass through
    // unchanged.
    if (pPrefs.mFixWebDescriptors) {
      // given the webapp and jinfo for it,
      // walk through all <url-pattern> entries, and ensure that
      // they always start with a "/".
      ensureLeadingSlashInURLPattern(webapp,pJInfo);
    }
    
    // add <distributable></distributable> if appropriate pref set.
    if (pPrefs.mAddDistributable) {
      // Governed only by the mAddDistributable preference.
      webapp.addDistributable();
    }

    // Resolved from the map, or defaulted, before the existing params are searched.
    String bootstrapContext = null;
    if (webMap != null) {
      // The bootstrap context is taken from the web-app map entry for atg_bootstrap.war, the same
      // entry that would set that module's context root.
      bootstrapContext = webMap.getProperty("atg_bootstrap.war");
    }
    
    // use /dyn as the default when no bootstrap context is configured
    if (bootstrapContext == null)
      bootstrapContext = "/dyn";

    // get the param for just the bootstrap context
    List contextParams = webapp.getContextParam();
    // Only the first param with the bootstrap name is considered; later duplicates are left as
    // they are.
    Iterator iter = contextParams.iterator();

    String currentValue = null;
    ContextParamTypeWrapper bootstrapContextParam = null;
    
    while (iter.hasNext()) {
      ContextParamTypeWrapper contextParam = (ContextParamTypeWrapper) iter.next();

      if ("atg.dafear.bootstrapContextName".equals(contextParam.getParamName())) {
        // Remembered both for the value comparison and so that an existing param can be updated in
        // place.
        currentValue = contextParam.getParamValue();
        bootstrapContextParam = contextParam;
        break;
      }
    }

    // if it doesn't match what we have, overwrite or add.
    if (!bootstrapContext.equals(currentValue)) {
      if (bootstrapContextParam == null) {
        // With no matching param, currentValue is null and the equals test fails, so a new param
        // is added.
        webapp.addContextParam(bootstrapContext);
      } else {
        // just update the value to the 
        // param's value.
        bootstrapContextParam.setValue(bootstrapContext);
      }
    }
                
    // The absolute path is kept so the file can be written again at the same location after it is
    // deleted.
    String originalName = webXml.getAbsolutePath();
    
    // The file is deleted and then written again even when nothing changed, e.g. when the stored
    // value already equals "/dyn" and no map entry exists.
    webXml.delete();
    
    // serializeWebDD writes the same schema flavour that loadWebXml recognised, since the wrapper
    // still holds that object type.
    serializeWebDD(pEarInfo,webapp,new File(originalName));    
  }
  
  /**
   * Ensure that all url entries in the web.xml are prefixed with a forward slash(but not *.ext).
   * 
   * @param pWebApp
   * @param pJInfo
   */
  public static void ensureLeadingSlashInURLPattern(WebAppJAXBWrapper pWebApp,
                                             J2EEModuleInfo pJInfo) {
    // nothing to fix without a web app
    if (pWebApp == null)
      return;
    
    // Only servlet-mapping patterns are examined; other URL patterns in the descriptor are not
    // touched.
    List servletMappings = pWebApp.getServletMapping();
    
    Iterator iter = servletMappings.iterator();

    while (iter.hasNext()) {
      ServletMappingTypeWrapper mapping = (ServletMappingTypeWrapper) iter.next();
      
      // Each mapping's pattern is read and written back through wrappers, so the same loop serves
      // every web.xml version.
      UrlPatternTypeWrapper urlPattern = mapping.getUrlPattern();
      
      // the url may be null
      String url = urlPattern.getValue();
      // Trimming applies to the test and the new value; a pattern that already starts with "/"
      // keeps its whitespace, because nothing is written back.
      if (url != null) {
        url = url.trim();
      }
      
      // Path patterns gain a slash and extension patterns are left alone: "servlet/foo" becomes
      // "/servlet/foo" and "*.jsp" stays.
      if ( url != null   
           && !url.startsWith("/")
           && !url.startsWith("*")
           ) {        
        // pJInfo is used only to name the web app in this warning.
        Main.log("Warning, <url-pattern> " + url + " in web app " + pJInfo.getName() + " is being updated to include a leading '/'");        
        url = "/" + url;        
        urlPattern.setValue(url);
      }
    }        
  }
  
  // J2EE 1.3
  static ContextParamType createContextParam(String bootstrapContext) throws JAXBException {
    
    // Builds a 1.3 context-param from the descriptors.web object factory, with a description, name
    // and value.
    atg.xml.descriptors.web.ObjectFactory factory = new atg.xml.descriptors.web.ObjectFactory();

    ContextParamType newContextParam = factory.createContextParamType();
    DescriptionType desc = factory.createDescriptionType();
    // The description text comes from Constants.BOOTSTRAP_CONTEXT_PARAM_DESCRIPTION.
    desc.setValue(Constants.BOOTSTRAP_CONTEXT_PARAM_DESCRIPTION);

    newContextParam.setDescription(desc);

    ParamNameType paramName = factory.createParamNameType();
    ParamValueType paramValue = factory.createParamValueType();
    // Uses the same parameter name that createOrUpdateBootstrapContextParam searches for, so a
    // later run finds and updates this entry.
    paramName.setValue("atg.dafear.bootstrapContextName");
    paramValue.setValue(bootstrapContext);

    newContextParam.setParamName(paramName);
    newContextParam.setParamValue(paramValue);
    return newContextParam;
  }
  
  // J2EE 1.4
  static atg.xml.j2ee14.web.WebAppType.ContextParam createContextParam14(String bootstrapContext) throws JAXBException {
	    // The 1.4 counterpart; it carries no description.
	    atg.xml.j2ee14.web.ObjectFactory factory = new atg.xml.j2ee14.web.ObjectFactory();
	    
	    atg.xml.j2ee14.web.WebAppType.ContextParam newContextParam = factory.createWebAppTypeContextParam();    
	    // When the factory has already created the name child, it is filled in place and the value
	    // child is expected to exist too; otherwise both are created and attached.
	    if (newContextParam.getParamName() != null) {
	    	newContextParam.getParamName().setValue("atg.dafear.bootstrapContextName");
	    	newContextParam.getParamValue().setValue(bootstrapContext);
	    } else {
	    	// The name is a 1.4 String element and the value an XsdStringType, matching the 1.4
	    	// schema types.
	    	atg.xml.j2ee14.web.String stringValue = factory.createString();
	    	stringValue.setValue("atg.dafear.bootstrapContextName");
	    	newContextParam.setParamName(stringValue);
	    	atg.xml.j2ee14.web.XsdStringType xsdStringValue = factory.createXsdStringType();
	    	xsdStringValue.setValue(bootstrapContext);
	    	newContextParam.setParamValue(xsdStringValue);
	    }
	    return newContextParam;
  }
  
  // Java EE 5
  static JAXBElement createContextParam5(String bootstrapContext) throws JAXBException {
	    // The Java EE 5 counterpart; it builds a ParamValueType.
	    atg.xml.javaee5.web.ObjectFactory factory = new atg.xml.javaee5.web.ObjectFactory();

	    atg.xml.javaee5.web.ParamValueType value = factory.createParamValueType();
	    atg.xml.javaee5.web.String stringValue = factory.createString();
	    stringValue.setValue("atg.dafear.bootstrapContextName");
	    value.setParamName(stringValue);
	    
	    atg.xml.javaee5.web.XsdStringType xsdStringValue = factory.createXsdStringType();
	    xsdStringValue.setValue(bootstrapContext);
	    value.setParamValue(xsdStringValue);
	    
	    // The param is returned wrapped in the context-param JAXBElement, since that is how the
	    // Java EE 5 web-app content list holds it.
	    JAXBElement newContextParam = factory.createWebAppTypeContextParam(value);    
	    
	    return newContextParam;
  }  
    
  public void createJBossAppXml(File pMetaInf
		                       ,boolean pAddJbossClassPathService ) throws ApplicationAssemblerException {

	  // Both stream references stay null until the file is opened, which the finally block tests.
	  FileOutputStream outStream = null;
      BufferedOutputStream bufOutStream = null;
	  
	  try {
	    // The file sits directly in pMetaInf, which must be an existing directory.
	    File jbossAppXml = new File(pMetaInf,"jboss-app.xml");
	    
	    // Any existing file is deleted and created again empty, so the result always replaces the
	    // old content.
	    if ( jbossAppXml.exists() )
	        jbossAppXml.delete();
	    
	    jbossAppXml.createNewFile();
	    
  	  	outStream = new FileOutputStream( jbossAppXml );
  	  	bufOutStream = new BufferedOutputStream( outStream );
	  	  	    
	    // Only the DOM factory is needed here; the elements are created without a namespace.
	    final Document doc = EarMetaInfGenerator.generateDocument();

	    // Builds <jboss-app><module-order>strict</module-order>...</jboss-app>.
	    final Element jbossAppElem = doc.createElement( "jboss-app" );
	    final Element moduleOrderElem = doc.createElement( "module-order" );
	    final Text moduleOrderText = doc.createTextNode( "strict" );
	    moduleOrderElem.appendChild( moduleOrderText );
	    jbossAppElem.appendChild( moduleOrderElem );
	    
	    
	    // The optional service module names jboss-classpath-service.xml, the file that
	    // createJbossClasspathServiceXml writes.
	    if ( pAddJbossClassPathService ) {
	       
			final Element moduleElem = doc.createElement( "module" );
			final Element serviceElem = doc.createElement( "service" );
	    
			final Text serviceText = doc.createTextNode( "jboss-classpath-service.xml" );
			serviceElem.appendChild( serviceText );
			moduleElem.appendChild( serviceElem );
			jbossAppElem.appendChild( moduleElem );
	    
	    }
    
	    // The root is attached last, after all its children are built.
	    doc.appendChild( jbossAppElem );    
	    
	    final TransformerFactory tFactory = TransformerFactory.newInstance();
	    final Transformer serializer = tFactory.newTransformer();
	    
	    serializer.setOutputProperty( OutputKeys.INDENT, "yes" );
	    // No XML declaration is written; the output starts directly at <jboss-app>.
	    serializer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
	    serializer.transform(new DOMSource( doc ), new StreamResult( bufOutStream )  );
	    
	  }catch (FactoryConfigurationError e) {
		  throw new ApplicationAssemblerException(e);
	  }  catch (ParserConfigurationException e) {
		  throw new ApplicationAssemblerException(e);
	  } catch (TransformerException e) {
		  throw new ApplicationAssemblerException(e);
	  } catch (IOException e) {
		  throw new ApplicationAssemblerException(e);      
	  } finally {
	    try {
		  // Closes only when both streams were opened; flushes and closes the buffer before the
		  // underlying file stream.
		  if ( (outStream != null) && (bufOutStream != null) ) {
		      bufOutStream.flush();
		      bufOutStream.close();
		      outStream.close();
		  }
	    } catch( IOException ioe ) {
		  throw new ApplicationAssemblerException( ioe );
	    }
      }
  }
  
  /**
   * Writes a <server> document with one <classpath> element for each path in pClasspaths that
   * exists.
   */
  public void createJbossClasspathServiceXml(File pDestinationFile, String[] pClasspaths) throws ApplicationAssemblerException {
      FileOutputStream outStream = null;
      BufferedOutputStream bufOutStream = null;
      
	  try {
	      	      
	      // pDestinationFile is treated as the directory that will contain the file.
	      final File fileJbossClasspathServiceXml = new File(pDestinationFile, "jboss-classpath-service.xml");
	      
	      // As in createJBossAppXml, any old file is deleted and recreated before writing.
	      if ( fileJbossClasspathServiceXml.exists() ) {
	          fileJbossClasspathServiceXml.delete();
	      }
	      
	      fileJbossClasspathServiceXml.createNewFile();
	      
	      outStream = new FileOutputStream( fileJbossClasspathServiceXml );
	      bufOutStream = new BufferedOutputStream( outStream );
	      
	      final Document doc = EarMetaInfGenerator.generateDocument();
	         
	      final boolean isWindows = System.getProperty( "os.name" ).startsWith( "Windows" );

	      final Element serverElem = doc.createElement( "server" );

	      // Entries are processed in array order, which fixes the order of the <classpath>
	      // elements.
	      for ( int i = 0; i < pClasspaths.length; i++ ) {
	          // Build a <classpath> entry for each existing classpath element
	          String classpathEntry = pClasspaths[i];
	          File file = new File( classpathEntry );
	          
	          // Paths that do not exist produce no element and no warning.
	          if ( !file.exists() ) {
	              continue;   // skip it
	          }
	          
	          
	          final Element classpathElem = doc.createElement( "classpath" );

	          // A directory gets only a codebase attribute pointing at itself.
	          if ( file.isDirectory() ) {
	              classpathEntry = ClasspathUtils.replaceSeparator(classpathEntry);
	              if ( isWindows ) {                  
	                  // On Windows the converted path is prefixed with "file:/".
	                  classpathElem.setAttribute("codebase", "file:/" + classpathEntry);
	              }
	              else {
	                  classpathElem.setAttribute("codebase", "file://" + classpathEntry);
	              }	              
	              serverElem.appendChild(classpathElem);
	          }
	          else {
	              // For an archive such as "foo.jar" with no parent in its path, the parent of its
	              // absolute file (the working directory) is used.
	              final File parentFile = ( file.getParentFile() != null ) ? file.getParentFile() : file.getAbsoluteFile().getParentFile();
	              final String parentPath = ClasspathUtils.replaceSeparator( parentFile.getPath() );
	              // The archive name goes in archives, and its directory in codebase.
	              classpathElem.setAttribute("archives", file.getName());
	              
	              if ( isWindows ) {
	                  classpathElem.setAttribute("codebase", "file:/" + parentPath);
	              }
	              else {
	                  classpathElem.setAttribute("codebase", "file://" + parentPath);
	              }          

	              // The element is appended to the server element for the archive case.
	              serverElem.appendChild(classpathElem);
	              
	          }

	          // DOM appendChild first removes a node from its current position, so appending the
	          // element that is already serverElem's last child leaves the document as it was.
	          serverElem.appendChild( classpathElem );
	      }
	      
	      // The server element becomes the document root once all classpath elements are attached.
	      doc.appendChild( serverElem );    
	      
	      final TransformerFactory tFactory = TransformerFactory.newInstance();
	      final Transformer serializer = tFactory.newTransformer();
	      
	      serializer.setOutputProperty( OutputKeys.INDENT, "yes" );
	      serializer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
	      // Written without an XML declaration, as with jboss-app.xml.
	      serializer.transform(new DOMSource( doc ), new StreamResult( bufOutStream )  );
      }catch (FactoryConfigurationError e) {
		  throw new ApplicationAssemblerException(e);
      } catch (ParserConfigurationException e) {
		  throw new ApplicationAssemblerException(e);
	  } catch (TransformerException e) {
		  throw new ApplicationAssemblerException(e);
	  } catch (IOException e) {
		  throw new ApplicationAssemblerException(e);      
	  } finally {
	      try {
			  // Flushes and closes both streams only when both were opened, and wraps a close
			  // failure.
			  if ( (outStream != null) && (bufOutStream != null) ) {
			      bufOutStream.flush();
			      bufOutStream.close();
			      outStream.close();
			  }
	      } catch( IOException ioe ) {
	    	  throw new ApplicationAssemblerException( ioe );
	      }
	  }
  }
  
  
}
