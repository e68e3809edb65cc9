package atg.xcl;

import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.DocumentFormatter;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;
import atg.xml.tools.XSLProcessor;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses XCL source into a DOM and applies any top-level xcl-stylesheet processing instructions.
 * The instance is also the error handler for parsing and transforming: problems are printed to
 * standard error rather than thrown.
 */
public class XclParser
  implements ErrorHandler, ErrorListener
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/XclParser.java#2 $$Change: 651448 $";

  public static final String XCL_STYLESHEET_BASE_URI = "dynamosystemresource:/atg/xcl/";

  static XMLToolsFactory sToolsFactory = DefaultXMLToolsFactory.getInstance();
  static XMLToDOMParser sDOMParser = sToolsFactory.createXMLToDOMParser();
  static XSLProcessor sXSLProcessor = sToolsFactory.createXSLProcessor();

  /**
   * Style documents are cached by resource name and shared across all parser instances. Entries
   * are only ever added here.
   */
  static Hashtable sStyleDocuments = new Hashtable();

  /**
   *  Constructs an XCL parser.
   */
  public XclParser()
       throws XclException
  {
  }

  /**
   *  Finds an XCL style sheet in the given resource location.  Each style
   *  document is parsed up to 1 time, and once it has been built, it is
   *  cached for further reference.
   *
   *  @param pResource The name of the resource to find the style sheet in.
   *  @param pClassLoader A class loader to use to locate the stylesheet.
   *  @return The XCL style sheet document.
   *  @exception XclException If there is a problem building the style sheet
   *    document.
   */
  public Document findStyleDocument(String pResource, ClassLoader pClassLoader)
       throws XclException
  {
    Document styleDoc;


    // The lookup uses the resource name only. A later call with a different class loader therefore
    // gets whatever document was cached first under that name.
    styleDoc = (Document)sStyleDocuments.get(pResource);
    if (styleDoc == null) {
      try {
        InputStream   in;
        long          startTime;


        startTime = System.currentTimeMillis();
        // A null loader falls back to the loader that loaded this class.
        if (pClassLoader == null)
          in = (getClass().getClassLoader()).getResourceAsStream(pResource);
        else
          in = pClassLoader.getResourceAsStream(pResource);
        // A missing resource gives a null stream. The read then fails, and that failure reaches
        // the caller wrapped in an XclException.
        try {
          styleDoc = sDOMParser.parse(new BufferedInputStream(in), false, this);
        } finally {
          if (in != null)
            in.close();
        }
        if (Xcl.sLoggingEnabled)
          System.out.println("XclParser: built stylesheet " + pResource + " in " + (System.currentTimeMillis() - startTime) + " msec");
      } catch (XclException exc) {
        // Rethrown as is, so the generic catch below does not wrap it a second time.
        throw exc;
      } catch (Exception exc) {
        throw new XclException("Error parsing stylesheet " + pResource, exc);
      }
      // Reached only after a successful parse, so a failed stylesheet is not cached and is parsed
      // again on the next call.
      sStyleDocuments.put(pResource, styleDoc);
    }

    return styleDoc;
  }

  /**
   *  Parses resource declarations from an XML document located at a given
   *  URL.  Resource declarations are parsed from "property" and "value"
   *  elements by reading "resource" and "value" attributes.  If the resource
   *  attribute is present the resource name and value are put into the
   *  given properties object.  If the value attribute is missing, the text
   *  of the first text child is used as the value.
   *
   *  @param pUrl The URL from which to read resource declarations.
   *  @param pProperties A properties instance that will be populated with
   *    resource name and value pairs.
   *  @exception XclException When there is an error parsing or loading the
   *    properties document.
   */
protected void parseResources(URL pUrl, Properties pProperties)
       throws XclException
  {
    Document  doc;


    // Read the property document.
    doc = parseDocument(pUrl, null);

    // Parse resources and values properties
    parseResources(doc, "property", pProperties);
    // Both element names fill the same Properties. Value elements are read second, so a resource
    // declared by both kinds ends up with the value element's value.
    parseResources(doc, "value", pProperties);
  } // parseResources

  /**
   * DOM getAttribute returns an empty string for a missing attribute, so the length tests below
   * check for presence. Elements without a resource attribute are skipped.
   */
  protected void parseResources(Document     pDocument,
                                String       pElementName,
                                Properties   pProperties)
  {
    NodeList  nodes;


    // Parse the properties document for resource declarations.
    nodes = pDocument.getElementsByTagName(pElementName);
    for (int i = 0; i < nodes.getLength(); i++) {
      Element   propertyElem;
      String    resourceName;


      // Get the resource name, and value if one is set.
      propertyElem = (Element)nodes.item(i);
      resourceName = propertyElem.getAttribute("resource");
      if (resourceName.length() > 0) {
        String    propertyValue;


        // An explicit value="" counts as missing and falls back to the element text.
        propertyValue = propertyElem.getAttribute("value");

        // Default the value to the text value of this element
        if (propertyValue.length() > 0)
          pProperties.put(resourceName, propertyValue);
        else {
          NodeList children = propertyElem.getChildNodes();
          boolean found = false;
          // Only the first TEXT_NODE child is used, without trimming. CDATA sections have a
          // different node type and are skipped. For example, <property resource="a">hi</property>
          // gives a=hi.
          for (int j = 0; j < children.getLength(); j++) {
            Node node = children.item(j);
            if (node.getNodeType() == Node.TEXT_NODE) {
              pProperties.put(resourceName, node.getNodeValue());
              found = true;
              break;
            }
          }
          // An element with no text child still defines the key, with an empty value.
          if (!found)
            pProperties.put(resourceName, "");
        }
      }
    }
  } // parseResources

  /**
   *  Reads XCL from an input stream <code>InputStream</code>.
   */
protected Document parseDocument(InputStream pStream, ClassLoader pClassLoader)
       throws XclException
  {
    // Any failure other than XclException is wrapped in XclException.
    try {
      Document pi_doc;


      // Parse the source XCL file.
      try {
        long startTime = System.currentTimeMillis();
        pi_doc = sDOMParser.parse(new InputSource(
                                       new BufferedInputStream(pStream)), false,
                                       this);
        if (Xcl.sLoggingEnabled)
          System.out.println("XclParser: built source DOM in " +
                             (System.currentTimeMillis() - startTime) +
                             " msec");
      } finally {
        // The stream is closed even when parsing fails, so callers must not reuse it.
        pStream.close();
      }

      // Process the processing instructions, and transform the document as
      // requested with an XSL style sheet.
      NodeList children = pi_doc.getChildNodes();
      // Only children of the document node are examined, so processing instructions inside
      // elements are ignored. The list belongs to the original document, so each later
      // xcl-stylesheet instruction transforms the result of the previous one, in document order.
      for (int i = 0; i < children.getLength(); i++) {
        Node  node;


        node = children.item(i);
        if (node instanceof ProcessingInstruction) {
          ProcessingInstruction   pi;


          pi = (ProcessingInstruction)node;
          if (pi.getTarget().equals("xcl-stylesheet")) {
            String  data;


            data = pi.getData().trim();
            // Only data that starts with resource=" after trimming is acted on. Any other form is
            // ignored without notice.
            if (data.startsWith("resource=\"")) {
              Document  styleDoc;
              String    resource;


              // The style sheet is found in a resource, so get it.
              resource = data.substring(10, data.length() - 1);
              styleDoc = findStyleDocument(resource, pClassLoader);

              // Process the source with the style sheet.
              long startTime = System.currentTimeMillis();
              pi_doc = sXSLProcessor.process(
                                             pi_doc, styleDoc,
                                             XCL_STYLESHEET_BASE_URI, null,
                                             this);
              if (Xcl.sLoggingEnabled)
                System.out.println("XclParser: transformed with " + resource +
                                   " in " +
                                   (System.currentTimeMillis() - startTime) +
                                   " msec");
              // Prints every intermediate result, not only the final document.
              if (Xcl.sDebugTransform) {
                DocumentFormatter   formatter;


                formatter = sToolsFactory.createDocumentFormatter();
                formatter.formatToXML(pi_doc, System.out, null, false, true, 2);
              }
            }
          }
        }
      }

      return pi_doc;
    } catch (XclException exc) {
      throw exc;
    } catch (Exception exc) {
      throw new XclException(exc);
    }
  } // parseDocument

  /**
   *  Reads XCL from a URL <code>URL</code>.
   */
protected Document parseDocument(URL pUrl, ClassLoader pClassLoader)
       throws XclException
  {
    try {
      InputStream fs;


      // Find the source XCL file.
      if (Xcl.sLoggingEnabled)
        System.out.println("XclParser: ------- parsing " + pUrl);
      // The InputStream overload closes this stream.
      fs = pUrl.openStream();
      return parseDocument(fs, pClassLoader);
    } catch (XclException exc) {
      throw exc;
    } catch (Exception exc) {
      throw new XclException(exc);
    }
  } // parseDocument

  /**
   *  Implementation of the <code>ErrorHandler.fatalError()</code> method that
   *  simply prints an error to standard error.
   *
   *  @param pException An XML parse exception.
   */
  public void fatalError(SAXParseException pException)
       throws SAXException
  {
    // Reports without throwing. Whether parsing continues after a fatal error is left to the
    // parser.
    String  msg;


    msg = formatSAXException("fatal", pException);
    System.err.println(msg);
  } // fatalError

  /**
   *  Implementation of the <code>ErrorHandler.error()</code> method that
   *  simply prints an error to standard error.
   *
   *  @param pException An XML parse exception.
   */
  public void error(SAXParseException pException)
       throws SAXException
  {
    String  msg;


    msg = formatSAXException("error", pException);
    System.err.println(msg);
  } // error

  /**
   *  Implementation of the <code>ErrorHandler.warning()</code> method that
   *  simply prints an error to standard error.
   *
   *  @param pException An XML parse exception.
   */
  public void warning(SAXParseException pException)
       throws SAXException
  {
    String  msg;


    msg = formatSAXException("warning", pException);
    System.err.println(msg);
  } // warning

  /**
   *  Implementation of the <code>ErrorListener.fatalError()</code> method
   *  that prints an error to standard error.
   *
   *  @param pException An XML transformation exception.
   */
  public void fatalError(TransformerException pException)
       throws TransformerException
  {
    // Reports without rethrowing. Whether the transform stops is left to the processor.
    String  msg;


    msg = formatTRAXException("fatal", pException);
    System.err.println(msg);
  } // fatalError

  /**
   *  Implementation of the <code>ErrorListener.error()</code> method
   *  that prints an error to standard error.
   *
   *  @param pException An XML transformation exception.
   */
  public void error(TransformerException pException)
       throws TransformerException
  {
    String  msg;


    msg = formatTRAXException("error", pException);
    System.err.println(msg);
  } // error

  /**
   *  Implementation of the <code>ErrorListener.warning()</code> method
   *  that prints an error to standard error.
   *
   *  @param pException An XML transformation exception.
   */
  public void warning(TransformerException pException)
       throws TransformerException
  {
    String  msg;


    msg = formatTRAXException("warning", pException);
    System.err.println(msg);
  } // warning

  /**
   *  Formats a string to describe a SAXException error.  The
   *  SAXException.getException() is used to get the underlying exception to
   *  provide all details of the error.
   */
  private String formatSAXException(String pType, SAXException pException)
  {
    // Walks the chain of nested SAXExceptions and appends each one. It stops at the first cause
    // that is not a SAXException and appends that cause's toString. Example output: "XML error:
    // [line: 3, col: 7] message".
    StringBuffer  b;


    b = new StringBuffer("XML ");
    b.append(pType);
    b.append(": ");
    putSAXException(b, pException);
    for (Exception e = pException.getException(); e != null; ) {
      if (e instanceof SAXException) {
        pException = (SAXException)e;
        e = pException.getException();
        putSAXException(b, pException);
      } else {
        b.append(e);
        break;
      }
    }

    return b.toString();
  } // formatSAXException

  /**
   *  Formats a string to describe a TransformerException error.
   */
private String formatTRAXException(String pType, TransformerException pException)
  {
    StringBuffer  b;


    b = new StringBuffer("XSL ");
    b.append(pType);
    b.append(":  ");
    // Starts with the exception itself. Each level's message and location is appended with no
    // separator between levels.
    for (Throwable e = pException; e != null; ) {
      if (e instanceof TransformerException) {
        pException = (TransformerException)e;
        e = pException.getException();
        b.append(pException.getMessageAndLocation());
      } else {
        b.append(e.toString());
        break;
      }
    }

    return b.toString();
  } // formatTRAXException

  /**
   *  Appends information about the error to a string buffer.
   */
  private void putSAXException(StringBuffer     pBuffer,
                               SAXException     pException)
  {
    try {
      SAXParseException   pe;
      int                 line, col;


      // A SAXException that is not a parse exception fails this cast, so no location is written,
      // only the message.
      pe = (SAXParseException)pException;
      line = pe.getLineNumber();
      col = pe.getColumnNumber();
      pBuffer.append("[line: ");
      pBuffer.append(line);
      pBuffer.append(", col: ");
      pBuffer.append(col);
      pBuffer.append(']');
    } catch (ClassCastException cce) {}
    pBuffer.append(' ');
    // A null message is appended as the text "null".
    pBuffer.append(pException.getMessage());
  } // putSAXException

} // XclParser
