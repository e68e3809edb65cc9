/*
 * Names one derived property and the property its value comes from, and prints both as indented
 * text; DerivedPropertiesDeclaration calls this print to nest each entry under its heading.
 */
package atg.adapter.integrations.configuration;

import atg.adapter.integrations.IntegrationRepositoryConstants;

import java.text.MessageFormat;

public class DerivedPropertyDeclaration
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/configuration/DerivedPropertyDeclaration.java#2 $$Change: 651448 $";

  // Derived property name
  private String mName;

  public void setName(String pName)
  {
    mName = pName;
  }

  public String getName()
  {
    return mName;
  }

  // Property that name value is derived from
  private String mReferencedProperty;

  public void setReferencedProperty(String pReferencedProperty)
  {
    mReferencedProperty = pReferencedProperty;
  }

  public String getReferencedProperty()
  {
    return mReferencedProperty;
  }
  


  @Override
  public String toString() 
  { 
    StringBuffer buf = new StringBuffer(); 
    print(buf, 0);
    return buf.toString(); 
  }

  /**
   * Both fields are written without a null check, so an unset value appears through string
   * concatenation as the text "null", for example "name: null". Each line is prefixed by pIndent
   * spaces, and a null buffer is rejected first with IllegalArgumentException.
   */
  void print(StringBuffer pBuf, int pIndent)
  {
    if (pBuf == null)
      throw new IllegalArgumentException(MessageFormat.format
        (IntegrationRepositoryConstants.PBUF_NULL,
         (Object[])null));

    String indent = "";
    StringBuffer indentBuffer = new StringBuffer();
    for (int i = 0; i < pIndent; i++)
      indentBuffer.append(" ");
    indent = indentBuffer.toString();

    
    pBuf.append(indent + "name: " + getName() + "\n");

    pBuf.append(indent + "referenced property: " + getReferencedProperty() + "\n");

  }

  
}
