package atg.servlet.pipeline;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.net.URLParts;
import atg.core.net.URLUtils;
import atg.multisite.URLPatternMatchingRuleFilter;
import atg.naming.NameContext;
import atg.nucleus.ServiceException;
import atg.service.configuration.LocalHostConfiguration;
import atg.servlet.BrowserTyper;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.TemplateRendererServlet;
import atg.servlet.sessiontracking.SessionManager;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 * <p> This servlet ensures that the session only ever exists on one hostname at a
 * time.</p>
 *
 * <p> The servlet is intended to be used in an environment where there are multiple
 * physical sites serving content via different hostnames.</p>
 *
 * It hooks into the request-handling
 * pipeline and ensures that all requests for this particular session arrive with the
 * sessionId on the same host.
 *
 *
 * <p> This will put all other sites into "fall forward" mode.</p>
 *
 * @beaninfo
 *              description: Ensures that the session only ever exists on one hostname at
 * a time.
 */
public class CanonicalSessionHostnameServlet extends PipelineableServletImpl {
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/CanonicalSessionHostnameServlet.java#2 $$Change: 651448 $";


    //-------------------------------------
    /**
     * Parameter holding the URL to redirect back to once the session is set up.
     */
    public static final String REDIRECT_URL_PARAM_NAME = "postSessionRedirect";

    //-------------------------------------
    /**
     * Parameter flagging that the request is just a session notification.
     */
    public static final String SESSION_NOTIFICATION_PARAM_NAME = "cannonicalSessionIsSessionNotification";

    //-------------------------------------
    /**
     * Attribute on the session to store the canonical session data.
     */
    public static final String CANONICAL_SESSION_DATA_ATTRIBUTE_NAME = "atg.servlet.pipline.CanonicalSessionHostnameServlet.data";

    //-------------------------------------
    /**
     * Attribute on a request to store a cached copy of the full session id. We cache
     * this because we have to do a hack to get the entire session id in
     * WebSphere.
     */
    public static final String WEBSPHERE_CACHED_FULL_SESSION_ID_ATTRIBUTE_NAME = "atg.servlet.pipline.CanonicalSessionHostnameServlet.cachedFullSessionId";

    //-------------------------------------
    /**
     * Class name of the request which WebSphere uses. We need to know this so we can
     * find the long session id, which is not directly exposed in WebSphere.
     */
    static final String WEBSPHERE_REQUEST_CLASS = "com.ibm.ws.webcontainer.srt.SRTServletRequest";

    //-------------------------------------
    public static final String RENDER_SESSION_ID_PARAM_NAME = "canonicalSessionRenderSessionId";

    //-------------------------------------
    public static final String NO_REDIRECT_JAVASCRIPT_PARAM_NAME = "noRedirectJavaScript";

    //-------------------------------------
    /**
     * Request parameter that is added if the cookie set failed.
     */
    public static final String COOKIE_SET_FAILED_ID_PARAM_NAME = "canonicalSessionCookieSetFailed";

    //-------------------------------------
    /**
     * Parameter passed to redirect-back URL with the session id from the cookie, if there is one.
     */
    public static final String SESSION_ID_FROM_COOKIE_PARAM_NAME = "sessionIdFromCookie";

    //-------------------------------------
    /**
     * Short name for the non-functional XDC browser type.
     */
    public static final String NON_FUNCTIONAL_XDC_BROWSER_TYPE = "NonFunctionalXDC";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the fetchSessionUrl template parameter.
     */
    public static final String FETCH_SESSION_ID_URL_TEMPLATE_PARAMETER_NAME = "fetchSessionIdUrl";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the redirectUrl template parameter.
     */
    public static final String REDIRECT_URL_TEMPLATE_PARAMETER_NAME = "redirectUrl";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the iframeUrl template parameter.
     */
    public static final String IFRAME_URL_TEMPLATE_PARAMETER_NAME = "iframeUrl";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the redirectPlaceholderUrl template parameter.
     */
    public static final String REDIRECT_PLACEHOLDER_URL_TEMPLATE_PARAMETER_NAME = "redirectPlaceholderUrl";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the noScriptUrl template parameter.
     */
    public static final String NOSCRIPT_URL_TEMPLATE_PARAMETER_NAME = "noScriptUrl";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the noScriptPlaceholderUrl template parameter.
     */
    public static final String PLACEHOLDER_NOSCRIPT_URL_TEMPLATE_PARAMETER_NAME = "noScriptPlaceholderUrl";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the jsessionIdPlaceholderUrl template parameter.
     */
    public static final String PLACEHOLDER_JSESSIONID_URL_TEMPLATE_PARAMETER_NAME = "jsessionIdPlaceholderUrl";

    //-------------------------------------
    /**
     * Placeholder for a jsessionId.
     */
    public static final String PLACEHOLDER_JSESSIONID = "(;;;)";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the canonicalHostname template parameter.
     */
    public static final String CANONICAL_HOSTNAME_TEMPLATE_PARAMETER_NAME = "canonicalHostname";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the canonicalPort template parameter.
     */
    public static final String CANONICAL_PORT_TEMPLATE_PARAMETER_NAME = "canonicalPort";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the canonicalProtocol template parameter.
     */
    public static final String CANONICAL_PROTOCOL_TEMPLATE_PARAMETER_NAME = "canonicalProtocol";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the JSESSION cookie name parameter.
     */
    public static final String JSESSION_COOKIE_NAME_TEMPLATE_PARAMETER_NAME = "sessionCookieName";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the JSESSION cookie path parameter.
     */
    public static final String JSESSION_COOKIE_PATH_TEMPLATE_PARAMETER_NAME = "sessionCookiePath";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the JSESSION cookie comment parameter.
     */
    public static final String JSESSION_COOKIE_COMMENT_TEMPLATE_PARAMETER_NAME = "sessionCookieComment";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the JSESSION cookie max age parameter.
     */
    public static final String JSESSION_COOKIE_MAX_AGE_TEMPLATE_PARAMETER_NAME = "sessionCookieMaxAge";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the JSESSION cookie secure parameter.
     */
    public static final String JSESSION_COOKIE_SECURE_TEMPLATE_PARAMETER_NAME = "sessionCookieSecure";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the session id from cookie
     * parameter name.
     */
    public static final String SESSION_ID_FROM_COOKIE_PARAM_NAME_TEMPLATE_PARAMETER_NAME = "sessionIdFromCookieParameterName";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the redirectBack template
     * parameter.
     */
    public static final String REDIRECT_BACK_URL_TEMPLATE_PARAMETER_NAME = "redirectBackUrl";

    //-------------------------------------
    public static final String REDIRECT_BACK_HOSTNAME_TEMPLATE_PARAMETER_NAME = "redirectBackHostname";

    //-------------------------------------
    public static final String REDIRECT_BACK_PORT_TEMPLATE_PARAMETER_NAME = "redirectBackPort";

    //-------------------------------------
    public static final String REDIRECT_BACK_PROTOCOL_TEMPLATE_PARAMETER_NAME = "redirectBackProtocol";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the session id found in the
     * request rather than by dropping down into the servlet container.
     */
    public static final String SESSION_ID_TEMPLATE_PARAMETER_NAME = "sessionId";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template the the cookie set failed
     * parameter name.
     */
    public static final String COOKIE_SET_FAILED_ID_TEMPLATE_PARAMETER_NAME = "cookieSetFailedParameterName";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for whether noRedirectJavaScript
     * was set.
     */
    public static final String NO_REDIRECT_JAVASCRIPT_TEMPLATE_PARAMETER_NAME = "noRedirectJavaScript";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for whether this is a non-functional XDC browser type.
     */
    public static final String NON_FUNCTIONAL_XDC_TEMPLATE_PARAMETER_NAME = "nonFunctionalXdc";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the 'fromIframe' request parameter.
     */
    public static final String FROM_IFRAME_TEMPLATE_PARAMETER_NAME = "fromIframe";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the 'iframeTimeout' parameter.
     */
    public static final String IFRAME_TIMEOUT_TEMPLATE_PARAMETER_NAME = "iframeTimeout";

    //-------------------------------------
    /**
     * Name of the parameter on the shared template for the raw redirection URL.
     */
    public static final String RAW_REDIRECT_URL_TEMPLATE_PARAMETER_NAME = "rawRedirectUrl";

    //-------------------------------------
    Map<NameContext, CanonicalSessionData> mSessionNameContextToCanonicalSessionData = new WeakHashMap<NameContext, CanonicalSessionData>();


    //-------------------------------------
    /**
     * Set of allowed target host names.
     */
    Set<String> mAllowedTargetHostNames = new HashSet<String>();

    //-------------------------------------
    /**
     * Regex of URLs that will be excluded from redirection.
     */
    Pattern mExcludedUrlPattern;

    //-----------------------------------
    /**
     * If true, then redirection to the local host (or one of its hostnames) will
     * be allowed. The default is true.
     */
    private boolean mAllowLocalHost = true;
    /**
     * Sets If true, then redirection to the local host (or one of its
     * hostnames) will be allowed. The default is true.
     *
     * @param pAllowLocalHost If true, then redirection to the local host
     * (or one of its hostnames) will be allowed. The default is true.
     *
     * @beaninfo description: If true, then redirection to the local host (or one of its
     * hostnames) will be allowed. The default is true.
     */
    public void setAllowLocalHost(boolean pAllowLocalHost) {
        mAllowLocalHost = pAllowLocalHost;
    }
    /**
     * Returns If true, then redirection to the local host (or one of its hostnames) will be allowed. The default is true.
     * @return If true, then redirection to the local host (or one of its hostnames) will be allowed. The default is true.
     */
    public boolean isAllowLocalHost() {
        return mAllowLocalHost;
    }

    //---------------------------------------
    /**
     * The local host configuration used for resolving local hostnames.
     */
    private LocalHostConfiguration mLocalHostConfiguration;

    /**
     * Sets the local host configuration, which is used for resolving hostnames.
     *
     * @param pLocalHostConfiguration the local host configuration, which is
     * used for resolving hostnames.
     *
     * @beaninfo description: the local host configuration, which is
     * used for resolving hostnames.
     * required: false
     */
    public void setLocalHostConfiguration(LocalHostConfiguration pLocalHostConfiguration) {
        mLocalHostConfiguration = pLocalHostConfiguration;
    }

    /**
     * Returns the local host configuration, which is used for resolving hostnames.
     *
     * @return the local host configuration, which is used for resolving
     * hostnames.
     */
    public LocalHostConfiguration getLocalHostConfiguration() {
        return mLocalHostConfiguration;
    }

    //---------------------------------------
    /**
     * Return a list of the names of the local host on this machine.
     *
     * @return list of local host names on this machine (including names for IPv4 and IPv6).
     */
    public Set<String> calculateLocalHostNames() {
        // Every name is collected in one pass: "localhost", then host name, canonical name and
        // numeric address of each IPv4 and IPv6 address. The LinkedHashSet drops duplicates and
        // keeps that order.
        InetAddress iaddresses[];

        // Collect the IPv4 hostnames:
        iaddresses = mLocalHostConfiguration.getLocalAddresses(true /*checkInterface*/,
                true /*acceptIPv4*/,
                false /*acceptIPv6*/,
                this);
        Set<String> hostNames = new LinkedHashSet<String>();
        hostNames.add("localhost"); // In case their machine is not even configured to use localhost.
        if (iaddresses != null) {
            for (InetAddress addrCur : iaddresses) {
                // Names are lowercased because isUrlAllowedForRedirection lowercases the host
                // before comparing. getHostName and getCanonicalHostName may do reverse lookups,
                // and getLocalHostNames caches the set so they run once.
                hostNames.add(addrCur.getHostName().toLowerCase());
                hostNames.add(addrCur.getCanonicalHostName().toLowerCase());
                hostNames.add(addrCur.getHostAddress());
            }
        }

        // Collect the IPv6 hostnames:
        iaddresses = mLocalHostConfiguration.getLocalAddresses(true /*checkInterface*/,
                false /*acceptIPv4*/,
                true /*acceptIPv6*/,
                this);
        if (iaddresses != null) {
            for (InetAddress addrCur : iaddresses) {
                hostNames.add(addrCur.getHostName().toLowerCase());
                hostNames.add(addrCur.getCanonicalHostName().toLowerCase());

                // Host addess of IPv6 address looks like: fe80:0:0:0:7cce:80f9:9acd:6899%11
                // or:  fe80:0:0:0:7cce:80f9:9acd:6899%eth5
                String strHostAddress = addrCur.getHostAddress();
                hostNames.add(strHostAddress);

                // Transform fe80:0:0:0:7cce:80f9:9acd:6899%11 to fe80::7cce:80f9:9acd:6899%11
                while (-1 != strHostAddress.indexOf(":0:")) {
                    strHostAddress = strHostAddress.replace(":0:", "::");
                }
                while (-1 != strHostAddress.indexOf(":::")) {
                    strHostAddress = strHostAddress.replace(":::", "::");
                }
                // Both the raw and the collapsed spelling stay in the set, so a URL using either
                // one matches.
                hostNames.add(strHostAddress);
            }
        }

        return hostNames;
    }
    //---------------------------------------
    /**
     * Cached host names for the local host.
     */
    private Set<String> mLocalHostNames;

    /**
     * This is the cached list of local host names for this machine.
     *
     * @return the cached list of local host names on this machine.
     *
     * @see #calculateLocalHostNames()
     */
    public synchronized Set<String> getLocalHostNames() {
        // Computed once per instance, then reused. If calculateLocalHostNames throws, nothing is
        // cached and the next call tries again. Interface changes after the first call are not
        // seen.
        if (mLocalHostNames == null) {
            // Note we don't want to cache values if there's an exception:
            mLocalHostNames = calculateLocalHostNames();
        }
        return mLocalHostNames;
    }

    //---------------------------------------
    /**
     * List of names of alternate allowed host names for redirection.
     */
    private Set<String> mAllowedHostNames = new HashSet<String>();
    /**
     * Sets The list of alternate allowed hostnames that redirection will
     * be allowed to. All host names in the array must be fully qualified.
     *
     * For example, "other.example.com" is okay, while just "other" is not.
     *
     * @param pAllowedHostNames
     *
     * @beaninfo description: The list of alternate allowed hostnames that redirection will
     * beallowed to. All host names in the array must be fully qualified.
     * For example, "other.example.com" is okay, while just "other" is not.
     * required: true
     */
    public void setAllowedHostNames(String pAllowedHostNames[]) {
        // Null clears the list. Names are lowercased to match the lowercased URL host, and
        // duplicates collapse.
        if (pAllowedHostNames == null) {
            mAllowedHostNames = new HashSet<String>();
        } else {
            ArrayList<String> listHostsLower = new ArrayList<String>();
            for (String strHost : pAllowedHostNames) {
                listHostsLower.add(strHost.toLowerCase());
            }
            mAllowedHostNames = new HashSet<String>(listHostsLower);
        }
    }

    /**
     * This returns the list of explicity allowed host names. This list does not
     * include the local host anmes.
     *
     * @return the list of explicity allowed host namesfor redirection. This list does not
     * include the local host anmes.
     *
     * @see #setAllowedHostNames(String[])
     */
    public String[] getAllowedHostNames() {
        return mAllowedHostNames.toArray(new String[0]);
    }

    //------------------------------
    /**
     * If true, then all site URLs will be allowed for redirection. The default
     * is true.
     */
    private boolean mAllowAllSiteURLs = true;
    /**
     * Sets If true, then all site URLs will be allowed for redirection. The
     * default is true.
     *
     * @param pAllowAllSiteURLs false to not allow redirection to all site
     * URLs
     *
     * @beaninfo description: If true, then all site URLs will be allowed for redirection. The
     * default is true.
     */
    public void setAllowAllSiteURLs(boolean pAllowAllSiteURLs) {
        mAllowAllSiteURLs = pAllowAllSiteURLs;
    }
    /**
     * Returns If true, then all site URLs will be allowed for redirection. The default is true.
     * @return If true, then all site URLs will be allowed for redirection. The default is true.
     */
    public boolean isAllowAllSiteURLs() {
        return mAllowAllSiteURLs;
    }



    //---------------------------------------
    // Javascript processing variables.
    private TemplateRendererServlet mRedirectJavaScriptRenderer;
    public void setRedirectJavaScriptRenderer(TemplateRendererServlet pRedirectJavaScriptRenderer) {
        mRedirectJavaScriptRenderer = pRedirectJavaScriptRenderer;
    }
    public TemplateRendererServlet getRedirectJavaScriptRenderer() {
        return mRedirectJavaScriptRenderer;
    }

    //------------------------------------------------------------------------------------------
    /**
     * List of URL regexes that will be excluded from the session recovery redirection.
     */
    private String[] mExcludedUrlRegexes;

    /**
     * Sets  List of URL regexes that will not be redirected to the canonical session hostname. The default
     * is the empty array or null.
     *
     * @param pExcludedUrlRegexes regexes that, if matching, skip session recovery
     *
     * @beaninfo description: List of URL regexes that will not be redirected to the canonical session hostname. The default
     * is the empty array or null.
     * required: false
     */
    public void setExcludedUrlRegexes(String[] pExcludedUrlRegexes) {
        // The regexes are joined as alternatives. Example: {"/a.*", ".*\\.css"} becomes
        // "/a.*|.*\\.css". An empty array gives the empty pattern, which matches no non-empty URL.
        // An invalid regex makes this setter throw PatternSyntaxException.
        mExcludedUrlRegexes = pExcludedUrlRegexes;
        if (pExcludedUrlRegexes == null) {
            mExcludedUrlPattern = null;
        } else {
            StringBuilder strbuf = new StringBuilder();
            for (String strCur : pExcludedUrlRegexes) {
                if (strbuf.length() != 0) {
                    strbuf.append("|");
                }
                strbuf.append(strCur);
            }
            mExcludedUrlPattern = Pattern.compile(strbuf.toString());
        }
    }
    /**
     * Returns List of URL regexes that will not be redirected to the canonical session hostname.
     * @return List of URL regexes that will not be redirected to the canonical session hostname.
     */
    public String[] getExcludedUrlRegexes() {
        return mExcludedUrlRegexes;
    }

    //------------------------------------------------------------------------------------------
    /**
     * Number of milliseconds to wait for the iframe to come back.
     */
    private int mIframeTimeout = 5000;
    /**
     * Sets Number of milliseconds to wait for the iframe to come back. Default is 5000 milliseconds.
     *
     * @param pIframeTimeout number of milliseconds to wait for the iframe to come back
     *
     * @beaninfo description: Number of milliseconds to wait for the iframe to come back.
     */
    public void setIframeTimeout(int pIframeTimeout) {
        mIframeTimeout = pIframeTimeout;
    }
    /**
     * Returns Number of milliseconds to wait for the iframe to come back.
     * @return Number of milliseconds to wait for the iframe to come back.
     */
    public int getIframeTimeout() {
        return mIframeTimeout;
    }

    //------------------------------------------------------------------------------------------
    /**
     * The template renderer servlet that generates the redirect request. This is used in order
     * to run conditional checks for script availability. If the javascript fails to redirect,
     * then a regular redirect is done.
     */
    private TemplateRendererServlet mRedirectBackJavaScriptRenderer;
    /**
     * Sets The template renderer servlet that generates the redirect request. This is used in order
     * to run conditional checks for script availability. If the javascript fails to redirect,
     * then a regular redirect is done.
     *
     * @param pRedirectBackJavaScriptRenderer
     *
     * @beaninfo description: The template renderer servlet that generates the redirect request. This is used in order
     * to run conditional checks for script availability. If the javascript fails to redirect,
     * then a regular redirect is done.
     */
    public void setRedirectBackJavaScriptRenderer(TemplateRendererServlet pRedirectBackJavaScriptRenderer) {
        mRedirectBackJavaScriptRenderer = pRedirectBackJavaScriptRenderer;
    }
    /**
     * Returns the template renderer servlet that generates the redirect request. This is used in order
     * to run conditional checks for script availability.
     * @return the template renderer servlet that generates the redirect request. This is used in order
     * to run conditional checks for script availability.
     */
    public TemplateRendererServlet getRedirectBackJavaScriptRenderer() {
        return mRedirectBackJavaScriptRenderer;
    }


    //---------------------------------------
    /**
     * True if JavaScript rendering is enabled, false otherwise.
     */
    private boolean mEnableJavaScript = true;
    /**
     * Sets True if JavaScript rendering is enabled, false otherwise.
     *
     * @param pEnableJavaScript true if JavaScript rendering is enabled, false otherwise
     *
     * @beaninfo description: True if JavaScript rendering is enabled, false otherwise.
     */
    public void setEnableJavaScript(boolean pEnableJavaScript) {
        mEnableJavaScript = pEnableJavaScript;
    }
    /**
     * Returns True if JavaScript rendering is enabled, false otherwise.
     * @return True if JavaScript rendering is enabled, false otherwise.
     */
    public boolean isEnableJavaScript() {
        return mEnableJavaScript;
    }

    //---------------------------------------
    /**
     * Query parameter name which specifies the original URL being requested.
     */
    private String mPostSessionRedirectParameterName = "postSessionRedirect";
    /**
     * Sets Query parameter name which specifies the original URL being requested.
     * Default is "postSessionRedirect".
     *
     * @param pPostSessionRedirectParameterName query parameter name which specifies the original URL being requested
     *
     * @beaninfo description: Query parameter name which specifies the original URL being requested.
     */
    public void setPostSessionRedirectParameterName(String pPostSessionRedirectParameterName) {
        mPostSessionRedirectParameterName = pPostSessionRedirectParameterName;
    }
    /**
     * Returns Query parameter name which specifies the original URL being requested.
     * @return Query parameter name which specifies the original URL being requested.
     */
    public String getPostSessionRedirectParameterName() {
        return mPostSessionRedirectParameterName;
    }

    //---------------------------------------
    /**
     * Query parameter name which is a flag indicating that this is just a session
     * notification.
     */
    private String mSessionNotificationParameterName = "cannonicalSessionIsSessionNotification";
    /**
     * Sets Query parameter name which is a flag indicating that this is just a
     * session notification. The default is "cannonicalSessionIsSessionNotification".
     *
     * @param pSessionNotificationParameterName query parameter name which is a flag indicating that this is just a
     * session notification
     *
     * @beaninfo description: Query parameter name which is a flag indicating that this is just a
     * session notification. The default is "cannonicalSessionIsSessionNotification".
     */
    public void setSessionNotificationParameterName(String pSessionNotificationParameterName) {
        mSessionNotificationParameterName = pSessionNotificationParameterName;
    }
    /**
     * Returns Query parameter name which is a flag indicating that this is just a session notification.
     * @return Query parameter name which is a flag indicating that this is just a session notification.
     */
    public String getSessionNotificationParameterName() {
        return mSessionNotificationParameterName;
    }

    //---------------------------------------
    /**
     * Query parameter name which sets the "noRedirectJavaScript" property.
     */
    private String mNoRedirectJavaScriptParameterName = "noRedirectJavaScript";
    /**
     * Sets Query parameter name which sets the 'noRedirectJavaScript' property.
     *
     * @param pNoRedirectJavaScriptParameterName query parameter name which sets the 'noRedirectJavaScript' property
     *
     * @beaninfo description: Query parameter name which sets the 'noRedirectJavaScript' property.
     */
    public void setNoRedirectJavaScriptParameterName(String pNoRedirectJavaScriptParameterName) {
        mNoRedirectJavaScriptParameterName = pNoRedirectJavaScriptParameterName;
    }
    /**
     * Returns Query parameter name which sets the "noRedirectJavaScript" property.
     * @return Query parameter name which sets the "noRedirectJavaScript" property.
     */
    public String getNoRedirectJavaScriptParameterName() {
        return mNoRedirectJavaScriptParameterName;
    }

    //---------------------------------------
    /**
     * Query parameter name which indicates that the JSESSIONID cookie could not be
     * set.
     */
    private String mCookieSetFailedParameterName = "canonicalSessionCookieSetFailed";
    /**
     * Sets Query parameter name which indicates that the JSESSIONID cookie could not
     * be set. The default is "canonicalSessionCookieSetFailed".
     *
     * @param pCookieSetFailedParameterName query parameter name which indicates that the JSESSIONID cookie could not be set
     *
     * @beaninfo description: Query parameter name which indicates that the JSESSIONID cookie could not
     * be set. The default is "canonicalSessionCookieSetFailed".
     */
    public void setCookieSetFailedParameterName(String pCookieSetFailedParameterName) {
        mCookieSetFailedParameterName = pCookieSetFailedParameterName;
    }
    /**
     * Returns Query parameter name which indicates that the JSESSIONID cookie could not be set.
     * @return Query parameter name which indicates that the JSESSIONID cookie could not be set.
     */
    public String getCookieSetFailedParameterName() {
        return mCookieSetFailedParameterName;
    }

    //---------------------------------------
    /**
     * Query parameter name which indicates that we should render the session id. This is
     * used for responses which do not want the JavaScript that we normally add to HTML
     * responses. This is used to route invocations from iframes on the originating hostname to
     * the canonical hostname, which will avoid the need to redirect the surrounding
     * iframe.
     */
    private String mRenderSessionIdParameterName = "canonicalSessionRenderSessionId";

    /**
     * Sets Query parameter name which indicates that we should render the session
     * id. This is used for responses which do not want the JavaScript that we
     * normally add to HTML responses. This is used to route invocations from
     * iframes on the originating hostname to the canonical hostname, which
     * will avoid the need to redirect the surrounding iframe. The default is
     * "canonicalSessionRenderSessionId".
     *
     * @param pRenderSessionIdParameterName query parameter name which indicates that we should render the session
     * id; this is used for responses which do not want the JavaScript that we
     * normally add to HTML responses
     *
     * @beaninfo description: Query parameter name which indicates that we should render the session
     * id. This is used for responses which do not want the JavaScript that we
     * normally add to HTML responses. This is used to route invocations from
     * iframes on the originating hostname to the canonical hostname, which
     * will avoid the need to redirect the surrounding iframe. The default is
     * "canonicalSessionRenderSessionId".
     */
    public void setRenderSessionIdParameterName(String pRenderSessionIdParameterName) {
        mRenderSessionIdParameterName = pRenderSessionIdParameterName;
    }
    /**
     * Returns Query parameter name which indicates that we should render the session
     * id. This is used for responses which do not want the JavaScript that we
     * normally add to HTML responses. This is used to route invocations from
     * iframes on the originating hostname to the canonical hostname, which
     * will avoid the need to redirect the surrounding iframe. The default is
     * "canonicalSessionRenderSessionId".

     * @return Query parameter name which indicates that we should render the session
     * id. This is used for responses which do not want the JavaScript that we
     * normally add to HTML responses. This is used to route invocations from
     * iframes on the originating hostname to the canonical hostname, which
     * will avoid the need to redirect the surrounding iframe. The default is
     * "canonicalSessionRenderSessionId".
      */
    public String getRenderSessionIdParameterName() {
        return mRenderSessionIdParameterName;
    }

    //---------------------------------------
    /**
     * Parameter which holds the cookie name if it is found inside a URL. If this parameter
     * exists, it's value holds the cookie value. If this value does not match the session id,
     * we will not drop the jsessionid from the URL.
     */
    private String mSessionIdFromCookieParameterName = "sessionIdFromCookie";
    /**
     * Sets  Parameter which holds the cookie name if it is found inside a URL. If this parameter
     * exists, it's value holds the cookie value. If this value does not match the session id,
     * we will not drop the jsessionid from the URL. This is true even if useFoundSessionCookieParameter
     * for the SessionManager is set to true.
     *
     * @param pSessionIdFromCookieParameterName parameter which holds the cookie name if it is found inside a URL.
     * If this parameter
     * exists, it's value holds the cookie value.
     *
     * @beaninfo description: Parameter which holds the cookie name if it is found inside a URL. If this parameter
     * exists, it's value holds the cookie value. If this value does not match the session id,
     * we will not drop the jsessionid from the URL. This is true even if useFoundSessionCookieParameter
     * for the SessionManager is set to true.
     */
    public void setSessionIdFromCookieParameterName(String pSessionIdFromCookieParameterName) {
        mSessionIdFromCookieParameterName = pSessionIdFromCookieParameterName;
    }
    /**
     * Returns  Parameter which holds the cookie name if it is found inside a URL. If this parameter
     * exists, it's value holds the cookie value. If this value does not match the session id,
     * we will not drop the jsessionid from the URL. This is true even if useFoundSessionCookieParameter
     * for the SessionManager is set to true.
     * @return Parameter which holds the cookie name if it is found inside a URL. If this parameter
     * exists, it's value holds the cookie value. If this value does not match the session id,
     * we will not drop the jsessionid from the URL. This is true even if useFoundSessionCookieParameter
     * for the SessionManager is set to true.
     */
    public String getSessionIdFromCookieParameterName() {
        return mSessionIdFromCookieParameterName;
    }

    //---------------------------------------
    /**
     * Parameter which is set to true when from an iframe.
     */
    private String mFromIframeParameterName = "fromIframe";
    /**
     * Sets Query parameter name which indicates that we are from an iframe. This prevents us from recursively
     * adding a no-redirect iframe, which causes infinite recursion.
     *
     * @param pFromIframeParameterName query parameter name which indicates that we are from an iframe
     *
     * @beaninfo description: Query parameter name which indicates that we are from an iframe. This prevents us from recursively
     * adding a no-redirect iframe, which causes infinite recursion.
     */
    public void setFromIframeParameterName(String pFromIframeParameterName) {
        mFromIframeParameterName = pFromIframeParameterName;
    }
    /**
     * Returns Query parameter name which indicates that we are from an iframe. This prevents us from recursively adding a no-redirect iframe, which causes infinite recursion.
     * @return Query parameter name which indicates that we are from an iframe. This prevents us from recursively adding a no-redirect iframe, which causes infinite recursion.
     */
    public String getFromIframeParameterName() {
        return mFromIframeParameterName;
    }

    //---------------------------------------
    /**
     * Canonical port to redirect things back to. The default is 80.
     */
    private int mCanonicalPort = 80;
    /**
     * Sets Canonical port to redirect things back to. The default is 80.
     *
     * @param pCanonicalPort canonical port to redirect things back to
     *
     * @beaninfo description: Canonical port to redirect things back to. The default is 80.
     */
    public void setCanonicalPort(int pCanonicalPort) {
        mCanonicalPort = pCanonicalPort;
    }
    /**
     * Returns Canonical port to redirect things back to. The default is 80.
     * @return Canonical port to redirect things back to. The default is 80.
     */
    public int getCanonicalPort() {
        return mCanonicalPort;
    }

    //---------------------------------------
    /**
     * Nucleus path of the canonical session data.
     */
    private String mSessionDataPath = "/atg/multisite/CanonicalSessionData";
    public void setSessionDataPath(String pSessionDataPath) {
        mSessionDataPath = pSessionDataPath;
    }
    public String getSessionDataPath() {
        return mSessionDataPath;
    }

    //---------------------------------------
    /**
     * Hostname on which the session is kept. If null, this servlet does nothing.
     */
    private String mCanonicalHostname;
    public void setCanonicalHostname(String pCanonicalHostname) {
        mCanonicalHostname = pCanonicalHostname;
    }
    public String getCanonicalHostname() {
        return mCanonicalHostname;
    }

    //---------------------------------------
    /**
     * Path used on the canonical host. If null, the request URI is used.
     */
    private String mCanonicalSubPath;
    public void setCanonicalSubPath(String pCanonicalSubPath) {
        mCanonicalSubPath = pCanonicalSubPath;
    }
    public String getCanonicalSubPath() {
        return mCanonicalSubPath;
    }

    //---------------------------------------
    /**
     * Protocol used when redirecting to the canonical host.
     */
    private String mCanonicalRedirectProtocol = "http";
    public void setCanonicalRedirectProtocol(String pCanonicalRedirectProtocol) {
        mCanonicalRedirectProtocol = pCanonicalRedirectProtocol;
    }
    public String getCanonicalRedirectProtocol() {
        return mCanonicalRedirectProtocol;
    }

    //---------------------------------------
    /**
     * The parameter name to use to hold the session id in the URL.
     */
    private String mJsessionIdName = SessionManager.URL_SESSIONID_ARGNAME;
    /**
     * Sets The parameter name to use to hold the session id in the URL.
     *
     * @param pJsessionIdName the parameter name to use to hold the session id in the URL
     *
     * @beaninfo description: The parameter name to use to hold the session id in the URL.
     */
    public void setJsessionIdName(String pJsessionIdName) {
        mJsessionIdName = pJsessionIdName;
    }
    /**
     * Returns The parameter name to use to hold the session id in the URL.
     * @return The parameter name to use to hold the session id in the URL.
     */
    public String getJsessionIdName() {
        return mJsessionIdName;
    }

    //---------------------------------------
    /**
     * Used to specify the cookie name for the JSESSION id.
     */
    private String mSessionCookieName = "JSESSIONID";
    /**
     * Sets the cookie name for the JSESSION id. The default is JSESSIONID.
     *
     * @param pSessionCookieName the cookie name for the JSESSION id
     *
     * @beaninfo description: the cookie name for the JSESSION id
     */
    public void setSessionCookieName(String pSessionCookieName) {
        mSessionCookieName = pSessionCookieName;
    }
    /**
     * Returns the cookie name for the JSESSION id. The default is JSESSIONID.
     * @return the cookie name for the JSESSION id. The default is JSESSIONID.
     */
    public String getSessionCookieName() {
        return mSessionCookieName;
    }

    //---------------------------------------
    /**
     * Session cookie comment property
     */
    private String mSessionCookieComment = "Session id";
    /**
     * Sets Session cookie comment property
     *
     * @param pSessionCookieComment
     *
     * @beaninfo description: Session cookie comment property
     */
    public void setSessionCookieComment(String pSessionCookieComment) {
        mSessionCookieComment = pSessionCookieComment;
    }
    /**
     * Returns Session cookie comment property
     * @return Session cookie comment property
     */
    public String getSessionCookieComment() {
        return mSessionCookieComment;
    }

    //---------------------------------------
    /**
     * Session cookie max age; a negative value leaves the max age unset.
     */
    private int mSessionCookieMaxAge = -1;
    public int getSessionCookieMaxAge() {
        return mSessionCookieMaxAge;
    }
    public void setSessionCookieMaxAge(int pSessionCookieMaxAge) {
        mSessionCookieMaxAge = pSessionCookieMaxAge;
    }

    //---------------------------------------
    /**
     * Session cookie path (per-host) to allow users to override.
     */
    private String mSessionCookiePath = "/";
    public void setSessionCookiePath(String pSessionCookiePath) {
        mSessionCookiePath = pSessionCookiePath;
    }
    public String getSessionCookiePath() {
        return mSessionCookiePath;
    }

    //---------------------------------------
    /**
     * Session cookie secure (per-host) to allow users to override.
     */
    private boolean mSessionCookieSecure = false;
    public void setSessionCookieSecure(boolean pSessionCookieSecure) {
        mSessionCookieSecure = pSessionCookieSecure;
    }
    public boolean isSessionCookieSecure() {
        return mSessionCookieSecure;
    }

    //---------------------------------------
    /**
     * Session cookie domain (per-host) to allow users to override.
     */
    private String mSessionCookieDomain = null;
    public void setSessionCookieDomain(String pSessionCookieDomain) {
        mSessionCookieDomain = pSessionCookieDomain;
    }
    public String getSessionCookieDomain() {
        return mSessionCookieDomain;
    }

    //---------------------------------------
    /**
     * If true, enables a workaround for various CMS systems to detect and log a valid
     * session cookie. The default is true.
     */
    private boolean mEnableSettingSessionCookie = true;

    /**
     * Sets If true, enables a workaround for various CMS systems to detect and log
     * a valid session cookie. The default is true.
     *
     * @param pEnableSettingSessionCookie if true, enables a workaround for various CMS systems to detect and log
     * a valid session cookie
     *
     * @beaninfo description: If true, enables a workaround for various CMS systems to detect and log
     * a valid session cookie. The default is true.
     */
    public void setEnableSettingSessionCookie(boolean pEnableSettingSessionCookie) {
        mEnableSettingSessionCookie = pEnableSettingSessionCookie;
    }
    /**
     * Returns If true, enables a workaround for various CMS systems to detect and log a valid session cookie. The default is true.
     * @return If true, enables a workaround for various CMS systems to detect and log a valid session cookie. The default is true.
     */
    public boolean isEnableSettingSessionCookie() {
        return mEnableSettingSessionCookie;
    }

    //---------------------------------------
    /**
     * Dynamic substitution text provider that provides the substitution text for the
     * variables used in the pre-session redirect pages.
     */
    private TemplateRendererServlet.DynamicSubstitutionTextProvider mRedirectDynamicSubstitutionTextProvider;
    /**
     * Sets Dynamic substitution text provider that provides the substitution text
     * for the variables used in the pre-session redirect pages.
     *
     * @param pRedirectDynamicSubstitutionTextProvider dynamic substitution text provider that provides the substitution text
     * for the variables used in the pre-session redirect pages
     *
     * @beaninfo description: Dynamic substitution text provider that provides the substitution text
     * for the variables used in the pre-session redirect pages.
     */
    public void setRedirectDynamicSubstitutionTextProvider(TemplateRendererServlet.DynamicSubstitutionTextProvider pRedirectDynamicSubstitutionTextProvider) {
        mRedirectDynamicSubstitutionTextProvider = pRedirectDynamicSubstitutionTextProvider;
    }
    /**
     * Returns Dynamic substitution text provider that provides the substitution text for the variables used in the pre-session redirect pages.
     * @return Dynamic substitution text provider that provides the substitution text for the variables used in the pre-session redirect pages.
     */
    public TemplateRendererServlet.DynamicSubstitutionTextProvider getRedirectDynamicSubstitutionTextProvider() {
        return mRedirectDynamicSubstitutionTextProvider;
    }

    //---------------------------------------
    /**
     * Dynamic substitution text provider that provides the text for the
     * variables used in the pre-session redirect back pages.
     */
    private TemplateRendererServlet.DynamicSubstitutionTextProvider mRedirectBackDynamicSubstitutionTextProvider;
    /**
     * Sets Dynamic substitution text provider that provides the substitution
     * text for the variables used in the pre-session redirect pages.
     *
     * @param pRedirectBackDynamicSubstitutionTextProvider dynamic substitution text provider that provides the
     * substitution text for the variables used in the pre-session redirect
     * pages
     *
     * @beaninfo description: Dynamic substitution text provider that provides the substitution
     * text for the variables used in the pre-session redirect pages.
     */
    public void setRedirectBackDynamicSubstitutionTextProvider(TemplateRendererServlet.DynamicSubstitutionTextProvider pRedirectBackDynamicSubstitutionTextProvider) {
        mRedirectBackDynamicSubstitutionTextProvider = pRedirectBackDynamicSubstitutionTextProvider;
    }
    /**
     * Returns Dynamic substitution text provider that provides the substitution text for the variables used in the pre-session redirect pages.
     * @return Dynamic substitution text provider that provides the substitution text for the variables used in the pre-session redirect pages.
     */
    public TemplateRendererServlet.DynamicSubstitutionTextProvider getRedirectBackDynamicSubstitutionTextProvider() {
        return mRedirectBackDynamicSubstitutionTextProvider;
    }


    //---------------------------------------
    /**
     * BrowserTyper which is used to decide whether the browser is a not-functioning XDC type, i.e. whether
     * it doesn't support cross-domain resource sharing (XDC).
     */
    private BrowserTyper mBrowserTyper;
    /**
     * Sets the browser typer to use to decide the type of the browser. This is explicitly
     * set to allow any BrowserTyper to be used for the session hostname servlet
     * logic, independent of the default BrowserTyper used elsewhere in the
     * system.
     *
     * @param pBrowserTyper the browser typer to use to decide the type of the browser
     *
     * @beaninfo description: the browser typer to use to decide the type of the browser. This is explicitly
     * set to allow any BrowserTyper to be used for the session hostname servlet
     * logic, independent of the default BrowserTyper used elsewhere in the
     * system.
     */
    public void setBrowserTyper(BrowserTyper pBrowserTyper) {
        mBrowserTyper = pBrowserTyper;
    }
    /**
     * Returns the browser typer to use to decide the type of the browser. This is explicitly set to allow any BrowserTyper to be used for the session hostname servlet logic, independent of the default BrowserTyper used elsewhere in the system.
     * @return the browser typer to use to decide the type of the browser. This is explicitly set to allow any BrowserTyper to be used for the session hostname servlet logic, independent of the default BrowserTyper used elsewhere in the system.
     */
    public BrowserTyper getBrowserTyper() {
        return mBrowserTyper;
    }

    //---------------------------------------
    /**
     * Rule filter which is used to determine if a URL is within a site.
     */
    private URLPatternMatchingRuleFilter mURLPatternMatchingRuleFilter;

    /**
     * Sets Rule filter which is used to determine if a URL is within a site
     *
     * @param pURLPatternMatchingRuleFilter rule filter which is used to determine if a URL is within a site
     *
     * @beaninfo description: Rule filter which is used to determine if a URL is within a site
     */
    public void setURLPatternMatchingRuleFilter(URLPatternMatchingRuleFilter pURLPatternMatchingRuleFilter) {
        mURLPatternMatchingRuleFilter = pURLPatternMatchingRuleFilter;
    }
    /**
     * Returns Rule filter which is used to determine if a URL is within a site
     * @return Rule filter which is used to determine if a URL is within a site
     */
    public URLPatternMatchingRuleFilter getURLPatternMatchingRuleFilter() {
        return mURLPatternMatchingRuleFilter;
    }

    //---------------------------------------
    /**
     * This method determines whether a URL is allowed based on whether it looks
     * like a site URL. If it does, then we consider its within the site and
     * safe for redirection to.
     *
     * @param pURL the URL string, which must at least be absolute and have a hostname
     *
     * @return true if allowed, false otherwise
     */
    protected boolean isUrlAllowedForRedirection(String pURL) {
        // Checks run in order: explicit names, local host names, then site URL patterns; the first
        // match allows. The first two compare the host only, ignoring port and path. A relative
        // URL fails to parse and is refused.
        try {
            URL urlParsed = new URL(pURL);
            String strHostLower = urlParsed.getHost().toLowerCase();

            // Explicitly allowed list is first:
            if (mAllowedHostNames.contains(strHostLower)) {
                vlogDebug("Allowing hostname \"{0}\" because in explicitly allowed list.",
                        strHostLower);
                return true;
            }

            // Secondly, if allowLocalHost, then check for local hostnames:
            if (isAllowLocalHost()) {
                if (getLocalHostNames().contains(strHostLower)) {
                    vlogDebug("Allowing hostname \"{0}\" because is a hostname of this host.",
                            strHostLower);
                    return true;
                }
            }

            // Thirdly, if allowAllSiteURLs, then check to see if URL matches:
            if (isAllowAllSiteURLs()) {
                String strSemiUrl = pURL;
                if (urlParsed.getProtocol() != null) {
                    String protocolPrefix = "" + urlParsed.getProtocol().toLowerCase() + "://";
                    int idxColonSlashSlash = strSemiUrl.indexOf(protocolPrefix);
                    if (idxColonSlashSlash != -1) {
                        strSemiUrl = strSemiUrl.substring(idxColonSlashSlash + protocolPrefix.length());
                    }
                }
                if (null != getURLPatternMatchingRuleFilter().getSiteIdForURL(strSemiUrl)) {
                    vlogDebug(
                            "Allowing hostname \"{0}\" because matches a site of URLPatternMatchingRuleFilter.",
                            strHostLower);
                    return true;
                }
            }
        } catch (MalformedURLException e) {
            vlogError(e, "URL could not be parsed: {0}", pURL);
        }

        // Not allowed. Return false.
        vlogDebug("Not allowing URL \"{0}\".", pURL);
        return false;
    }

    protected boolean isUrlExcludedFromRedirection(String pUrl) {
        if (
                (mExcludedUrlPattern != null)
                        && (mExcludedUrlPattern.matcher(pUrl).matches())
                ) {
            return true;
        }
        return false;
    }

    //-------------------------------------
    /**
     * Called by pipeline to service this request. <p>
     *
     * @param pRequest  is the HTTP request stimulating this service
     * @param pResponse is the HTTP response we are generating
     * @exception ServletException if something goes wrong
     * @exception IOException      if an error occurs that effects normal servlet output
     */
    @Override
    public void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
            throws IOException, ServletException {
        // The missing-hostname check and the browser-type check both return before any session is
        // looked up or created.
        if (isLoggingDebug()) {
            logDebug(this + ".service() invoked  for " + pRequest.getRequestURL() + " with uri of "
                    + pRequest.getRequestURI() + " and query string of " + pRequest.getQueryString());
        }

        // If we don't have a canonical hostname set, then just skip this and return:
        if (getCanonicalHostname() == null) {
            vlogDebug("No canonical hostname set, returning.");
            passRequest(pRequest, pResponse);
            return;
        }

        // We might have a NoRedirect browser type. In that case we just fall through:
        if (isNoSessionRecoveryBrowserType(pRequest)) {
            vlogDebug("Is a no-redirect BrowserTyper type, returning.");
            passRequest(pRequest, pResponse);
            return;
        }

        boolean bCreateSession = false;
        // getSession(false) never creates a session. session is null when the request carries
        // none, and that is the case that starts recovery.
        HttpSession session = pRequest.getSession(bCreateSession);
        // Get the target server name for the request.
        String strServerName = pRequest.getServerName();
        CanonicalSessionData canonicalSessionData = null; // Per-session canonical session hostname data.


        boolean bShouldRedirectToCanonical = false;

        if (bCreateSession) {
            // Note that this will be the session ID from the URL, if there is one:
            vlogDebug(
                    "Created session, requested session ID was {0}, from cookie is {1}, valid is {2}, new session ID is {3}",
                    pRequest.getRequestedSessionId(),
                    pRequest.isRequestedSessionIdFromCookie(),
                    pRequest.isRequestedSessionIdValid(),
                    session.getId());
        }

        // No session and not on the canonical host. The request is left alone if it is excluded or
        // its host is not allowed. It is redirected if it has no body. If it has a body, it gets a
        // local session and a delayed redirect.
        if (session == null) {
            vlogDebug("Don''t have session");
            // We don't have a session yet. Fall through and do something.
            if (!getCanonicalHostname().equalsIgnoreCase(strServerName)) {
                // HttpUtils.getRequestURL rebuilds scheme, host, port and path without the query
                // string. The exclusion regexes and the allow check see only that form.
                String strRequestURL = HttpUtils.getRequestURL(pRequest).toString();

                // Do not redirect to the canonical session host if they've asked us not to; instead, we just
                // continue processing the request.
                if (isUrlExcludedFromRedirection(strRequestURL)) {
                    vlogDebug(
                            "Not attempting session recovery for URL \"{0}\" because matches excludedUrlRegexes.",
                            strRequestURL);
                    bShouldRedirectToCanonical = false; // defensively; should've been false already
                } else if (!isUrlAllowedForRedirection(strRequestURL)) {
                    vlogWarning(
                            "Host name \"{0}\" is not allowed for redirection, therefore session recovery will not be attempted. Adjust allowLocalHostRedirections, allowAllSiteURLs, and/or allowedHostNames properties to correct this issue.",
                            pRequest.getServerName());
                    bShouldRedirectToCanonical = false;
                } else if (!hasMessageBody(pRequest)) {
                    // We don't have a body. Do post session redirect:
                    bShouldRedirectToCanonical = true;
                } else {
                    // We do have a body. Must do delayed redirect:
                    session = pRequest.getSession(true);
                    // A redirect would not carry the request body, so the body is processed here
                    // under a new local session. The redirect is deferred: the flag makes the next
                    // request of this session go to the canonical host.
                    canonicalSessionData = getCanonicalSessionData(pRequest, session);
                    canonicalSessionData.setHasDelayedRedirect(true);
                    bShouldRedirectToCanonical = false;
                }
            } else {
                bShouldRedirectToCanonical = false;
            }
        } else {
            vlogDebug("Already have a session");
            // Get the canonical session data from the session:
            canonicalSessionData = getCanonicalSessionData(pRequest, session);

            // If we have a delayed redirect, then we want to set the flag that we want to
            // redirect back:
            if (canonicalSessionData.getHasDelayedRedirect()) {
                bShouldRedirectToCanonical = true;
            } else {
                bShouldRedirectToCanonical = false;
            }

            // Check for jsessionid in URL in order to set cookie if need be:
            if (isEnableSettingSessionCookie()) {
                vlogDebug("Checking for jsessionid in URL");

                // A session found through an id in the URL may have no session cookie on this host
                // yet. The steps below set one, at most once per host.
                String strRequestedSessionId = pRequest.getRequestedSessionId();
                if (isLoggingDebug()) {
                    logDebug("strRequestedSessionId = " + strRequestedSessionId);
                    logDebug("session id from cookie = " + extractCookieSessionId(pRequest, strRequestedSessionId));
                }

                // When using scripts we may have a requested session ID set and a session, but no
                // session cookie, so we need to set the cookie:
                String strSessionId = getId(session, pRequest);
                // Only when the live session id equals the id the client asked for. A request with
                // no requested id gives null, which never matches.
                if (strSessionId.equals(strRequestedSessionId)) {
                    // Attempts are keyed by the server name string exactly as returned, without
                    // lowercasing, so names differing only in case are tracked separately.
                    if (!canonicalSessionData.hasAttemptedToSetCookieForHost(strServerName)) {
                        boolean bSetCookie = true;
                        // The set is skipped only when the browser already sent a cookie holding
                        // exactly this id. A cookie of the same name with a different value does
                        // not count.
                        if (strSessionId.equals(extractCookieSessionId(pRequest, strRequestedSessionId))) {
                            // Cookie is already set:
                            bSetCookie = false;
                        }

                        if (bSetCookie) {
                            vlogDebug("Attempting to set cookie");
                            sendSessionIdAsCookie(strSessionId, pRequest, pResponse, false);
                        }

                        // Make sure we only attempt one set per-server based on the request:
                        canonicalSessionData.setAttemptedToSetCookieForHost(strServerName);
                    }
                }

            }
        }


        if (isLoggingDebug()) {
            logDebug("strServerName = " + strServerName);
        }

        // Are we getting ready to redirect or have we been redirected back?
        if (getCanonicalHostname().equalsIgnoreCase(strServerName)) {
            vlogDebug("On canonical hostname....");

            // We have been redirected back. First see whether we have a redirect parameter on the URL:
            String strRedirectUrl = getRedirectUrlParameterFromRequest(pRequest);
            // The target is read from the query string only, so a form field of that name in a
            // POST body is ignored.
            if (strRedirectUrl != null) {
                // Check for allowed redirection (to ourself):
                if (!isUrlAllowedForRedirection(strRedirectUrl)) {
                    vlogWarning(
                            "URL \"{0}\" is not allowed for redirection, therefore session recovery request will be denied. Adjust allowLocalHostRedirections, allowAllSiteURLs, and/or allowedHostNames properties to correct this issue.",
                            strRedirectUrl);
                    // passRequest in this class returns without forwarding while this attribute is
                    // TRUE. The attribute name must match that check exactly.
                    pRequest.setAttribute("atg.servlet.pipeline.preSessionServletStopProcessing", Boolean.TRUE);
                    pResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
                    return;
                }

                // If we don't have a session make one!
                if (session == null) {
                    // The session may be created here, because the canonical host is where the
                    // session is meant to live.
                    session = pRequest.getSession(true);
                }

                // Include the newly created session.
                String strSessionId = getId(session, pRequest);

                // The script page is used only when scripts are enabled, the request did not set
                // noRedirectJavaScript=true, and a renderer is configured. Otherwise a plain
                // redirect carries the result. In that plain path, a missing sessionIdFromCookie
                // parameter never matches, so the id is inserted.
                if (isEnableJavaScript() && !isNoRedirectJavaScriptRequest(pRequest)
                        && (getRedirectBackJavaScriptRenderer() != null)
                        ) {
                    // We have a template renderer servlet that renders the URL.
                    // Let it do its thing...
                    getRedirectBackJavaScriptRenderer().service(pRequest, pResponse);
                } else {
                    // Add session ID. Note that we need to treat the session ID coming back
                    // from XDC as stronger than the cookie, in case the cookie is not
                    // available for whatever reason and the session is a new session.

                    if (!isUseJsessionIdOnCookieMatch()
                            && strSessionId.equalsIgnoreCase(pRequest.getParameter(getSessionIdFromCookieParameterName()))
                            ) {
                        // Strip the jsessionid out of there if the session ids match and useJsessionIdOnCookieMatch
                        // is set to false. In this mode, we prevent jsessionids from entering the URL and remove
                        // them explicitly. The advantage here is that you won't end up with jsessionid in the URL
                        // for somebody's JavaScript. The disadvantage is that you may not recover session if jsessionid
                        // in URL is stale, if the session doesn't exist but the jsessionid in the URL is a valid
                        // one that has been lost but with the same session layer from cookie.
                        strRedirectUrl = removeJsessionIdFromUrl(strRedirectUrl);
                    } else {
                        // Otherwise recover the session and set the new session ID in there for our new view.
                        strRedirectUrl = insertSessionIdIntoURL(strRedirectUrl, strSessionId, getJsessionIdName());
                    }

                    vlogDebug("Redirect back URL = {0}",
                            strRedirectUrl);
                    pResponse.sendRedirect(strRedirectUrl);
                }

                // No further processing is done.
                pRequest.setAttribute("atg.servlet.pipeline.preSessionServletStopProcessing",
                        Boolean.TRUE);
                return;
            }

            // Check for render session id request:
            if (getRenderSessionIdFromRequest(pRequest)) {
                renderSessionId(pRequest, pResponse);
                return;
            }

            vlogDebug("Did not find redirect URL or render session id parameter in {0.queryString}", pRequest);
        } else {
            // Not on the canonical host name. We have a few cases...

            if (bShouldRedirectToCanonical) {
                // Off the canonical host with a redirect planned. Either there is no session yet,
                // or a session has a delayed redirect pending.
                vlogDebug("No session or delayed redirect, getting ready for redirect");
                // No session or delayed redirect. Ready to redirect if we're either not requesting javascript, or if we have a template servlet for the redirect state:
                if ((session == null) // If we have JavaScript disabled and we have a message body (OR the client has
                        // javascript disabled), then we don't do anything.
                        && isEnableJavaScript()
                        && (getRedirectJavaScriptRenderer() != null)
                        ) {
                    // Only the no-session case reaches the script page. A delayed redirect always
                    // has a session, so it takes the plain redirect below.
                    vlogDebug("Invoking javascript renderer.");
                    // We have a template renderer servlet that renders the URL.
                    // Let it do its thing...
                    getRedirectJavaScriptRenderer().service(pRequest, pResponse);
                    // No further processing is done here. We stop the pipeline.
                    pRequest.setAttribute("atg.servlet.pipeline.preSessionServletStopProcessing",
                            Boolean.TRUE);
                    return;
                }
                vlogDebug("Not invoking javascript renderer.");

                // The canonical URL carries this page's URL as postSessionRedirect, so the
                // canonical host can send the browser back.
                String strFinalRedirectUrl = generateCanonicalRedirectionUrl(pRequest);
                // Include a signal that we want to modify the session id in there. If there is no session we *still* do the following in order to flush JSESSIONID:
                if (session != null) {
                    // With a session, its id is put into the canonical URL as a path parameter
                    // under jsessionIdName. Without one, a cookie with max age 0 is sent instead.
                    // That tells the browser to drop its cookie of that name for this path and
                    // domain, so a stale id is not sent back.
                    strFinalRedirectUrl = insertSessionIdIntoURL(strFinalRedirectUrl, getId(session, pRequest), getJsessionIdName());
                } else {
                    // This signals that there is no session:
                    sendSessionIdAsCookie("null", pRequest, pResponse, true);
                }

                vlogDebug("Canonical redirect URL = {0}", strFinalRedirectUrl);
                pResponse.sendRedirect(strFinalRedirectUrl);
                // canonicalSessionData is non-null whenever session is non-null here, because it
                // was loaded in the have-session branch above.
                if (session != null) {
                    canonicalSessionData.setHasDelayedRedirect(false);
                }

                // No further processing is done.
                pRequest.setAttribute("atg.servlet.pipeline.preSessionServletStopProcessing",
                        Boolean.TRUE);
                return;
            } else {
                // Should we render the session id?
                if (getRenderSessionIdFromRequest(pRequest)) {
                    renderSessionId(pRequest, pResponse);
                    return;
                }

                // No delayed redirect to canonical host. We do nothing and just pass request:
                if (isLoggingDebug()) {
                    logDebug("Not on canonical, and not doing redirect.");
                }
            }
        }

        // Pass the request on.
        passRequest(pRequest, pResponse);
    }

    //---------------------------------------
    protected String getBaseCanonicalServerUrl(HttpServletRequest pRequest) {
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(getCanonicalRedirectProtocol()).append("://");
        strbuf.append(getCanonicalHostname());
        // The port is left out only when it is the default for the protocol. Protocol and port are
        // set separately, so https with the default port of 80 yields ":80".
        if (
                ("http".equalsIgnoreCase(getCanonicalRedirectProtocol()) && (80 == getCanonicalPort()))
                        || ("https".equalsIgnoreCase(getCanonicalRedirectProtocol()) && (443 == getCanonicalPort()))
                ) {
            // Default port for the protocol; leave it out.
        } else {
            strbuf.append(":");
            strbuf.append(getCanonicalPort());
        }

        // Without canonicalSubPath, the request URI (path only, no query) is reused on the
        // canonical host. A missing leading slash is added, and a null URI becomes "/".
        String strCanonicalSubPath = getCanonicalSubPath();
        if (strCanonicalSubPath == null) {
            strCanonicalSubPath = pRequest.getRequestURI();
        }
        if (strCanonicalSubPath == null) {
            strbuf.append("/");
        } else {
            if (!strCanonicalSubPath.startsWith("/")) {
                strbuf.append("/");
            }
            strbuf.append(strCanonicalSubPath);
        }
        return strbuf.toString();
    }

    //---------------------------------------
    protected void renderSessionId(HttpServletRequest pRequest, HttpServletResponse pResponse)
            throws IOException, ServletException {
        // Answers a cross-origin fetch with the full session id as plain text, creating the
        // session if needed. The caller's origin must pass isUrlAllowedForRedirection. It is
        // echoed back exactly, because a credentialed CORS response may not use "*".
        HttpSession session = pRequest.getSession(true);
        vlogDebug("Rendering session id: {0.id}",
                session);
        // This request does not want cached data:
        ServletUtil.setNoCacheHeaders(pResponse);

        // We don't want to use the '*' origin. Instead we allow the origin,
        // if it is a URL from one of the known sites, to connect to us:
        String strOrigin = pRequest.getHeader("Origin");
        // If neither header is present, the null URL fails to parse and the check fails. The
        // request is then refused with status 500 and a ServletException.
        if (strOrigin == null) {
            // If we get no "Origin:" header, we try "Referer:":
            strOrigin = pRequest.getHeader("Referer");
        }
        if (!isUrlAllowedForRedirection(strOrigin)) {
            pResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Origin " + strOrigin + " not allowed");
            vlogDebug("Origin {0} not allowed",
                    strOrigin);
            throw new ServletException("Origin not allowed: " + strOrigin);
        }
        try {
            URL urlParsed = new URL(strOrigin);
            String strHostLower = urlParsed.getHost();
            String strAllowed = urlParsed.getProtocol() + "://" + strHostLower;
            if (urlParsed.getPort() != -1) {
                strAllowed += ":" + urlParsed.getPort();
            }

            vlogDebug("Access-Control-Allow-Origin = " + strAllowed);
            pResponse.setHeader("Access-Control-Allow-Origin", strAllowed);
            pResponse.setHeader("Access-Control-Allow-Credentials", "true");
        } catch (MalformedURLException e) {
            vlogError(e, "Could not parse url {0}",
                    strOrigin);
            throw new ServletException(e);
        }

        pResponse.setContentType("text/plain; charset=utf-8");
        pResponse.setStatus(HttpServletResponse.SC_OK);
        Writer writer = pResponse.getWriter();
        // Use getId() so that the full session id is rendered:
        String strId = getId(session, pRequest);
        // The length counts UTF-8 bytes, matching the declared charset. It is set before anything
        // is written, so it goes out with the headers.
        pResponse.setHeader("Content-Length", Integer.toString(strId.getBytes("utf-8").length));
        writer.write(strId);
        writer.flush();
        writer.close();

        // No further processing is done.
        pRequest.setAttribute("atg.servlet.pipeline.preSessionServletStopProcessing", Boolean.TRUE);
    }

    //---------------------------------------
    protected String generateCanonicalRedirectionUrl(HttpServletRequest pRequest) {
        String strOriginalUrl = pRequest.getRequestURL().toString();
        if (pRequest.getQueryString() != null) {
            strOriginalUrl += "?" + pRequest.getQueryString();
        }
        StringBuffer strbuf = new StringBuffer(getBaseCanonicalServerUrl(pRequest));
        // generateIframeUrl appends its flag with '&' on the strength of this '?'.
        strbuf.append("?");
        URLUtils.escapeAndAppendUrlString(strbuf, getPostSessionRedirectParameterName());
        strbuf.append("=");
        URLUtils.escapeAndAppendUrlString(strbuf, strOriginalUrl);

        return strbuf.toString();
    }

    //---------------------------------------
    protected String generateIframeUrl(HttpServletRequest pRequest) {
        // Make the canonical redirection URL:
        String strUrl = generateCanonicalRedirectionUrl(pRequest);
        // add the 'fromIframe' parameter to prevent recursive iframe addition:
        strUrl += "&" + getFromIframeParameterName() + "=true";
        // fromIframe=true marks the canonical visit as coming from the iframe.
        // RedirectBackDynamicSubstitutionTextProvider reports it to the template, so no further
        // iframe is added.
        return strUrl;
    }

    //---------------------------------------
    protected String generateNoRedirectionJavaScriptUrl(HttpServletRequest pRequest) {
        String strOriginalUrl = generateCanonicalRedirectionUrl(pRequest);
        StringBuffer strbuf = new StringBuffer(strOriginalUrl);
        // The canonical URL built above already has a query, so the flag is joined with '&'.
        if (strOriginalUrl.indexOf("?") == -1) {
            strbuf.append("?");
        } else {
            strbuf.append("&");
        }

        // Add the "no redirection JavaScript" string:
        URLUtils.escapeAndAppendUrlString(strbuf, getNoRedirectJavaScriptParameterName());
        strbuf.append("=true");
        return strbuf.toString();
    }

    //---------------------------------------
    protected String generateFetchSessionIdUrl(HttpServletRequest pRequest) {
        pRequest.getRequestURL().toString();
        StringBuffer strbuf = new StringBuffer(getBaseCanonicalServerUrl(pRequest));
        strbuf.append("?");
        URLUtils.escapeAndAppendUrlString(strbuf, getRenderSessionIdParameterName());
        strbuf.append("=true");

        return strbuf.toString();
    }

    //---------------------------------------
    protected String generatePlaceholderJsessionIdURL(HttpServletRequest pRequest) {
        String strOriginalUrl = pRequest.getRequestURL().toString();
        return insertSessionIdIntoURL(strOriginalUrl, PLACEHOLDER_JSESSIONID, getJsessionIdName());
    }



    //---------------------------------------
    /**
     * Removes the given jsessionid from the URL.
     *
     * @param pUrl the URL
     *
     * @return The URL with the jsessionid removed. If the URL does not have a jsessionid, return
     * the original URL.
     */
    protected String removeJsessionIdFromUrl(String pUrl) {
        String strRedirectUrl = pUrl;
        // Only the first occurrence is removed, and the name is matched case-sensitively.
        // Examples: "/cart;jsessionid=abc?x=1" gives "/cart?x=1", "/cart;jsessionid=abc#top" gives
        // "/cart#top", and "/cart;jsessionid=abc" gives "/cart".
        int idxStart = strRedirectUrl.indexOf(";" + getJsessionIdName() + "=");
        if (idxStart != -1) {
            // The id runs to the next '?', or failing that the next '#', or the end. Any later
            // path parameter goes with it: ";jsessionid=abc;x=1?q" leaves "?q".
            int idxEnd = strRedirectUrl.indexOf("?", idxStart);
            if (idxEnd == -1) {
                idxEnd = strRedirectUrl.indexOf("#", idxStart);
            }
            if (idxEnd == -1) {
                strRedirectUrl = strRedirectUrl.substring(0, idxStart);
            } else {
                strRedirectUrl = strRedirectUrl.substring(0, idxStart) + strRedirectUrl.substring(idxEnd);
            }
        }
        return strRedirectUrl;
    }

    //---------------------------------------
    protected String getQueryParameterFromRequest(HttpServletRequest pRequest, String pName) {
        // Get the parameter from the query string, if it is present.
        if ((pRequest.getQueryString() != null)
                && (-1 != pRequest.getQueryString().indexOf(pName))) {
            // Parse out the query parameters:
            Hashtable queryArgs = URLUtils.parseQueryString(pRequest.getQueryString());
            // Now read the parameter value:
            String[] rgstrRedirectUrl = (String[]) queryArgs.get(pName);
            // Only the raw query string is consulted, never the body, so form POST data is not
            // consumed here. The indexOf test above is only a pre-check. A match inside another
            // name or value just leads to a full parse, but a name written percent-encoded is not
            // found. Of repeated values, the first is returned.
            if ((rgstrRedirectUrl != null)
                    && (rgstrRedirectUrl.length > 0)) {
                return rgstrRedirectUrl[0];
            }
        }
        // Didn't find the parameter in the query string. Return null to indicate it wasn't found.
        return null;
    }

    //---------------------------------------
    protected String getRedirectUrlParameterFromRequest(HttpServletRequest pRequest) {
        return getQueryParameterFromRequest(pRequest, getPostSessionRedirectParameterName());
    }

    //---------------------------------------
    protected boolean getRenderSessionIdFromRequest(HttpServletRequest pRequest) {
        // "true" is compared ignoring case. An absent parameter counts as false.
        return "true".equalsIgnoreCase(getQueryParameterFromRequest(pRequest, getRenderSessionIdParameterName()));
    }

    //---------------------------------------
    protected String getNoRedirectJavaScriptParameterFromRequest(HttpServletRequest pRequest) {
        return getQueryParameterFromRequest(pRequest, getNoRedirectJavaScriptParameterName());
    }

    //---------------------------------------
    public boolean isNoRedirectJavaScriptRequest(HttpServletRequest pRequest) {
        return "true".equalsIgnoreCase(getNoRedirectJavaScriptParameterFromRequest(pRequest));
    }


    //---------------------------------------
    /**
     * If true, then we use the session cookie parameter from the
     * request to find the session cookie name, if available.
     */
    private boolean mUseFoundSessionCookieParameter;
    /**
     * Sets If true, then we use the session cookie parameter from the request to find the session cookie name, if available.
     *
     * @param pUseFoundSessionCookieParameter if true, then we use the session cookie parameter from the request
     * find the session cookie name, if available
     *
     * @beaninfo description: If true, then we use the session cookie parameter from the request to
     * find the session cookie name, if available.
     */
    public void setUseFoundSessionCookieParameter(boolean pUseFoundSessionCookieParameter) {
        mUseFoundSessionCookieParameter = pUseFoundSessionCookieParameter;
    }
    /**
     * Returns If true, then we use the session cookie parameter from the request to find the session cookie name, if available.
     * @return If true, then we use the session cookie parameter from the request to find the session cookie name, if available.
     */
    public boolean isUseFoundSessionCookieParameter() {
        return mUseFoundSessionCookieParameter;
    }

    //---------------------------------------
    /**
     * If true, then we use the jsessionid from the
     * request if the sessionIdFromCookie parameter
     * matches it.
     */
    private boolean mUseJsessionIdOnCookieMatch;
    /**
     * Sets If true, then we use the jsessionid from the request if the
     * sessionIdFromCookie parameter matches it. This avoid having the jsessionid
     * sit in the session's JavaScript, which is strictly better. The advantage
     * here is that the jsessionid is maintained, and session recovery works
     * even when the jsessionid in the URL doesn't point to a valid session
     * and/or session layer id. The disadvantage is that the jsessionid is
     * inserted into JavaScript for other sessions to find, which could cause
     * session hijacking in some rare cases where you cannot trust your users'
     * browsers. If false, then the jsessionid is NOT inserted into the JavaScript,
     * if the jsessionid on the URL matches the one on the cookie. The advantage
     * here is that the jsessionid is NOT in the URL for the JavaScript. The
     * disadvantage of this is that session recovery may not happen if the
     * jsessionid in the URL does not point to a valid session and session
     * layer id. If your browsers are all functional XDC browsers, then setting
     * this property to false will not cause any problems, but will avoid
     * jsessionid showing up in the JavaScript and hence in your URLs.
     *
     * @param pUseJsessionIdOnCookieMatch If true, then we use the jsessionid from the
     * request if the sessionIdFromCookie parameter matches it
     *
     * @beaninfo description: If true, then we use the jsessionid from the request if the
     * sessionIdFromCookie parameter matches it. This avoid having the 
     * jsessionid sit in the session's JavaScript, which is strictly better.
     * The advantage here is that the jsessionid is maintained, and session 
     * recovery works even when the jsessionid in the URL doesn't point to a
     * valid session and/or session layer id. The disadvantage is that the
     * jsessionid is inserted into JavaScript for other sessions to find, which could cause
     * session hijacking in some rare cases where you cannot trust your
     * users' browsers. If false, then the jsessionid is NOT inserted into
     * the JavaScript, if the jsessionid on the URL matches the one
     * on the cookie. The advantage
     * here is that the jsessionid is NOT in the URL for the JavaScript. The
     * disadvantage of this is that session recovery may not happen if the
     * jsessionid in the URL does not point to a valid session and session
     * layer id. If your browsers are all functional XDC browsers, then 
     * setting this property to false will not cause any problems, but will
     * avoid jsessionid showing up in the JavaScript and hence in your URLs.
     */
    public void setUseJsessionIdOnCookieMatch(boolean pUseJsessionIdOnCookieMatch) {
        mUseJsessionIdOnCookieMatch = pUseJsessionIdOnCookieMatch;
    }
    /**
     * Returns If true, then we use the jsessionid from the
     * request if the sessionIdFromCookie parameter
     * matches it."   Please see setUseJsessionIdOnCookieMatch for
     * description of why this is important.
     * @return If true, then we use the jsessionid from the
     * request if the sessionIdFromCookie parameter
     * matches it."   Please see setUseJsessionIdOnCookieMatch for
     * description of why this is important.
     */
    public boolean isUseJsessionIdOnCookieMatch() {
        return mUseJsessionIdOnCookieMatch;
    }


    //---------------------------------------
    /**
     * If true, this enables the 'session contract' workarounds implemented by ATG and where relevant by
     * the Websphere servlet class. This defaults to true.
     */
    private boolean mEnableExternalSessionIdWorkarounds = true;
    /**
     * Sets If true, this enables the 'session contract' workarounds implemented
     * by ATG and where relevant by the Websphere servlet class. This defaults
     * to true.
     *
     * @param pEnableExternalSessionIdWorkarounds if true, this enables the 'session contract' workarounds implemented
     * ATG and where relevant by the Websphere servlet class
     *
     * @beaninfo description: If true, this enables the 'session contract' workarounds implemented
     * by ATG and where relevant by the Websphere servlet class.
     */
    public void setEnableExternalSessionIdWorkarounds(boolean pEnableExternalSessionIdWorkarounds) {
        mEnableExternalSessionIdWorkarounds = pEnableExternalSessionIdWorkarounds;
    }
    /**
     * Returns If true, this enables the 'session contract' workarounds
     * implemented by ATG and where relevant by the Websphere servlet class.
     * This defaults to true.
     * @return If true, this enables the 'session contract' workarounds
     * implemented by ATG and where relevant by the Websphere servlet class.  This defaults to true.
     */
    public boolean isEnableExternalSessionIdWorkarounds() {
        return mEnableExternalSessionIdWorkarounds;
    }

    //---------------------------------------
    /**
     * List of browser types for no-redirect session recovery
     */
    private String[] mNoSessionRecoveryBrowserTypes;
    /**
     * Sets  List of browser types for which we do not do session recovery for the given request. Instead,
     * we just process the request normally.
     *
     * @param pNoSessionRecoveryBrowserTypes browser types for no-redirect session recovery
     *
     * @beaninfo description: List of browser types for which we do not do session recovery for the given request. Instead,
     * we just process the request normally.
     * required: true
     */
    public void setNoSessionRecoveryBrowserTypes(String[] pNoSessionRecoveryBrowserTypes) {
        mNoSessionRecoveryBrowserTypes = pNoSessionRecoveryBrowserTypes;
    }
    /**
     * Returns  List of browser types for which we do not do session recovery for the given request.
     * @return  List of browser types for which we do not do session recovery for the given request.
     */
    public String[] getNoSessionRecoveryBrowserTypes() {
        return mNoSessionRecoveryBrowserTypes;
    }

    //---------------------------------------
    /**
     * Returns true if the request's user agent matches one of the no-session-recovery browser types.
     * @param pRequest the request
     * @return true if session recovery should be skipped for this browser
     */
    protected boolean isNoSessionRecoveryBrowserType(HttpServletRequest pRequest) {
        // With no typer or no configured types the answer is false. The user agent may be null and
        // is passed to the typer as is. The first matching type decides.
        if (getBrowserTyper() != null) {
            String userAgent = pRequest.getHeader("USER-AGENT");
            String types[] = getNoSessionRecoveryBrowserTypes();
            if (types != null) {
                for (String strType : types) {
                    if (getBrowserTyper().isBrowserType(strType, userAgent)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    //---------------------------------------
    protected boolean hasMessageBody(HttpServletRequest pRequest) {
        // Content-Length is compared as text, so only exactly "0" means no body. Any other value,
        // and any Transfer-Encoding header, counts as a body.
        boolean bResult = false;
        String strContentLength = pRequest.getHeader("Content-Length");
        if ("0".equals(strContentLength)) {
            strContentLength = null;
        }

        // A body is present if there is a non-zero Content-Length or a Transfer-Encoding header.
        if ((strContentLength != null)
                || (pRequest.getHeader("Transfer-Encoding") != null)
                ) {
            bResult = true;
        }
        vlogDebug("Returning {0} for hasMessageBody for request {1}",
                bResult,
                pRequest.getRequestURI());

        return bResult;
    }


    //---------------------------------------
    /**
     * Called by pipeline to service this request. <p>
     *
     * @param pRequest  is the HTTP request stimulating this service
     * @param pResponse is the HTTP response we are generating
     * @exception ServletException if something goes wrong
     * @exception IOException      if an error occurs that effects normal servlet output
     */
    @Override
    public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws IOException, ServletException {
        // Both pipeline entry points share the HttpServletRequest implementation; the casts only
        // widen.
        service((HttpServletRequest) pRequest, (HttpServletResponse) pResponse);
    }








    //--------------------------------------------------
    protected String insertSessionIdIntoURL(String pURL, String pSessionId, String pSessionIdName) {
        pURL = removeJsessionIdFromUrl(pURL);

        int len = pURL.length();
        int pos = 0;
        for (pos = 0; pos < len; pos++) {
            char ch = pURL.charAt(pos);
            if ((ch == ';') || (ch == '?') || (ch == '#')) {
                break;
            }
        }
        if (pos >= len) {
            return pURL + ";" + pSessionIdName + "=" + pSessionId;
        }

        char[] charArray = pURL.toCharArray();
        StringBuffer sb = new StringBuffer(pURL.length());
        sb.append(charArray, 0, pos);
        sb.append(";").append(pSessionIdName).append("=");
        sb.append(pSessionId);
        sb.append(charArray, pos, len - pos);
        return sb.toString();
    }

    //--------------------------------------------------
    // The session id is passed in rather than retrieved because there may be no session:
    public void sendSessionIdAsCookie(String pSessionId, HttpServletRequest pRequest, HttpServletResponse pResponse,
                                      boolean pDeleteCookie)
            throws ServletException, IOException {
        // With no cookie name configured, nothing is sent, not even a deletion.
        String cookieName = getSessionCookieName();
        if (cookieName == null) {
            return;
        }

        // new cookie
        Cookie c = new Cookie(cookieName, pSessionId);
        String comment = getSessionCookieComment();
        String domain = getSessionCookieDomain(pRequest);
        int maxAge = getSessionCookieMaxAge();
        // A deletion only replaces the browser's cookie when path and domain match those the
        // cookie was set with. Both come from the per-request hooks below.
        String path = getSessionCookiePath(pRequest);
        boolean secure = isSessionCookieSecure();

        // set values
        if (comment != null) {
            c.setComment(comment);
        }

        if (domain != null) {
            c.setDomain(domain);
        }

        // Deletion forces max age 0 whatever is configured. A negative configured age leaves the
        // Cookie default, a cookie that lasts for the browser session.
        if (pDeleteCookie) {
            c.setMaxAge(0);
        } else if (maxAge >= 0) {
            c.setMaxAge(maxAge);
        }

        if (path != null) {
            c.setPath(path);
        }

        // Secure is always set explicitly, false included.
        c.setSecure(secure);

        pResponse.addCookie(c);
    }

    //------------------------------------------------------------------
    /**
     * Returns the cookie path.
     *
     * @param pRequest The request.
     *
     * @return The cookie path. The default is just the value of getSessionCookiePath().
     *
     *
     */
    protected String getSessionCookiePath(HttpServletRequest pRequest) {
        // Override hook for a per-request path. The template substitution reads
        // getSessionCookiePath() directly, so templates keep the property value when only this
        // method is overridden.
        return getSessionCookiePath();
    }

    //------------------------------------------------------------------
    /**
     * Returns the cookie domain.
     *
     * @param pRequest The request.
     *
     * @return The cookie domain. The default is just the value of the cookie domain.
     *
     */
    protected String getSessionCookieDomain(HttpServletRequest pRequest) {
        // Override hook for a per-request domain. No domain is passed to the templates at all.
        return getSessionCookieDomain();
    }

    //------------------------------------------------------------------
    /**
     * Extracts the cookie session id from the request.
     *
     * @param pRequest  the request
     * @param pLookFor  the value to look for, or null for any old value
     *
     * @return the cookie value, if found
     */
    public String extractCookieSessionId(HttpServletRequest pRequest, String pLookFor) {
        // The cookie name is compared case-sensitively. With pLookFor set, a value is returned
        // only if it equals pLookFor, so among several cookies of the same name the matching one
        // is found. With null, the first cookie of that name is returned.
        String cookieName = getSessionCookieName();
        if (cookieName == null) {
            return null;
        }
        Cookie[] cookies = pRequest.getCookies();
        if (cookies == null) {
            return null;
        }
        for (int i = 0; i < cookies.length; i++) {
            Cookie c = cookies[i];
            if (c.getName().equals(cookieName)) {
                if ((pLookFor == null)
                        || pLookFor.equals(c.getValue())) {
                    return c.getValue();
                }
            }
        }
        return null;
    }

    //---------------------------------------
    @Override
    public void passRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws IOException, ServletException {


        // Only Boolean.TRUE stops forwarding. Any other value, including a string "true", lets the
        // request through.
        if (Boolean.TRUE.equals(pRequest.getAttribute("atg.servlet.pipeline.preSessionServletStopProcessing"))) {
            // Notify that processing has stopped by leaving the request
            // as-is and returning:
            return;
        }
        super.passRequest(pRequest, pResponse);
    }

    //---------------------------------------
    /**
     * Gets the canonical session data for this session.
     *
     * @param pRequest The HTTP request.
     * @param pSession The http session.
     *
     * @return The canonical session data. If none is found on the session, then we make one and add
     * it.
     *
     */
    public CanonicalSessionData getCanonicalSessionData(HttpServletRequest pRequest, HttpSession pSession) {
        // The session attribute is the fast path. On a miss, a map keyed by the session's
        // NameContext is consulted under its own lock, so concurrent first requests of one session
        // share one object. Weak keys let an entry go once the name context is no longer
        // referenced.
        CanonicalSessionData data = (CanonicalSessionData) pSession.getAttribute(
                CANONICAL_SESSION_DATA_ATTRIBUTE_NAME);
        if (data == null) {
            NameContext sessionNameContext = ServletUtil.getSessionNameContext(
                    pRequest,
                    pSession,
                    getNucleus());

            synchronized (mSessionNameContextToCanonicalSessionData) {
                data = mSessionNameContextToCanonicalSessionData.get(sessionNameContext);
                if (data == null) {
                    data = new CanonicalSessionData();
                    mSessionNameContextToCanonicalSessionData.put(sessionNameContext, data);
                }
            }

            // Set outside the lock. Racing threads store the same instance, so the order does not
            // matter.
            pSession.setAttribute(CANONICAL_SESSION_DATA_ATTRIBUTE_NAME, data);
        }
        return data;
    }

    //---------------------------------------
    protected String addJsessionIdIfNeeded(String pUrl, HttpServletRequest pRequest, HttpSession pSession) {
        // Without a session the URL is returned unchanged.
        if (pSession != null) {
            return insertSessionIdIntoURL(pUrl, getId(pSession, pRequest), getJsessionIdName());
        }
        return pUrl;
    }

    //---------------------------------------
    @Override
    public void doStartService()
            throws ServiceException {
        // super runs first. Providers are created only when none was configured, then registered
        // with each renderer. doStopService removes whatever the getters hold then, so a provider
        // replaced while running stays registered.
        super.doStartService();
        // We need to create the render data substitution server
        // variables and add them to our rendering servlets:
        if (getRedirectDynamicSubstitutionTextProvider() == null) {
            setRedirectDynamicSubstitutionTextProvider(createRedirectDynamicSubstitutionTextProvider());
        }
        if (getRedirectJavaScriptRenderer() != null) {
            getRedirectJavaScriptRenderer().addDynamicSubstitutionTextProvider(getRedirectDynamicSubstitutionTextProvider());
        }

        if (getRedirectBackDynamicSubstitutionTextProvider() == null) {
            setRedirectBackDynamicSubstitutionTextProvider(createRedirectBackDynamicSubstitutionTextProvider());
        }
        if (getRedirectBackJavaScriptRenderer() != null) {
            getRedirectBackJavaScriptRenderer().addDynamicSubstitutionTextProvider(getRedirectBackDynamicSubstitutionTextProvider());
        }
    }

    //---------------------------------------
    @Override
    public void doStopService()
            throws ServiceException {
        super.doStopService();
        if (getRedirectJavaScriptRenderer() != null) {
            getRedirectJavaScriptRenderer().removeDynamicSubstitutionTextProvider(getRedirectDynamicSubstitutionTextProvider());
        }
        if (getRedirectBackJavaScriptRenderer() != null) {
            getRedirectBackJavaScriptRenderer().removeDynamicSubstitutionTextProvider(getRedirectBackDynamicSubstitutionTextProvider());
        }
    }

    //---------------------------------------
    public void reparseJavaScriptTemplates()
            throws IOException {
        // An IOException from the first renderer stops the second from being reparsed.
        if (getRedirectJavaScriptRenderer() != null) {
            getRedirectJavaScriptRenderer().parseTemplate();
        }
        if (getRedirectBackJavaScriptRenderer() != null) {
            getRedirectBackJavaScriptRenderer().parseTemplate();
        }
    }

    //---------------------------------------
    public String getDebugSessionId() {
        // Creates a session on the current request if there is none.
        return getId(ServletUtil.getCurrentRequest().getSession(true), ServletUtil.getCurrentRequest());
    }

    //---------------------------------------
    public HttpSession getDebugSession() {
        return ServletUtil.getCurrentRequest().getSession(true);
    }

    //---------------------------------------
    public HttpServletRequest getDebugRequest() {
        return ServletUtil.getCurrentRequest();
    }

    //---------------------------------------
    private Object invokeMethod(Object pObject, String pMethodName, Class[] pParamTypes, Object... pArgs)
            throws ServletException {
        // Searches the runtime class and then each superclass for a method declared with exactly
        // these parameter types, because getDeclaredMethod sees only a class's own members,
        // private ones included. Interfaces are not searched. setAccessible lets non-public
        // methods be called.
        Method methodFound = null;
        Class classCur = pObject.getClass();
        while (classCur != null) {
            try {
                methodFound = classCur.getDeclaredMethod(pMethodName, pParamTypes);
                if (!methodFound.isAccessible()) {
                    methodFound.setAccessible(true);
                }
                break;
            } catch (NoSuchMethodException e) {
                // Try again.
            }
            classCur = classCur.getSuperclass();
        }
        // No class in the superclass chain declares a method with this name and these exact
        // parameter types.
        if (methodFound == null) {
            throw new ServletException("Failed to find method " + pMethodName + " on " + pObject.getClass());
        }

        try {
            return methodFound.invoke(pObject, pArgs);
        } catch (IllegalAccessException e) {
            throw new ServletException("Failed to invoke method " + pMethodName + " of class " + pObject.getClass(),
                    e);
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps an exception thrown by the invoked method itself; it
            // is kept as the cause.
            throw new ServletException("Failed to invoke method " + pMethodName + " of class " + pObject.getClass(),
                    e);
        }
    }

    //---------------------------------------
    private Object getMemberVariable(Object pObject, String pFieldName)
            throws ServletException {
        // Same subclass-first walk as invokeMethod. When a subclass and a superclass both declare
        // a field with this name, the subclass field is the one read.
        Class classCur = pObject.getClass();
        Field fieldFound = null;
        while (classCur != null) {
            try {
                fieldFound = classCur.getDeclaredField(pFieldName);
                if (!fieldFound.isAccessible()) {
                    fieldFound.setAccessible(true);
                }
                break;
            } catch (NoSuchFieldException e) {
                // Try again.
            }
            classCur = classCur.getSuperclass();
        }
        if (fieldFound == null) {
            throw new ServletException(
                    "Unable to find field " + pFieldName + " from instance of class " + pObject.getClass());
        }

        try {
            return fieldFound.get(pObject);
        } catch (IllegalAccessException e) {
            throw new ServletException(
                    "Unable to access field " + pFieldName + " from instance of class " + pObject.getClass(), e);
        }
    }

    //---------------------------------------
    public String getExternalSessionId(HttpServletRequest pRequest) {
        // Creates a session if the request has none, so the returned id always belongs to a live
        // session.
        return getId(pRequest.getSession(true), pRequest);
    }

    //---------------------------------------
    /**
     * Gets the session id from the given session. This exists because with WebSphere we have to do
     * hacks to make the session id reasonably consistently available to end-users, so we have this
     * method to do the hack work, if necessary.
     *
     * @param pSession The session. Can not be null.
     * @param pRequest The request. Needed in WebSphere so we can cache the session id, since getting
     * the session id in WebSphere is this huge hack.
     *
     * @return The session id.
     */
    protected String getId(HttpSession pSession, HttpServletRequest pRequest) {
        // Precondition: pSession must be the session of pRequest. On WebSphere the full id is read
        // through the request's own session machinery, and pSession is used only as the fallback.
        // Elsewhere, or with the external session id workarounds off, the result is simply
        // pSession.getId().
        String strSessionId = null;

        // See if we are in WebSphere:
        if (ServletUtil.isWebSphere() && isEnableExternalSessionIdWorkarounds()) {
            // If we have it cached, then we use it:
            strSessionId = (String) pRequest.getAttribute(
                    WEBSPHERE_CACHED_FULL_SESSION_ID_ATTRIBUTE_NAME);
            // The full id is cached on the request only after a successful lookup, so the
            // reflective walk runs at most once per request when it works. A failed lookup is not
            // cached and is tried again on the next call within the same request.
            if (strSessionId == null) {
                HttpServletRequest requestIBM = pRequest;
                ClassLoader cl = getClass().getClassLoader();
                try {
                    // Walk the hierarchy until we find it.
                    int depth = 0;
                    // A request whose class is exactly the WebSphere request class needs no
                    // unwrapping. A subclass of it also ends the loop at once, because
                    // isAssignableFrom accepts subclasses.
                    if (!WEBSPHERE_REQUEST_CLASS.equals(pRequest.getClass().getName())) {
                        // The class is loaded through this servlet's class loader, so that loader
                        // must see the WebSphere classes. If it does not, the
                        // ClassNotFoundException is caught below and the plain session id is used.
                        Class classWebSphereRequest = cl.loadClass(WEBSPHERE_REQUEST_CLASS);
                        // Each step tries, in order, the servlet wrapper API, the Dynamo request's
                        // own getRequest, and then any bean property named "request". A wrapper
                        // offering none of these ends the search with a ServletException, which
                        // leads to the fallback id.
                        while (!classWebSphereRequest.isAssignableFrom(requestIBM.getClass())) {
                            // See if we have HttpServletRequestWrapper.
                            if (requestIBM instanceof ServletRequestWrapper) {
                                requestIBM = (HttpServletRequest) (((ServletRequestWrapper) requestIBM).getRequest());
                            } else {
                                // See if we have a DynamoHttpServletRequest:
                                if (requestIBM instanceof DynamoHttpServletRequest) {
                                    requestIBM = ((DynamoHttpServletRequest) requestIBM).getRequest();
                                } else {
                                    // See if we can find a "request" property somewhere:
                                    try {
                                        requestIBM = (HttpServletRequest) (DynamicBeans.getPropertyValue(
                                                requestIBM,
                                                "request"));
                                    } catch (PropertyNotFoundException e) {
                                        throw new ServletException("Failed to find instance of " + classWebSphereRequest
                                                + "(ran into a non-wrapper)");
                                    }
                                }
                            }

                            // A wrapper that hands back null as its inner request stops the search
                            // here instead of looping on null.
                            if (requestIBM == null) {
                                throw new ServletException("Failed to find instance of " + classWebSphereRequest);
                            }

                            // Do a primitive wrapper loop test that should catch all kinds of issues:
                            if (++depth > 100) {
                                // depth is incremented before the test, so at most 100 unwrapping
                                // steps are taken. More than that is treated as a wrapper cycle.
                                throw new ServletException(
                                        "Hit max depth in trying to drill through request wrappers (infinite recursion?)... giving up.");
                            }
                        }
                    }

                    // Now that we have our SRTServletRequest or subclass instance, we're ready to get to work:
                    Object sessionContext = null;
                    try {
                        // The session context is reached through bean property names on the
                        // WebSphere request. A missing property and a null result both end in the
                        // same ServletException, and so in the fallback id.
                        sessionContext = DynamicBeans.getSubPropertyValue(
                                requestIBM,
                                "webAppDispatcherContext.webApp.sessionContext");
                    } catch (PropertyNotFoundException e) {
                        throw new ServletException(
                                "Failed to get property path webAppDispatcherContext.webApp.sessionContext from "
                                        + requestIBM);
                    }
                    vlogDebug("Got session context {0}",
                            sessionContext);
                    if (sessionContext == null) {
                        throw new ServletException(
                                "Failed to get property path webAppDispatcherContext.webApp.sessionContext from "
                                        + requestIBM);
                    }

                    // Get the _sam field from the session context.
                    Object sam = getMemberVariable(sessionContext, "_sam");

                    // The _sam field is read by reflection, walking from the runtime class up
                    // through its superclasses. getMemberVariable throws if no class in that chain
                    // declares the field, which again ends in the fallback id.
                    vlogDebug("Got sam {0}",
                            sam);
                    if (sam != null) {
                        vlogDebug("Sam is of class {0}",
                                sam.getClass());
                    }

                    if (sam == null) {
                        throw new ServletException("Got null from field _sam of sessionContext " + pRequest);
                    }

                    // Get the SessionAffinityContext:
                    Object sac = invokeMethod(sessionContext,
                            "getSessionAffinityContext",
                            new Class[]{ HttpServletRequest.class },
                            requestIBM);

                    vlogDebug("Got SessionAffinityContext {0}",
                            sac);

                    if (sac == null) {
                        throw new ServletException("Got null from getSessionAffinityContext.");
                    }

                    vlogDebug("SessionAffinityContext is of {0}",
                            sac.getClass());

                    // encodeURL is looked up with exactly this type as its third parameter, so it
                    // must be the type loaded here. A different runtime class of the affinity
                    // context is only logged, because Method.invoke accepts any instance of that
                    // type.
                    Class classSAC = cl.loadClass("com.ibm.wsspi.session.SessionAffinityContext");

                    vlogDebug("Got SessionAffinityContext  class {0}",
                            classSAC);

                    if (classSAC != sac.getClass()) {
                        vlogDebug("SessionAffinityContext not of expected class ({0} != {1}",
                                classSAC,
                                sac.getClass());
                    }

                    // The bare path "/" is encoded, so the text after the id marker in the result
                    // is taken as the id.
                    String strURL = (String) invokeMethod(sam,
                            "encodeURL",
                            new Class[]{ ServletRequest.class,
                                    String.class,
                                    classSAC },
                            requestIBM,
                            "/",
                            sac);

                    vlogDebug("Got encoded URL of {0}",
                            strURL);

                    // In strURL should be a jsessionid present.
                    String strTarget = ";" + getJsessionIdName() + "=";
                    int idxJsessionId = strURL.indexOf(strTarget);

                    vlogDebug("Found target string of \"{0}\" at \"{1}\"",
                            strTarget,
                            idxJsessionId);

                    if (idxJsessionId == -1) {
                        vlogDebug("Failed to find \"{0}\" in \"{1}\"",
                                strTarget,
                                strURL);
                    } else {
                        // Everything after ";name=" is kept, with no stop at '?' or '#'. Example:
                        // with jsessionIdName set to jsessionid, "/;jsessionid=ABC123" yields
                        // "ABC123".
                        strSessionId = strURL.substring(idxJsessionId + strTarget.length());

                        // Cache this for later on the request:
                        pRequest.setAttribute(WEBSPHERE_CACHED_FULL_SESSION_ID_ATTRIBUTE_NAME, strSessionId);
                    }
                } catch (ServletException e) {
                    // Only ServletException and ClassNotFoundException fall back to the plain id.
                    // Other runtime exceptions from the reflective calls or the casts propagate to
                    // the caller.
                    vlogError(e, "Error getting full session id for request {0}", pRequest);
                    // We will really not want to fail here.
                } catch (ClassNotFoundException e) {
                    vlogError(e, "Error getting full session id for request {0}", pRequest);
                    // We will really not want to fail here.
                }

                // Reached when the marker was missing from the encoded URL or a step failed. The
                // plain id is not cached, so the lookup is repeated on the next call.
                if (strSessionId == null) {
                    // Defensively, just use the session id from the session:
                    strSessionId = pSession.getId();
                }
            }
        } else {
            // In all other cases the session's own id is used.
            strSessionId = pSession.getId();
        }

        return strSessionId;
    }

    //---------------------------------------
    /**
     * This class holds per-session canonical session data: whether a delayed redirect is
     * pending and the hosts for which setting the session cookie was attempted.
     *
     */
    public static class CanonicalSessionData
            implements Serializable {
        // ---------------------------------
        /**
         * Hosts to which we have attempted to set cookies.
         */
        transient Set<String> mAttemptedCookieSetHosts = new HashSet<String>();

        // Keep track of whether we have a redirect going, in order for us to know not to
        // do multiple redirects in the same page view:
        private transient boolean mHasDelayedRedirect;

        public void setHasDelayedRedirect(boolean pHasDelayedRedirect) {
            mHasDelayedRedirect = pHasDelayedRedirect;
        }

        public boolean getHasDelayedRedirect() {
            return mHasDelayedRedirect;
        }

        /**
         * Transient fields are not restored on deserialization, and their initializers do not run
         * for a Serializable class. After a session is restored, mAttemptedCookieSetHosts is null,
         * hence this check, and mHasDelayedRedirect is false.
         */
        public synchronized boolean hasAttemptedToSetCookieForHost(String pHost) {
            if (mAttemptedCookieSetHosts != null) {
                return mAttemptedCookieSetHosts.contains(pHost);
            }
            return false;
        }

        public synchronized void setAttemptedToSetCookieForHost(String pHost) {
            // Recreated on first use after deserialization.
            if (mAttemptedCookieSetHosts == null) {
                mAttemptedCookieSetHosts = new HashSet<String>();
            }
            mAttemptedCookieSetHosts.add(pHost);
        }
    }

    //---------------------------------------
    protected void addCookieRelatedDynamicReplacementStrings(Map<String, String> pMap) {
        // Add any of the JSESSION cookie related one:
        pMap.put(JSESSION_COOKIE_NAME_TEMPLATE_PARAMETER_NAME, getSessionCookieName());
        // Max age and secure are passed as text, "-1" and "false" by default. The per-request path
        // hook is not consulted.
        pMap.put(JSESSION_COOKIE_PATH_TEMPLATE_PARAMETER_NAME, getSessionCookiePath());
        pMap.put(JSESSION_COOKIE_COMMENT_TEMPLATE_PARAMETER_NAME, getSessionCookieComment());
        pMap.put(JSESSION_COOKIE_MAX_AGE_TEMPLATE_PARAMETER_NAME, Integer.toString(getSessionCookieMaxAge()));
        pMap.put(JSESSION_COOKIE_SECURE_TEMPLATE_PARAMETER_NAME, Boolean.toString(isSessionCookieSecure()));
    }

    //---------------------------------------
    protected TemplateRendererServlet.DynamicSubstitutionTextProvider createRedirectDynamicSubstitutionTextProvider() {
        return new RedirectDynamicSubstitutionTextProvider();
    }

    //---------------------------------------
    protected class RedirectDynamicSubstitutionTextProvider
            implements TemplateRendererServlet.DynamicSubstitutionTextProvider {
        //-------------------------------------
        @Override
        public void addDynamicReplacementStrings(Map<String, String> pMap,
                                                 HttpServletRequest pRequest,
                                                 HttpServletResponse pResponse) {
            // getSession(false) keeps the redirect page from creating a session. Without one, the
            // URLs carry no id, while the placeholder variants always carry "(;;;)".
            HttpSession session = pRequest.getSession(false);
            // Add in the URLs used by the template:
            pMap.put(FETCH_SESSION_ID_URL_TEMPLATE_PARAMETER_NAME,
                    addJsessionIdIfNeeded(generateFetchSessionIdUrl(pRequest), pRequest, session));
            pMap.put(REDIRECT_URL_TEMPLATE_PARAMETER_NAME,
                    addJsessionIdIfNeeded(generateCanonicalRedirectionUrl(pRequest), pRequest, session));
            pMap.put(IFRAME_URL_TEMPLATE_PARAMETER_NAME,
                    addJsessionIdIfNeeded(generateIframeUrl(pRequest), pRequest, session));
            pMap.put(REDIRECT_PLACEHOLDER_URL_TEMPLATE_PARAMETER_NAME,
                    insertSessionIdIntoURL(
                            generateCanonicalRedirectionUrl(pRequest),
                            PLACEHOLDER_JSESSIONID,
                            getJsessionIdName()));
            pMap.put(NOSCRIPT_URL_TEMPLATE_PARAMETER_NAME,
                    addJsessionIdIfNeeded(generateNoRedirectionJavaScriptUrl(pRequest), pRequest, session));
            pMap.put(PLACEHOLDER_NOSCRIPT_URL_TEMPLATE_PARAMETER_NAME,
                    insertSessionIdIntoURL(
                            generateNoRedirectionJavaScriptUrl(pRequest),
                            PLACEHOLDER_JSESSIONID,
                            getJsessionIdName()));
            pMap.put(PLACEHOLDER_JSESSIONID_URL_TEMPLATE_PARAMETER_NAME, generatePlaceholderJsessionIdURL(pRequest));
            pMap.put(IFRAME_TIMEOUT_TEMPLATE_PARAMETER_NAME, Integer.toString(getIframeTimeout()));

            // The outer servlet's getter is named explicitly.
            pMap.put(CANONICAL_HOSTNAME_TEMPLATE_PARAMETER_NAME, CanonicalSessionHostnameServlet.this.getCanonicalHostname());
            pMap.put(CANONICAL_PORT_TEMPLATE_PARAMETER_NAME, Integer.toString(getCanonicalPort()));
            pMap.put(CANONICAL_PROTOCOL_TEMPLATE_PARAMETER_NAME, getCanonicalRedirectProtocol());

            pMap.put(SESSION_ID_FROM_COOKIE_PARAM_NAME_TEMPLATE_PARAMETER_NAME, getSessionIdFromCookieParameterName());

            // Whether the browser is a non-functional XDC browser:
            if (getBrowserTyper() != null) {
                // With no typer configured, the nonFunctionalXdc key is absent rather than
                // "false".
                String userAgent = pRequest.getHeader("USER-AGENT");
                pMap.put(NON_FUNCTIONAL_XDC_TEMPLATE_PARAMETER_NAME, Boolean.toString(getBrowserTyper().isBrowserType(
                        NON_FUNCTIONAL_XDC_BROWSER_TYPE,
                        userAgent)));
            }
            addCookieRelatedDynamicReplacementStrings(pMap);
        }
    }

    //---------------------------------------
    protected TemplateRendererServlet.DynamicSubstitutionTextProvider createRedirectBackDynamicSubstitutionTextProvider() {
        return new RedirectBackDynamicSubstitutionTextProvider();
    }

    //---------------------------------------
    protected class RedirectBackDynamicSubstitutionTextProvider
            implements TemplateRendererServlet.DynamicSubstitutionTextProvider {
        //-------------------------------------
        @Override
        public void addDynamicReplacementStrings(Map<String, String> pMap,
                                                 HttpServletRequest pRequest,
                                                 HttpServletResponse pResponse) {
            // Creates the session if needed. Reached from service only when a postSessionRedirect
            // value is present. A null target would fail in removeJsessionIdFromUrl.
            HttpSession session = pRequest.getSession(true);
            // Add in the redirect URL, which requires us to remove the on-canonical-hostname URLs.
            // First calculated the new URL:
            String strRedirectUrl = getRedirectUrlParameterFromRequest(pRequest);
            String strSessionId = getId(session, pRequest);

            pMap.put(RAW_REDIRECT_URL_TEMPLATE_PARAMETER_NAME, strRedirectUrl);

            final String sessionIdFromCookie = pRequest.getParameter(getSessionIdFromCookieParameterName());
            // Unlike the plain redirect in service, useJsessionIdOnCookieMatch is not consulted
            // here. A missing sessionIdFromCookie parameter never matches, so the id is inserted.
            if (!strSessionId.equalsIgnoreCase(sessionIdFromCookie)
                    ) {
                // Set the jsessionID on the redirect URL if the session id doesn't match the session id from cookie.
                // Note that this means that we DO NOT set the jsessionid if the parameter is set and it matches
                // the cookie. This is because the session ID was sent via a cookie on the client but we want
                // to keep it out of the view tier if possible.
                strRedirectUrl = insertSessionIdIntoURL(strRedirectUrl, strSessionId, getJsessionIdName());
            } else {
                // Get rid of the session ID from the URL:
                strRedirectUrl = removeJsessionIdFromUrl(strRedirectUrl);
            }
            pMap.put(REDIRECT_BACK_URL_TEMPLATE_PARAMETER_NAME, strRedirectUrl);
            pMap.put(SESSION_ID_TEMPLATE_PARAMETER_NAME, strSessionId);
            pMap.put(COOKIE_SET_FAILED_ID_TEMPLATE_PARAMETER_NAME, getCookieSetFailedParameterName());
            pMap.put(NO_REDIRECT_JAVASCRIPT_TEMPLATE_PARAMETER_NAME,
                    Boolean.toString(
                            "true".equals(pRequest.getParameter(getNoRedirectJavaScriptParameterName()))
                    ));
            pMap.put(
                    FROM_IFRAME_TEMPLATE_PARAMETER_NAME,
                    Boolean.toString(
                            "true".equals(pRequest.getParameter(getFromIframeParameterName())) // From iframe?
                    ));

            // Parse the redirect URL and get its components, and add them to the substitution map
            // (URLs with an explicit port must be handled as well):
            URLParts partsBack = new URLParts(null, strRedirectUrl);
            pMap.put(REDIRECT_BACK_HOSTNAME_TEMPLATE_PARAMETER_NAME, partsBack.getHost());
            // The iframe timeout is also in the redirect-side map.
            pMap.put(IFRAME_TIMEOUT_TEMPLATE_PARAMETER_NAME, Integer.toString(getIframeTimeout()));
            int port = partsBack.getPort();
            if (port == -1) {
                if ("https".equalsIgnoreCase(partsBack.getProtocol())) {
                    port = 443;
                } else {
                    port = 80;
                }
            }
            pMap.put(REDIRECT_BACK_PORT_TEMPLATE_PARAMETER_NAME, Integer.toString(port));
            pMap.put(REDIRECT_BACK_PROTOCOL_TEMPLATE_PARAMETER_NAME, partsBack.getProtocol());

            // Whether the browser is a non-functional XDC browser:
            if (getBrowserTyper() != null) {
                String userAgent = pRequest.getHeader("USER-AGENT");
                pMap.put(NON_FUNCTIONAL_XDC_TEMPLATE_PARAMETER_NAME, Boolean.toString(getBrowserTyper().isBrowserType(
                        NON_FUNCTIONAL_XDC_BROWSER_TYPE,
                        userAgent)));
            }
            addCookieRelatedDynamicReplacementStrings(pMap);
        }
    }

}
