package atg.xml;

import atg.nucleus.ConfigurationFileSystems;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;
import atg.xml.comment.CommentPreservingXMLTreeParser;
import atg.xml.comment.CommentedXMLTreePrinter;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.LoggingErrorHandler;
import atg.xml.tools.XMLToolsFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Presents one logical XML file built from every file of the same name found across the
 * configuration file systems. The parsed files are combined in order and optionally transformed,
 * and the result is cached as bytes. Only the file name and DTD resource name survive
 * serialization, so a deserialized instance always rereads.
 */
public class XMLFile
  implements Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/XMLFile.java#2 $$Change: 651448 $";

  /**
   * Together with mParsedLastModified, this decides whether mValueAsBytes is current. It is false
   * again after deserialization, which forces a fresh read.
   */
  transient boolean mXMLFileParsed = false;

  /**
   * Newest lastModified of the source files as seen when the cache was filled; -1 before any read.
   */
  transient long mParsedLastModified = -1;

  transient byte[] mValueAsBytes = null;

  String mXMLFileName;

  transient VirtualFile[] mSourceFiles;

  /**
   * The system identifier of the DTD. If no document type is declared, then this property will be null.
   */
  transient String mSystemId;

  transient String mTranslatedSystemId;

  String mDtdResourceName;

  transient ErrorHandler mErrorHandler;

  /**
   * This is the name of the file to read. It is expected that there will be a file with this name somewhere in the configuration path.
   */
  public String getXMLFileName()
  {
    return mXMLFileName;
  }

  public VirtualFile[] getSourceFiles()
  {
    return mSourceFiles;
  }

  /**
   * Allow an external implementation to assign the source files.
   */
  public void setSourceFiles(VirtualFile[] pSourceFiles)
  {
    mSourceFiles = pSourceFiles;
  }

  public String getSystemId()
  {
    return mSystemId;
  }

  public String getTranslatedSystemId()
  {
    return mTranslatedSystemId;
  }

  public String getDtdResourceName()
  {
    return mDtdResourceName;
  }

  public void setErrorHandler(ErrorHandler pErrorHandler)
  {
    mErrorHandler = pErrorHandler;
  }

  public ErrorHandler getErrorHandler()
  {
    return mErrorHandler;
  }

  public XMLFile(String pXMLFileName, ErrorHandler pErrorHandler)
  {
    mXMLFileName = pXMLFileName;
    mErrorHandler = pErrorHandler;
  }

  public XMLFile(String pXMLFileName)
  {
    mXMLFileName = pXMLFileName;
  }

  /**
   * Returns true if the files that compose this xml file have been modified since the last call to getAsBytes(). If no call to getAsBytes has been made, then just return true.
   */
  public boolean hasBeenModified()
    throws XMLFileException
  {
    // Only the newest timestamp is compared. For example, files at 100 and 200 that become 150 and
    // 200 still count as unmodified.
    if (mXMLFileParsed && (mParsedLastModified == getLastModified()))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Retrieves the combined contents of the XMLFile as the combined bytes of the config paths.
   */
  public byte[] getAsBytes()
    throws XMLFileException
  {
    return getAsBytes(null);
  }// getAsBytes()

  /**
   * Retrieves the combined contents of the XMLFile as the combined bytes of the config paths with the specified options.
   */
  public byte[] getAsBytes(XMLFileOptions pOptions)
    throws XMLFileException
  {
    // Timestamps are taken before the read, so a file that changes during the read shows a newer
    // time next call and triggers another read.
    long newLastModified = getLastModified();

    // The options take effect only on a reread; a cached result built under other options is
    // returned as is.
    if (!mXMLFileParsed || (mParsedLastModified != newLastModified))
    {
      mValueAsBytes = readXMLFiles(pOptions);
      mXMLFileParsed = true;
      mParsedLastModified = newLastModified;
    }

    // The cached array itself is returned, so callers must not modify it.
    return mValueAsBytes;
  }// getAsBytes()

  /**
   * Retrieves the combined contents of the XMLFile as a string. If the file has not been changed since the last read, this method will return the contents of the last read.
   */
  public String getAsString()
    throws XMLFileException
  {
    return getAsString(null);
  }// getAsString()

  /**
   * Retrieves the combined contents of the XMLFile as a string.
   */
  public String getAsString(XMLFileOptions pOptions)
    throws XMLFileException
  {
    byte[] bytes = getAsBytes(pOptions);
    // This String constructor maps each byte to one char with a zero high byte; no charset
    // decoding takes place.
    return new String(bytes, 0);
  }// getAsString()

  /**
   * Retrieves the combined contents of the XMLFile and creates a binary stream of its contents. The contents are only reread if the underlying files have changed.
   */
  public InputStream getAsStream()
    throws XMLFileException
  {
    return getAsStream(null);
  }// getAsStream()

  /**
   * Retrieves the combined contents of the XMLFile and creates a binary stream of its contents with the specified options. The contents are only reread if the underlying files have
   * changed.
   */
  public InputStream getAsStream(XMLFileOptions pOptions)
    throws XMLFileException
  {
    byte[] buf = getAsBytes(pOptions);
    // Each call gets its own stream over the shared cached array.
    return new ByteArrayInputStream(buf);
  }// getAsStream()

  /**
   * Obtains the most recent last modified date of all of the files that compose this XMLFile.
   */
  long getLastModified()
    throws XMLFileException
  {
    // Maximum over all source files; for example, files at 100 and 300 give 300.
    long lastModified = -1;
    VirtualFile[] vfs = getFiles();

    if (vfs == null)
    {
      throw new XMLFileException(getXMLFileName());
    }

    for (int i = 0; i < vfs.length; i++)
    {
      long lm = vfs[i].lastModified();

      if (lastModified < lm)
      {
        lastModified = lm;
      }
    }

    return lastModified;
  }

  /**
   * Read all of the xml files that compose the contents of this XMLFile with no XMLFileOptions spec.
   */
  protected byte[] readXMLFiles()
    throws XMLFileException
  {
    return readXMLFiles(null);
  }

  /**
   * If pSchemaDocumentType is set to true means the xml is of latest format using namespace otherwise it uses old format using DTD
   * 
   * @param pFiles
   * @param pEntityResolver
   * @param pSchemaDocumentType
   * @param pOptions
   * @return ParsedTag[]
   * @throws XMLFileException
   */
  public ParsedTag[] createTags(VirtualFile[] pFiles, EntityResolver[] pEntityResolver, boolean pSchemaDocumentType, XMLFileOptions pOptions)
    throws XMLFileException
  {
    // Fills pEntityResolver in place with one new resolver per file. The array must be at least
    // pFiles.length long, and its runtime type must accept the resolver chosen by
    // pSchemaDocumentType.
    ParsedTag[] tags = new ParsedTag[pFiles.length];

    for (int i = 0; i < pFiles.length; i++)
    {
      if (pSchemaDocumentType)
      {
        pEntityResolver[i] = new XMLSchemaFileEntityResolver();
      }
      else
      {
        pEntityResolver[i] = new XMLFileEntityResolver();
      }

      // A null pOptions leaves each resolver at its default of not using class-loader URLs.
      if (pOptions != null)
      {
        ((XMLFileEntityResolver) pEntityResolver[i]).setUseClassLoaderURL(pOptions.isUseClassLoaderURL());
      }

      // Each file gets its own resolver, so the DOCTYPE each one declared can be read back
      // afterwards.
      tags[i] = parseFile(pFiles[i], ((XMLFileEntityResolver) pEntityResolver[i]));
    }

    return tags;
  }// createTags()

  /**
   * Read all of the xml files that compose the contents of this XMLFile with the specified XMLFileOptions spec.
   */
  protected byte[] readXMLFiles(XMLFileOptions pOptions)
    throws XMLFileException
  {
    // Locate files, detect schema or DTD from the first file, parse each, transform each, merge
    // left to right, print, add a source comment, then transform the whole.
    ApplicationLogging logging = Combiner.getInstance();

    VirtualFile[] vfs = getFiles();
    // Recorded before parsing, so getSourceFiles reflects the last attempted read even if it
    // fails.
    mSourceFiles = vfs;

    int count = ((vfs == null) ? 0 : vfs.length);

    if (logging.isLoggingDebug())
    {
      logging.logDebug("Got " + count + " files for " + mXMLFileName + ": " + Arrays.asList(vfs));
    }

    if (count == 0)
    {
      throw new XMLFileException(getXMLFileName());
    }

    // True if we find a scheme document by inspecting the xml file otherwise false.
    // We are going to do this just by inspecting the first file content.
    boolean schemaDocumentType = false;

    // we don't expect to many of these, so all of the arrays have size count,
    // not size 1 or count + 1 or something more clever.
    EntityResolver[] ers = null;
    CombinerCustomizers ccs = null;
    String systemId = null;
    String publicID = null;
    String translatedSystemId = null;
    String entityResourceName = null;
    ParsedTag[] tags = null;

    try
    {
      // Only the first file is inspected, and the rest are treated as the same type. If reading it
      // fails, the error is logged and the DTD path is taken.
      schemaDocumentType = Combiner.isSchemaDocumentType(vfs[0].getInputStream());
    }
    catch (IOException e)
    {
      if (logging.isLoggingError())
      {
        logging.logError("There was an error while trying to identify the xml file document type" + e.toString());
      }
    }

    if (logging.isLoggingDebug())
    {
      logging.logDebug("Is scheme Document Type ? ::" + schemaDocumentType);
    }
    if (schemaDocumentType)
    {
      ers = new XMLSchemaFileEntityResolver[vfs.length];
      // Parse each file into an parsed tree.
      tags = createTags(vfs, ers, schemaDocumentType, pOptions);

      // The first file's resolver alone decides the resource name and customizers for the whole
      // set.
      entityResourceName = ((XMLSchemaFileEntityResolver) ers[0]).getXMLSchemaEntityResourceName();

      if (entityResourceName == null)
      {
        throw new XMLFileException(MessageFormat.format(Constants.XML_FILE_INVALID_SCHEMA, "" + Arrays.asList(vfs)));
      }
      else
      {
        mDtdResourceName = entityResourceName;
        // Get the combiner customizer object that the DTD name refers to.
        ccs = Combiner.getCombinerCustomizers(entityResourceName);
      }
    }
    else
    {
      ers = new XMLFileEntityResolver[vfs.length];
      // Parse each file into an parsed tree.
      tags = createTags(vfs, ers, schemaDocumentType, pOptions);

      // The first file's DOCTYPE ids become this object's ids and the id printed into the output;
      // later files' ids are not compared.
      systemId = ((XMLFileEntityResolver) ers[0]).getSystemId();
      mSystemId = systemId;
      translatedSystemId = ((XMLFileEntityResolver) ers[0]).getTranslatedSystemId();
      mTranslatedSystemId = translatedSystemId;
      entityResourceName = ((XMLFileEntityResolver) ers[0]).getDtdResourceName();
      mDtdResourceName = entityResourceName;

      // A file with no DOCTYPE never reaches resolveEntity, so its resolver's system id stays
      // null.
      if (systemId == null)
      {
        throw new XMLFileException(MessageFormat.format(Constants.XML_FILE_NO_DTD, "" + Arrays.asList(vfs)));
      }
      else if (entityResourceName == null)
      {
        throw new XMLFileException(MessageFormat.format(Constants.XML_FILE_INVALID_DTD, "" + Arrays.asList(vfs), "" + systemId));
      }
      else
      {
        // Get the combiner customizer object that the DTD name refers to.
        ccs = Combiner.getCombinerCustomizers(entityResourceName);
      }
    }

    if (logging.isLoggingDebug())
    {
      logging.logDebug("Found combiner customizer " + ccs + " for " + entityResourceName);
    }

    boolean applyTransform;

    // No customizer, or one listing no transforms, means the output is the plain combined print.
    if ((ccs == null) || (ccs.getApplyTransforms() == null) || (ccs.getApplyTransforms().length == 0))
    {
      applyTransform = false;
    }
    else
    {
      applyTransform = true;
    }

    List beforeTransforms = null;
    List afterTransforms = null;

    // Figure out which of the transforms are applied before combining and which
    // are applied after combining.
    if (applyTransform)
    {
      ApplyTransform[] allTransforms = ccs.getApplyTransforms();

      for (int i = 0; i < allTransforms.length; i++)
      {
        ApplyTransform transform = allTransforms[i];

        // Each transform lands in exactly one list, keeping declaration order within that list.
        if (transform.isApplyBeforeCombining())
        {
          if (beforeTransforms == null)
          {
            beforeTransforms = new ArrayList();
          }

          beforeTransforms.add(transform);
        }
        else
        {
          if (afterTransforms == null)
          {
            afterTransforms = new ArrayList();
          }

          afterTransforms.add(transform);
        }
      }
    }

    // Apply transforms before combining.
    if (beforeTransforms != null)
    {
      for (int i = 0; i < tags.length; i++)
      {
        ByteArrayOutputStream bout = null;
        PrintStream pout = null;
        InputStream bin = null;

        try
        {
          bout = new ByteArrayOutputStream();
          pout = new PrintStream(bout);
          // Each tree is printed to text, piped through the transforms in order, and then reparsed
          // with that file's own resolver.
          CommentedXMLTreePrinter.printFile(tags[i], 2, null, translatedSystemId, true, true, pout);
          pout.flush();

          // Apply each transform in order to this file.
          bin = new ByteArrayInputStream(bout.toByteArray());

          for (Iterator iter = beforeTransforms.iterator(); iter.hasNext();)
          {
            ApplyTransform at = (ApplyTransform) iter.next();

            try
            {
              // Each transform consumes the previous one's output stream.
              bin = Combiner.transformFile(bin, at.getTransformLocation());
            }
            catch (IOException exc)
            {
              throw new XMLFileException(exc.getMessage());
            }
          }

          // Reparse the transformed before combing files.
          tags[i] = parseFile(bin, vfs[i].toString(), ((XMLFileEntityResolver) ers[i]));
        }
        finally
        {
          try
          {
            if (pout != null)
            {
              pout.close();
            }

            if (bin != null)
            {
              bin.close();
            }
          }
          catch (IOException exc)
          {
            // Ignore failures while closing.
          }
        }
      } // for all tags.
    }

    // This is the most recently combined one.
    ParsedTag combined = tags[0];

    // combine starting at tag 1.
    for (int i = 1; i < tags.length; i++)
    {
      // Left fold in search order: with tags t0, t1 and t2 the result is combine(combine(t0, t1),
      // t2). A single file is used unchanged.
      combined = Combiner.combineFiles(combined, tags[i], ccs);
    }

    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    PrintStream pout = new PrintStream(bout);

    CommentedXMLTreePrinter.printFile(combined, 2, null, translatedSystemId, true, true, pout);
    // Start a new line so a trailing comment in the output doesn't run into
    // the comment added below.
    pout.println();
    // Write comment identifying where this file came from.
    pout.println("<!-- result of combining: ");

    // Lists every source file in search order. After-combining transforms receive this comment as
    // well.
    for (int i = 0; i < vfs.length; i++)
    {
      pout.println("     " + vfs[i].toString());
    }

    pout.println("-->");
    pout.flush();

    if (logging.isLoggingDebug())
    {
      logging.logDebug("Combined files for " + mXMLFileName);
    }

    // Apply transforms after combining.
    if (afterTransforms != null)
    {
      InputStream bin = null;
      ByteArrayOutputStream copyStream = null;

      try
      {
        bin = new ByteArrayInputStream(bout.toByteArray());

        // Apply each transform in order to the combined result.
        copyStream = new ByteArrayOutputStream();

        for (Iterator iter = afterTransforms.iterator(); iter.hasNext();)
        {
          ApplyTransform at = (ApplyTransform) iter.next();

          try
          {
            bin = Combiner.transformFile(bin, at.getTransformLocation());
          }
          catch (IOException exc)
          {
            throw new XMLFileException(exc.getMessage());
          }
        }

        // Drains the last transform's output 1024 bytes at a time.
        byte[] buf = new byte[1024];
        int numRead;

        while ((numRead = bin.read(buf)) != -1)
        {
          copyStream.write(buf, 0, numRead);
        }

        // The transformed bytes replace the untransformed print in the cache.
        return copyStream.toByteArray();
      }
      catch (IOException exc)
      {
        throw new XMLFileException(exc.getMessage());
      }
      finally
      {
        try
        {
          if (bin != null)
          {
            bin.close();
          }

          if (copyStream != null)
          {
            copyStream.close();
          }
        }
        catch (IOException exc2)
        {
          // Ignore failures while closing.
        }

      }
    }
    else
    {
      return bout.toByteArray();
    }
  }// readXMLFiles()

  /**
   * Returns the configuration file systems to search, or null if none are available.
   */
  protected VirtualFileSystem[] getConfigurationFileSystems()
  {
    // Returns null when there is no global Nucleus or it has no configuration file systems;
    // getFiles then returns null.
    Nucleus n = Nucleus.getGlobalNucleus();

    if (n == null)
    {
      return null;
    }

    ConfigurationFileSystems cfs = n.getConfigurationFileSystems();

    if (cfs == null)
    {
      return null;
    }

    return cfs.getFileSystems();
  }

  /**
   * Returns the existing files with this name in the configuration file systems.
   */
  protected VirtualFile[] getFiles()
    throws XMLFileException
  {
    // The name is split on "/" and looked up relative to each file system root.
    VirtualPath path = new VirtualPath(mXMLFileName, "/");
    VirtualFileSystem[] vfss = getConfigurationFileSystems();

    if (vfss == null)
    {
      return null;
    }

    Vector v = new Vector();

    // Search order sets combining order: each later file is merged onto the result of the earlier
    // ones.
    for (int i = 0; i < vfss.length; i++)
    {
      VirtualFile vf = vfss[i].getFile(path);

      if (vf.exists())
      {
        v.addElement(vf);
      }
    }

    VirtualFile[] ret = new VirtualFile[v.size()];
    v.copyInto(ret);

    // Check and see if the file exists.
    if (ret.length == 0)
    {
      StringBuffer strbuf = new StringBuffer();

      if ((vfss == null) || (vfss.length == 0))
      {
        strbuf.append("(no locations to search)");
      }
      else
      {
        for (int i = 0; i < vfss.length; i++)
        {
          if (i != 0)
          {
            strbuf.append(", ");
          }

          strbuf.append("" + vfss[i]);
        }
      }

      throw new XMLFileException(MessageFormat.format(Constants.XML_FILE_NO_FILES, "" + mXMLFileName, strbuf.toString()));
    }

    return ret;
  }// getFiles()

  /**
   * Parse the contents of a file and return a tree of tags.
   */
  ParsedTag parseFile(VirtualFile pVirtualFile, XMLFileEntityResolver pEntityResolver)
    throws XMLFileException
  {
    XMLToolsFactory factory = DefaultXMLToolsFactory.getInstance();
    XMLReader parser = factory.createXMLReader();

    // Set the error handler to the one configured
    // in this class, or set the default if it hasn't been set;
    if (mErrorHandler != null)
    {
      // A configured handler is shared across parses, so its default system id is reset to the
      // current file before each one.
      if (mErrorHandler instanceof LoggingErrorHandler)
      {
        ((LoggingErrorHandler) mErrorHandler).setDefaultSystemId(pVirtualFile.toString());
      }

      parser.setErrorHandler(mErrorHandler);
    }
    else
    {
      // Without a configured handler, each parse gets a fresh handler naming this file.
      parser.setErrorHandler(new SimpleErrorHandler(pVirtualFile.toString()));
    }

    return parseFile(parser, pVirtualFile, pEntityResolver);
  }

  /**
   * Parse the contents of a file and return a tree of tags.
   */
  ParsedTag parseFile(InputStream pInput, String pFileName, XMLFileEntityResolver pEntityResolver)
    throws XMLFileException
  {
    XMLToolsFactory factory = DefaultXMLToolsFactory.getInstance();
    XMLReader parser = factory.createXMLReader();

    // Set the error handler to the one configured
    // in this class, or set the default if it hasn't been set;
    if (mErrorHandler != null)
    {
      if (mErrorHandler instanceof LoggingErrorHandler)
      {
        ((LoggingErrorHandler) mErrorHandler).setDefaultSystemId(pFileName);
      }

      parser.setErrorHandler(mErrorHandler);
    }
    else
    {
      parser.setErrorHandler(new SimpleErrorHandler(pFileName));
    }

    return parseFile(parser, pInput, pFileName, pEntityResolver);
  }

  /**
   * Parse the contents of a file and return a tree of tags.
   */
  ParsedTag parseFile(XMLReader pParser, VirtualFile pVirtualFile, XMLFileEntityResolver pEntityResolver)
    throws XMLFileException
  {
    try
    {
      // set the entity resolver
      pParser.setEntityResolver(pEntityResolver);

      InputStream in = null;

      try
      {
        in = pVirtualFile.getInputStream();

        XMLTreeParser xtparser = new CommentPreservingXMLTreeParser();
        // Comments and whitespace are kept so that printing the tree back preserves the file's
        // layout.
        xtparser.setPreserveWhitespace(true);

        return (ParsedTag) xtparser.parse(pParser, in, null);
      }
      finally
      {
        if (in != null)
        {
          in.close();
        }
      }
    }
    catch (SAXException exc)
    {
      // SAX and IO failures alike report the logical name and the physical file, keeping the
      // cause.
      throw new XMLFileException(MessageFormat.format(Constants.XML_FILE_EXCEPTION_PARSING, "" + mXMLFileName, "" + pVirtualFile), exc);
    }
    catch (IOException exc)
    {
      throw new XMLFileException(MessageFormat.format(Constants.XML_FILE_EXCEPTION_PARSING, "" + mXMLFileName, "" + pVirtualFile), exc);
    }
  }

  /**
   * Parse the contents of a file and return a tree of tags.
   */
  ParsedTag parseFile(XMLReader pParser, InputStream pIn, String pVirtualFileName, XMLFileEntityResolver pEntityResolver)
    throws XMLFileException
  {
    try
    {
      // set the entity resolver
      pParser.setEntityResolver(pEntityResolver);

      try
      {
        XMLTreeParser xtparser = new CommentPreservingXMLTreeParser();
        xtparser.setPreserveWhitespace(true);

        // The caller's stream is closed here whether parsing succeeds or not; ownership passes to
        // this method.
        return (ParsedTag) xtparser.parse(pParser, pIn, null);
      }
      finally
      {
        if (pIn != null)
        {
          pIn.close();
        }
      }
    }
    catch (SAXException exc)
    {
      throw new XMLFileException(MessageFormat.format(Constants.XML_FILE_EXCEPTION_PARSING, "" + mXMLFileName, "" + pVirtualFileName), exc);
    }
    catch (IOException exc)
    {
      throw new XMLFileException(MessageFormat.format(Constants.XML_FILE_EXCEPTION_PARSING, "" + mXMLFileName, "" + pVirtualFileName), exc);
    }
  }

  /**
   * Return a string representation of this object.
   */
  public String toString()
  {
    return new String("XMLFile(" + mXMLFileName + ")");
  }

  /**
   * Provides the options under which XMLFile cfg objects are processed.
   */
  public static class XMLFileOptions
  {
    /**
     * False by default: the resolver keeps its computed translated id.
     */
    boolean mUseClassLoaderURL;

    public XMLFileOptions()
    {
    }

    /**
     * Return a string representation of this object.
     */
    public String toString()
    {
      StringBuffer strbuf = new StringBuffer(super.toString());

      strbuf.append("(");
      strbuf.append("useClassLoaderURL=").append(isUseClassLoaderURL());
      strbuf.append(")");

      return strbuf.toString();
    }// toString()

    public void setUseClassLoaderURL(boolean pUseClassLoaderURL)
    {
      mUseClassLoaderURL = pUseClassLoaderURL;
    }

    public boolean isUseClassLoaderURL()
    {
      return mUseClassLoaderURL;
    }
  }// class XMLFileOptions
}
