/*
 * Forms the top of the parsed configuration: a header plus an array of item descriptor
 * declarations, built by the tag processor from the integration-repository-template element. print
 * walks this tree, writing each part's heading at the current indent and asking the part to print
 * itself two spaces deeper. The dump therefore mirrors the nesting of the configuration.
 */
package atg.adapter.integrations.configuration;

import atg.adapter.integrations.IntegrationRepositoryConstants;

import java.text.MessageFormat;

public class IntegrationRepositoryConfiguration
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/configuration/IntegrationRepositoryConfiguration.java#2 $$Change: 651448 $";

  private HeaderDeclaration mHeader;

  public void setHeader(HeaderDeclaration pHeader)
  {
    mHeader = pHeader;
  }

  public HeaderDeclaration getHeader()
  {
    return mHeader;
  }
  private ItemDescriptorDeclaration[] mItemDescriptors;

  public void setItemDescriptors(ItemDescriptorDeclaration[] pItemDescriptors)
  {
    mItemDescriptors = pItemDescriptors;
  }

  public ItemDescriptorDeclaration[] getItemDescriptors()
  {
    return mItemDescriptors;
  }
  @Override
  public String toString() 
  { 
    StringBuffer buf = new StringBuffer(); 
    print(buf, 0);
    return buf.toString(); 
  }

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

    // A missing header gets a one-line notice instead of a nested block, and the item descriptor
    // section is still printed after it.
    if (getHeader() == null)
    {
      pBuf.append(indent + "Integration repository not configured with a header\n");
    }
    else
    {
      pBuf.append(indent + "Integration Repository header:\n");
      HeaderDeclaration header = getHeader();
      header.print(pBuf,pIndent + 2);
    }

    // Null and empty arrays are treated alike here, both giving the "not configured" line.
    // Elements are not checked, so a null entry throws NullPointerException at its print call.
    if ((getItemDescriptors() == null) || (getItemDescriptors().length == 0))
    {
      pBuf.append(indent + "Integration repository not configured with any item descriptors\n");
    }
    else
    {
      for (int i = 0; i < getItemDescriptors().length; i++)
      {
        pBuf.append(indent + "Integration Repository item descriptor:\n");
        ItemDescriptorDeclaration item =  getItemDescriptors()[i];
        item.print(pBuf, pIndent + 2);
      }
    }

  }

}
