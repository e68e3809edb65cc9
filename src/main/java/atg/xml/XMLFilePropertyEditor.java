package atg.xml;

import java.beans.PropertyEditorSupport;

/**
 * An editor for XMLFiles.
 */
public class XMLFilePropertyEditor
  extends PropertyEditorSupport
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/XMLFilePropertyEditor.java#2 $$Change: 651448 $";

  /**
    * Returns the XML file name as the text
   **/
  public String getAsText()
  {
    XMLFile val = (XMLFile) getValue();
    // The value must be an XMLFile; a null value throws NullPointerException.
    return val.getXMLFileName();
  }

  /**
    * Sets the value based on the text
   **/
  public void setAsText(String pValue)
  {
    // The text becomes the configuration path name; no file is located until the XMLFile is read.
    setValue(new XMLFile(pValue));
  }

}
