package atg.xml;

import atg.core.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A utility class to transfer XML to pretty printed XML.
 */

public class XMLPrettyPrinter {

  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/XMLPrettyPrinter.java#2 $$Change: 651448 $";

  /**
   * Prints the XML as UTF-8 pretty print indented formatted XML if it is well formed, and returns the incoming XML
   * if it is not well formed.
   *
   * @param pXML The XML to prettyprint.
   * @return The XML, indented and formatted, if it is well formed, otherwise the original XML.
   */
  public String prettyPrintDocumentToStringOrSource(String pXML) {
    // A null encoding decodes the printed bytes as UTF-8. See the two-argument form.
    return prettyPrintDocumentToStringOrSource(pXML, null);
  }

  /**
   * Prints the XML as pretty print indented formatted XML with the specified encoding if it is well formed, and returns 
   * the incoming XML if it is not well formed.
   *
   * @param pXML The XML to prettyprint.
   * @param pEncoding The encoding to use when generating the XML string, or null for UTF-8
   * @return The XML, indented and formatted, if it is well formed, otherwise the original XML.
   */
  public String prettyPrintDocumentToStringOrSource(String pXML, String pEncoding) {
    // Only XMLPrettyPrinterException falls back to the source. This covers parse errors,
    // unsupported parser features, transformer failures and unknown encodings. A null pXML still
    // throws NullPointerException.
    try {
      return prettyPrintDocumentToString(pXML, pEncoding);
    } catch (XMLPrettyPrinterException xppe) {
      return pXML;
    }
  }
  
  
  /**
   * Prints the XML as pretty print indented formatted XML if it is well formed.
   *
   * @param pXML The XML to prettyprint.
   * @param pEncoding The encoding to use when generating the XML string, or null for UTF-8
   * @return The XML, indented and formatted.
   */
  public String prettyPrintDocumentToString(String pXML, String pEncoding) throws XMLPrettyPrinterException {
    // Parsing happens first, so malformed input fails before any output is produced.
    return prettyPrintDocumentToString(getParsedDocument(pXML), pEncoding);
  }

  /**
   * Prints the document as pretty print indented formatted XML.
   *
   * @param pDocument The XML document to prettyprint.
   * @param pEncoding The encoding to use when generating the XML string, or null for UTF-8
   * @return The XML, indented and formatted.
   */
  public String prettyPrintDocumentToString(Document pDocument, String pEncoding) throws XMLPrettyPrinterException {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      toOutputStream(pDocument, baos, pEncoding);
      // A null or empty encoding decodes as UTF-8. An unknown name throws
      // UnsupportedEncodingException, which is wrapped so callers catch a single type.
      return baos.toString(StringUtils.isEmpty(pEncoding) ? "UTF-8" : pEncoding);
    } catch (UnsupportedEncodingException uee) {
      throw new XMLPrettyPrinterException(uee);
    }
  }

  /**
   * Parse the XML and return the document if it is well formed.
   *
   * @param pXML The XML to parse.
   * @return The document if it was parsed successfully.
   */
  public Document getParsedDocument(String pXML) throws XMLPrettyPrinterException {
    // The characters are parsed as they are, so neither the platform charset nor an encoding
    // named in the XML declaration comes into it.
    return getParsedDocument(new InputSource(new StringReader(pXML)));
  }

  /**
   * Parse the XML and return the document if it is well formed.
   *
   * @param pInputStream The XML to parse.
   * @return The document if it was parsed successfully.
   */
  public Document getParsedDocument(InputStream pInputStream) throws XMLPrettyPrinterException  {
    return getParsedDocument(new InputSource(pInputStream));
  }

  private Document getParsedDocument(InputSource pInputSource) throws XMLPrettyPrinterException  {
    Document document;
    try {
      // A new factory is made on every call, so parser settings are never shared between calls.
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities or DTDs
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // setFeature throws ParserConfigurationException if the parser does not support a name. That
      // is wrapped below, so the whole parse fails instead of proceeding without the setting.
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
      document = documentBuilder.parse(pInputSource);
    } catch (SAXException se) {
      throw new XMLPrettyPrinterException(se);
    } catch (UnsupportedEncodingException uee) {
      throw new XMLPrettyPrinterException(uee);
    } catch (ParserConfigurationException pce) {
      throw new XMLPrettyPrinterException(pce);
    } catch (IOException ioe) {
      throw new XMLPrettyPrinterException(ioe);
    }
    return document;
  }  

  /**
   * Generate XML from the document, and write it to the output stream.
   *
   * @param pDocument The document representing the XML to write.
   * @param pOutputStream The outputstream to write the XML to.
   */
  public void toOutputStream(Document pDocument, OutputStream pOutputStream) throws XMLPrettyPrinterException {
    toOutputStream(pDocument, pOutputStream, null);
  }

  private void toOutputStream(Document pDocument, OutputStream pOutputStream, String pEncoding) throws XMLPrettyPrinterException {
    // A null or empty encoding leaves the transformer default. Its bytes are decoded later
    // in prettyPrintDocumentToString.
    TransformerFactory factory = TransformerFactory.newInstance();
    try {
      Transformer transformer = factory.newTransformer();
      // This is an Apache-specific output property: each nesting level is indented by 2 spaces. It
      // only applies because INDENT is "yes".
      transformer.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", "2");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      if (!StringUtils.isEmpty(pEncoding)) {
        transformer.setOutputProperty(OutputKeys.ENCODING, pEncoding);
      }
      transformer.transform(new DOMSource(pDocument), new StreamResult(pOutputStream));
    } catch (TransformerException e) {
      throw new XMLPrettyPrinterException(e);
    }
  }  
  /**
   * Demonstration entry point that prints a sample query document. Malformed input would be
   * printed unchanged.
   */
  public static void main(String args[]) throws Exception {
    String xml = "<query textProps=\"role:ancestorCategories.displayName,role:description\" pageOffsetInfo=\"X\" pageSize=\"10\" refineConfig=\"$map\" refineConfigMapProp=\"ancestorCategories.catalogSpecificId\" refineMax=\"5\" refineTop=\"5\" refineMin=\"1\" mode=\"and\" docSort=\"relevance\" docSortOrder=\"descending\" docProps=\"all\" relQuestSettings=\"/activeSolutionZones=*;\" responseNumberSettings=\"prop100,perProp1,doc100,perDoc1\" respform=\"norm\" multiPartition=\"true\" rid=\"0000210201\" time=\"1278975120096\" env=\"commerce\" lpe=\"true\" lm=\"true\" sv=\"true\" ms=\"true\" cache=\"true\"><question>blue</question><variables><var name=\"$startToday\">1278907200</var><var name=\"$testValue\">100</var><var name=\"$currentSite\">storeSiteUS</var><var name=\"$endToday\">1278993599</var></variables><parserOptions><language>english</language><propertyMapping>price,childSKUs.price@listPrices</propertyMapping></parserOptions></query>";
    XMLPrettyPrinter prettyPrinter = new XMLPrettyPrinter();
    System.out.println(prettyPrinter.prettyPrintDocumentToStringOrSource(xml));
  }
}
