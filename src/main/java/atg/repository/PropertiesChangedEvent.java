package atg.repository;

import java.util.EventObject;
import java.util.Map;

/**
 * Sent by an item descriptor to its PropertiesChangedListeners when
 * items change. The source is the item descriptor.
 */
public class PropertiesChangedEvent extends EventObject
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/PropertiesChangedEvent.java#2 $$Change: 651448 $";

  /** an item's properties were updated */
  public static final int UPDATE = 0;
  /** an item was deleted */
  public static final int DELETE = 1;
  /** an item was inserted */
  public static final int INSERT = 2;
  /** an item was dropped from the cache */
  public static final int CACHE_INVALIDATE = 3;

  static final String[] TYPE_NAMES = {"UPDATE", "DELETE", "INSERT", "CACHE_INVALIDATE"};

  transient RepositoryChangedItem mItem;
  String mRepositoryId;
  String mItemDescriptorName;
  int mType;
  transient Map mProperties;

  //-------------------------------------
  /**
   * @param pSource the item descriptor
   * @param pItem the changed item
   * @param pType UPDATE, DELETE, INSERT or CACHE_INVALIDATE
   * @param pProperties changed properties, keyed by property descriptor
   */
  public PropertiesChangedEvent(ItemDescriptorImpl pSource, RepositoryChangedItem pItem,
                                int pType, Map pProperties) {
    super(pSource);
    mItem = pItem;
    if (pItem != null)
      mRepositoryId = pItem.getRepositoryId();
    mItemDescriptorName = pSource == null ? null : pSource.getItemDescriptorName();
    mType = pType;
    mProperties = pProperties;
  }

  //-------------------------------------
  /**
   * An event for an item known only by its id.
   */
  public PropertiesChangedEvent(ItemDescriptorImpl pSource, String pRepositoryId,
                                String pItemDescriptorName, int pType, Map pProperties) {
    super(pSource);
    mRepositoryId = pRepositoryId;
    mItemDescriptorName = pItemDescriptorName;
    mType = pType;
    mProperties = pProperties;
  }

  //-------------------------------------
  /** the changed item, or null if only its id is known */
  public RepositoryChangedItem getItem() { return mItem; }

  public String getRepositoryId() { return mRepositoryId; }

  public String getItemDescriptorName() { return mItemDescriptorName; }

  /** the item descriptor that sent this event */
  public RepositoryItemDescriptor getItemDescriptor() {
    return (RepositoryItemDescriptor) getSource();
  }

  /** UPDATE, DELETE, INSERT or CACHE_INVALIDATE */
  public int getType() { return mType; }

  /** the changed properties keyed by property descriptor, or null */
  public Map getProperties() { return mProperties; }

  //-------------------------------------
  public String toString() {
    return "PropertiesChangedEvent[" +
      (mType >= 0 && mType < TYPE_NAMES.length ? TYPE_NAMES[mType] : String.valueOf(mType)) +
      " " + mItemDescriptorName + ":" + mRepositoryId +
      (mProperties == null ? "" : " " + mProperties.keySet()) + "]";
  }
}
