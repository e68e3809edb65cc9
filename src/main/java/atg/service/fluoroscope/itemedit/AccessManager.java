package atg.service.fluoroscope.itemedit;

import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;

//--------------------------------------------------------------------------
/**
 * Thread safe security service for controlling who can see what item.
 */
public interface AccessManager {
  
  /**
   * EditableItemsManager hides an item only when both canView and canEdit return false, so
   * granting either one is enough for the item to be shown.
   */
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/itemedit/AccessManager.java#2 $$Change: 651448 $";

  
  //------------------------------------
  /**
   * @return true if <var>pRequest</var> is in a context that the item described
   * by <var>pItem</var> can be viewed.
   *
   * @param pRequest the client request, to make security decisions against 
   * @param pItem the item that the client is trying to view 
   */
  public boolean canView(DynamoHttpServletRequest pRequest, RepositoryItem pItem);


  //------------------------------------
  /**
   * @return true if <var>pRequest</var> is in a context that the item described
   * by <var>pItem</var> can be edited.
   *
   * @param pRequest the client request, to make security decisions against
   * @param pItem the item that the client is trying to edit 
   */
  public boolean canEdit(DynamoHttpServletRequest pRequest, RepositoryItem pItem);

  
}  // end of AccessManager
