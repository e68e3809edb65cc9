/*
 * Holds the settings for adding an item (the command, mapping file, timeout response text and
 * whether local data is updated with the result) as plain bean properties, and renders them as
 * indented text. toString starts print at indent zero. Parent declarations call print with a
 * deeper indent so that this block nests under their own heading.
 */
package atg.adapter.integrations.configuration;

import atg.adapter.integrations.IntegrationRepositoryConstants;

import java.text.MessageFormat;

public class AddItemCommandDeclaration
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/configuration/AddItemCommandDeclaration.java#2 $$Change: 651448 $";

  // Mapping file used to transform the item for an add-item command
  private String mMappingFile;

  public void setMappingFile(String pMappingFile)
  {
    mMappingFile = pMappingFile;
  }

  public String getMappingFile()
  {
    return mMappingFile;
  }

  // Command used to add an item
  private String mCommand;

  public void setCommand(String pCommand)
  {
    mCommand = pCommand;
  }

  public String getCommand()
  {
    return mCommand;
  }

  // Response string that is returned when a timeout message 
  // was the result of a call
  private String mTimeoutResponse;

  public void setTimeoutResponse(String pTimeoutResponse)
  {
    mTimeoutResponse = pTimeoutResponse;
  }

  public String getTimeoutResponse()
  {
    return mTimeoutResponse;
  }
  
  // Setting whether to update local data with the result of the add item command
  private boolean mUpdateLocalWithResult = true;

  public void setUpdateLocalWithResult(boolean pUpdateLocalWithResult)
  {
    mUpdateLocalWithResult = pUpdateLocalWithResult;
  }

  public boolean isUpdateLocalWithResult()
  {
    return mUpdateLocalWithResult;
  }
  
  
  
  @Override
  public String toString() 
  { 
    StringBuffer buf = new StringBuffer(); 
    print(buf, 0);
    return buf.toString(); 
  }

  /**
   * Appends one line per setting to pBuf, each prefixed by pIndent spaces; for example, pIndent 2
   * with command x gives "  command:  x". A null string prints as a "no ..." line instead, while
   * the boolean line is written every time.
   */
  void print(StringBuffer pBuf, int pIndent)
  {
    // A null buffer fails at once with IllegalArgumentException carrying the PBUF_NULL message
    // formatted with no arguments, before anything is appended.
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
    
    if (getMappingFile() == null)
    {
      pBuf.append(indent + "no mapping file\n");
    }
    else
    {
      pBuf.append(indent + "mapping file:  ");
      pBuf.append(getMappingFile() + "\n");
    }
    
    if (getTimeoutResponse() == null)
    {
      pBuf.append(indent + "no timeout response\n");
    }
    else
    {
      pBuf.append(indent + "timeout response:  ");
      pBuf.append(getTimeoutResponse() + "\n");
    }
        
    pBuf.append(indent + "update local with result:  ");
    pBuf.append(isUpdateLocalWithResult() + "\n");
    
  }
}
