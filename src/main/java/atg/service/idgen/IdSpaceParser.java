package atg.service.idgen;

import atg.nucleus.Nucleus;
import atg.xml.XMLFile;
import atg.xml.XMLFileEntityResolver;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

//---------------------------------------------------------------------------
/**
 * IdSpaceParser
 * The basic behavior is:
 * XML ---> parse ---> XML DOM parser ---> IdSpaces ---> return to IdGenerator
 */

public
class IdSpaceParser
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/idgen/IdSpaceParser.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /** XML tags */
  public static final String TAG_ID_SPACE = "id-space";
  /**
   * Attribute names read from each id-space element.
   */
  public static final String ATTR_NAME = "name";
  public static final String ATTR_SEED = "seed";
  public static final String ATTR_BATCH_SIZE = "batch-size";
  public static final String ATTR_IDS_PER_BATCH = "ids-per-batch";
  public static final String ATTR_PREFIX = "prefix";
  public static final String ATTR_SUFFIX = "suffix";

  //---------------------------------------------------------------------------

  /**
   * Accumulate and store all parse errors.
   */
  List mParseErrors = new LinkedList();

  //-------------------------------------
  // Property: parseErrors
  //-------------------------------------
  /**
   * After the data has been parsed using getSpaces, this method
   * returns any errors found in the text.
   */
  public List getParseErrors()
  {
    return mParseErrors;
  }
  //---------------------------------------------------------------------------

  /**
   * Return any IdSpaces buried in the file
   */
  public IdSpace[] getSpaces(XMLFile pFile, XMLToolsFactory pFactory)
  {
    // The error list is replaced on every call, so getParseErrors reflects only the latest parse.
    mParseErrors = new LinkedList();
    try {
      // Exceptions thrown by the inner call land here, such as a NumberFormatException from a
      // non-numeric seed. The result is then empty, and the exception is recorded in the list that
      // call created.
      return getSpaces(pFile.getAsStream(), pFactory);
    }
    catch (Exception exc) {
      mParseErrors.add(exc);
      return new IdSpace[0];
    }
  }

  //-------------------------------------
  public IdSpace[] getSpaces(InputStream pStream, XMLToolsFactory pFactory)
  {
    mParseErrors = new LinkedList();
    Document doc = null;

    try
    {
      // A null factory falls back to the default XML tools factory.
      if (pFactory == null)
      {
        System.out.println("IdGenerator warning: used fallback parser");
        pFactory = DefaultXMLToolsFactory.getInstance();
      }
      XMLToDOMParser parser = pFactory.createXMLToDOMParser();
      // External entities in the file are resolved through XMLFileEntityResolver.
      parser.setEntityResolver(new XMLFileEntityResolver());
      ErrorHandler handler = new IdSpaceErrorHandler();
      doc = parser.parse(pStream, true, handler);
    }
    catch (Exception e)
    {
      mParseErrors.add(e);
    }

    // No spaces when parsing failed or reported errors.

    if (doc == null || mParseErrors.size() > 0)
      return new IdSpace[0];

    // Matches id-space elements at any depth, in document order.
    NodeList spaceElements = doc.getElementsByTagName(TAG_ID_SPACE);
    int numSpaces = spaceElements.getLength();

    IdSpace[] spaces = new IdSpace[numSpaces];
    for (int i = 0; i < numSpaces; ++i) {
      Element el = (Element) spaceElements.item(i);

      // DOM returns an empty string for a missing attribute, so a space without a name gets the
      // empty name.
      String name = el.getAttribute(ATTR_NAME);

      String seedString = el.getAttribute(ATTR_SEED);
      long seed;
      // Missing values default to seed 1, batch size 1000 and 7 ids per batch. A non-numeric value
      // throws NumberFormatException out of this method.
      if (isEmpty(seedString)) seed = 1;
      else seed = Long.parseLong(seedString);

      String batchSizeString = el.getAttribute(ATTR_BATCH_SIZE);
      int batchSize;
      if (isEmpty(batchSizeString)) batchSize = IdSpace.DEFAULT_BATCH_SIZE;
      else batchSize = Integer.parseInt(batchSizeString);

      String idsPerBatchString = el.getAttribute(ATTR_IDS_PER_BATCH);
      int idsPerBatch;
      if (isEmpty(idsPerBatchString)) idsPerBatch = 7;
      else idsPerBatch = Integer.parseInt(idsPerBatchString);

      String prefix = el.getAttribute(ATTR_PREFIX);
      // An empty prefix or suffix becomes null, so getStringId adds nothing for it.
      if (isEmpty(prefix)) prefix = null;
      String suffix = el.getAttribute(ATTR_SUFFIX);
      if (isEmpty(suffix)) suffix = null;

      spaces[i] = new IdSpace(name, seed, batchSize, prefix, suffix);
      spaces[i].setIdsPerBatch(idsPerBatch);
    }

    return spaces;
  }

  //---------------------------------------------------------------------------

  /**
   * Returns true if the String pString is null or has zero characters in it.
   */
  public static boolean isEmpty(String pString)
  {
    return pString == null || pString.length() == 0;
  }

  //---------------------------------------------------------------------------
  // Inner class: error handler
  // This guy will respond to callbacks from the XML parser
  //---------------------------------------------------------------------------

  class IdSpaceErrorHandler implements ErrorHandler {
    //-------------------------------------
    /**
     * warning: recorded like a fatal error
     */
    public void warning(SAXParseException exception)
    {
      // Warnings are recorded as errors, so even one warning makes getSpaces return no spaces.
      fatalError(exception);
    }
    //-------------------------------------
    /**
     * error: recorded like a fatal error
     */
    public void error(SAXParseException exception)
    {
      fatalError(exception);
    }
    //-------------------------------------
    /**
     * fatalError: record the exception as a parse error
     */
    public void fatalError(SAXParseException exception)
    {
      mParseErrors.add(exception);
    }
  } // class IdSpaceErrorHandler

  //---------------------------------------------------------------------------
  // Unit debugging
  //---------------------------------------------------------------------------

  //-------------------------------------
  /**
   * Unit testing function: expect a single name of an XML ID Space
   * file, and parse it, printing the IdSpaces and any errors.
   */
  public static void main(String[] argv) throws Exception {
    System.out.println(CLASS_VERSION);
    if (argv.length > 0)
    {
      IdSpaceParser spaceParser = new IdSpaceParser();

      startStandAloneNucleus();

      XMLFile file = new XMLFile(argv[0]);
      IdSpace[] spaces = spaceParser.getSpaces(file, null);
      for (int i = 0; i < spaces.length; ++i)
        System.out.println(spaces[i]);

      List errors = spaceParser.getParseErrors();
      Iterator i = errors.iterator();
      while (i.hasNext()) {
        System.out.println("--- Error Parsing ---");
        Exception e = (Exception) i.next();
        e.printStackTrace();
      }
    }
  }

  //-------------------------------------
  /**
   * Unit test: start up nucleus
   */
  static void startStandAloneNucleus() throws Exception
  {
    // If license.read is missing, unreadable or does not start with 'y', it is created or
    // overwritten with the single byte 'y'. Nucleus is then started in the current directory.
    final String fileName = "license.read";
    boolean ok = false;
    InputStream fin = null;
    try
    {
      fin = new FileInputStream(fileName);
      int firstByte = fin.read();
      ok = (firstByte == (int) 'y');
    } catch (Exception e) { }
    finally {
      if (fin != null) fin.close();
    }
    if (!ok)
    {
      OutputStream fout = null;
      try {
        fout = new FileOutputStream(fileName);
        fout.write((int) 'y');
      }
      finally {
        if (fout != null) fout.close();
      }
    }

    new Nucleus(".");
  }


} // class IdSpaceParser
