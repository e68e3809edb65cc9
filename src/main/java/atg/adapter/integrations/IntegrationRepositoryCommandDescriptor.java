package atg.adapter.integrations;

import atg.integrations.Command;
import atg.repository.databinding.ItemMappingElement;

import java.io.Serializable;

/**
 * One command of an integration item descriptor (query, get, update, add
 * or remove item): the Command that runs it and, optionally, the mapping
 * its input items are wrapped in.
 */
public class IntegrationRepositoryCommandDescriptor implements Serializable {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/IntegrationRepositoryCommandDescriptor.java#2 $$Change: 651448 $";

  //-------------------------------------
  private transient Command mCommand;

  public void setCommand(Command pCommand) { mCommand = pCommand; }

  /** The command to execute */
  public Command getCommand() { return mCommand; }

  //-------------------------------------
  private ItemMappingElement mItemMappingElement;

  public void setItemMappingElement(ItemMappingElement pItemMappingElement) {
    mItemMappingElement = pItemMappingElement;
  }

  /** The mapping of the command's input items, or null */
  public ItemMappingElement getItemMappingElement() { return mItemMappingElement; }

  //-------------------------------------
  private String mTimeoutResponse;

  public void setTimeoutResponse(String pTimeoutResponse) { mTimeoutResponse = pTimeoutResponse; }

  /** What to do when the command times out */
  public String getTimeoutResponse() { return mTimeoutResponse; }

  public IntegrationRepositoryCommandDescriptor() {
  }

  public IntegrationRepositoryCommandDescriptor(Command pCommand) {
    mCommand = pCommand;
  }

  public String toString() {
    return "command=" + mCommand;
  }
}
