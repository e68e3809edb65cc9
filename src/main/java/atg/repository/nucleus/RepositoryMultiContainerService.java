package atg.repository.nucleus;

import atg.nucleus.Configuration;

//--------------------------------------------------------------------------
/**
 * <p>
 * A RepositoryMultiContainerService is a repository container whose
 * elements are restricted to the configurations whose service class
 * belongs to one of the configured category classes.
 * </p>
 *
 * @see RepositoryContainerService
 */
public class RepositoryMultiContainerService
  extends AbstractRepositoryContainerService
{
  //-------------------------------------
  // class version string
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryMultiContainerService.java#2 $$Change: 651448 $";
  
  //------------------------------------
  // Properties
  //------------------------------------

  //-------------------------------------
  // property: CategoryClasses
  Class[] mCategoryClasses;

  /**
   * Set the CategoryClasses property.  This is the list of Classes
   * which define the various repository categories.  A configuration
   * value will be placed in the container if its Configuration
   * service class is assignable to one of these classes.
   **/
  public void setCategoryClasses (Class[] pCategoryClasses) {
    mCategoryClasses = pCategoryClasses;
  }

  /**
   * Return the CategoryClasses property.  This is the list of Classes
   * which define the various repository categories.  A configuration
   * value will be placed in the container if its Configuration
   * service class is assignable to one of these classes.
   **/
  public Class[] getCategoryClasses () {
    return mCategoryClasses;
  }

  //-------------------------------------
  /**
   * Return true if this class satisfies the requirements (see
   * setCategoryClasses) for inclusion.  Everything is included when no
   * category classes are set or the service class is unknown.
   */
  @Override
  protected boolean includeElement (Configuration pConfig)
  {
    // pConfig must not be null.
    Class serviceClass = pConfig.getServiceClass();

    // With no category classes configured, or no known service class, every configuration is
    // included.
    if (mCategoryClasses == null ||
        mCategoryClasses.length == 0 ||
        serviceClass == null)
      return true;

    // Null entries are skipped, and the first match wins. isAssignableFrom also admits subclasses
    // and implementations, so a category of Repository includes any class implementing it.
    for (int n = 0; n < mCategoryClasses.length; n++) {
      if (mCategoryClasses[n] != null &&
          mCategoryClasses[n].isAssignableFrom (serviceClass))
        return true;
    }

    // The service class matched none of the category classes.
    return false;
  }

} // end of class
