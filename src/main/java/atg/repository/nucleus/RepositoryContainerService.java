package atg.repository.nucleus;

import atg.nucleus.Configuration;

/**
 * This service provides a name resolver to access repositories within
 * a tree of configurations
 */

public class RepositoryContainerService
  extends AbstractRepositoryContainerService
{

  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryContainerService.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   * setCategoryClass - Sets the interface or class that is used to
   * restrict the elements of the repository to those that have
   * a ServiceClass that is an instance of this class, or that implements
   * this interface.
   */

  Class mCategoryClass;
  public void setCategoryClass (Class pCategoryClass) {
    mCategoryClass = pCategoryClass;
  }
  public Class getCategoryClass () {
    return mCategoryClass;
  }

  //---------------------------------------------------------------------------
  /**
   * Checks if the configuration "pServiceClass" can be considered
   * to be part of this repository.  If mCategoryClass is null,
   * simply returns true.
   */
  protected boolean includeElement (Configuration pConfig) {
    // pConfig must be non-null.
    Class serviceClass = pConfig.getServiceClass();
    // A configuration with no service class is always included. Otherwise the category must be the
    // same as, or a supertype of, the service class: a category of List admits ArrayList, but a
    // category of ArrayList does not admit List.
    return (mCategoryClass == null ||
            (serviceClass == null) ||
            mCategoryClass.isAssignableFrom(serviceClass));
  }
  //---------------------------------------------------------------------------

}
