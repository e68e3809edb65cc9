package atg.service.modules;

//--------------------------------------------------------------------
// ComponentTemplate
//--------------------------------------------------------------------
/**
 *
 * A ComponentTemplate is a special subclass of Template
 * used by Module.
 **/
public class ComponentTemplate extends Template
{
  /**
   * Fixed serialization id. Changing it makes ComponentTemplate instances written with this value
   * fail to deserialize.
   */
  static final long serialVersionUID = 5044108226236997834L;

  //-----------------------------------------
  // Class Constants
  //-----------------------------------------

  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/modules/ComponentTemplate.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // property: ComponentClass

  /** The component class **/
  String mComponentClass;

  /**
   * Set the ComponentClass property.  This is the component class for
   * the component that will be created with this template.
   **/
  public void setComponentClass(String pComponentClass) {
    // Only the class name string is stored. Nothing here loads the class or checks that it exists,
    // so null or any string is accepted.
    mComponentClass = pComponentClass;
  }

  /**
   * Get the ComponentClass property.  This is the component class for
   * the component that will be created with this template.
   **/
  public String getComponentClass() {
    return mComponentClass;
  }

}
