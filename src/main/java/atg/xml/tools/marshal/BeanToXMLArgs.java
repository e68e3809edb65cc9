package atg.xml.tools.marshal;

import java.util.HashMap;

/**
 * Class used to hold parameters used during the bean to XML conversion process. <br>
 * BeanToXMLArgs is based on HashMap
 **/
public class BeanToXMLArgs
  extends HashMap
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/marshal/BeanToXMLArgs.java#2 $$Change: 651448 $";

  /**
   * @return the name of root element for the xml generated during marshalling of
   * java object into XML.
   */
  public String getRootElementName() {
    // Null when unset; the parser then names the root element after the source object's class.
    return (String)get("rootElement");
  }

  /**
   * Sets the name of root element for the xml generated.
   * @param pRootElementName
   */
  public void setRootElementName(String pRootElementName) {
    // The key matches the rootElement parameter declared by BeanParser.
    put("rootElement", pRootElementName);
  }
}
