package atg.repository.nucleus;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeanTyper;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

//-------------------------------------------------------------------------
/**
 * Bean typer for RepositoryViews.  Maps to the ItemDescriptor for the
 * view.
 */
public class RepositoryViewBeanTyper
  implements DynamicBeanTyper
{
  //------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryViewBeanTyper.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Return the RepositoryItemDescriptor for this RepositoryView.
   */
  public DynamicBeanInfo getBeanInfoFromType (Object pObj)
  {
    if (pObj != null) {
      // A non-RepositoryView throws ClassCastException. A failed descriptor lookup returns null
      // rather than throwing, so callers must handle null bean info.
      RepositoryView view = (RepositoryView) pObj;
      try {
        return view.getItemDescriptor();
      }
      catch (RepositoryException exc) {
        return null;
      }
    }
    else 
      return null;
  }

} // end of class
