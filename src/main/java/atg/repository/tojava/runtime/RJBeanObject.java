package atg.repository.tojava.runtime;

import javax.ejb.EJBLocalHome;

/**
 * This interface represents the interface that must be implemented by the beans
 * for repository types that correspond to item descriptors which are EJBs.
 */
public interface RJBeanObject
  extends RJObject
{

  /** Class Version string */
  public static String
    CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/RJBeanObject.java#2 $$Change: 651448 $";

  //-------------------------------------
  //  Return a local EJBHome reference to the repository bean itself.
  //-------------------------------------
  /**
   * This very important method is the API that repository implementation beans
   * use to find their own home.  This is necessary because there is no
   * EJBHome that is "derived" from a SuperHome, but there _is_ one
   * for each repository type, and the repository implementation bean doesn't
   * know which one corresponds to it; so it goes here and that becomes the
   * way to obtain the right type of EJBHome for a given repository
   * item type.
   */
  public EJBLocalHome
  _getRepositoryHome ();

  //-------------------------------------  

}
