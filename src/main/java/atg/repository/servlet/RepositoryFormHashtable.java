package atg.repository.servlet;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.Hashtable;

/**
 * This class is a hashtable which automatically sets and removes a 
 * repository item for the repositoryId's passed into it through
 * it's put method.
 */
public class RepositoryFormHashtable extends Hashtable
{

  //-------------------------------------
  /** The class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/RepositoryFormHashtable.java#2 $$Change: 651448 $";
  
  // This is the serialization version id.
  static final long serialVersionUID = 3465219641568516969L;
	
  //-------------------------------------
  // Member Variables
  //-------------------------------------

  /**
   * Contains the reference to the RepositoryFormData 
   * that contains this dictionary;
   */
  transient RepositoryFormData mFormData;
  
  /**
   * The RepositoryItemDescriptor that the RepositoryItems
   * stored in this are of.
   */
  transient RepositoryItemDescriptor mItemDescriptor;  

  /**
   * The RepositoryItem in this dictionary which corresponds to
   * the property RepositoryFormConstants.REPOSITORY_ID_PROPERTY_NAME.
   */
  transient RepositoryItem mItem;
  
  /**
   * Indicates that an uppercase version of the key should 
   * be the real key.
   */
  boolean mUpcaseGetAndPut;

  //-------------------------------------
  // Constructor
  //-------------------------------------

  /**
   * Creates an empty table for the given form data.
   */
  public RepositoryFormHashtable(RepositoryFormData pFormData) {
    // No descriptor is set here, so put never resolves items and getRepositoryItem falls back to
    // the form data. The form data, descriptor and item are transient and come back null after
    // deserialization.
    mFormData = pFormData;
  }
  
  /**
   * Creates an empty table for the given form data, item type
   * and item.
   */
  public RepositoryFormHashtable(RepositoryFormData pFormData,
				 RepositoryItemDescriptor pItemType,
				 RepositoryItem pItem)
  { 
    mFormData = pFormData;
    mItemDescriptor = pItemType;
    mItem = pItem;
  }

  //-------------------------------------
  // Member Methods
  //-------------------------------------

  /**
   * Returns the value for upcaseGetAndPut.  If this property
   * is set to true, then put calls which use strings for the
   * keys will have their keys uppercased and get methods
   * will have their keys uppercased.
   */
  public boolean isUpcaseGetAndPut() {
    return mUpcaseGetAndPut;
  }
  
  /**
   * Sets the value for upcaseGetAndPut.  If this property is
   * set to true, then put and get calls for this map,
   * which use strings for the keys will have their keys uppercased.
   */
  public void setUpcaseGetAndPut(boolean pUpcaseGetAndPut) {
    mUpcaseGetAndPut = pUpcaseGetAndPut;
  }
  
  /**
   * Returns the RepositoryFormData that contains this dictionary.
   */
  public RepositoryFormData getFormData() {
    return mFormData;
  }

  /**
   * Returns the RepositoryItemDescriptor that the RepositoryItems
   * inside this dictionary are of.
   */
  RepositoryItemDescriptor getItemDescriptor() {
    try {
      // When no descriptor is set, the form data's descriptor is used. A RepositoryException from
      // that lookup is dropped, and null is returned.
      if (mItemDescriptor == null)
        return mFormData.getItemDescriptor();
    } catch (RepositoryException exc) {
    }
    return mItemDescriptor;
  }

  //-------------------------------------

  /**
   * This is used by things outside this class to get the RepositoryItem. If
   * an item descriptor has been specified, then this returns the item whose
   * RepositoryId was put in this hashtable under the key "REPOSITORYID";
   * otherwise it returns the item of the form data.
   */
  public RepositoryItem getRepositoryItem()
  {
    // Only a table given its own descriptor tracks an item; otherwise the form data's item is the
    // answer.
    if (mItemDescriptor == null)
      return mFormData.getRepositoryItem();
    return mItem;
  }

  //-------------------------------------

  /**
   * This works just like the put in Dictionary, but if the key pKey is
   * REPOSITORY_ID_PROPERTY_NAME, then this will attempt to get the item
   * the value points to and will keep it as the repository item of this table.
   * @param pKey the key used to pull the object out of the hashtable, if this is String
   *             and upcaseGetAndPut is true, pKey will be changed to all uppercase
   * @param pValue the object inserted into the hashtable as the object for the key pKey
   * @see #isUpcaseGetAndPut
   */
  public synchronized Object put(Object pKey, Object pValue) {
    // Uppercasing, which uses the default locale, happens before the id check and is what gets
    // stored.
    if (isUpcaseGetAndPut() && pKey instanceof String)
      pKey = ((String) pKey).toUpperCase();
    if ((mItemDescriptor != null) && (pKey != null) && (pKey instanceof String))
    {        
      // If this is the repository id property.
      String name = (String) pKey;
      // The comparison ignores case, so it matches whether or not upcasing is on.
      if (name.equalsIgnoreCase(RepositoryFormConstants.REPOSITORY_ID_PROPERTY_NAME))    {
	RepositoryItemDescriptor itd = getItemDescriptor();
	// A null value clears the item first. Hashtable then rejects the null value with
	// NullPointerException.
	if (pValue == null) {
	  mItem = null;
	}	  
	else {
	  try {
	    // The value's toString() is used as the id in the descriptor's repository and type. On
	    // failure the item becomes null, but the entry is still stored.
	    mItem = itd.getRepository().getItem(pValue.toString(), itd.getItemDescriptorName());
	  } catch (RepositoryException exc) {
	      mItem = null;
	  }
	}
      }
    }
    return super.put(pKey, pValue);
  }

  /**
   * This works just like the get in Dictionary,
   * @param pKey the key used to pull the object out of the hashtable, if this is String
   *             and upcaseGetAndPut is true, pKey will be changed to all uppercase
   */
  public synchronized Object get(Object pKey) {
    // This mirrors put. Mixed-case keys stored before upcasing was turned on are not found
    // afterwards.
    if (isUpcaseGetAndPut() && pKey instanceof String)
      pKey = ((String) pKey).toUpperCase();
    return super.get(pKey);
  }

} // RepositoryFormHashtable.java
