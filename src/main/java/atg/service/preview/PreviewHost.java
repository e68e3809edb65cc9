package atg.service.preview;

import atg.core.util.StringUtils;

import java.util.ResourceBundle;

/** 
 * <pre>
 * This bean contains hostname and port information to
 * be used as part of a PreviewURL bean.
 * </pre>
 *
 */
public class PreviewHost {
    // class version string
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/preview/PreviewHost.java#2 $$Change: 651448 $";
    
    // resource bundle 
    static final String RESOURCE_BUNDLE = "atg.service.preview.PreviewResources";
    // resource bundle
    private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

    
    /////////////////////////////////////////////////////////////////
    //
    // hostName Property
    //
    /////////////////////////////////////////////////////////////////
    // variable
    private String mHostName = null;
    
    // getter/setter methods
    /** 
     * <pre>
     * returns the value of hostName property
     * </pre>
     *
     * @return String 
     */
    public String getHostName() {
        // A null or blank host name reads as "localhost", so this getter never returns null even
        // though the setter stores any value.
        if (StringUtils.isBlank (mHostName))
            return "localhost";
        else
            return mHostName;
    } // end method getHostName()
    
    /** 
     * <pre>
     * sets the value of hostName property
     * </pre>
     *
     * @param pHostName
     * @return void 
     */
    public void setHostName(String pHostName) {
        mHostName = pHostName;
    } // end method setHostName()

    /////////////////////////////////////////////////////////////////
    //
    // port Property
    //
    /////////////////////////////////////////////////////////////////
    // variable
    private int mPort = 80;
    
    // getter/setter methods
    /** 
     * <pre>
     * returns the value of port property
     * </pre>
     *
     * @return int 
     */
    public int getPort() {
        return mPort;
    } // end method getPort()
    
    /** 
     * <pre>
     * sets the value of port property
     * </pre>
     *
     * @param pPort
     * @return void 
     */
    public void setPort(int pPort) {
        // No range check is made. The port defaults to 80 when never set.
        mPort = pPort;
    } // end method setPort()
    
    /** 
     * <pre>
     * returns String containing property names and values for this host
     * </pre>
     *
     * @return String 
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        // Uses the getters, so an unset host prints as "localhost". Each property ends with a
        // newline.
        b.append("HostName: ").append(getHostName()).append("\n");
        b.append("Port: ").append(getPort()).append("\n");
        return b.toString();
    } // end method toString()
    
} // end class PreviewHost
