package atg.repository.nucleus;

import atg.beans.DynamicBeans;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

//-------------------------------------------------------------------------
/**
 * Does the work of registering all the necessary property mappers
 * with the Nucleus system to permit access to the dynamic beans
 * in the repository.
 * @see atg.beans.DynamicBeans
 * @see atg.beans.DynamicBeanWrapper
 */
public class RepositorySetup
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositorySetup.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** True iff the setup work occured. **/
  static boolean sInitialized = false;

  //-------------------------------------
  /**
   * Initialize the repository property mapper and bean typer classes.
   * <b>Do not call this repeatedly, or at all if you're not sure
   * what you're doing.</b>
   * <P> Returns immediately if called more than once.  You should
   * typically only need to call this from the 
   * atg.repository.nucleus package.
   */
  public static final void initialize() {
    // The flag is set before registering. If a registration throws, later calls will not retry it.
    if (!sInitialized) {
      sInitialized = true;
      // Mappers and typers are keyed by interface, so every RepositoryItem, RepositoryView or
      // Repository implementation uses them.
      DynamicBeans.registerPropertyMapper(RepositoryItem.class,
                                          new RepositoryItemPropertyMapper());
      DynamicBeans.registerBeanTyper(RepositoryView.class, 
                                     new RepositoryViewBeanTyper());
      DynamicBeans.registerBeanTyper(Repository.class, 
                                     new RepositoryBeanTyper());
    }
  }
}
