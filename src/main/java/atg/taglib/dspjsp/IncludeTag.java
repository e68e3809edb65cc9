package atg.taglib.dspjsp;

import atg.core.net.URLUtils;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.configuration.DspTagLibConfiguration;
import atg.service.webappregistry.WebAppUtil;
import atg.servlet.ContextRootSwappingService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.PageFragmentSubstituter;
import atg.servlet.PrintWriterServletOutputStream;
import atg.servlet.ServletUtil;
import atg.servlet.SubstituterUtils;
import atg.servlet.VirtualContextRootService;
import atg.servlet.WebAppLayeringService;
import atg.servlet.jsp.ContainerJspException;
import atg.servlet.jsp.DspOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.Tag;

//-----------------------------------------------
// SERVLET OR JSP CLASS : atg.taglib.dspjsp.IncludeTag
//----------------------------------------------
public class IncludeTag implements Tag, ParamCollector {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/IncludeTag.java#2 $$Change: 651448 $";

    protected static final String SLASH = "/";
    public static DspOptions sDspOptions = null;
    
    /**
     * Request attribute set by the outermost dsp:include while it runs its include, so that
     * nested includes can tell they are running inside an include.
     */
    public static final String DSP_INCLUDE_STARTED_PARAM = "atg.taglib.dspjsp.IncludeTag.dspinclude";
    /**
     * True only while this tag is the one that set DSP_INCLUDE_STARTED_PARAM on the request.
     */
    public boolean mSetDspInclude = false;

    // services
    protected WebAppLayeringService mWebAppLayeringService = null;
    protected VirtualContextRootService mVirtualContextRootService = null;

    /**
     * Local class to remember the real context path that was remapped and the fake
     * context path it was mapped to before, so the mapping can be restored
     */
    protected class ReverseLayerMapInfo {
        private String mRealContextPath;
        private String mPreviousFakeContextPath;
        /**
         * @param pRealContextPath the mRealContextPath to set
         */
        public void setRealContextPath(String pRealContextPath) {
            this.mRealContextPath = pRealContextPath;
        }
        /**
         * @return the mRealContextPath
         */
        public String getRealContextPath() {
            return mRealContextPath;
        }
        /**
         * @param pPreviousFakeContextPath the mPreviousFakeContextPath to set
         */
        public void setPreviousFakeContextPath(String pPreviousFakeContextPath) {
            this.mPreviousFakeContextPath = pPreviousFakeContextPath;
        }
        /**
         * @return the mPreviousFakeContextPath
         */
        public String getPreviousFakeContextPath() {
            return mPreviousFakeContextPath;
        }
    }

    String mPage;
    String mSrc;
    String mFlush;
    Tag mParent;
    PageContext mPageContext;
    /**
     * Recomputed from the flush attribute on every doEndTag.
     */
    boolean mFlushFlag;

    /**
     * Added a static charset parameter to allow forcing the
     * server to do the specified translation.
     */
    String mStaticcharset;

    /**
     * Other Context to include from
     */
    String mOtherContext;

    //-------------------------------------
    /**
     * Properties
     *
     * @beaninfo
     *   description: The name of page in the same web application
     *       from which to read content, also known as the include
     *       page.
     *
     */
    public String getPage() {
        return mPage;
    }

    //-------------------------------------

    /**
     * Property Page
     *
     * @beaninfo
     *   description: The name of page in the same web application
     *       from which to read content, also known as the include
     *       page.
     *
     */
    public void setPage(String pPage) {
        mPage = pPage;
    }
    //-------------------------------------
    /**
     * Src
     *
     * @beaninfo
     *   description: The name of a servlet from which to read content,
     *       also known as the include page.  You can reference a webapp
     *       from this src, provided the webapp is already defined in
     *       the web application registry. This page is relative to your
     *       document root directory.
     *
     */
    public String getSrc() {
        return mSrc;
    }

    //-------------------------------------

    /**
     * Property Src
     *
     * @beaninfo
     *   description: The name of a servlet from which to read content,
     *       also known as the include page.  You can reference a webapp
     *       from this src, provided the webapp is already defined in
     *       the web application registry. This page is relative to your
     *       document root directory.
     *
     */
    public void setSrc(String pSrc) {
        mSrc = pSrc;
    }
    //-------------------------------------
    /**
     * Flush
     *
     * @beaninfo
     *   description: If specified, will cause content to be rendered to the client
     *       before the tag executes
     *
     */
    public String getFlush() {
        return mFlush;
    }

    //-------------------------------------

    /**
     * Property Flush
     *
     * @beaninfo
     *   description: If specified, will cause content to be rendered to the client
     *       before the tag executes
     *
     */
    public void setFlush(String pFlush) {
        mFlush = pFlush;
    }
    //-------------------------------------
    /**
     * otherContext
     *
     * @beaninfo
     *   description: The name of a servlet context from which to read content,
     *       also known as the include page.
     *
     */
    public String getOtherContext() {
        return mOtherContext;
    }

    //-------------------------------------

    /**
     * otherContext property.
     *
     * @beaninfo
     *   description: The name of a servlet context from which to read content,
     *       also known as the include page.
     *
     */
    public void setOtherContext(String pOtherContext) {
        // Empty or null means the current context. A missing leading slash is added, so "store"
        // becomes "/store".
        if (StringUtils.isEmpty(pOtherContext)) {
            mOtherContext = null;
        }
        else if (pOtherContext.startsWith(SLASH)) {
            mOtherContext = pOtherContext;
        } else {
            mOtherContext = SLASH + pOtherContext;
        }
    }
    //-------------------------------------
    /**
     * When true, the output is flushed before the include if the request
     * is not a DynamoHttpServletRequest.
     **/
    boolean mAutoFlush = true;
    public boolean getAutoFlush() {
        return mAutoFlush;
    }
    //-------------------------------------
    /**
     * sets the auto flush value.
     */

    public void setAutoFlush(boolean pAutoFlush) {
        mAutoFlush = pAutoFlush;
    }
    //-------------------------------------
    /**
     * Since the negated values dont' work properly with the config file we need a method to do the negation
     */
    public void setDisableAutoFlush(boolean pDisableAutoFlush){
        // Stored as the negation, so disableAutoFlush=true means autoFlush=false.
        setAutoFlush(!pDisableAutoFlush);
    }
    //-------------------------------------
    /**
     * Gets the reverse of setAutoFlush
     */
    public boolean getDisableAutoFlush(){
        return !getAutoFlush();
    }
    //-------------------------------------
    /**
     * staticCharset setter
     */
    public void setStaticcharset(String pStaticcharset) {
      mStaticcharset = pStaticcharset;
    }
    //-------------------------------------
    /**
     * getter for staticCharset
     */
    public String getStaticcharset() {
      return mStaticcharset;
    }
    //-------------------------------------

    // PARAMETER COLLECTION

    /**
     * This is a magic method that returns true so that we will collect our parameter values
     */
    public boolean isCollectingParams() {
        return true;
    }
    //-------------------------------------

    /**
     * Internal storage of the parameters we will use
     */
    Hashtable mParameters;

    /**
     * Our ParamCollector method
     */
    public void addParameter(String pName,Object pValue) {
        // Hashtable rejects null values, so a null parameter value is stored as the request's
        // null-parameter object instead.
        if (mParameters == null)
            mParameters = new Hashtable();
        if (pValue != null)
            mParameters.put(pName,pValue);
        else
            mParameters.put(pName,DynamoHttpServletRequest.getNullParameterObject());
    }
    //-------------------------------------
    /**
     * By default we return false for the wantsStringParameterValues so that the DSP parameter code
     * will pass Object values rather than String values.  This will make the Object available
     * as a variable reference.
     */
    public boolean wantsStringParameterValues () { return false; }

    //-------------------------------------
    /**
     * emptys out parameters.
     */

    public void cleanup(){ mParameters = null; }

    //---------------------------------------------------------------------------
    /**
     * Release
     */
    public void release() {
        mPage  = null;
        mSrc = null;
        mParent = null;
        mPageContext = null;
        mFlush = null;
        mStaticcharset = null;
        mFlushFlag = false;
        mOtherContext = null;
        cleanup();
    }

    //---------------------------------------------------------------------------------------
    // SERVLET OR JSP SECTION : Servlet/JSP Methods
    //---------------------------------------------------------------------------------------

    // TAG INTERFACE

    /**
     * Start Tag
     */
    public int doStartTag() throws JspException {
        // The body is evaluated so that parameters collected through addParameter are in place
        // before doEndTag performs the include.
        return EVAL_BODY_INCLUDE;
    }

    /**
     * End Tag
     */
    public int doEndTag() throws JspException {
      DynamoHttpServletRequest request=null;
      ReverseLayerMapInfo reverseLayerMapInfo = null;
      try {
        // Boolean.valueOf accepts only "true", in any case. Any other text, for example "yes",
        // gives false.
        if(getFlush() != null)
            mFlushFlag = Boolean.valueOf(getFlush()).booleanValue();
        else
            mFlushFlag = false;

        request = Utils.getDynamoRequest(mPageContext.getRequest());
        // The frame is pushed before the collected parameters are set, so they are scoped to the
        // included page.
        request.pushFrame();
        // Captured before any change so the finally block can restore it.
        String curBaseDirectory = request.getBaseDirectory();
        try {
          try {

            // set the collected params on the new frame
            if (mParameters != null) {
                Iterator iter = mParameters.entrySet().iterator();
                while(iter.hasNext()) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    String key = (String)entry.getKey();
                    Object value = entry.getValue();
                    request.setParameter(key, value);
                }
            }
            String requestURI;
            String curServletPath = ServletUtil.getCurrentServletPath(request);
            String curPathInfo = ServletUtil.getCurrentPathInfo(request);

            // Example: servlet path "/app" with path info "/a/b.jsp" gives "/app/a/b.jsp". A null
            // path info gives the servlet path alone.
            if (curServletPath == null) {
                requestURI =  curPathInfo;
            }
            else {
                if (curPathInfo != null) {
                    requestURI =  curServletPath+curPathInfo;
                    }
                else {
                    requestURI =  curServletPath;
                }
            }

            // get the src attribute and figure out what values to use
            String page = getIncludePage(request);

            // Resolve relative page based on current request directory.
            // If the url is not absolute, resolve based on the current servlet path
            boolean isAbsolute = page.startsWith(SLASH);
            // A relative page is resolved against the directory of requestURI built above. An
            // absolute page is used as it is.
            if (!isAbsolute) {
                String curRequestDirectory = URLUtils.URIDirectory(requestURI);
                page = URLUtils.resolvePureRelativePath(page, curRequestDirectory);
            }

            // Handle page substitution.
            // Only need to do this if substitution is enabled. Otherwise cut out the following.
            if(SubstituterUtils.isSubstitutionEnabled()) {

            //  Get the PageFragmentSubstituter from the request.
                PageFragmentSubstituter substituter =
                    (PageFragmentSubstituter)request.getAttribute("atg.page.substituter");

            //  A null substituter is only logged.
                if (substituter == null) {
                    if (Nucleus.getGlobalNucleus().isLoggingDebug())
                        Nucleus.getGlobalNucleus().logDebug("IncludeTag " +
                                                            MessageFormat.format(Constants.NULL_PAGE_FRAGMENT_SUBSTITUTER_ATTRIBUTE, page));
                }

            //  Perform page substitution
                else {
                    String newPage = substituter.performPageSubstitution(request, page, mOtherContext);
                    if (StringUtils.isEmpty(newPage))
                        throw new JspException(MessageFormat.format(Constants.SUBSTITUTER_RETURNED_NULL_PAGE, page));
                    else
                        page = newPage;
                }
            }

            String newBaseDirectory = URLUtils.URIDirectory(page);
            String realCurBaseDirectory;

            if (curBaseDirectory == null)
                realCurBaseDirectory = URLUtils.URIDirectory(requestURI);
            else
                realCurBaseDirectory = curBaseDirectory;

            // The base directory is changed only when the included page lives in a different
            // directory than the current base. When no base is set yet, the current request URI's
            // directory counts as the base.
            if (!newBaseDirectory.equals(realCurBaseDirectory))
                request.setBaseDirectory(newBaseDirectory);

            // PERFORMANCE ------------------------------
            // do the include as a static include if a static charset is set
            if (mStaticcharset != null) {
                // The static path reads the resource from this page's own servlet context and
                // copies it through the JspWriter. otherContext, layering and the flush settings
                // play no part here.
                String strCharSet = mStaticcharset;

                if (strCharSet == null)
                    strCharSet = "ISO-8859-1";

                includeStaticPageUsingCharset(page, strCharSet, mPageContext.getOut(), mPageContext.getServletContext());
            }

            // do a dynamic include
            else {
                RequestDispatcher rd = null;

                /**
                 * For the current context the request dispatcher is taken from the request,
                 * otherwise from the other context's servlet context.
                 */
                // DEFAULT CONTEXT

                if (mOtherContext == null) {
                    // Now page is no longer relative
                    boolean usedLayers = false;
                    boolean usedReverseMapContext = false;
                    ServletContext currentContext = null;

                    if (mPageContext != null && mPageContext.getServletContext() != null) {
                        currentContext = mPageContext.getServletContext();

                        // When the request's layering remap holds an entry for this context path,
                        // dispatching goes through the context it names instead.
                        ServletContext reverseMapContext = findReverseMapContext(currentContext, request);
                        // Send RequestDispatcher things to real context (not other possible fake context)
                        if (reverseMapContext != null) {
                            usedReverseMapContext = true;
                            currentContext = reverseMapContext;
                        }

                        // reverse means that we actually are pointing at another context - but it is a fake context
                        // we need to pass the reverse path to the virtual context root service to attempt to remap
                        String reverseMapContextPath = findReverseMapContextPath(currentContext, request);

                        // Layering and virtual lookups are consulted only when the page is not a
                        // resource of the chosen context. A page that exists there is never
                        // remapped.
                        if (!ContextRootSwappingService.resourceExists(currentContext, page, null)) {
                            // The page is not in the current context, so try the layer and virtual mappings
                            ContextRootSwappingService.ServletContextInfo contextInfo = null;

                            // LOGIC FOR LAYERING
                            if (getWebAppLayeringService() != null && getWebAppLayeringService().hasLayerMappings(currentContext)) {
                                // A second lookup with the extra false argument is tried only when
                                // the first finds nothing.
                                contextInfo = getWebAppLayeringService().getContextRootForServletPath(currentContext, page);
                                if (contextInfo == null)
                                    contextInfo = getWebAppLayeringService().getContextRootForServletPath(currentContext, page, false);
                            }

                            // LOGIC FOR VIRTUAL
                            if (contextInfo == null &&
                                reverseMapContextPath != null &&
                                getVirtualContextRootService() != null &&
                                getVirtualContextRootService().hasVirtualContextRootMappings(reverseMapContextPath)) {
                                // look up the page under the fake context path
                                contextInfo =
                                    getVirtualContextRootService().
                                        getContextRootForVirtualContextRoot(
                                                            currentContext,
                                                            reverseMapContextPath + page,
                                                            false);
                            }

                            if (contextInfo != null) {
                                ServletContext layerContext = contextInfo.getServletContext();

                                // set servletPath to pick up to the new if it has changed
                                page = contextInfo.getServletPath();
                                // dispatch through the remapped context root
                                rd = layerContext.getRequestDispatcher(page);
                                usedLayers = true;
                                // Records layer context path to current context path for the
                                // duration of the include. The outer finally restores the previous
                                // entry.
                                reverseLayerMapInfo = setReverseMapValues(request, layerContext.getContextPath(), currentContext.getContextPath());
                            }
                        }
                    }

                    if (!usedLayers) {
                        // If the reverse mapped context was used, dispatch through it
                        if (usedReverseMapContext && currentContext != null) {
                            rd = currentContext.getRequestDispatcher(page);
                        } else {
                            // Our base case, used most of the time
                            rd = request.getRequestDispatcher(page);
                        }
                    }
               // OTHER CONTEXT
                } else {
                    // Example: "/a.jsp;jsessionid=X?b=1" becomes "/a.jsp?b=1".
                    if (ServletUtil.isWebSphere() || ServletUtil.isGenericJ2EEServer())
                    {
                        //
                        // For WebSphere we need to remove the ;jsessionid from the page name
                        //
                        String pathstart = page;
                        String queryString = "";
                        int idxQueryString = page.indexOf('?');
                        if (idxQueryString != -1)
                        {
                            pathstart = page.substring(0, idxQueryString);
                            queryString = page.substring(idxQueryString, page.length());
                        }

                        int idxSession = pathstart.indexOf(";");
                        if (idxSession != -1)
                        {
                            pathstart = pathstart.substring(0, idxSession);
                            page = pathstart + queryString;
                        }
                    }

                    String otherContextPath = mOtherContext;
                    // A trailing slash is trimmed but a lone "/" is kept, for example "/store/"
                    // gives "/store".
                    if(otherContextPath != null && otherContextPath.length() > 1 && otherContextPath.endsWith(SLASH))
                        otherContextPath = otherContextPath.substring(0, otherContextPath.lastIndexOf(SLASH));

                    // getContext may return null or a context other than the one asked for. The
                    // path comparison below tells the two apart.
                    ServletContext otherContext = mPageContext.getServletContext().getContext(otherContextPath);

                    boolean usedLayers = false;
                    boolean usedReverseMapContext = false;

                    // If we resolve the other context to a *REAL* web app, then consider reverse layering path
                    if (otherContext != null) {
                        ServletContext reverseMapContext = null;
                        String reverseMapContextPath = null;
                        boolean otherContextIncorrect = false;

                        // The returned context may not be the one that was asked for
                        if(otherContext.getContextPath().equals(otherContextPath)) {
                            reverseMapContext = findReverseMapContext(otherContext, request);
                            reverseMapContextPath = findReverseMapContextPath(otherContext, request);
                        } else {
                            otherContextIncorrect = true;
                            // When the wrong context came back, the fake path is looked up by the
                            // requested path rather than by the returned context's path.
                            reverseMapContextPath = findReverseMapContextPath(otherContextPath, request);
                        }

                        // Send RequestDispatcher things to real context (not other possible fake context)
                        if (reverseMapContext != null) {
                            usedReverseMapContext = true;
                            otherContext = reverseMapContext;
                        }

                        // We only look for resources on non-root requests
                        boolean resourceFound = true;
                        // The root path "/" is never looked up as a resource, so it always goes
                        // through the layer and virtual mappings.
                        if (page != null && page.equals(SLASH)) {
                            resourceFound = false;
                        }

                        if (resourceFound) {
                            // A resource counts as found only if both getResource and
                            // getResourceAsStream return non-null.
                            Object resourceFoundResult = otherContext.getResource(page);
                            if (resourceFoundResult == null)
                                resourceFound = false;

                            if (resourceFound) {
                                if (!ContextRootSwappingService.resourceExists(otherContext, page, null)) {
                                    resourceFound = false;
                                }
                            }
                        }

                        // If the resource was not found or the other context is not the one asked for,
                        // try the layer and virtual mappings
                        if (!resourceFound || otherContextIncorrect) {
                            ContextRootSwappingService.ServletContextInfo contextInfo = null;
                            ServletContext layerContext = null;

                            // LOGIC FOR LAYERING
                            if (getWebAppLayeringService() != null && getWebAppLayeringService().hasLayerMappings(otherContext)) {
                                contextInfo = getWebAppLayeringService().getContextRootForServletPath(otherContext, page);
                                if (contextInfo == null)
                                        contextInfo = getWebAppLayeringService().getContextRootForServletPath(otherContext, page, false);
                            }

                            // LOGIC FOR VIRTUAL
                            if (contextInfo == null && getVirtualContextRootService() != null && getVirtualContextRootService().hasVirtualContextRootMappings(otherContextPath)) {
                                // In this branch the virtual lookup starts from this page's
                                // servlet context, using the requested context path plus the page.
                                contextInfo = getVirtualContextRootService().getContextRootForVirtualContextRoot(mPageContext.getServletContext(), otherContextPath+page, false);
                            }

                            if (contextInfo != null) {
                                layerContext = contextInfo.getServletContext();
                                // set servletPath to pick up to the new if it has changed
                                page = contextInfo.getServletPath();

                                //  Forward to remapped context root and get it working.
                                rd = layerContext.getRequestDispatcher(page);
                                usedLayers = true;
                                // The fake root recorded is the requested context path, not the
                                // path of the context returned by getContext.
                                reverseLayerMapInfo = setReverseMapValues(request, layerContext.getContextPath(), otherContextPath);
                            }
                        }
                    }

                    if (!usedLayers) {
                        // On these servers the dispatcher is taken through the request even when
                        // otherContext is null. On other servers a null context is an error.
                        if (ServletUtil.isWebSphere() || ServletUtil.isGenericJ2EEServer()) {
                            rd = request.getRequestDispatcher(otherContext, page);
                        } else {
                            if(otherContext == null)
                                throw new JspException(MessageFormat.format(Constants.OTHER_CONTEXT_NOT_FOUND, "" + mOtherContext));
                            else {
                                rd = otherContext.getRequestDispatcher(page);
                            }
                        }
                    }
                }

                // throw exception if error
                if (rd == null)
                    throw new JspException(MessageFormat.format(Constants.INCLUDE_PAGE_NOT_FOUND, "" + getPage()));

                String strRequestURI = ServletUtil.getCurrentRequestURI(request);

                // Check for mismatched request/output
                if (!strRequestURI.equals(request.getAttribute("atg.taglib.dspjsp.PageTag.currentOutputForRequestUri"))) {
                    // Use DspTagLibConfiguration as the logger if available. Otherwise, use Nucleus.
                    ApplicationLogging logger = DspTagLibConfiguration.getInstance();
                    if (logger == null) {
                        logger = Nucleus.getGlobalNucleus();
                    }

                    // Log warning. No need to throw exception.
                    if (logger.isLoggingWarning())
                        logger.logWarning("The current request URI does not match the URI last updated "+
                            "for dsp:page ("+strRequestURI+" != "+
                                request.getAttribute("atg.taglib.dspjsp.PageTag.currentOutputForRequestUri")+"). This may result "+
                            "in out of order or lost content by the attempt of dsp:include to include "+
                            "'"+page+"'. Please make sure the contents of each JSP page containing a dsp "+
                            "tag are wrapped with dsp:page.");

                }


                // call the page servlet
                boolean inInclude = request.getAttribute(DSP_INCLUDE_STARTED_PARAM) != null;
                // The first include in the request sets the marker, so nested includes see
                // inInclude as true.
                if (!inInclude) {
                    mSetDspInclude = true;
                    request.setAttribute(DSP_INCLUDE_STARTED_PARAM, DSP_INCLUDE_STARTED_PARAM);
                }
                // With the option on, output of includes inside a BodyContent or inside another
                // include goes into the current JspWriter through the wrapper. It therefore keeps
                // its place among buffered content. The original response is put back in finally.
                if (DspOptions.getInstance().isDspIncludeWriteToBodyContent() && !ServletUtil.isDynamoJ2EEServer() &&
                    (mPageContext.getOut() instanceof BodyContent || inInclude) ) {
                    // Write to the body too.
                    DspIncludeResponseWrapper wrapper = new DspIncludeResponseWrapper(mPageContext.getResponse(), mPageContext.getOut());
                    HttpServletResponse responseRestore = request.getResponse().getResponse();
                    ServletUtil.updateRequestResponse(mPageContext.getRequest(), wrapper);
                    try {
                        ServletUtil.invokeInclude(rd, mPageContext.getRequest(), wrapper);
                    } finally {
                        ServletUtil.updateRequestResponse(mPageContext.getRequest(), responseRestore);
                    }
                } else {
                    // Default behavior
                    if (mFlushFlag && !DspOptions.getInstance().isDisableIncludeTopLevelFlush()) {
                        mPageContext.getOut().flush();
                    } else {
                        if (getAutoFlush() && !(mPageContext.getRequest() instanceof DynamoHttpServletRequest))
                        {
                            JspWriter out = mPageContext.getOut();
                            flushOut(out);
                        }
                    }
                    rd.include(mPageContext.getRequest(), mPageContext.getResponse());
                }
            } // end dynamic include
            return EVAL_PAGE;
          }
          // error on include exception
          catch (ServletException exc) {
              // The cause is kept as the wrapped exception.
              throw new ContainerJspException(exc.getMessage(), exc);
          }
          // error on include io
          catch (IOException exc) {
              // IO errors are handed to ServletUtil, and the rest of the including page is
              // skipped.
              ServletUtil.handleJspTagIOException(exc);
              return SKIP_PAGE;
          }
        }
        finally {
            // Pairs with pushFrame, so parameters set for the included page do not outlive it,
            // even when the include throws. The base directory is restored afterwards for the rest
            // of the including page.
            request.popFrame();
            // Restore the base directory of the including page.
            request.setBaseDirectory(curBaseDirectory);

        }
      }
      finally {
            // Only the tag that set the marker removes it, so a nested include leaves the
            // outermost include's marker in place. This outer finally only touches request once
            // mSetDspInclude or reverseLayerMapInfo is set, and both are set after request has
            // been assigned.
            if (mSetDspInclude) {
                // request variable is set before try block therefor should not be null
                request.removeAttribute(DSP_INCLUDE_STARTED_PARAM);
                mSetDspInclude = false;
            }
            // Undoes setReverseMapValues after the include, even on an exception. The entry for
            // the real context path is removed, and the previous fake path is put back if one was
            // saved. Nested remaps of the same real path therefore unwind in order.
            if (reverseLayerMapInfo != null) {
                Map<String, String> reverseMap = (Map<String, String>) request.getAttribute("atg.servlet.DynamoHttpServletRequest.layeringRemap");
                if (reverseMap != null) {
                    String key = reverseLayerMapInfo.getRealContextPath();
                    String value = reverseLayerMapInfo.getPreviousFakeContextPath();
                    if (key != null) {
                        reverseMap.remove(key);
                        if (value != null)
                            reverseMap.put(key, value);
                    }
                }
                reverseLayerMapInfo = null;
            }
            // Collected parameters are dropped after every end tag. A reused handler therefore
            // starts its next use with no parameters.
            cleanup();
       }
    }

    /**
     * Insert the named static file using the specified character set.
     *
     * @param pPage the name of the static file to be inserted
     * @param pCharSet the character set name for character mapping
     * @param pWriter the JSP writer to send the data to
     * @param pServletContext the ServletContext for the context with the page.
     */
    protected void includeStaticPageUsingCharset(String pPage, String pCharSet, JspWriter pWriter, ServletContext pServletContext)
    throws JspException, IOException {
      InputStream istrm = pServletContext.getResourceAsStream(pPage);

      try {
        // Convert the static file using the given charset
        Reader reader= new InputStreamReader(istrm, pCharSet);
        char[] buffer    = new char[2048];
        int cRead;

        // Copies in 2048-char chunks until read returns -1.
        while (0 <= (cRead = reader.read(buffer))) {
          pWriter.write(buffer, 0, cRead);
        }
        reader.close();
      }
      finally {
        if (istrm != null) istrm.close();
      }
    }

    /**
     * This method will flush all the parents that extend BeforeFlushNotifyTag before doing the flush
     */
    void flushOut(JspWriter pOut) throws IOException {
        // Every enclosing tag that implements BeforeFlushNotifyTag, including this tag, is
        // notified before any output is flushed.
        for (Tag tagCur = this; tagCur != null; tagCur = tagCur.getParent()) {
            if (tagCur instanceof BeforeFlushNotifyTag) {
                ((BeforeFlushNotifyTag)tagCur).flushNotify();
            }
        }

        // Do Flush here

        if (pOut instanceof BodyContent) {
            BodyContent bc = (BodyContent) pOut;
            JspWriter encOut = bc.getEnclosingWriter();

            if (encOut != null) {
                bc.writeOut(encOut);
                bc.clear();
                flushOut(encOut);
            }
        }
        else {
            pOut.flush();
        }
    }

    /**
     * Allows access to the real context.  If a reverse mapping is set for the given
     * context, the context of the mapped path is returned.
     * @param pContext the context we are on
     * @param pRequest the request servlet object, which holds our reverse value, if one is set
     */
    protected ServletContext findReverseMapContext(ServletContext pContext, DynamoHttpServletRequest pRequest) {
        // Returns null unless getContext yields a context whose path equals the mapped path
        // exactly. Any exception while checking counts as no mapping.
        if(pContext == null || pRequest == null)
            return null;

        ServletContext reverseContext = null;

        String reverseContextPath = findReverseMapContextPath(pContext, pRequest);

        // Look up the context by the reverse mapping
        if (reverseContextPath != null)
            reverseContext = pContext.getContext(reverseContextPath);

        // If the matching context is not actually the Context we are looking for, null it out
        try {
            if (reverseContext != null &&
                reverseContext.getContextPath() != null &&
                !reverseContext.getContextPath().equals(reverseContextPath))
                reverseContext = null;
        } catch (Throwable t) {
            reverseContext = null;
        }

        return reverseContext;
    }

    /**
     * Returns the fake context root for getContext lookups given a real one
     * @param pContext the context we are on
     * @param pRequest the request servlet object
     */
    protected String findReverseMapContextPath(ServletContext pContext, DynamoHttpServletRequest pRequest) {
        if(pContext == null || pRequest == null)
            return null;

        String currentContextPath = pContext.getContextPath();
        return findReverseMapContextPath(currentContextPath, pRequest);
    }

    /**
     * Returns a remapped COntext Root for a real one
     * @param pContextRoot the contextroot one is looking for a replacement for
     * @param pRequest the request servlet object, which holds our reverse value, if one is set
     */
    protected String findReverseMapContextPath(String pContextRoot, DynamoHttpServletRequest pRequest) {
        if(pContextRoot == null || pRequest == null)
            return null;

        // Request attribute mapping a real context path to the fake context path it stands for. A
        // null map means no layered remapping in this request.
        Map<String, String> reverseMap = (Map<String, String>) pRequest.getAttribute("atg.servlet.DynamoHttpServletRequest.layeringRemap");

        if (reverseMap == null) {
            return null; // Not using layered webapps so skip
        } else {
            String reverseContextPath = reverseMap.get(pContextRoot);

            return reverseContextPath;
        }
    }

    /**
     * The layer mapping goes real context root to context root to actually use
     * @param pRequest the current servlet request
     * @param pRealContextRoot the real context root as it SHOULD be, typically getServletContext().getContextPath()
     * @param pFakeContextRoot the top level context root that may not be the actual context root, eg. CEA
     */
    protected ReverseLayerMapInfo setReverseMapValues(DynamoHttpServletRequest pRequest, String pRealContextRoot, String pFakeContextRoot) {
        // The map is created on first use with room for one entry. An existing entry for the real
        // path is saved in the returned info so it can be restored after the include.
        if (pRequest == null)
            return null;

        ReverseLayerMapInfo info = new ReverseLayerMapInfo();
        info.setRealContextPath(pRealContextRoot);

        Map<String, String> reverseMap = null;
        reverseMap = (Map<String, String>) pRequest.getAttribute("atg.servlet.DynamoHttpServletRequest.layeringRemap");

        if (reverseMap == null) {
            reverseMap = new HashMap<String, String>(1);
            pRequest.setAttribute("atg.servlet.DynamoHttpServletRequest.layeringRemap", reverseMap);
        } else {
            // Remember an existing mapping of the real context path so it can be restored later
            if  (reverseMap.get(pRealContextRoot) != null)
                info.setPreviousFakeContextPath(reverseMap.get(pRealContextRoot));
        }

        reverseMap.put(pRealContextRoot, pFakeContextRoot);
        return info;
    }

    // INTERFACE METHODS

    /**
     * Get Parent
     */
    public Tag getParent() {
        return mParent;
    }

    /**
     * Set Parent
     */
    public void setParent(Tag pParent) {
        mParent = pParent;
    }

    /**
     * Set Page Context
     */
    public void setPageContext(PageContext pPageContext) {
        mPageContext = pPageContext;
    }

    //---------------------------------------------------------------------------
    // PRIVATE SECTION : Private Methods
    //---------------------------------------------------------------------------

    /**
     * Return the page to include, taking into account any web application usage.
     * <P>For such usage, the src parameter should either specify a usage id followed
     * by a colon and then the path to the include, or the current application context
     * followed by the path to the include.  For example:
     * <PRE>
     *  &lt;dsp:include src="myusage:/login" /&gt;
     *    OR
     *  &lt;dsp:include src="/myContext/login" /&gt;
     * </PRE>
     * <P>The var 'mOtherContext' will be set to the appropriate value if the src
     * includes a usage identifier or parent context value.
     */
    private String getIncludePage(DynamoHttpServletRequest pRequest) throws JspException {
        String page = getPage();
        String src = getSrc();
        String includePage;

        // Exactly one of page and src must be set. Both or neither throws.
        if (page != null && src != null)
            throw new JspException(Constants.INCLUDE_SRC_AND_PAGE_SPECIFIED);

        // Base case - 'page' parameter is specified.  Assume this is not a usage
        // and sets includePage to the page.
        if (page != null)
            includePage = page;

        // Usage support.  If the "src" is specified include path, and the parameter value has
        // begins with the current context path then set the includePage.
        else if (src != null) {
            includePage = src;

            // If the src starts with the current context path, strip it out.
            if (src.startsWith(ServletUtil.getCurrentContextPath(pRequest)+SLASH))
                includePage = src.substring(ServletUtil.getCurrentContextPath(pRequest).length());
            else {
                // Form "name:/path": the text before the first colon is looked up as a web app
                // name. When no context path is known for it, src is kept whole.
                int indexColon = src.indexOf(":");
                if (indexColon != -1) {
                    String webAppName = src.substring(0, indexColon);

                    // get context path for the specified usage that is being used.
                    String webAppContext = WebAppUtil.getWebAppContext(webAppName);

                    if (webAppContext != null) {
                        includePage = src.substring(indexColon + 1);
                        mOtherContext = webAppContext;
                    }
                }

                // Context paths are taken from a servlet context attribute, or else from the init
                // parameter split at ':'. A non-empty result is cached on the servlet context.
                // Example: "/a:/b" gives ["/a", "/b"].
                if (StringUtils.isEmpty(mOtherContext)){
                    String[] contextPaths = (String[])mPageContext.getServletContext().getAttribute(ServletUtil.CONTEXT_PATHS);

                    if (contextPaths == null) {
                         String initContentPaths = mPageContext.getServletContext().getInitParameter(ServletUtil.CONTEXT_PATHS);
                         if (initContentPaths != null) {
                            contextPaths = StringUtils.splitStringAtCharacter(initContentPaths, ':');
                            if (contextPaths != null && contextPaths.length != 0)
                             mPageContext.getServletContext().setAttribute(ServletUtil.CONTEXT_PATHS, contextPaths);
                         }
                    }

                    if (contextPaths != null) {
                       for (int i=0; i<contextPaths.length; i++) {
                           // If the src is for another context path in this webapp
                           if (src.startsWith(contextPaths[i]+SLASH)) {
                               includePage = src.substring(contextPaths[i].length());
                               mOtherContext = contextPaths[i];
                               break;
                           }
                       }
                    }
                }
            }
        }

        // Else no include page specified
        else
            throw new JspException(Constants.INCLUDE_PAGE_NOT_SPECIFIED);

        return includePage;

    }

    /**
     * A special response wrapper for dsp:include that will allow writing to the body content or printwriter.
     */
    public class DspIncludeResponseWrapper extends HttpServletResponseWrapper {
        JspWriter mWriter = null;
        PrintWriter mPrintWriter = null;
        ServletOutputStream mServletOutputStream;

        public DspIncludeResponseWrapper(ServletResponse pResponse, JspWriter pWriter) {
            super((HttpServletResponse)pResponse);
            mWriter = pWriter;
        }

        public PrintWriter getWriter() throws IOException {
            if (mPrintWriter == null)
                mPrintWriter = new PrintWriter(mWriter);
            return mPrintWriter;
        }

        public ServletOutputStream getOutputStream() throws IOException {
            if (mServletOutputStream == null) {
                // The response character encoding is used to turn bytes written to the stream into
                // characters for the writer.
                mServletOutputStream = new PrintWriterServletOutputStream(new PrintWriter(mWriter), getResponse().getCharacterEncoding());
            }
            return mServletOutputStream;
        }

        public void resetBuffer() {
            try {
                mWriter.clearBuffer();
            }
            catch (IOException ex) {
            }
        }
    }

    /**
     * Retrieves a reference to the Web Application Layering service.
     */
    protected WebAppLayeringService getWebAppLayeringService(){
        // The service is resolved on first use and cached. While it resolves to null, the lookup
        // is repeated on each call.
        if (mWebAppLayeringService == null && Nucleus.getGlobalNucleus() != null) {
            mWebAppLayeringService = (WebAppLayeringService)Nucleus.getGlobalNucleus().resolveName("/atg/dynamo/service/WebAppLayeringService");
        }
        return mWebAppLayeringService;
    }

    /**
     * Retrieves a reference to the Virtual Context Root service.
     */
    protected VirtualContextRootService getVirtualContextRootService(){
        if (mVirtualContextRootService == null && Nucleus.getGlobalNucleus() != null) {
            mVirtualContextRootService = (VirtualContextRootService)Nucleus.getGlobalNucleus().resolveName("/atg/dynamo/service/VirtualContextRootService");
        }
        return mVirtualContextRootService;
    }

}
