/*
 * Gives a repository's bean info as the item descriptor of its default view.
 */
package atg.repository.nucleus;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeanTyper;
import atg.repository.Repository;
import atg.repository.RepositoryException;

/**
 * The DynamicBeanTyper for repositories
 */

public class RepositoryBeanTyper
  implements DynamicBeanTyper {

  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryBeanTyper.java#2 $$Change: 651448 $";

  //-------------------------------------

  public DynamicBeanInfo getBeanInfoFromType (Object pObj) {
    if (pObj != null) {
      // A non-null argument must be a Repository; any other object makes this cast throw
      // ClassCastException.
      Repository rep = (Repository)pObj;
      try {
        return rep.getItemDescriptor(rep.getDefaultViewName());
      } catch (RepositoryException exc) {
        // A failed lookup returns null, just as a null argument does, so callers see no difference
        // between the two.
        return null;
      }
    }
    return null;
  }
  

}
