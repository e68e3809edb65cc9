package atg.multisite;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;
import atg.service.preview.PreviewServletContextParams;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.pipeline.InsertableServletImpl;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

//--------------------------------------------------------------------------
/**
 * This component implements the logic necessary to select and 
 * invoke a particular {@link SiteContextRuleFilter}.  The resulting
 * {@link SiteContext} is pushed onto the {@link SiteContextManager}
 * then the request is passed along the rest of the servlet pipeline.
 *
 *
 * <p> The property <b>ruleFilters</b> specifies an array of 
 * {@link SiteContextRuleFilter}s that provide the logic that 
 * identifies what site applies to the current request.
 *
 * <p> The property <b>siteSessionManagerPath</b> specifies
 * the path to the {@link SiteSessionManager} that contains
 * part of the logic for handling sites.
 *
 *
 * <p> More specifically:
 * <ul>
 * <li> Determine the {@link SiteSessionManager} that manages the current request.
 * <li> Invoke the {@link SiteContextRuleFilter#filter} method of each member of
 *      ruleFilters with the current request and SiteSessionManager.  
 * <li> If the filter method returns a String the current request is bound to
 *      the site identified by the filter method return.  Otherwise the next 
 *      filter is checked.  If no filter in the list return a result, the
 *      the request is passed along without any {@link SiteContextException}.  
 * <li> If the filter method returns a result, that result is then passed to
 *      the SiteSessionManager handleSiteRequest method, which returns a  
 *      {@link SiteContext} object.
 * <li> If the site is not marked as active, the current request is not 
 *      automatically passed along - instead an InactiveSiteHandler 
 *      attempts to handle the request. If this InactiveSiteHandler
 *      is unsuccessful in handling the request, then an error
 *      result is sent back in response (the specific code being
 *      set by the property defaultErrorCode)
 * <li> The SiteContext is then pushed to the SiteContextManager using the 
 *      {@link SiteContextManager#pushSiteContext} method.
 * <li> The request is then passed along to the other servlets in the 
 *      pipeline.
 * <li> As the request is returned the site context is popped.
 * </ul>
 *
 *
 *
 * atg.multisite.SiteContextPipelineServlet
 *
 * Config Properties:
 * ------------------
 *
 * defaultErrorCode:  The HTTP error code to send back if an inactive
 *  site is encountered and the InactiveSiteHandler is unable to 
 *  process the request. If not set, will default to 404.
 *
 *
 */
public class SiteContextPipelineServlet
        extends InsertableServletImpl {
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteContextPipelineServlet.java#2 $$Change: 651448 $";


    //---------------------------------------------------
    // constants
    static final String RESOURCE_NAME = "atg.multisite.Resources";
    /**
     * Loaded once when the class is initialised, using the licensed default locale, so logged
     * messages do not follow each request's locale.
     */
    static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
    RESOURCE_NAME, LangLicense.getLicensedDefault());


    //---------------------------------------------------
    // property: SiteContextManager

    private SiteContextManager mSiteContextManager;


    /**
     * Sets property SiteContextManager
     **/
    public void setSiteContextManager(SiteContextManager pSiteContextManager) {
        mSiteContextManager=pSiteContextManager;
    }

    /**
     * Returns property SiteContextManager
     **/
    public SiteContextManager getSiteContextManager(){
        return mSiteContextManager;
    }


    //---------------------------------------------------
    // property: ruleFilters

    private SiteContextRuleFilter[] mRuleFilters;


    /**
     * Sets property ruleFilters
     * @param pRuleFilters A list of filters to apply to this site.  Each 
     *               could determine what site "applies" to a particular
     *               request.  The order is significant in that the first
     *               site id returned is the one applied to the current
     *               request.
     **/
    public void setRuleFilters(SiteContextRuleFilter[] pRuleFilters) {
        // Stored as given. The array order sets precedence, and null entries are skipped at
        // request time.
        mRuleFilters = pRuleFilters;
    }


    /**
     * Returns property ruleFilters
     * @return the list of site filters used to determine what
     *         site "applies" to a particular request.
     **/
    public SiteContextRuleFilter[] getRuleFilters() {
        return mRuleFilters;
    }


    //---------------------------------------------------
    // property: defaultRuleFilter

    private SiteContextRuleFilter mDefaultRuleFilter;
    
    /**
     * Sets property defaultRuleFilter
     **/
    public void setDefaultRuleFilter(SiteContextRuleFilter pDefaultRuleFilter) {
        // Tried only after every ruleFilters entry has returned null.
        mDefaultRuleFilter = pDefaultRuleFilter;
    }


    /**
     * Returns property defaultRuleFilter
     **/
    public SiteContextRuleFilter getDefaultRuleFilter() {
        return mDefaultRuleFilter;
    }

    //---------------------------------------------------
    // property: OnPreviewServer

    private boolean mOnPreviewServer;
    
    /**
     * Sets property OnPreviewServer.  This is set to true for preview servers;
     * site activity is not checked there.
     **/
    public void setOnPreviewServer(boolean pOnPreviewServer) {
        // When true, handleSiteEnablement never checks whether the site is active, so inactive
        // sites are served.
        mOnPreviewServer = pOnPreviewServer;
    }


    /**
     * Returns property OnPreviewServer
     **/
    public boolean isOnPreviewServer() {
        return mOnPreviewServer;
    }
    

    //---------------------------------------------------
    // property: siteSessionManagerPath

    private String mSiteSessionManagerPath;


    /**
     * Sets property siteSessionManagerPath
     **/
    public void setSiteSessionManagerPath(String pSiteSessionManagerPath) {
        mSiteSessionManagerPath=pSiteSessionManagerPath;
    }


    /**
     * Returns property siteSessionManagerPath
     **/
    public String getSiteSessionManagerPath(){
        return mSiteSessionManagerPath;
    }


    //---------------------------------------------------
    // property: InactiveSiteHandler

    private InactiveSiteHandler mInactiveSiteHandler;


    /**
     * Sets property InactiveSiteHandler
     * @param pInactiveSiteHandler the handler for sites which
     * are not active.
     **/
    public void setInactiveSiteHandler(InactiveSiteHandler pInactiveSiteHandler) {
        mInactiveSiteHandler = pInactiveSiteHandler;
    }


    /**
     * Returns property InactiveSiteHandler
     **/
    public InactiveSiteHandler getInactiveSiteHandler() {
        return mInactiveSiteHandler;
    }


    //---------------------------------------------------
    // property: SiteManager

    private SiteManager mSiteManager;


    /**
     * Sets property SiteManager
     * @param pSiteManager the SiteManager used by this pipeline servlet.
     **/
    public void setSiteManager(SiteManager pSiteManager) {
        mSiteManager = pSiteManager;
    }


    /**
     * Returns property SiteManager
     **/
    public SiteManager getSiteManager() {
        return mSiteManager;
    }
    

    //---------------------------------------------------
    // property: defaultErrorCode

    private int mDefaultErrorCode;

    /**
     * Sets property defaultErrorCode
     **/
    public void setDefaultErrorCode(int pDefaultErrorCode) {
        // A value of 0 is treated as unset and replaced by 404 at startup.
        mDefaultErrorCode = pDefaultErrorCode;
    }


    /**
     * Returns property defaultErrorCode
     **/
    public int getDefaultErrorCode() {
        return mDefaultErrorCode;
    }
    
    //---------------------------------------------------
    // property: usePreviewContextParamForEnableFlag

    private boolean mUsePreviewContextParamForEnableFlag = true;

    /**
     * Sets property usePreviewContextParamForEnableFlag
     **/
    public void setUsePreviewContextParamForEnableFlag
    (boolean pUsePreviewContextParamForEnableFlag) {
        mUsePreviewContextParamForEnableFlag =
            pUsePreviewContextParamForEnableFlag;
    }

    /**
     * Returns property usePreviewContextParamForEnableFlag
     * @return if checking for preview parameter-based enablement is desired
     **/
    public boolean isUsePreviewContextParamForEnableFlag() {
        return mUsePreviewContextParamForEnableFlag;
    }
    
    
    //---------------------------------------------------
    // property: contextParamEnableFlagName

    private String mContextParamEnableFlagName;

    /**
     * Sets property contextParamEnableFlagName
     **/
    public void setContextParamEnableFlagName(String pContextParamEnableFlagName) {
        // When this is set and the webapp's init parameter of this name has a non-blank value,
        // that value decides enablement and overrides the preview parameter.
        mContextParamEnableFlagName = pContextParamEnableFlagName;
    }

    /**
     * Returns property contextParamEnableFlagName
     * @return the context parameter name for the webapp-based enable/disable
     * flag
     **/
    public String getContextParamEnableFlagName() {
        return mContextParamEnableFlagName;
    }


    //---------------------------------------------------
    // property: enabled

    private boolean mEnabled = true;

    /**
     * Sets whether or not the CSA is enabled
     * @param pEnabled if true, CSA is enabled.
     **/
    public void setEnabled(boolean pEnabled) {
        mEnabled = pEnabled;
    }

    /**
     * Returns whether or not the CSA is enabled
     * @return if true, the CSA is enabled.
     **/
    public boolean isEnabled() {
        return mEnabled;
    }
    
    //---------------------------------------------------
    // property: previewServletContextParams
    private PreviewServletContextParams mPreviewServletContextParams;

    /**
     * Sets property previewServletContextParams
     **/
    public void setPreviewServletContextParams
        (PreviewServletContextParams pPreviewServletContextParams) {
        mPreviewServletContextParams=pPreviewServletContextParams;
    }

    /**
     * Returns property previewServletContextParams
     * @return the preview servlet context parameter component that determines
     * the name of the param that holds the preview enablement flag.
     **/
    public PreviewServletContextParams getPreviewServletContextParams() {
        return mPreviewServletContextParams;
    }

    // ------------------------------------

    /**
     * Sets the DefaultErrorCode to 404 if it is unset.
     */
    public void doStartService()
      throws ServiceException {
      super.doStartService();
      
      // An int property defaults to 0, so 0 means unset. An explicitly configured 0 is also
      // replaced by 404 (SC_NOT_FOUND). This runs after the superclass has started.
      if (getDefaultErrorCode() == 0) {
        setDefaultErrorCode(HttpServletResponse.SC_NOT_FOUND);
      }
    }
    

    //--------------------------------------------------------------------------
    /**
     * This method uses SiteContextRuleFilter.filter to determine the
     * site applicable for this request.  Once this site is determined it
     * uses the SiteSessionManager to get a SiteContext for this request
     * which it pushes via the SiteContextManager.
     *
     * <p> In cases where no SiteContext could be determined the request is
     * passed along the rest of the servlet pipeline without any error.
     *
     *
     * @param pRequest the servlet request
     * @param pResponse the servlet response
     *
     * @throws IOException if the servlet pipeline throws an IO exception
     * @throws ServletException if the servlet pipeline throws a ServletException
     */
    public void service(DynamoHttpServletRequest pRequest,
                        DynamoHttpServletResponse pResponse)
        throws IOException, ServletException {
        // disabledViaWebapp is consulted only when enabled is true. If either check fails, the
        // request goes on with no site context pushed.
        if (isEnabled() && !disabledViaWebapp(pRequest)) {
            String siteId = null;
            SiteContext oSiteContext = null;
    
            // A missing path is logged as an error on every request, but the request still
            // proceeds, just without a site context.
            if (StringUtils.isBlank(getSiteSessionManagerPath())) {
                // 50022 ERROR Can not find a valid path to the SiteSessionManager.
                logError(ResourceUtils.getUserMsgResource("siteContextPipelineServletNoSiteSessionManagerPath",
                            RESOURCE_NAME, sResourceBundle));
                passRequest(pRequest, pResponse);            
                return;
            }
    
            // Resolved again on each request through the request itself. A component of another
            // type at this path throws ClassCastException.
            SiteSessionManager s = (SiteSessionManager) pRequest.resolveName(getSiteSessionManagerPath());
    
            // Handled the same way as a blank path: logged, then passed on without a site context.
            if (null == s) {
                // 50023 ERROR Can not find a valid SiteSessionManager to handle this
                // 99 request. This is a configuration error.
                logError(ResourceUtils.getUserMsgResource("siteContextPipelineServletNoSiteSessionManager",
                            RESOURCE_NAME, sResourceBundle));
                passRequest(pRequest, pResponse);
                return;
            }
    
            if(mRuleFilters!=null){
                // The loop stops at the first non-null id, so array order sets precedence. Any
                // non-null return, including an empty string, ends the search. A null array
                // behaves like an empty one.
                for (int i = 0; ((i < mRuleFilters.length) && (siteId == null)); i++) {
                    if (mRuleFilters[i] != null) {
                        // Filter through the rulefilters and grab the first one that is applicable
                        siteId = mRuleFilters[i].filter(pRequest, s);
                    }
                }
            }
            if ((siteId == null) && (getDefaultRuleFilter() != null)) {
                // If an applicable siteID hasn't been found yet, try the default rule filter
                siteId = getDefaultRuleFilter().filter(pRequest, s);
            }
    
    
            // No filter matched, so the request continues with the site context stack untouched.
            if (siteId == null) {
                // no site ID has been found for this request.  Let the CSA exit.
                if (isLoggingDebug()) {
                    logDebug("Rule filters returned no site Id for current request: " + pRequest.getRequestURI());
                }
                passRequest(pRequest, pResponse);
                return;
            }
    
            // passing in the SiteID from the rulefilter to obtain a SiteContext object
            oSiteContext = s.handleSiteRequest(siteId, pRequest);
    
            // handleSiteRequest may decline the id. The request then continues with no site
            // context.
            if (oSiteContext == null) {
                if (isLoggingDebug()) {
                    logDebug("SiteSessionManager produced no SiteContext for this request: " + pRequest.getRequestURI());
                }
                passRequest(pRequest, pResponse);
                return;
            }
    
            try {
                // handles the enablement/validity of the site and continues processing the request
                boolean keepProcessing = handleSiteEnablement(oSiteContext, pRequest, 
                                                            pResponse);
                // When false, handleSiteEnablement has already either let the InactiveSiteHandler
                // respond or sent defaultErrorCode, so the pipeline must not continue.
                if (!keepProcessing) {
                    if (isLoggingDebug()) {
                        logDebug("Site " + siteId + " is not active. Processing stopped for this request: "
                                    + pRequest.getRequestURI());
                    }
                    return;
                }
            } catch (IllegalStateException ex) {
                // An IllegalStateException (for example from sendError on a committed response)
                // behaves differently by container. On JBoss the request is passed on without a
                // site context. Elsewhere processing falls through and the context is pushed as if
                // the site were active.
                if (ServletUtil.isJBoss()) {
                    passRequest(pRequest, pResponse);
                    return;
                }
            }
    
            // Clearing first leaves this request's context as the only entry and discards anything
            // pushed earlier.
            getSiteContextManager().clearSiteContextStack();
    
            try {
                if (oSiteContext != null) {
                    getSiteContextManager().pushSiteContext(oSiteContext);
                }
                passRequest(pRequest, pResponse);
            } catch (SiteContextException ex) {
                // If pushing fails, the error is logged and passRequest is never reached, so the
                // rest of the pipeline does not run for this request.
                logError(ex);
            } finally {
                // Runs even if the push failed or downstream threw, and pops the same context
                // object that was pushed or attempted.
                getSiteContextManager().popSiteContext(oSiteContext);
            }
        } else {
            passRequest(pRequest, pResponse);
        }
    }
    
    //--------------------------------------------------------------------------
    /**
     * This method handles the case where the site associated with 
     * the current request is no longer active.  This method retrieves
     * the result of the InactiveSiteHandler and passes it accordingly.
     *
     * This method also determines if the person is on a preview server
     * or not
     *
     * @param pSiteContext the SiteContext
     * @param pRequest the servlet request
     * @param pResponse the servlet response
     * @return a boolean saying whether or not to continue processing,
     * depending on the current site
     */
    protected boolean handleSiteEnablement(SiteContext pSiteContext,
                                           DynamoHttpServletRequest pRequest,
                                           DynamoHttpServletResponse pResponse) {
        boolean oReturnValue = true;
        // Returns true (continue) whenever an argument is null, on a preview server, when the
        // context has no site, or when no SiteManager is set. It returns false only for a site the
        // SiteManager reports inactive.
        if ((pSiteContext != null) && (pRequest != null) && (pResponse != null)) {
            if (!(isOnPreviewServer())) {
                //only check if we're not on preview -- for live,
                //or content admin
                if ((pSiteContext.getSite() != null) && (getSiteManager() != null)) {
                    if (!(getSiteManager().isSiteActive(pSiteContext.getSite()))) {
                        // False is returned for an inactive site even when the handler succeeds.
                        // The success flag only decides whether an error code is also sent.
                        oReturnValue = false;
        
                        //site is not active
                        if (isLoggingDebug()) {
                            logDebug("Site " + pSiteContext.getSite().getId() + " is not active.");
                        }
        
                        boolean success = false;
        
                        if (getInactiveSiteHandler() != null) {
                            try {
                                // An IOException from the handler is logged and counted as
                                // failure, so the error code is then sent. Unchecked exceptions
                                // propagate to service.
                                success = getInactiveSiteHandler().handleInactiveSite(pSiteContext.getSite(), 
                                                                                    pRequest, pResponse);
                            } catch (IOException e) {
                                logError(e);
                            }
                        } else {
                            if (isLoggingDebug()) {
                                logDebug("The InactiveSiteHandler is null");
                            }
                        }
        
                        // Handle a flow where the InactiveSiteHandler was not able to 
                        // dispatch request. Fail with error code.
                        if (!success) {
                            if (isLoggingDebug()) {
                                logDebug("The InactiveSiteHandler was unsuccessful in dealing with " +
                                         "inactive site " + pSiteContext.getSite().getId() +
                                         ". Sending default error code: " + getDefaultErrorCode());
                            }
        
                            if (pResponse != null) {
                                // sendError throws IllegalStateException if the response is
                                // already committed, for instance by the handler. That exception
                                // reaches the catch in service.
                                try {
                                    // send an error; default is the specified errorCode defaulting to 404
                                    pResponse.sendError(getDefaultErrorCode());
                                } catch (IOException ioex) {
                                    logError(ioex);
                                }
                            }
                        }
                    }
                }
            }
        }
        return oReturnValue;
    }
    
    
    //--------------------------------------------------------------------------
    /**
     * This method determines if the CSA is disabled via webapp-specific config
     * values.  It first checks for a value in the preview enablement parameter 
     * and then for a webapp-specific parameter.
     * @param pRequest - the current request
     * @return true if any of the servlet context values show that the CSA is 
     * disabled.
     */
    protected boolean disabledViaWebapp(DynamoHttpServletRequest pRequest) {
        boolean isDisabled = false;
        // empty servlet context in the request.  That skips all CSA-disabling.
        if (pRequest == null) { 
            // With no request there is nothing to read, so the servlet stays enabled.
            return isDisabled;
        }
        // getSession() creates a session when none exists, so this check opens a session for
        // requests that had none.
        if (pRequest.getSession() == null || pRequest.getSession().getServletContext()== null) { 
            return isDisabled;
        }
        boolean previewValueIsDisabled = false;
        
        // first, check if the preview param exists
        if (isUsePreviewContextParamForEnableFlag() && 
                getPreviewServletContextParams() != null
                && (!StringUtils.isBlank
                    (getPreviewServletContextParams().getPreviewEnabledContextParameterName()))) 
        {
            
            // Read from the webapp's ServletContext init parameters, not from the request.
            String previewValueForParam = 
                pRequest.getSession().getServletContext().
                getInitParameter
                (getPreviewServletContextParams().getPreviewEnabledContextParameterName());

            // blank value => not disabled.
            // "false" => disabled.
            // all other values => not disabled.
            if (StringUtils.isBlank(previewValueForParam)) {
                previewValueIsDisabled = false;
            } else {
                // Only the exact text "false" after trimming disables. "FALSE", "no" or "0" leave
                // it enabled.
                previewValueIsDisabled = 
                    ("false".equals(previewValueForParam.trim()));
            }
        }
        
        // if there's no context param name specified for the webapp-specific
        // flag name, we're done looking.
        if (StringUtils.isBlank(getContextParamEnableFlagName())) {
            // With no webapp flag name, the preview parameter alone decides.
            return previewValueIsDisabled;
        }
        
        String valueForParam =
            pRequest.getSession().getServletContext().
            getInitParameter(getContextParamEnableFlagName());
        // A non-blank webapp value overrides the preview result. For example, preview "false" with
        // webapp "true" gives enabled, while preview "false" with the webapp value blank or unset
        // gives disabled.
        if (StringUtils.isBlank(valueForParam)) {
            return previewValueIsDisabled;
        } else {
            return ("false".equals(valueForParam.trim()));
        }
    }
    
}
