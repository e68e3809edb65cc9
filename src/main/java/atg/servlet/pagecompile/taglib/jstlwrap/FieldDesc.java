package atg.servlet.pagecompile.taglib.jstlwrap;

/*
 * class encapsulating the name of a field 
 */

class FieldDesc{

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/jstlwrap/FieldDesc.java#2 $$Change: 651448 $";

  //-------------------------------------
  /***    members    ***/

  //-------------------------------------
  /** Name of the field */
  String mName; 
     
  //-------------------------------------
  /** Class of the field */
  Class mFieldClass; 
  
  //-------------------------------------
  /***    properties    ***/
  
  //-------------------------------------
  // property: Name
  //-------------------------------------
  public String getName() { return mName; }  
  
  //-------------------------------------
  // property: FieldClass
  //-------------------------------------
  public Class getFieldClass() { return mFieldClass; }  

  //-------------------------------------
  /***    ctors    ***/

  //-------------------------------------
  public FieldDesc(String pName, Class pFieldClass)
  { mName = pName; 
    // Both values are set once here. The class offers no setters, so a descriptor does not change
    // after construction.
    mFieldClass = pFieldClass;
  }
}
