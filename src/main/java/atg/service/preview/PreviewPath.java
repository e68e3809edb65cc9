package atg.service.preview;

import java.util.ResourceBundle;

/**
 * <pre>
 * A bean containing context path information for use 
 * as part of a PreviewURL bean
 * </pre>
 *
 */
public class PreviewPath {
    // class version
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/preview/PreviewPath.java#2 $$Change: 651448 $";
    
    // resource bundle
    static final String RESOURCE_BUNDLE = "atg.service.preview.PreviewResources";
    // resource bundle
    private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
    
    
    /////////////////////////////////////////////////////////////////
    //
    // defaultPath Property
    //
    /////////////////////////////////////////////////////////////////
    // variable
    private String mDefaultPath = null;
    
    // getter/setter methods
    /** 
     * <pre>
     * returns the value of defaultPath property
     * </pre>
     *
     * @return String 
     */
    public String getDefaultPath() { return mDefaultPath;}
    
    /** 
     * <pre>
     * sets the value of defaultPath property
     * </pre>
     *
     * @param pDefaultPath
     * @return void 
     */
    public void setDefaultPath(String pDefaultPath) { 
        // Stored as given, and null is accepted. No default path is supplied.
        mDefaultPath = pDefaultPath;}

    /** 
     * <pre>
     * returns String containing property names and values for this path
     * </pre>
     *
     * @return String 
     */
    public String toString() {
        // With no default path set, this prints "Default Path: null".
        return "Default Path: " + getDefaultPath() + "\n";
    } // end method toString()
    
} // end class PreviewPath
