/*
 * Adds to a property type the name of a repository item property and that property's descriptor.
 */
package atg.service.fluoroscope.itemedit;

import atg.beans.DynamicPropertyDescriptor;

//--------------------------------------------------------------------------
public interface EditablePropertySpecifier extends EditablePropertyType {
  
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/itemedit/EditablePropertySpecifier.java#2 $$Change: 651448 $";

  
  //-------------------------------------
  /** @return the name of the property the editable item references */
  public String getPropertyName();
  
  /**
   * Filled in by EditableItemSpecifierImpl.resolveProperties after looking the name up in the item
   * descriptor; left null if that lookup fails.
   */
  public void setPropertyDescriptor(DynamicPropertyDescriptor pPropertyDescriptor);
  public DynamicPropertyDescriptor getPropertyDescriptor();
}  // end of EditablePropertySpecifier
