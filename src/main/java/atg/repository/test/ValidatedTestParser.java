package atg.repository.test;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads test files and the attributes of their elements.
 */
public class ValidatedTestParser implements Constants
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/ValidatedTestParser.java#2 $$Change: 651448 $";

  /** Parses a test file. */
  public static Document parse(File pFile) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setIgnoringComments(true);
    return f.newDocumentBuilder().parse(pFile);
  }

  /** The value of the attribute, or null; "__NULL__" stands for null. */
  public static String getAttribute(NamedNodeMap pAttributes, String pName) {
    return getAttribute(pAttributes, pName, null);
  }

  /** The value of the attribute, or pDefault if absent; "__NULL__" stands for null. */
  public static String getAttribute(NamedNodeMap pAttributes, String pName, String pDefault) {
    Node n = pAttributes == null ? null : pAttributes.getNamedItem(pName);
    if (n == null)
      return pDefault;
    String v = n.getNodeValue();
    return NULL.equals(v) ? null : v;
  }
}
