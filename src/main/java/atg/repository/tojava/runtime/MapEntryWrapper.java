package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Map;

/**
 * This class adapts the RIDs returned by the repository API into
 * RepositoryItemWrappers.
 */
public class MapEntryWrapper implements Map.Entry, Serializable
{

  /** Class Version string */
  public static String 
    CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/MapEntryWrapper.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  Map.Entry mWrapped;
  /**
   * Used to wrap values read from the entry and to wrap the old value returned by setValue.
   */
  RepositoryItemObjectFactory mFactory;
  /**
   * Values given to setValue must be instances of this type, or setValue throws
   * IllegalArgumentException.
   */
  Class mElementType;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Create a new MapEntryWrapper.
   * @param pWrapped The underlying MapEntry
   * @param pFactory the factory to use for wrapping RIDs
   * @param pElementType The declared type for the Map
   */
  public MapEntryWrapper(Map.Entry pWrapped, 
                         RepositoryItemObjectFactory pFactory, 
                         Class pElementType)
  {
    mWrapped = pWrapped;
    mFactory = pFactory;
    mElementType = pElementType;
  }

  //-------------------------------------
  /**
   * Get the underlying map entry
   */
  public Map.Entry getWrapped ()
  {
    return mWrapped;
  }

  //-------------------------------------
  /**
   * For methods that need to cast their parameter back to a RepositoryItem, 
   * we run a few checks and unwrap the item.
   */
  RepositoryItem toRepositoryItem (Object pObject)
    throws IllegalArgumentException
  {
    // A null value is passed through unchecked, so the entry can be set to null.
    if (pObject == null)
      return null;

    // The declared-type check runs first, so a value of the wrong type reports BAD_MAP_VALUE even
    // if it is also a RepositoryItemWrapper.
    if (!mElementType.isAssignableFrom(pObject.getClass()))
      throw new IllegalArgumentException
        (MessageFormat.format (Constants.BAD_MAP_VALUE,
                               pObject.getClass().getName() + "",
                               mElementType.getName() + ""));

    if (!(pObject instanceof RepositoryItemWrapper))
      throw new IllegalArgumentException(MessageFormat.format
                                         (Constants.MAP_VALUE_NOT_REPOSITORY,
                                          pObject.getClass().getName()+""));
    return ((RepositoryItemWrapper)pObject)._getRepositoryItem();
  }

  //-------------------------------------
  // Object methods
  //-------------------------------------
  public boolean equals(Object pObject)
  {
    // Only another MapEntryWrapper can compare equal, and only by its wrapped entry; the factory
    // and element type are ignored.
    if (pObject instanceof MapEntryWrapper)
      return
        mWrapped.equals(((MapEntryWrapper)pObject).mWrapped);
    else
      return false;
  }
  
  //-------------------------------------
  // Map.Entry methods
  //-------------------------------------
  public Object getKey()
  {
    return mWrapped.getKey();
  }
  
  //-------------------------------------

  public Object getValue()
  {
    // The stored value is cast to RepositoryItem, so a value of any other type throws
    // ClassCastException here.
    return mFactory.wrap((RepositoryItem)mWrapped.getValue(),false);
  }
  
  //-------------------------------------

  public int hashCode()
  {
    // Kept consistent with equals: both go by the wrapped entry alone.
    return mWrapped.hashCode();
  }
  
  //-------------------------------------

  public Object setValue(Object pValue)
  {
    // The new value is unwrapped before it is stored. The old value that comes back is wrapped the
    // same way as getValue.
    return mFactory.wrap((RepositoryItem)
                         mWrapped.setValue(toRepositoryItem(pValue)),false);
  }
  
  //-------------------------------------
}
