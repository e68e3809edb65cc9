package atg.repository.nucleus;

import atg.adapter.secure.GenericSecuredRepository;
import atg.jndi.url.atgrep.RepositoryContext;
import atg.nucleus.ServiceException;
import atg.repository.RefreshableRepository;
import atg.repository.Repository;

import java.util.Dictionary;
import java.util.Hashtable;

//--------------------------------------------------------------------------
/**
 * <p>
 * A RepositoryRegistryService is a container of objects, which are
 * indexed by name.  The difference between RegistryService and RepositoryRegistryService is that
 * a RepositoryRegistryService registers the repositories listed in initialRepositories
 * under their repository names when it starts.
 * </p>
 *
 */
public class RepositoryRegistryService
  extends RegistryService
{
  //-------------------------------------
  // class version string
  
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryRegistryService.java#2 $$Change: 651448 $";
  
  //------------------------------------
  // Properties
  //------------------------------------

  //-------------------------------------
  // property: initialRepositories
  Repository[] mInitialRepositories;

  /**
   * A Repository[] containing all of the repositories which should be registered by the RepositoryRegistryService.
   **/
  public void setInitialRepositories (Repository[] pInitialRepositories) {
    mInitialRepositories = pInitialRepositories;
  }

  public Repository[] getInitialRepositories () {
    return mInitialRepositories;
  }
  
  //-------------------------------------
  /** 
   * Secured repositories, indexed by name.
   */
  Dictionary mSecureRepositories = null;

  //-------------------------------------
  // class initializer
  
  static {
    // The mappers and typers are registered when this class loads, before any instance starts.
    // Later calls to initialize return immediately.
    RepositorySetup.initialize();
  }

  /**
   * Sets the dynamic bean property value for mSecureRepositories.
   * @beaninfo description: Repositories registered inside Secure Registry
   * @see #getSecureRepositories()
   * @see #setSecureRepositories(Dictionary)
   */
  public void setSecureRepositories( Dictionary pNewRepositories ) {
    mSecureRepositories = pNewRepositories;
  }

  /**
   * Dynamic bean property for mSecureRepositories, created on first use.
   * @see #getSecureRepositories()
   * @see #setSecureRepositories(Dictionary)
   */
  public Dictionary getSecureRepositories(){
    // Creation happens under the lock on this, so concurrent first callers share one table. The
    // return itself happens outside the lock.
    synchronized ( this ) {
      if ( mSecureRepositories == null )
	mSecureRepositories = new Hashtable();
    }
    return mSecureRepositories;
  }

  //-------------------------------------
  /**
   * Register the initialRepositories with this repository registry.
   */
  @Override
  public synchronized void doStartService () throws ServiceException
  {
    // register this RepositoryRegistryService with the repository context
    RepositoryContext.registerRepositoryRegistryService (this);

    // register the initial repositories with the registry
    if( mInitialRepositories != null ){
      int len = mInitialRepositories.length;
      // Null entries are skipped. Each repository is registered under its own repository name.
      for ( int c = 0; c < len; c++ )
	if ( mInitialRepositories[c] != null ) {
	  Repository repository = mInitialRepositories[c];
	  putElement( repository.getRepositoryName(), repository );
	  // also add a secured repository to the secured repository table, under the wrapped repository's name
	  if (repository instanceof GenericSecuredRepository) {
	    // A secured wrapper is also stored in the secure table under the name of the repository it
	    // wraps. The main registry keeps it under the wrapper's own name.
	    Repository wrappedRepository = 
	      ((GenericSecuredRepository)repository).getRepository();
	    putSecureRepository (wrappedRepository.getRepositoryName(), repository);
	  }
	}
    }
  }

  //-------------------------------------
  /**
   * Refresh the refreshable initial repositories.
   */
  public void refresh ()
  {
    if (mInitialRepositories != null) {
      int len = mInitialRepositories.length;
      for (int c = 0; c < len; c++) {
        // instanceof is false for null, so null entries are skipped.
        if (mInitialRepositories[c] instanceof RefreshableRepository)
          ((RefreshableRepository)mInitialRepositories[c]).refresh ();
      }
    }
  }
  
  /**
   * Gets the named secure repository, or null if not found.
   */
  public synchronized Object getSecureRepository(String pName){
    if ( getSecureRepositories() == null ) return null;
    return getSecureRepositories().get(pName);
  }

  /**
   * Puts an object by name into the secure repository table, replacing
   * any previous entry.
   */
  public synchronized void putSecureRepository(String pName, Object pElement){
    // With the default Hashtable, a null name or element throws NullPointerException.
    removeSecureRepository(pName);
    getSecureRepositories().put(pName, pElement);
  }
  
  /**
   * Removes an object by name from the secure repository table.
   */
  public synchronized void removeSecureRepository(String pName){
    if ( getSecureRepositories() != null )
      getSecureRepositories().remove(pName);
  }
  
}
