package atg.multisite;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.util.Collection;
import java.util.Collections;

/**
 * A Site wrapper for SnapshotItems.
 *
 */
public class SiteSnapshot implements Site
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteSnapshot.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /** The wrapped snapshot item */
  private SnapshotItem mSnapshotItem;

  /** The property name to return for the site item display name */
  private String mSiteDisplayNamePropertyName;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructor.
   * 
   * @param pSnapshotItem   The SnapshotItem to wrap.
   * @param pDisplayNamePropertyName The name of the property to return for the
   * site item display name 
   */
  public SiteSnapshot(SnapshotItem pSnapshotItem, 
                      String pDisplayNamePropertyName)
    throws RepositoryException
  {
    // The item is held by reference, not copied. A null item is allowed, and every accessor below
    // then returns a default instead of throwing.
    mSnapshotItem = pSnapshotItem;
    mSiteDisplayNamePropertyName = pDisplayNamePropertyName;
  }

  //-------------------------------------
  // Methods implementing Site
  //-------------------------------------

  /**
   * @return the site's ID
   */
  public String getId()
  {
    // The site ID is the wrapped item's repository ID, so it is null whenever no item is wrapped.
    return getRepositoryId();
  }

  //-------------------------------------
  // Methods implementing RepositoryInfo
  // -- forwarded to wrapped SnapshotItem
  //-------------------------------------

  /** Returns the wrapped item's ID, or null if there is no wrapped item. */
  public String getRepositoryId()
  {
    if (mSnapshotItem==null) { return null; }
    return mSnapshotItem.getRepositoryId();
  }

  /** 
   * Returns the display name of the snapshot item. Actually returns the 
   * value of the configured display name property.
   */
  public String getItemDisplayName() 
  { 
    // Either null gives a null display name, so the property is never looked up by a null name.
    if (mSnapshotItem==null || mSiteDisplayNamePropertyName==null) {
      return null; 
    }

    // The cast assumes the configured property holds a String. Any other value type throws
    // ClassCastException here.
    return (String) mSnapshotItem.getPropertyValue(mSiteDisplayNamePropertyName); 
  }

  //-------------------------------------
  // Methods implementing RepositoryItem
  // -- forwarded to wrapped SnapshotItem
  //-------------------------------------

  /** 
   * Returns the item's repository. 
   * 
   * @return the item's repository, null if not set
   */
  public Repository getRepository() 
  { 
    if (mSnapshotItem==null) { return null; }
    return mSnapshotItem.getRepository();
  }

  /** 
   * Returns the item's descriptor. 
   * 
   * @return the item's descriptor
   * @throws RepositoryException if the wrapped item fails to return it
   */
  public RepositoryItemDescriptor getItemDescriptor() 
    throws RepositoryException
  { 
    if (mSnapshotItem==null) { return null; }
    return mSnapshotItem.getItemDescriptor(); 
  }

  /** 
   * Gets the property.  The property is expected to be valid.
   * 
   * @param pPropertyName property to get
   * @return the value of the property
   */
  public Object getPropertyValue (String pPropertyName)
  { 
    if (mSnapshotItem==null || pPropertyName==null) { return null; }
    return mSnapshotItem.getPropertyValue (pPropertyName); 
  }
  
  /** 
   * Returns whether the wrapped item is transient.
   * @return true if there is no wrapped item 
   */
  public boolean isTransient() 
  { 
    // With no wrapped item the site counts as transient, as does any wrapped SnapshotItem, which
    // always reports true.
    if (mSnapshotItem==null) { return true; }
    return mSnapshotItem.isTransient(); 
  }

  /**
   * @return group membership of this item
   *
   * @exception RepositoryException if an error occurs
   */
  public Collection<String> getContextMemberships()
    throws RepositoryException
  {
    // An empty list rather than null, so callers can iterate without a null check.
    if (mSnapshotItem==null) { return Collections.emptyList(); }
    return mSnapshotItem.getContextMemberships();
  }

}
