package atg.repository.xml;

import atg.core.util.Equality;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.Repository;
import atg.repository.RepositoryException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Maps the names of item descriptors of a Repository to the names of
 * mapping files. The item descriptor names are verified against the
 * Repository.
 */

public class ItemDescriptorMapping
  extends GenericService {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/ItemDescriptorMapping.java#2 $$Change: 651448 $";

  /**
  * Default Constructor
  */
  public ItemDescriptorMapping() {
  }


  //-------------------------------------
  // property: Repository
  //-------------------------------------
  Repository mRepository;
  /**
   * Either the repository or its path can be known first. The other one is worked out lazily by
   * its getter.
   */
  String mRepositoryPath;

  /**
  * Sets the repository.
  **     @param pRepository - the Repository.
  **     @beaninfo description: the repository.
  */
  public void setRepository(Repository pRepository) {
    // The path is cleared so getRepositoryPath derives it again from the new repository.
    mRepository = pRepository;
    mRepositoryPath = null;
  }

  /**
  * Returns the repository, resolving it from the repository path if needed.
  **     @return the repository.
  */
  public Repository getRepository() {
    // The repository is resolved from the path on demand. A component of the wrong type is ignored
    // and null is returned, and resolution is tried again on the next call.
    if ( mRepository == null && mRepositoryPath != null ) {
      try {
        mRepository = (Repository)resolveName( mRepositoryPath );
      }
      catch (ClassCastException exc) {
      }
    }
    return mRepository;
  }

  public String getRepositoryPath() {
    // A path is derived only for repositories that are GenericServices. For any other repository
    // it stays null.
    if ( mRepositoryPath == null && mRepository != null &&
         mRepository instanceof GenericService ) {
      mRepositoryPath = ((GenericService)mRepository).getAbsoluteName();
    }
    return mRepositoryPath;
  }


  //-------------------------------------
  // property: ItemDescriptorMapping
  //-------------------------------------
  /**
  *  Representation of the mapping itself.
  *  This Map has Strings representing ItemDescriptor names as keys, and
  *  Strings representing name of a file as values.
  */
  Map mItemDescriptorMapping;

  /**
   * Sets representation of the mapping, as a java.util.Map with String keys and
   * String values.
  **     @param pItemDescriptorMapping  the ItemDescriptor - filename mapping
  **     @beaninfo description: Storage for ItemDescriptor - XML filename
  *     mapping
  */
  public void setItemDescriptorMapping( Map pItemDescriptorMapping ) throws RepositoryException {
    // Names are verified only while the service is running; before start, doStartService does the
    // check. If verification throws, the old map is kept. The caller's map object itself is
    // stored, not a copy.
    if ( isRunning() && pItemDescriptorMapping != null ) {
      verifyItemDescriptors( pItemDescriptorMapping.keySet() );
    }
    mItemDescriptorMapping = pItemDescriptorMapping;
  }

  /**
  *Returns representation of the mapping, as a java.util.Map with String keys and
  * String values.
  * @return java.util.Map representing the mapping
  */
  public Map getItemDescriptorMapping() {
    return mItemDescriptorMapping;
  }

  // ---------------------------------------------------------------------------
  // Helper Methods
  // ---------------------------------------------------------------------------

  /**
   * Adds pairs "ItemDescriptorName --> XML-filename" to the mapping.
   * @param pItemDescriptorMapping  Map with String keys and String values,
   *        where Strings represent ItemDescriptor names, and "path/filenames"
   *        corresponding to the XML files that supply data stored in the Repository
   *        for the respecitve ItemDescriptors
   * @exception RepositoryException
   */
  public void addMappings( Map pItemDescriptorMapping ) throws RepositoryException {
    // A null or empty map is a no-op and skips verification.
    if ( pItemDescriptorMapping == null || pItemDescriptorMapping.size() == 0 )
      return;
    // Every key is verified before any put, so one unknown name means none of the entries are
    // added.
    verifyItemDescriptors( pItemDescriptorMapping.keySet() );
    // The map is created on first use, sized to the incoming entries.
    synchronized ( this ) {
      if ( mItemDescriptorMapping == null )
        mItemDescriptorMapping = new HashMap( pItemDescriptorMapping.size() );
    }
    synchronized ( mItemDescriptorMapping ) {
      mItemDescriptorMapping.putAll( pItemDescriptorMapping );
    }
  }

/**
 * Adds a new mapping to the existing set of mappings
 * @param pItemDescriptorName  - String representing an ItemDescriptor,
 *        already defined in the Repository
 * @param pMappingFileName -A full name of a file, representing a "path/name"
 * An empty value for this parameter implies removal of previously existing
 *        mapping for given pItemDescriptrorName; a mapping with empty value
 *        will be not be added.
 *
 * @exception RepositoryException
 */

  public void addMapping( String pItemDescriptorName, String pMappingFileName ) throws RepositoryException {
    // An empty or null file name removes the mapping instead of storing one, and skips
    // verification. For example, addMapping("x", "") behaves like removeMapping("x").
    if ( StringUtils.isEmpty(pMappingFileName) ) {
      removeMapping( pItemDescriptorName );
      return;
    }

    verifyItemDescriptor( pItemDescriptorName );
    synchronized ( this ) {
      if ( mItemDescriptorMapping == null ) {
        mItemDescriptorMapping = new HashMap(3);
      }
    }

    synchronized ( mItemDescriptorMapping ) {
      mItemDescriptorMapping.put( pItemDescriptorName, pMappingFileName );
    }

  }

/**
 * Removes a pair from the mapping, given an ItemDescriptor name.
 * @param pItemDescriptorName  String representing ItemDescriptor for a
 * mapping that needs to be removed.
 * If no mapping with given ItemDescriptor exists, method essentially does
 * nothing
 */

   public void removeMapping( String pItemDescriptorName ) {
     // With no map, or an empty one, there is nothing to remove.
     if ( mItemDescriptorMapping == null || mItemDescriptorMapping.size() == 0 )
       return;
     synchronized ( mItemDescriptorMapping ) {
       mItemDescriptorMapping.remove( pItemDescriptorName );
     }
   }

/**
 * Retreives mapped XML file name, given an ItemDescriptor name.
 * @param pItemDescriptorName  String representing ItemDescriptor for a
 * mapping that needs to be retrieved.
 * @return String representing "path/filename" that
 * corresponds to pItemDescriptorName.
 * If no mapping with given ItemDescriptor exists, method returns null.
 */

  public String getMappingFileName( String pItemDescriptorName )  {
    // Returns null when there is no map or when the name is not mapped.
    if ( mItemDescriptorMapping == null || mItemDescriptorMapping.size() == 0 )
      return null;
    String res = null;
    synchronized ( mItemDescriptorMapping ) {
      res = (String) mItemDescriptorMapping.get( pItemDescriptorName );
    }
    return res;
  }

  // ---------------------------------------------------------------------------
  // Generic Service methods
  // ---------------------------------------------------------------------------
  /**
    @throws ServiceException if an item descriptor of the mapping
           can not be verified against the repository.
  **/
  public void doStartService() throws ServiceException {
    // Mappings set before the service started are verified here. An unknown name stops startup
    // with a ServiceException.
    try {
      if ( mItemDescriptorMapping != null ) 
        verifyItemDescriptors( mItemDescriptorMapping.keySet() );
    }
    catch (RepositoryException exc) {
      throw new ServiceException("FIXME", exc);
    }
  }
  
  /**
   * Verification stops at the first name the repository does not know.
   */
  public void verifyItemDescriptors(Set pItemDescriptorNames) throws RepositoryException {
    if ( pItemDescriptorNames == null || pItemDescriptorNames.size() == 0 )
      return;
    Iterator iter = pItemDescriptorNames.iterator();
    while (iter.hasNext()) {
      String itemDescriptorName = (String) iter.next();
      verifyItemDescriptor( itemDescriptorName );
    }
    return;
  }

  
   public void verifyItemDescriptor(String pItemDescriptorName) throws RepositoryException {
    // A repository is required. If none is set or resolvable, every name fails verification.
    if (getRepository() == null )
      throw new RepositoryException("FIXME");
    if ( getRepository().getItemDescriptor( pItemDescriptorName ) == null )
        throw new RepositoryException("FIXME");
  }

  
  /**
   * Only the repository path and the repository are compared. The mapping contents play no part in
   * equality.
   */
  public boolean equals(Object pOther) {
    if (pOther == null) return false;
    if (pOther == this) return true;
    if (!(pOther instanceof ItemDescriptorMapping)) return false;

    ItemDescriptorMapping other = (ItemDescriptorMapping)pOther;

// if repositories are the same
    if (!Equality.isEqual(getRepositoryPath(), other.getRepositoryPath())) return false;

    // The repository objects themselves must also be equal.
    if (!Equality.isEqual(getRepository(), other.getRepository())) return false;

// successfully passed all checks
    return true;
  }

  /**
   * Starts at 31 and multiplies by each non-null hash. With neither value set the result is 31. A
   * repository hash of 2 and a path hash of 3 give 31 × 2 × 3 = 186. Any hash of zero makes the
   * result 0.
   */
  public int hashCode() {
    int hashCode =31;
    if (getRepository() != null) hashCode *= getRepository().hashCode();
    if (getRepositoryPath() != null) hashCode *= getRepositoryPath().hashCode();
    return hashCode;
  }
}
