package atg.multisite;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * A RepositoryItem that holds a portion of the state of another 
 * RepositoryItem, captured at constructor time.
 *
 * The snapshot item supports arbitrary properties, but does not support property 
 * lookups.
 *
 */
public class SnapshotItem 
  implements RepositoryItem, Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SnapshotItem.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Repository item info */
  protected String mId;
  protected String mDisplayName;
  /**
   * The map is stored as given, not copied, so later changes by the caller show through
   * getPropertyValue.
   */
  protected Map mPropertyMap;
  /**
   * defaultWriteObject writes the map, its contents and the descriptor, so each must be
   * serializable or writing fails with NotSerializableException.
   */
  protected RepositoryItemDescriptor mItemDescriptor;

  /** 
   *  The wrapped repository. Information about the repository is captured 
   *  during serialization.
   */
  protected transient Repository mRepository;
  /**
   * Nucleus path of mRepository. writeObject fills it in, and readObject uses it to reconnect the
   * repository after deserialization.
   */
  protected String mRepositoryLocation;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /** Creates a SnapshotItem from the given parameters */
  public SnapshotItem(String pId, String pDisplayName, Map pPropertyMap, 
                      RepositoryItemDescriptor pItemDescriptor, Repository pRepository)
  {
    // Every argument may be null; each accessor returns its value exactly as passed.
    mId = pId;
    mDisplayName = pDisplayName;
    mPropertyMap = pPropertyMap;
    mItemDescriptor = pItemDescriptor;
    mRepository = pRepository;
  }

  //-------------------------------------
  // methods implementing RepositoryItem
  //-------------------------------------

  /** 
   * Returns the item's descriptor. 
   * 
   * @return the item's descriptor
   */
  public RepositoryItemDescriptor getItemDescriptor() 
    throws RepositoryException
  {
    return mItemDescriptor;
  }

  /** 
   * Returns the value of the property with the given name from the property
   * map. If there is no property with the given name, returns null.
   * 
   * @param pPropertyName property to get
   * @return the value of the property
   */
  public Object getPropertyValue (String pPropertyName)
  {
    if (mPropertyMap==null) { return null; }
    // A missing key and a key mapped to null both give null. Values come only from the captured
    // map, never from the repository.
    return mPropertyMap.get(pPropertyName);
  }

  /** 
   * Returns the item's repository. 
   * 
   * @return the item's repository, null if not set
   */
  public Repository getRepository() 
  { 
    return mRepository;
  }

  /** 
   * Returns the item's ID.
   * 
   * @return the item's ID
   */
  public String getRepositoryId() 
  {
    return mId;
  }

  /**
   * Always returns true.
   */
  public boolean isTransient()
  {
    // Fixed at true, whatever the state of the item the snapshot was taken from.
    return true;
  }
  
  /** 
   * Returns the item's display name.
   * 
   * @return the item's display name
   */
  public String getItemDisplayName() 
  {
    return mDisplayName;
  }

  /**
   * @return group membership of this item
   * @exception RepositoryException if an error occurs
   */
  public Collection<String> getContextMemberships()
    throws RepositoryException
  {
    RepositoryPropertyDescriptor contextMembershipProperty = getItemDescriptor().getContextMembershipProperty();
    if (contextMembershipProperty != null) {
      Collection<String> memberships =
        (Collection<String>) getPropertyValue(contextMembershipProperty.getName());
      if (memberships != null) {
        return memberships;
      }
    }
    return Collections.emptyList();
  }

  //-------------------------------------
  // serialization methods
  //-------------------------------------

  /** 
   * Stores any properties that are required to be stored during
   * serialization but not implementing java.io.Serializable.
   *
   * @param out ObjectOutputStream (Java serialization)
   * @exception IOException on IO error
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {
     // Serialize the repository component.
    if (getRepository()!=null && getRepository() instanceof GenericService) {
      // Only a GenericService repository has a name to record. Otherwise mRepositoryLocation is
      // left as it was, and the repository may not be restored on reading.
      mRepositoryLocation = ((GenericService)getRepository()).getAbsoluteName();
    }

    // do default serialization
    out.defaultWriteObject();
  }

  /** Restores any properties required to be stored during serialization
   *  but not implementing java.io.Serializable.
   *
   * @param in ObjectInputStream (Java serialization)
   * @exception IOException on IO error
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // Reinstantiate the repository data source
    in.defaultReadObject();
    // Reconnecting needs both a recorded location and a global Nucleus. Otherwise mRepository
    // stays null after deserialization.
    if (mRepositoryLocation != null) {
      Nucleus nuc = Nucleus.getGlobalNucleus();
      if (nuc != null) {
        Repository repository = (Repository)nuc.resolveName
          (mRepositoryLocation, null, true);
        mRepository=repository;
      }
    }
  }

}
