/*
 * Holds one object, set by the constructor and read back through getValue; no method here changes
 * it, and a null value is kept as given.
 */
package atg.rview;

class SubviewParamValue {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/SubviewParamValue.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------
  /**
   * The value of the parameter.
   **/
  public Object getValue() { return mValue; }
  Object mValue;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  public SubviewParamValue(Object pValue) {
    this.mValue=pValue;
  }
}
