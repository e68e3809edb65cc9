/*
 * Pairs a property name and its repository descriptor with an EditablePropertyType. Every
 * type-level interface method passes straight through to the wrapped type, so
 * setEditablePropertyType must be called before any of them, or they throw NullPointerException.
 */
package atg.service.fluoroscope.itemedit;

import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.ResolvingMap;

import java.util.Map;

//--------------------------------------------------------------------------
public class EditablePropertySpecifierImpl implements EditablePropertySpecifier {
  
  //-------------------------------------
  /**
   * The class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/itemedit/EditablePropertySpecifierImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  private EditablePropertyType mType;  
  
  public void setEditablePropertyType(EditablePropertyType pEditablePropertyType) {
    mType = pEditablePropertyType;
  }
  
  //-------------------------------------
  public EditablePropertyType getEditablePropertyType() {
    return mType;
  }
  
  //-------------------------------------
  // Property: PropertyName
  /** Property name */
  private String mPropertyName;
 
  /**
   * Sets property name
   */
  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }  
  
  /**
   * @returns mPropertyName property name
   */
  public String getPropertyName() {
    return mPropertyName;
  }
  
  //-------------------------------------
  // Property: PropertyDescriptor
  private DynamicPropertyDescriptor mPropertyDescriptor;
  
  /**
   * Sets property PropertyDescriptor
   **/
  public void setPropertyDescriptor(DynamicPropertyDescriptor pPropertyDescriptor) {
    mPropertyDescriptor = pPropertyDescriptor;
  }
  
  /**
   * @returns property PropertyDescriptor
   **/
  public DynamicPropertyDescriptor getPropertyDescriptor() {
    return mPropertyDescriptor;
  }
  
  
  //-------------------------------------
  /**
   * @return either property display name, or property name if not present
   */
  public String getDisplayOrPropertyName() {
    // The descriptor's display name wins when both exist, e.g. name "listPrice" with display name
    // "List Price" gives "List Price"; without a descriptor or display name, "listPrice" is
    // returned.
    String strResult = getPropertyName();
    if ( (getPropertyDescriptor() != null) &&
         (getPropertyDescriptor().getDisplayName() != null) ) {
      strResult = getPropertyDescriptor().getDisplayName();
    }
    return strResult;
  }

  //-------------------------------------
  // interface methods
  //-------------------------------------
  public Map<String, Object> getTagProperties() { return mType.getTagProperties(); }
  public String getTagType() { return mType.getTagType(); }
  public String getInputTagType() { return mType.getInputTagType(); }
  public EditablePropertyType.OptionValue[] getOptionValues() { return mType.getOptionValues(); }
  public String getContextPath() { return mType.getContextPath(); }
  public String getContextRelativePath() { return mType.getContextRelativePath(); }
  public String getTypeAbsoluteName() { return mType.getTypeAbsoluteName(); }
  public ResolvingMap getAttributes() { return mType.getAttributes(); }
  /**
   * Reflects the type's view-only flag, not the item specifier's own isViewOnly.
   */
  public boolean isViewOnly() { return mType.isViewOnly(); }

}  // end of EditablePropertySpecifierImpl
