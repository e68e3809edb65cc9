package atg.service.preview;

/**
 * Holds the name of the servlet context parameter that marks
 * preview as enabled.
 */
public class PreviewServletContextParams {
  //-------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/preview/PreviewServletContextParams.java#2 $$Change: 651448 $";
  //-------------------------------
  /**
   * Holds value of property previewEnabledContextParameterName.
   */
  private String mPreviewEnabledContextParameterName;

  /**
   * Setter for property previewEnabledContextParameterName.
   * @param pPreviewEnabledContextParameterName New value of property
   * previewEnabledContextParameterName.
   */
  public void setPreviewEnabledContextParameterName (String pPreviewEnabledContextParameterName)
  {
    // No default value exists. Readers get null until this property is configured.
    mPreviewEnabledContextParameterName = pPreviewEnabledContextParameterName;
  }

  /**
   * Getter for property previewEnabledContextParameterName.
   * @return previewEnabledContextParameterName
   */
  public String getPreviewEnabledContextParameterName ()
  {
    // May return null when the property was never set.
    return mPreviewEnabledContextParameterName;
  }
}
