/*
 * Describes the integration repository itself (name, description, authors and version) as bean
 * properties that the tag processor fills from the header element.
 * IntegrationRepositoryConfiguration prints this block two spaces deeper, under an "Integration
 * Repository header:" line.
 */
package atg.adapter.integrations.configuration;

import atg.adapter.integrations.IntegrationRepositoryConstants;

import java.text.MessageFormat;

public class HeaderDeclaration
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/configuration/HeaderDeclaration.java#2 $$Change: 651448 $";

  // Name of integration repository
  private String mName;

  public void setName(String pName)
  {
    mName = pName;
  }

  public String getName()
  {
    return mName;
  }

  // Short description of integration repository
  private String mDescription;

  public void setDescription(String pDescription)
  {
    mDescription = pDescription;
  }

  public String getDescription()
  {
    return mDescription;
  }

  // Repository Authors
  private String[] mAuthors;

  public void setAuthors(String[] pAuthors)
  {
    mAuthors = pAuthors;
  }

  public String[] getAuthors()
  {
    return mAuthors;
  }

  // Repository Version
  private String mVersion;

  public void setVersion(String pVersion)
  {
    mVersion = pVersion;
  }

  public String getVersion()
  {
    return mVersion;
  }

  @Override
  public String toString() 
  { 
    StringBuffer buf = new StringBuffer(); 
    print(buf, 0);
    return buf.toString(); 
  }

  /**
   * Writes the name and then the description, each as a "no ..." line when null or as a labelled
   * line otherwise, prefixed by pIndent spaces. For pIndent 2 and a name of "Orders", the line
   * reads "  name:  Orders".
   */
  void print(StringBuffer pBuf, int pIndent)
  {
    // A null buffer is rejected with IllegalArgumentException carrying the PBUF_NULL message
    // formatted with no arguments, before any text is appended.
    if (pBuf == null)
      throw new IllegalArgumentException(MessageFormat.format
        (IntegrationRepositoryConstants.PBUF_NULL,
         (Object[])null));

    String indent = "";
    StringBuffer indentBuffer = new StringBuffer();
    for (int i = 0; i < pIndent; i++)
      indentBuffer.append(" ");
    indent = indentBuffer.toString();

    if (getName() == null)
    {
      pBuf.append(indent + "no name\n");
    }
    else
    {
      pBuf.append(indent + "name:  ");
      pBuf.append(getName() + "\n");
    }

    if (getDescription() == null)
    {
      pBuf.append(indent + "no description\n");
    }
    else
    {
      pBuf.append(indent + "description:  ");
      pBuf.append(getDescription() + "\n");
    }
  }

}
