package atg.repository.tojava.runtime;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;

/**
 * This is an internal interface intended only for use by the wrapper classes in
 * method stubs.  It may change release-to-release.
 * <p>
 * This interface represents the frame of "specialized behavior" that must be
 * present in every corresponding repository instance/type bean.
 */
public interface RJRepositoryObject
  extends RJObject
{

  /** Class Version string */
  public static String
    CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/RJRepositoryObject.java#2 $$Change: 651448 $";

  //-------------------------------------
  // API
  //-------------------------------------
  /**
   * An EJB must be able to return its primary key, so that we can store it in
   * various places.
   */
  public Object
  getPrimaryKey ();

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
  _getBeanHome ();

  //-------------------------------------
  /**
   * Test the remove state of the object
   */
  public boolean
  isRemoved ()
    throws EJBException;
  
  //-------------------------------------

}
