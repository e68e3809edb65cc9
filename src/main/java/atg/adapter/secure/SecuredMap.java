package atg.adapter.secure;

import atg.security.RuntimeSecurityException;
import atg.security.StandardAccessRights;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *  A Map wrapper that enforces security.
 *
 *  This Map acts as a proxy for the underlying Map, identifying
 *  the appropriate access rights and preventing operations that
 *  are not permitted for the current persona.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredMap.java#2 $$Change: 651448 $
 * @beaninfo
 **/

class SecuredMap
  extends AbstractMap
  implements Serializable
{
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredMap.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------
  // member variables
  //----------------------------------------------------------------------

  GenericSecuredRepository mRepository;
  /**
   * Property whose access rights govern every operation on this map; all checks go through its
   * checkAccess.
   */
  SecuredRepositoryProperty mProperty;
  /**
   * Backing map; values are stored unwrapped and wrapped again on each read.
   */
  Map mOriginalMap;

  //----------------------------------------------------------------------
  // constructors
  //----------------------------------------------------------------------
  
  /**
   *  Creates a SecuredMap that wraps the specified Map.
   *
   *  @param pRepository The repository in which the Map is defined.
   *  @param pProperty The Property that contains the Map.
   *  @param pMap The original Map to wrap with a SecuredMap.
   **/

  SecuredMap (GenericSecuredRepository pRepository,
              SecuredRepositoryProperty pProperty,
              Map pMap)
  {
    mRepository = pRepository;
    mProperty = pProperty;
    mOriginalMap = pMap;
  }

  //---------------------------------------------------------------------- 
  // property: OriginalMap
  //---------------------------------------------------------------------- 

  Map getOriginalMap () {
    return mOriginalMap;
  }

  //----------------------------------------------------------------------
  // AbstractMap methods
  //----------------------------------------------------------------------
  
  /**
   *   Equivalent to Map.clear.
   *
   *   @exception atg.security.RuntimeSecurityException if the caller does
   *   not have WRITE rights on the property.
   **/

  public void clear()
  {
    try {
      mProperty.checkAccess(StandardAccessRights.WRITE);
    } catch (atg.security.SecurityException se) {
      throw new RuntimeSecurityException(se);
    }

    // AbstractMap.clear empties entrySet() one entry at a time through its iterator, so READ is
    // checked for the view and WRITE again for each removed entry.
    super.clear();
  }

  /**
   *  Equivalent to Map.containsKey.
   *
   *  In order to call this method the caller must have READ access on
   *  the property.
   *
   *  @param pKey the key that is tested for containment
   **/

  public boolean containsKey (Object pKey)
  {
    try {
      mProperty.checkAccess(StandardAccessRights.READ);
    } catch (atg.security.SecurityException se) {
      throw new RuntimeSecurityException(se);
    }

    // AbstractMap.containsKey scans entrySet(), so READ is checked a second time and the lookup is
    // a linear scan, not a hash lookup.
    return super.containsKey(pKey);
  }

  /**
   *  Equivalent to Map.containsValue.
   *
   *  In order to call this method the caller must have READ access on
   *  the property.
   *
   *  @param pValue the value that is tested for containment
   */

  public boolean containsValue(Object pValue)
  {
    try {
      mProperty.checkAccess(StandardAccessRights.READ);
    } catch (atg.security.SecurityException se) {
      throw new RuntimeSecurityException(se);
    }

    // The scan compares against values as returned by the entry's getValue, i.e. after wrapValue,
    // not the raw stored values.
    return super.containsValue(pValue);
  }
  
  /**
   *   Equivalent to Map.entrySet.
   *
   *   In order to call this method the caller must have READ access on
   *   the property.
   **/

  public Set entrySet()
  {
    try {
      mProperty.checkAccess(StandardAccessRights.READ);
    } catch (atg.security.SecurityException se) {
      throw new RuntimeSecurityException(se);
    }

    // Live view over mOriginalMap; READ is checked only when the view is created, not again on
    // later size or iteration calls.
    return new AbstractSet() {

      public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredMap.java#2 $$Change: 651448 $";

      //----------------------------------------
      // property: Size of the underlying set
      //----------------------------------------

      public int size () {
        // Size comes straight from the backing map with no further access check.
        return mOriginalMap.size();
      }

      //----------------------------------------
      // property: Iterator of entries
      //----------------------------------------

      public Iterator iterator()
      {
	return new Iterator () {

	  public static final String CLASS_VERSION =
	    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredMap.java#2 $$Change: 651448 $";

	  // All iteration and removal go through the backing map's own entry iterator.
	  Iterator mOrigIterator = mOriginalMap.entrySet().iterator();
	  Map.Entry mEntry = null;
	    
	  //----------------------------------------
	  // Iterator methods
	  //----------------------------------------

	  public boolean hasNext() {
	    return mOrigIterator.hasNext();
	  }

	  public Object next() {
	    final Map.Entry entry = (Map.Entry)mOrigIterator.next();
	    mEntry = entry;

	    return new Map.Entry() {

	      // The backing entry this view was created for, kept for the life of the view.
	      Map.Entry mEntry = entry;

	      public Object getValue() {
		// Wrapped on every read so callers only see the repository's wrapped form; the stored
		// value is left unchanged.
		return mRepository.wrapValue(mEntry.getValue(), mProperty);
	      }

	      public Object getKey() {
		return mEntry.getKey();
	      }
		
	      public Object setValue(Object pValue) {
		try {
		  // WRITE is checked before anything is read or changed, so a refused call leaves the
		  // entry untouched.
		  mProperty.checkAccess(StandardAccessRights.WRITE);
		} catch (atg.security.SecurityException se) {
		  throw new RuntimeSecurityException(se);
		}

		// Fetched before the overwrite so the previous value is returned, in wrapped form.
		Object value = getValue();
		// Unwrapped before storing so the backing map never holds wrapper objects.
		mEntry.setValue( mRepository.unwrapValue(pValue) );
		return value;
	      }
		
	      public boolean equals(Object pObject) {
		return mEntry.equals( mRepository.unwrapValue(pObject) );
	      }

	      public int hashCode() {
		// Uses the underlying entry's hash so it matches the backing map's own entries.
		return mEntry.hashCode();
	      }
	    };
	  }

	  public void remove() {
	    try {
	      // This is the single removal path for the entry set; AbstractMap's clear, remove and key
	      // or value iterator removals all end here and need WRITE.
	      mProperty.checkAccess(StandardAccessRights.WRITE);
	    } catch (atg.security.SecurityException se) {
	      throw new RuntimeSecurityException(se);
	    }

	    mOrigIterator.remove();
	  }
	};
      }
    };
  }

  /**
   *  Equivalent to Map.get.
   *
   *  In order to call this method the caller must have READ access on
   *  the property.
   *
   *  @param pKey Key for which to fetch a value.
   **/

  public Object get (Object pKey)
  {
    try {
      mProperty.checkAccess(StandardAccessRights.READ);
    } catch (atg.security.SecurityException se) {
      throw new RuntimeSecurityException(se);
    }

    // AbstractMap.get scans entrySet(); it returns the wrapped value, or null when the key is
    // absent or maps to null.
    return super.get(pKey);
  }

  /**
   *  Equivalent to Map.keySet.
   *
   *  In order to call this method the caller must have READ access on
   *  the property.
   **/

  public Set keySet()
  {
    try {
      mProperty.checkAccess(StandardAccessRights.READ);
    } catch (atg.security.SecurityException se) {
      throw new RuntimeSecurityException(se);
    }

    // AbstractMap's key view iterates by calling entrySet() again, so each new iteration rechecks
    // READ, and removing through it needs WRITE.
    return super.keySet();
  }

  /**
   *   Equivalent to Map.put.
   *
   *   In order to call this method the caller must have WRITE access
   *   on the property.
   *
   *   @param pKey Key for the item added.
   *   @param pValue Value for the item added.
   **/

  public Object put (Object pKey, Object pValue)
  {
    try {
      mProperty.checkAccess(StandardAccessRights.WRITE);
    } catch (atg.security.SecurityException se) {
      throw new RuntimeSecurityException(se);
    }

    // Writes directly to the backing map because AbstractMap.put is unsupported; the value is
    // unwrapped first.
    Object value = mOriginalMap.put(pKey, mRepository.unwrapValue(pValue));
    // A null previous value (absent key or stored null) is passed back as null and never given to
    // wrapValue.
    if ( value == null ) {
      return null;
    }
    return mRepository.wrapValue(value, mProperty);
  }

  /**
   *   Equivalent to Map.putAll.
   *
   *   In order to call this method the caller must have WRITE access
   *   on the property.
   *
   **/

  public void putAll (Map pMap)
  {
    try {
      mProperty.checkAccess(StandardAccessRights.WRITE);
    } catch (atg.security.SecurityException se) {
      throw new RuntimeSecurityException(se);
    }

    // AbstractMap.putAll calls put for each entry, so WRITE is rechecked and each value unwrapped
    // per entry.
    super.putAll(pMap);
  }

  /**
   *   Equivalent to Map.remove.
   *
   *   In order to call this method the caller must have WRITE access
   *   on the property.
   *
   *   @param pKey Key for the item removed.
   **/

  public Object remove (Object pKey)
  {
    try {
      mProperty.checkAccess(StandardAccessRights.WRITE);
    } catch (atg.security.SecurityException se) {
      throw new RuntimeSecurityException(se);
    }

    // Found and removed through the entry iterator, so both READ and WRITE apply; the removed
    // value is returned wrapped.
    return super.remove(pKey);
  }
  
  /**
   *  Equivalent to Map.values.
   *
   *  The caller must have READ access on the property for this method
   *  to succeed.
   **/

  public Collection values()
  {
    try {
      mProperty.checkAccess(StandardAccessRights.READ);
    } catch (atg.security.SecurityException se) {
      throw new RuntimeSecurityException(se);
    }

    // Values seen through this view are the wrapped forms from getValue.
    return super.values();
  }

  // this method transforms the map into a replacement HashMap for
  // serialization purposes
  private Object writeReplace()
  {
    // The serialized form is a plain HashMap copy of the wrapped values, so the security wrapper
    // does not survive serialization and writing it requires READ.
    HashMap replacementMap = new HashMap();
    Iterator iter = keySet().iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      replacementMap.put(key, get(key));
    }

    return replacementMap;
  }
}
