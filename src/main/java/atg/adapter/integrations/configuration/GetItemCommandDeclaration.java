/*
 * Holds the command used to get an item and whether local values are used when the external system
 * fails. It prints both as indented lines for the configuration dump, nesting at whatever indent
 * its caller passes.
 */
package atg.adapter.integrations.configuration;

import atg.adapter.integrations.IntegrationRepositoryConstants;

import java.text.MessageFormat;

public class GetItemCommandDeclaration
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/configuration/GetItemCommandDeclaration.java#2 $$Change: 651448 $";

  // Command used to get an item
  private String mCommand;

  public void setCommand(String pCommand)
  {
    mCommand = pCommand;
  }

  public String getCommand()
  {
    return mCommand;
  }

  
  // Attribute which indicates if local values should used if the external system fails during the get item.
  private boolean mUseLocalOnFailure = false;

  public void setUseLocalOnFailure(boolean pUseLocalOnFailure)
  {
    mUseLocalOnFailure = pUseLocalOnFailure;
  }

  public boolean isUseLocalOnFailure()
  {
    return mUseLocalOnFailure;
  }

  @Override
  public String toString() 
  { 
    StringBuffer buf = new StringBuffer(); 
    print(buf, 0);
    return buf.toString(); 
  }

  /**
   * Writes "no command" when the command is null, otherwise "command:  " and its value. It then
   * writes a "use local on failure:  " line with true or false every time. Each line starts with
   * pIndent spaces, so pIndent 2 gives "  use local on failure:  false" for the default.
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

    if (getCommand() == null)
    {
      pBuf.append(indent + "no command\n");
    }
    else
    {
      pBuf.append(indent + "command:  ");
      pBuf.append(getCommand() + "\n");
    }

    pBuf.append(indent + "use local on failure:  ");
    pBuf.append(isUseLocalOnFailure() + "\n");
  }

}
