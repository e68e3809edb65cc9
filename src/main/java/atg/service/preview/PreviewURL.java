package atg.service.preview;

import atg.core.util.StringUtils;

import java.util.ResourceBundle;

/**
 * <pre>
 * Contains information needed to generate a URL for the preview environment.
 *
 * The name and displayNameResourceKey properties of 
 * PreviewURL provide identification information to help Content Administration
 * users select a preview URL when they have more than one defined for the 
 * selected content asset. The name property of PreviewURL should correspond 
 * to the name of the PreviewURL within the PreviewURLManager 
 * instance in which it is defined.
 * The displayed String is looked up in a ResourceBundle: provide the base
 * name of the appropriate resource bundle in resourceBundleName, and a
 * String key for the resource in displayNameResourceKey. Without them,
 * the name is displayed.
 * 
 * The following properties reference other beans:
 *   host - a PreviewHost
 *   path - a PreviewPath
 *
 * The following properties you set directly:
 *   protocol - The URL protocol.
 *   
 * Note that individual PreviewURL objects do not provide a way to add
 * parameter names or values for the preview URL. These must
 * be specified as part of the path property. 
 * </pre>
 *
 */
public class PreviewURL {
    // class version
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/preview/PreviewURL.java#2 $$Change: 651448 $";
    
    // resource bundle
    static final String RESOURCE_BUNDLE = "atg.service.preview.PreviewResources";
    // resource bundle
    private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
        
    
    /////////////////////////////////////////////////////////////////
    //
    // name Property
    //
    /////////////////////////////////////////////////////////////////
    // variables
    private String mName = null;
    
    // getter/setter methods
    /** 
     * <pre>
     * returns the value of name property 
     * </pre>
     *
     * @return String 
     */
    public String getName() {
        // Also serves as the fallback display name, and should match this URL's name in its
        // PreviewURLManager.
        return  mName;
    } // end method getName()
    
    /** 
     * <pre>
     * sets the value of name property
     * </pre>
     *
     * @param pName String 
     * @return void 
     */
    public void setName(String pName) {
        mName = pName;
    } // end method setName()
    
    /////////////////////////////////////////////////////////////////
    //
    // displayName Property
    //
    /////////////////////////////////////////////////////////////////
    public String getDisplayName() {
        String ret = null;
        // The bundle is looked up only when both the bundle name and the key are non-blank.
        // Otherwise the name is used.
        if (StringUtils.isBlank (getResourceBundleName ()) ||
            StringUtils.isBlank (getDisplayNameResourceKey ()))
        {
            ret = null;
        } /* if not looking up */
        else
        {
            // ResourceBundle throws MissingResourceException for an unknown bundle or key. That
            // exception propagates instead of falling back to the name.
            ret = ResourceBundle
                .getBundle (getResourceBundleName ())
                .getString (getDisplayNameResourceKey ());
        } /* if we can get it */
        // A blank bundle value also falls back to the name. The result is null when the name is
        // unset too.
        if (StringUtils.isBlank (ret))
        {
            ret = getName ();
        }
        return ret;
    } // end method getDisplayName()

    /////////////////////////////////////////////////////////////////
    //
    // resourceBundleName Property
    //
    /////////////////////////////////////////////////////////////////
    // variables
    private String mResourceBundleName = null;
    
    // getter/setter methods
    /** 
     * <pre>
     * returns the value of resourceBundleName property 
     * </pre>
     *
     * @return String 
     */
    public String getResourceBundleName() {
        return  mResourceBundleName;
    } // end method getResourceBundleName()
    
    /** 
     * <pre>
     * sets the value of resourceBundleName property
     * </pre>
     *
     * @param pResourceBundleName String 
     * @return void 
     */
    public void setResourceBundleName(String pResourceBundleName) {
        mResourceBundleName = pResourceBundleName;
    } // end method setResourceBundleName()

    /////////////////////////////////////////////////////////////////
    //
    // displayNameResourceKey Property
    //
    /////////////////////////////////////////////////////////////////
    // variables
    private String mDisplayNameResourceKey = null;
    
    // getter/setter methods
    /** 
     * <pre>
     * returns the value of displayNameResourceKey property 
     * </pre>
     *
     * @return String 
     */
    public String getDisplayNameResourceKey() {
        return  mDisplayNameResourceKey;
    } // end method getDisplayNameResourceKey()
    
    /** 
     * <pre>
     * sets the value of displayNameResourceKey property
     * </pre>
     *
     * @param pDisplayNameResourceKey String 
     * @return void 
     */
    public void setDisplayNameResourceKey(String pDisplayNameResourceKey) {
        mDisplayNameResourceKey = pDisplayNameResourceKey;
    } // end method setDisplayNameResourceKey()

    
    /////////////////////////////////////////////////////////////////
    //
    // host property
    //
    /////////////////////////////////////////////////////////////////
    // variables
    private PreviewHost mHost = null;
    
    // getter/setter methods
    /** 
     * <pre>
     * returns the value of host property 
     * </pre>
     *
     * @return PreviewHost 
     */
    public PreviewHost getHost() {
        return  mHost;
    } // end method getHost()
    
    /** 
     * <pre>
     * sets the value of host property
     * </pre>
     *
     * @param pHost PreviewHost 
     * @return void 
     */
    public void setHost(PreviewHost pHost) {
        // Null is accepted. Nothing here checks that a host is present.
        mHost = pHost;
    } // end method setHost()
 
    /////////////////////////////////////////////////////////////////
    //
    // path property
    //
    /////////////////////////////////////////////////////////////////
    // variables
    private PreviewPath mPath = null;
    
    // getter/setter methods
    /** 
     * <pre>
     * returns the value of path property 
     * </pre>
     *
     * @return PreviewPath 
     */
    public PreviewPath getPath() {
        return  mPath;
    } // end method getPath()
    
    /** 
     * <pre>
     * sets the value of path property
     * </pre>
     *
     * @param pPath PreviewPath 
     * @return void 
     */
    public void setPath(PreviewPath pPath) {
        // Null is accepted. Parameters for the URL are expected inside the path.
        mPath = pPath;
    } // end method setPath()

    /////////////////////////////////////////////////////////////////
    //
    // protocol property
    //
    /////////////////////////////////////////////////////////////////
    // variable
    private String mProtocol = "http";
    
    // getter/setter methods
    /** 
     * <pre>
     * returns the value of protocol property 
     * </pre>
     *
     * @return String 
     */
    public String getProtocol() {
        return  mProtocol;
    } // end method getProtocol()
        
    /** 
     * <pre>
     * sets the value of protocol property
     * </pre>
     *
     * @param pProtocol String 
     * @return void 
     */
    public void setProtocol(String pProtocol) {
        // Any string is stored unchecked. It defaults to "http".
        this.mProtocol = pProtocol;
    } // end method setProtocol()
    
} // end class PreviewURL
