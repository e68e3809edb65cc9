package atg.adapter.integrations;

import atg.repository.RepositoryItem;

/**
 * Message indicating a change in ID from a system of record
 *
 **/
public class IntegrationExternalIdChange
  implements IntegrationRepositoryMessage {
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/IntegrationExternalIdChange.java#2 $$Change: 651448 $";

  /**
   * Fixed type reported by getJMSType. Subclasses override getJMSType to send under another type.
   */
  private static final String JMS_TYPE =
      "atg.das.IntegrationExternalIdChange";

  //Access variables
  private String mRepositoryName;
  /**
   * This holds the descriptor name, not a RepositoryItemDescriptor.
   */
  private String mItemDescriptor;
  private RepositoryItem mItem;
  /**
   * The old and new values are both held as strings.
   */
  private String mOldValue;
  private String mNewValue;

  /**
   * Return the JMS Type for this message type,
   * returns default, override to change.
   *
   * @return the JMS Type for the message.
   */
  public String getJMSType() {
    return JMS_TYPE;
  }

  /**
   * Set the repositoryName property. The name of the repository to modify
   * @beaninfo
   * descriptor: The name of the repository to modify
   */
  public void setRepositoryName(String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }

  /**
   * Get the repositoryName property. The name of the repository to modify
   */
  public String getRepositoryName() {
    return mRepositoryName;
  }

  /**
   * Set the itemDescriptor property. The name of the item descriptor for the repository
   * record
   * @beaninfo
   * descriptor: The name of the item descriptor for the repository record
   */
  public void setItemDescriptor(String pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  /**
   * Get the itemDescriptor property. The name of the item descriptor for the repository
   * record
   */
  public String getItemDescriptor() {
    return mItemDescriptor;
  }

  /**
   * Set the item property. The current item to receive the update
   * @beaninfo
   * descriptor: The current item to receive the update
   */
  public void setItem(RepositoryItem pItem) {
    mItem = pItem;
  }

  /**
   * Get the item property. The current item to receive the update
   */
  public RepositoryItem getItem() {
    return mItem;
  }

  /**
   * Set the oldValue property. The old current ID value
   * @beaninfo
   * descriptor: The old current ID value
   */
  public void setOldValue(String pOldValue) {
    mOldValue = pOldValue;
  }

  /**
   * Get the oldValue property. The old current ID value
   */
  public String getOldValue() {
    return mOldValue;
  }

  /**
   * Set the newValue property. The new value desired for the ID
   * @beaninfo
   * descriptor: The new value desired for the ID
   */
  public void setNewValue(String pNewValue) {
    mNewValue = pNewValue;
  }

  /**
   * Get the newValue property. The new value desired for the ID
   */
  public String getNewValue() {
    return mNewValue;
  }

  @Override
  public String toString() {
    // Each label is on its own line, with its value on the next. Unset fields print as "null", and
    // the item prints through its own toString.
    StringBuffer sb = new StringBuffer();
    sb.append("IntegrationExternalIdChange message:");
    sb.append("\n  Repository:\n");
    sb.append(getRepositoryName());
    sb.append("\n  ItemDescriptor:\n");
    sb.append(getItemDescriptor());
    sb.append("\n  Item:\n");
    sb.append(getItem());
    sb.append("\n  Old value:\n");
    sb.append(getOldValue());
    sb.append("\n  New value:\n");
    sb.append(getNewValue());
    return sb.toString();
  }
}
