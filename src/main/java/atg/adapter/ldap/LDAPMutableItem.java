package atg.adapter.ldap;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryUtils;
import atg.repository.UnsupportedFeatureException;

import java.util.Collection;
import java.util.Hashtable;

/**
 * A mutable LDAP repository item.  It is backed by a snapshot
 * LDAPRepositoryItem and records property changes locally.<BR><BR>
 *
 * Property names are lower-cased before lookup, so "CN" and "cn"
 * are interpreted by the getPropertyValue and setPropertyValue
 * methods as the same property.<BR><BR>
 *
 * For an item that is not transient, the RDN property cannot be
 * changed to a different value; such an attempt is logged as an error
 * and ignored.
 *
 **/

public class LDAPMutableItem
  extends LDAPRepositoryItem
  implements atg.repository.MutableRepositoryItem
{

//-------------------------------------
// Class version string
//-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPMutableItem.java#2 $$Change: 651448 $";


//-------------------------------------
// Properties
//-------------------------------------

  /**
   * The snapshot item that backs this
   * mutable item.
   *
   **/

  LDAPRepositoryItem mSourceItem;

  /** Accessor */
  public LDAPRepositoryItem getSourceItem()
    { return mSourceItem; }


  /**
   * Changes to property values are stored
   * in this hashtable.
   *
   **/

  Hashtable mPropertyChanges = null;

  /** Accessor */
  Hashtable getPropertyChanges()
    { return mPropertyChanges; }


  //-------------------------------------
  // Constructor
  //-------------------------------------


  /**
   * Creates a new LDAPMutableItem based on the given snapshot item.
   * @param pSourceItem backing snapshot item
   **/

  public LDAPMutableItem(LDAPRepositoryItem pSourceItem)
  {
    // The mutable item takes its id, repository and descriptor from the snapshot, so it stands for
    // the same entry. A null snapshot fails here, and the casts fail if the snapshot is not from
    // an LDAP repository.
    super(pSourceItem.getRepositoryId(), (LDAPRepository)pSourceItem.getRepository(), (LDAPItemDescriptor)pSourceItem.getItemDescriptor());
    mSourceItem = pSourceItem;
  }


  //-------------------------------------
  // Bean Property Accessors
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns the value of the property named, preferring
   * locally modified values over those of the backing item.
   *
   * @param pPropertyName Name of the property to get.
   * @return the value of the named property
   **/

  public Object getPropertyValue(String pPropertyName)
  {

    // Log the mutAble item 
    if (isLoggingDebug())
      logDebug(toString() + ": getPropertyValue(" + pPropertyName + ")");

    // Bad property name?
    if (pPropertyName == null) {
      if (isLoggingError())
        logError(Utils.formatResourceString("nullPropertyName"));
      return null;
    }

    // First, check for X.500 group
    RepositoryUtils.notifyGetPropertyValue(pPropertyName, this);
    // Names are lowercased here and in setPropertyValue, so "CN" and "cn" hit the same change
    // entry.
    String propertyName = StringUtils.toLowerCase(pPropertyName);
    Boolean groupMember;
    // Group membership is checked before local changes, so a recorded change never hides a group
    // answer.
    groupMember = getGroupPropertyValue(propertyName);
    if (groupMember != null) return groupMember;

    // Now check for property changes
    if (mPropertyChanges != null) {
      Object localValue = mPropertyChanges.get(propertyName);
      if (localValue != null) {
        // "__NULL__" marks an explicit null, which is distinct from "no change", because a
        // Hashtable cannot hold null values. A String value equal to the marker is also read back
        // as null.
        Object value = localValue.equals("__NULL__") ? null : localValue;
        if (isLoggingDebug())
          logDebug(toString() + ": getPropertyValue(" + pPropertyName + ") returning modified value " + value);
        return value;
      }
    }

    // No item-specific changes, so let's just use the value
    // of the backing item.
    return mSourceItem.getPropertyValue(propertyName);

  } // end getPropertyValue(String pPropertyName)


  //-------------------------------------
  /**
   * Sets the value of a property.
   * <BR><BR>
   * @param pPropertyName Name of the property to set
   * @param pPropertyValue Value to set the property to
   **/

  public void setPropertyValue(String pPropertyName, Object pPropertyValue)
  {

    // Log what is being set.
    if (isLoggingDebug())
      logDebug(toString() + ": setPropertyValue(" + pPropertyName +
               ", " + pPropertyValue + ")");

    // Bad property name?
    if (pPropertyName == null) {
      if (isLoggingError())
        logError(Utils.formatResourceString("nullPropertyName"));
      return;
    }

    // Notify this item
    RepositoryUtils.notifySetPropertyValue(pPropertyName, this, pPropertyValue);

    // Valid property?
    LDAPItemDescriptor lItemDescriptor = (LDAPItemDescriptor)getItemDescriptor();
    // This matches the descriptor names, which LDAPPropertyDescriptor.setName also lowercases.
    String propertyName = StringUtils.toLowerCase(pPropertyName);
    DynamicPropertyDescriptor pdesc = lItemDescriptor.getPropertyDescriptor(propertyName);
    if (pdesc == null) {
      if (isLoggingError())
        logError(Utils.formatResourceString("invalidPropertyName", pPropertyName));
      return;
    }

    // Invalid type?
    if (!(pdesc instanceof LDAPPropertyDescriptor)) {
      if (isLoggingError())
        logError(Utils.formatResourceString("invalidLDAPPropertyName", pPropertyName));
      return;
    }

    // Cannot set RDN property to a different value
    if (!isTransient()) {
      // Only persisted items guard the RDN; a transient item may set it freely.
      String RDNProperty = lItemDescriptor.getNewItemsRDNProperty();
      if (RDNProperty != null &&
          propertyName.equalsIgnoreCase(RDNProperty)) {
        // The current value includes any pending change. Setting the same value, or null over
        // null, returns without recording anything.
        Object oldValue = getPropertyValue(propertyName);
        if ((oldValue == null && pPropertyValue == null) ||
            (oldValue != null && pPropertyValue != null &&
             oldValue.equals(pPropertyValue))) return;

        // A different value is logged and dropped; no exception reaches the caller.
        if (isLoggingError()) logError
          (Utils.formatResourceString("cantModifyRDNProperty",
                                      RDNProperty, oldValue, pPropertyValue,
                                      getRepositoryId()));
        return;
      }
    }

    // Invalid value?
    if (!((LDAPPropertyDescriptor)pdesc).isValidValue(pPropertyValue)) {
      if (isLoggingError())
        logError(Utils.formatResourceString("invalidPropertyValue",
                                            pPropertyValue == null ?
                                            "null" :
                                            pPropertyValue.toString(),
                                            pPropertyName));
      return;
    }

    // Null values get stored as a special marker
    if (pPropertyValue == null) pPropertyValue = "__NULL__";

    // Store them up so that we can implement the write
    // through semantics.
    synchronized(this) {
      // The table is created lazily and written only under the lock on this.
      if (mPropertyChanges == null) mPropertyChanges = new Hashtable();
      mPropertyChanges.put(propertyName, pPropertyValue);
    }

  } // end setPropertyValue(String pPropertyName, Object pPropertyValue)


  //-------------------------------------
  /**
   * Checks if the mutable item
   * represents a new item.
   *
   **/

  public boolean isTransient() {
    // Whether the item is new is decided by the snapshot, not by any recorded changes.
    return mSourceItem.isTransient();
  }


  //-------------------------------------
  /**
   * Throws an UnsupportedFeatureException.
   *
   **/

  @Override
  void update(LDAPMutableItem pMutableItem)
       throws RepositoryException
  { throw new UnsupportedFeatureException();
  }


  //-------------------------------------
  /**
   * Returns the context memberships of the backing item.
   *
   **/

  public Collection<String> getContextMemberships()
       throws RepositoryException
  { return mSourceItem.getContextMemberships();
  }


} // end LDAPMutableItem.java
