/*
 * Wraps an array of derived property declarations and prints them as an indented list. Each entry
 * gets its own heading, with that entry's lines nested two spaces deeper.
 */
package atg.adapter.integrations.configuration;

import atg.adapter.integrations.IntegrationRepositoryConstants;

import java.text.MessageFormat;

public class DerivedPropertiesDeclaration
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/configuration/DerivedPropertiesDeclaration.java#2 $$Change: 651448 $";

  // List of DerivedPropertyDeclaration objects
  private DerivedPropertyDeclaration[] mDerivedProperties;

  public void setDerivedProperties(DerivedPropertyDeclaration[] pDerivedProperties)
  {
    mDerivedProperties = pDerivedProperties;
  }

  public DerivedPropertyDeclaration[] getDerivedProperties()
  {
    return mDerivedProperties;
  }
  


  @Override
  public String toString() 
  { 
    StringBuffer buf = new StringBuffer(); 
    print(buf, 0);
    return buf.toString(); 
  }

  /**
   * For pIndent 0 and two entries, the output is "derived property:" followed by that entry's
   * lines at indent 2, twice over. A null array prints "no derived properties", and an empty array
   * prints nothing. A null element throws NullPointerException when its print is called.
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

    
    if (getDerivedProperties() == null)
    {
      pBuf.append(indent + "no derived properties\n");
    }
    else
    {
      for (int i = 0; i < getDerivedProperties().length; i++)
      {
        pBuf.append(indent + "derived property:\n");
        getDerivedProperties()[i].print(pBuf, pIndent + 2);
      }
    }
    
  }

}
