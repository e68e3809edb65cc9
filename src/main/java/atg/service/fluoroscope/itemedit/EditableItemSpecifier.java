package atg.service.fluoroscope.itemedit;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.Repository;

//--------------------------------------------------------------------------
/**
 * Describes which properties of an item descriptor in a repository are editable.
 */
public interface EditableItemSpecifier {
  
  /**
   * In EditableItemSpecifierImpl, getEditableProperties stays null until resolveProperties runs.
   * EditableItemsManager calls it during registration and passes a null repository when the path
   * does not resolve.
   */
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/itemedit/EditableItemSpecifier.java#2 $$Change: 651448 $";

  
  //-------------------------------------
  /** @return referenced item's repository path */
  public String getRepositoryPath();

  //------------------------------------
  /** @return referenced item's item descriptor name */
  public String getItemDescriptorName();
  

  //------------------------------------
  /** @return item will be view only */
  public boolean isViewOnly();
  
  
  //------------------------------------
  /** @returns array of editable properties for item descriptor */
  public EditablePropertySpecifier[] getEditableProperties();

  
  //------------------------------------
  /** Method handles resolving type references and setting 
   *  EditablePropertySpecifier's property descriptors.
   */
  public void resolveProperties(EditableItemsManager pItemsManager, Repository pRepository, ApplicationLogging pLogger);  

  //-------------------------------------
  /** AccessManager for this item specifier */
  public AccessManager getAccessManager();
  
}  // end of EditableItemSpecifier
