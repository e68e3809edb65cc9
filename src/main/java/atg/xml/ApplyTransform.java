package atg.xml;

/**
 * This is the Object representation of the ApplyTransform directive.
 * It contains information obtained from the attributes and sub-elements.
 **/
public class ApplyTransform {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/ApplyTransform.java#2 $$Change: 651448 $";

  //-------------------------------------
  // GLOBALS
  //-------------------------------------
  String mTransformLocation;
  /**
   * Defaults to false, so a transform runs after combining unless this is set. The location stays
   * null until it is set.
   */
  boolean mApplyBeforeCombining;

  //-------------------------------------
  // PROPERTY: ApplyBeforeCombining
  //-------------------------------------
  /**
   * Indicates whether this transform should be applied before or after the files
   * are combined
   **/
  public void setApplyBeforeCombining(boolean pApplyBeforeCombining) {
    mApplyBeforeCombining = pApplyBeforeCombining;
  }

  public boolean isApplyBeforeCombining() {
    return mApplyBeforeCombining;
  }

  //-------------------------------------
  // PROPERTY: TransformLocation
  //-------------------------------------
  /**
   * Indicates the location of the Transform
   **/
  public void setTransformLocation(String pTransformLocation) {
    mTransformLocation = pTransformLocation;
  }

  public String getTransformLocation() {
    return mTransformLocation;
  }
}
