package atg.repository.xml;

import atg.repository.MutableRepositoryItem;

/**
 * What the XML handlers know of one item element being read: its
 * element name, the item, and whether it is an existing item.
 */
public class RepositoryItemInfo
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/RepositoryItemInfo.java#2 $$Change: 651448 $";

  String mNamespaceURI;
  String mLocalName;
  MutableRepositoryItem mItem;
  String mIdValue;
  boolean mTransientRoot;
  boolean mReference;
  /** the property of the enclosing item this item goes into, or null */
  String mParentProperty;

  //-------------------------------------
  public RepositoryItemInfo(String pNamespaceURI, String pLocalName, MutableRepositoryItem pItem,
                            String pIdValue, boolean pTransientRoot, boolean pReference) {
    mNamespaceURI = pNamespaceURI;
    mLocalName = pLocalName;
    mItem = pItem;
    mIdValue = pIdValue;
    mTransientRoot = pTransientRoot;
    mReference = pReference;
  }

  public String getNamespaceURI() { return mNamespaceURI; }
  public String getLocalName() { return mLocalName; }
  public MutableRepositoryItem getItem() { return mItem; }
  public String getIdValue() { return mIdValue; }
  /** true if the item is only referred to and not changed */
  public boolean isReference() { return mReference; }
  public boolean isTransientRoot() { return mTransientRoot; }
  public String getParentProperty() { return mParentProperty; }
  public void setParentProperty(String pParentProperty) { mParentProperty = pParentProperty; }
}
