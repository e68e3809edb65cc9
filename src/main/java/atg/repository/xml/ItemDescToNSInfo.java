/*
 * Holds the namespace, namespace prefix, property name and repository item descriptor for one item
 * descriptor, as four independent mutable fields with no validation or defaults; each field stays
 * null until its setter is called.
 */
package atg.repository.xml;

import atg.repository.RepositoryItemDescriptor;

/**
 * A Store for Item Descriptor to Namespace related information. 
 */
public class ItemDescToNSInfo  {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/ItemDescToNSInfo.java#2 $$Change: 651448 $";

  /**
   * Constructor 
   */
  public ItemDescToNSInfo() {
  }
  
  //---------------------------
  // property: Namespace
  //---------------------------
  String mNamespace;

  /**
   * Returns null until setNamespace is called; no default namespace is derived here.
   */
  public String getNamespace() {
    return mNamespace;
  }
  public void setNamespace(String pNamespace) {
    mNamespace = pNamespace;
  }

  //---------------------------
  // property: NamespacePrefix
  //---------------------------
  String mNamespacePrefix;

  public String getNamespacePrefix() {
     return mNamespacePrefix;
  }
  /**
   * Stores the prefix as given, so a null or empty prefix is kept, and prefix and namespace are
   * never checked against each other.
   */
  public void setNamespacePrefix(String pNamespacePrefix) {
    mNamespacePrefix = pNamespacePrefix;
  }

  //---------------------------
  // property: PropertyName
  //---------------------------
  String mPropertyName;

  public String getPropertyName() {
     return mPropertyName;
  }
  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }
  
  //---------------------------
  // property: RepositoryItemDescriptor
  //--------------------------

  RepositoryItemDescriptor mItemDescriptor;

  public RepositoryItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  /**
   * Keeps the reference passed in, so callers share the same descriptor object.
   */
  public void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  
}
