package atg.taglib.dspjsp;

import atg.droplet.DropletEventServlet;
import atg.droplet.DropletException;
import atg.nucleus.Nucleus;
import atg.service.configuration.DspTagLibConfiguration;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.PageContextPrintWriter;
import atg.servlet.PageContextServletOutputStream;
import atg.servlet.ServletUtil;
import atg.servlet.jsp.ContainerJspException;
import atg.servlet.jsp.DspOptions;
import atg.servlet.jsp.IOContainerJspException;
import atg.servlet.sessiontracking.GenericSessionManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * Marks a section of a JSP page for processing by the Dynamo framework.
 *
 * <p>Create these tags at the top of your JSP pages, at the top level of
 * your file, and everything that will be run through the Dynamo Framework.
 *
 */
public class PageTag
  implements Tag, PageTagInterface, TryCatchFinally
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/PageTag.java#2 $$Change: 651448 $";

  // Constructors
  public PageTag () {
  }

  // Constants
  public final static String DEFAULT_SESSION_NAME_CONTEXT_SERVLET_NAME =
    "SessionNameContextServlet";

  /**
   * The top context name when not set by the web.xml file.
   */
  public final static String DEFAULT_PARENT_CONTEXT_NAME = "/dyn";

  /**
   * The parameter name that a user can use to set the top context name.
   * For example:
   * <pre>
   * &lt;context-param&gt;
   *    &lt;param-name&gt;atg.session.parentContextName&lt;/param-name&gt;
   *    &lt;param-value&gt;/dynamo&lt;/param-value&gt;
   * &lt;/context-param&gt;
   * </pre>
   */
  public final static String PARENT_CONTEXT_INIT_PARAM_NAME =
    "atg.session.parentContextName";

  /**
   * Request attribute marking that a page tag already encloses the
   * current request.
   */
  public final static String ENCLOSED_PAGE_TAG_PARAM_NAME =
    "atg.pagetag.enclosedParam";

  /**
   * Init parameter naming the session name context servlet.
   */
  public final static String SESSION_NAME_CONTEXT_INIT_PARAM_NAME =
    "sessionNameContextServlet";

  /** Constante que informa o nome da requisicao do atributo */
  public final static String LOGGED_EXCEPTION_PARAM_NAME =
    "atg.taglib.dspjsp.PageTag.loggedException";

  // Property definitions

  Tag mParent;             // Tag parent of this object
  PageContext mPageContext;  // Servlet environment of this object
  DynamoHttpServletRequest mRequest;  // Request object
  DynamoHttpServletResponse mResponse;  // Response object
  boolean mSendEventsResult;  // Stored return value for doStartTag
  boolean mAlreadyEnclosed;   // True if another DropletPageTag is present
  boolean mClaimedAfterGets;
  boolean mStarted;
  boolean mPageFilterEnabled;
  PageContextPrintWriter mPageContextPrintWriter;
  PageContextServletOutputStream mPageContextServletOutputStream;
  PrintWriter mOldWriter;
  ServletOutputStream mOldOutputStream;
  String mOldOutputForRequestUri;

  /**
   * This is the value of the "OutputIsXML" (Boolean) attribute prior to
   * this tag running doStartTag, which needs to be put back after this
   * tag runs doEndTag.
   */
  Boolean mIsXMLRestore;

  /**
   * The original value of the "atg.taglib.dspjsp.UseXmlResponseDelimiter"
   * (Boolean) request attribute, read in doStartTag() when
   * mUseXmlParamDelimiter is set.
   *
   * If it differs from mUseXmlParamDelimiter, the attribute is changed
   * and this value is restored when the tag ends.
   */
  Boolean mUseXmlParamDelimiterRestore;

  /**
   * The original param delimiter of the request, as returned by
   * mRequest.getParameterDelimiter().
   *
   * This value is restored back to the DynamoHttpServletRequest in
   * this instance's processEndTagIfNecessary().
   */
  String mParamDelimiterRestore;


  static final String DSP_TAGLIB_CONFIGURATION_PATH =
    "/atg/dynamo/service/DspTagLibConfiguration";

  //-------------------------------------
  // property: DSPConfiguration
  static DspTagLibConfiguration sDspConfiguration = null;
  static {
    // Resolved once at class load, and only if a global Nucleus exists then; otherwise every
    // beginPageTag and endPageTag call in this class is skipped.
    if(Nucleus.getGlobalNucleus() != null)
      sDspConfiguration =
        (DspTagLibConfiguration)Nucleus.getGlobalNucleus().resolveName(
          DSP_TAGLIB_CONFIGURATION_PATH);
  }


  /** find enclosing tag that implements PageTagInterface and return its page tag. */
  PageTag getEnclosingTag() {
    // Walks up from the parent and stops at the nearest PageTagInterface, so nested page tags
    // resolve to the closest one; returns null when there is none.
    for (Tag t = getParent(); t != null; t = t.getParent())
      if (t instanceof PageTagInterface)
        return ((PageTagInterface)t).getPageTag();
    return null;
  }

  // Implements the PageTagInterface method.
  public PageTag getPageTag () {
    return this;
  }

  public Tag getParent() {
    return mParent;
  }

  public void setParent(Tag pParent) {
    mParent = pParent;
  }

  public void setPageContext(PageContext pPageContext) {
    mPageContext = pPageContext;
  }
  //-------------------------------------

  /**
   * Parameter will be "true" if the dropletPageTag needs to generate XML.
   *
   * The value will be transformed into a Boolean object, which will be set as
   * a request attribute with key "atg.taglib.dspjsp.OutputIsXML".
   * The old value of this is stored in mIsXMLRestore, to be restored during
   * doEndTag().
   *
   * Note: Don't confuse this with "atg.taglib.dspjsp.UseXmlResponseDelimiter"
   * some DynamoHttpServletRequests have, which is a separate attribute.
   **/
  Boolean mIsXML;

  /**
   * Set the value of a "OutputIsXML" state with either a
   * "true" or "false" String.
   * This is the main entry point of flipping a boolean to indicate
   * that the dspPage in which this value is passed in is XML.
   */
  public void setXml(String pXML) {
    // Case is ignored. Any other value, including null, stores FALSE, which still overrides the
    // request attribute; only a tag whose setter is never called leaves it alone.
    if ("true".equalsIgnoreCase(pXML)) {
      mIsXML = Boolean.TRUE;
    }
    else {
      mIsXML = Boolean.FALSE;
    }
  }


  /**
   * Whether XML param delimiters should be used by the request while this
   * tag is active.
   *
   * When set and different from the current
   * "atg.taglib.dspjsp.UseXmlResponseDelimiter" request attribute, doStartTag()
   * updates that attribute and the request's parameter delimiter; both are
   * restored when the tag ends.
   **/
  Boolean mUseXmlParamDelimiter;

  public void setUseXmlParamDelimiter(Boolean pUseXmlParamDelimiter) {
    mUseXmlParamDelimiter = pUseXmlParamDelimiter;
  }
  public Boolean getUseXmlParamDelimiter() {
    return mUseXmlParamDelimiter;
  }

  //-------------------------------------

  /**
   * Set up output stream and writer
   *
   */
  void setPageContextOutputStreamAndWriter(DynamoHttpServletRequest pRequest,
                                           DynamoHttpServletResponse pResponse)
       throws JspException {
    try {
      // Both the current writer and stream are saved before either is replaced, so
      // restoreOldWriterAndOutputStream can put back exactly what was there.
      mOldWriter = pResponse.getWriter();
      mOldOutputStream = pResponse.getOutputStream();
      mOldOutputForRequestUri =
         (String) pRequest.getAttribute("atg.taglib.dspjsp.PageTag.currentOutputForRequestUri");
      pResponse.setOutputStream(new PageContextServletOutputStream(mPageContext));
      pResponse.setWriter(new PageContextPrintWriter(mPageContext));
      pRequest.setAttribute ("atg.taglib.dspjsp.PageTag.currentOutputForRequestUri",
        ServletUtil.getCurrentRequestURI(pRequest));
    }
    catch (java.io.IOException ioe) {
      ServletUtil.handleJspTagIOException(ioe);
    }
  }

  void restoreOldWriterAndOutputStream(ServletRequest pRequest)
  {
    // The Dynamo request is looked up from the page context, so mPageContext must still be set
    // when this runs.
    DynamoHttpServletRequest dynRequest =
      Utils.getDynamoRequest(mPageContext.getRequest());
    if (dynRequest != null)
    {
      DynamoHttpServletResponse dynResponse = dynRequest.getResponse();
      // A null saved stream means nothing was redirected or it was already restored. Clearing the
      // fields afterwards makes a second call do nothing.
      if (dynResponse != null && mOldOutputStream != null)
      {
        dynResponse.setOutputStream(mOldOutputStream);
        dynResponse.setWriter(mOldWriter);
        dynRequest.setAttribute
          ("atg.taglib.dspjsp.PageTag.currentOutputForRequestUri",
           mOldOutputForRequestUri);
          mOldWriter = null;
          mOldOutputStream = null;
          mOldOutputForRequestUri = null;
      }
    }
  }


  /**
     Get the parent session id; internal method.
    */
  String getParentSessionId(HttpServletRequest pRequest,
                            String pServletName,
                            ServletContext pParentContext,
                            String pParentContextName)
       throws ServletException, IOException {
    String parentId = null;

    // With one session id per user, no servlet is included and the request's own session id is
    // returned; getSession() creates a session if there is none.
    if (((GenericSessionManager)
         ServletUtil.getSessionManager()).getSingleSessionIdPerUser ())
      return pRequest.getSession ().getId ();

    RequestDispatcher dispatcher = // for servlet (see web.xml)
      pParentContext.getNamedDispatcher(pServletName);

    // The named servlet is expected to store the parent session id as a request attribute. Without
    // such a servlet the attribute is still read, and null is returned if it is missing.
    if (dispatcher != null)
      dispatcher.include(pRequest,
          mPageContext.getResponse());

    // See if we were able to get the porperty from the request
    parentId = ServletUtil.getParentSessionIdFromAttribute (pRequest, null);

    // We were unable to retrieve the property from the request
    if (parentId == null) {
      System.out.println("*** dsp:page tag - included servlet did not set PARENT_SESSION_ID_ATTR attribute.");
    }

    return parentId;
  }


  /**
   * There are two paths. When the page filter attribute is present, output is redirected and
   * beginPageTag runs, but the enclosure marker, after-gets claim and form events are not handled.
   * Otherwise the Dynamo request is found or created and those steps follow.
   */
  public int doStartTag () throws JspException {

    ServletRequest request = mPageContext.getRequest();

    // Check the parent session name context
    try
    {
      // This runs before any request attribute is changed, so a failure leaves the request as it
      // was, with mStarted false and no end processing.
      Utils.checkParentSessionNameContext((HttpServletRequest) request,
                                          (HttpServletResponse) mPageContext.getResponse(),
                                          mPageContext.getServletContext());
    } catch (ServletException e) {
      throw new ContainerJspException(e.getMessage(), e);
    }

    if (mIsXML != null) {
      mIsXMLRestore = (Boolean) request.getAttribute("atg.taglib.dspjsp.OutputIsXML");
      request.setAttribute("atg.taglib.dspjsp.OutputIsXML", mIsXML);
    }

    mPageFilterEnabled = (null != request.getAttribute ("atg.PageFilter.enabled"));
    mRequest = ServletUtil.getDynamoRequest (request);

    // at this point, also check to see if XML param delimiters need to be used:
    if ( mPageFilterEnabled &&
         mUseXmlParamDelimiter != null &&
         null != mRequest) {

      // reset the 'Restore' boolean every time (if the above applies)
      mUseXmlParamDelimiterRestore = (Boolean)
        request.getAttribute("atg.taglib.dspjsp.UseXmlResponseDelimiter");
      // having mUseXmlParamDelimiter == mUseXmlParamDelimiterRestore indicates
      // that this is XML-delimited, however if it flips the setting, then the
      // request will be set.
      if ( false == mUseXmlParamDelimiter.equals(mUseXmlParamDelimiterRestore) ) {
        // The attribute is changed only when the wanted value differs from the current one, and an
        // absent attribute always differs. Example: with the attribute absent and
        // mUseXmlParamDelimiter TRUE, the attribute becomes TRUE and the old delimiter (null if
        // none was overridden) is saved. End processing restores the delimiter and removes the
        // attribute.
        request.setAttribute("atg.taglib.dspjsp.UseXmlResponseDelimiter",
                             mUseXmlParamDelimiter);
        // storing the param delimiter to restore later
        // (this is null is there isn't an override defined,
        //  and we use the default
        mParamDelimiterRestore = mRequest.getParameterDelimiter();
        // only need to set this value when there's a difference
        mRequest.setParameterDelimiter(ServletUtil.getParamDelimiter(mRequest));
      }
    }
    // END: Turn on appropriate XML parameter delimiters
    mStarted = true;

    // mStarted is already true, so end processing still runs. Because mPageFilterEnabled is set,
    // it never ends the request or runs the post-request processors.
    if(mPageFilterEnabled) {
      mPageFilterEnabled = true;
      // Output is redirected only off the Dynamo J2EE server. The restore in
      // processEndTagIfNecessary uses the same test, so setup and restore stay paired.
      if (!ServletUtil.isDynamoJ2EEServer()) {
        // get the current DynamoRequest and set its content headers to dynamic
        DynamoHttpServletRequest dreq = ServletUtil.getDynamoRequest(request);
        if (dreq.getResponse () != null &&
            !dreq.getResponse ().isCommitted ())
          ServletUtil.setDynamicContentHeaders (dreq, dreq.getResponse ());

        // Setup page context
        setPageContextOutputStreamAndWriter(dreq, dreq.getResponse());
      }

      // call the other start tag functions
      if (sDspConfiguration != null) {
        sDspConfiguration.beginPageTag(mPageContext);
      }

      return Tag.EVAL_BODY_INCLUDE;
    }

    // Find out if we're already in a session
    if (request.getAttribute(ENCLOSED_PAGE_TAG_PARAM_NAME) != null) {
      // A nested tag finds the marker set by an outer tag. Only the tag that set the marker
      // removes it and ends the request.
      mAlreadyEnclosed = true;
    }
    else {
      request.setAttribute(ENCLOSED_PAGE_TAG_PARAM_NAME,
        Boolean.TRUE);
    }


    // Don't start a new request if we have one, since most likely there
    // was a droplet that set it up.
    if ( (mRequest = Utils.getDynamoRequest (request)) == null) {
      try {
        // No Dynamo request exists yet, so one is created. On failure mStarted is reset and state
        // is cleared, so doFinally and release skip end processing.
        mRequest = ServletUtil.getDynamoRequest(mPageContext.getServletContext(),
                                                request, mPageContext.getResponse());
      } catch (ServletException exc) {
        mStarted = false;
        performPerTagCleanup ();
        throw new ContainerJspException(exc.getMessage(), exc);
      } catch (java.io.IOException exc) {
        mStarted = false;
        performPerTagCleanup ();
        ServletUtil.handleJspTagIOException(exc);
        return Tag.SKIP_BODY;
      }

      mResponse = mRequest.getResponse();

      if (mResponse != null && !mResponse.isCommitted ())
        ServletUtil.setDynamicContentHeaders (mRequest, mResponse);

      // Setup page context
      setPageContextOutputStreamAndWriter(mRequest, mResponse);

      mResponse.setStrictOutputAccess( false );
    }
    else {
      mResponse = mRequest.getResponse();

      // Relax strict output access on the response
      if ( mRequest != null && mResponse != null )
        mResponse.setStrictOutputAccess( false );

      // When the page's request is not itself the Dynamo request, output is still redirected to
      // this page context. When it is the same object, output is left as it is.
      if (!(request instanceof DynamoHttpServletRequest)) {
        if (mResponse != null && !mResponse.isCommitted ())
          ServletUtil.setDynamicContentHeaders(mRequest, mResponse);

        // Setup page context
        setPageContextOutputStreamAndWriter(mRequest, mResponse);
      }
    }

    //-------------------------------------
    // Turn on appropriate XML parameter delimiters:
    // This is stored as mUseXmlParamDelimiterRestore if the
    // mUseXmlParamDelimiter isn't null.
    if ( mRequest != null &&
         mUseXmlParamDelimiter != null ) {

      // reset the 'Restore' boolean every time (if the above applies)
      mUseXmlParamDelimiterRestore = (Boolean)
        request.getAttribute("atg.taglib.dspjsp.UseXmlResponseDelimiter");
      // having mUseXmlParamDelimiter == mUseXmlParamDelimiterRestore indicates
      // that this is XML-delimited, however if it flips the setting, then the
      // request will be set.
      if ( false == mUseXmlParamDelimiter.equals(mUseXmlParamDelimiterRestore) ) {
        request.setAttribute("atg.taglib.dspjsp.UseXmlResponseDelimiter",
                             mUseXmlParamDelimiter);
        // storing the param delimiter to restore later
        // (this is null is there isn't an override defined,
        //  and we use the default
        mParamDelimiterRestore = mRequest.getParameterDelimiter();
        // only need to set this value when there's a difference
        mRequest.setParameterDelimiter(ServletUtil.getParamDelimiter(mRequest));
      }
    }
    // END: Turn on appropriate XML parameter delimiters
    //-------------------------------------

    mClaimedAfterGets = false;
    // Only the first tag to claim after-gets on a request runs the after-gets listeners at its
    // end. Nested tags find it already claimed and leave mClaimedAfterGets false.
    if ( mRequest != null && !mRequest.isAfterGetsClaimed() ) {
      mRequest.setAfterGetsClaimed( true );
      mClaimedAfterGets = true;
    }

    // Send the form submitting events and set the attribute for
    // the DropletEventServlet
    if ( mRequest != null && ! mRequest.getFormEventsSent()) {
      // Form events are sent once per request. If sendEvents returns false, the body is skipped
      // and beginPageTag is not called, but mStarted stays true, so end processing still runs.
      DropletEventServlet des = Utils.getDropletEventServlet();
      try {
        mSendEventsResult = des.sendEvents(mRequest, mResponse);
        mRequest.setAttribute("_DropletEventServlet", des);
      } catch ( DropletException exc ) {
        throw new ContainerJspException(exc.getMessage(), exc);
      } catch (ServletException exc) {
        throw new ContainerJspException(exc.getMessage(), exc);
      }
      catch (java.io.IOException exc) {
        ServletUtil.handleJspTagIOException(exc);
        return Tag.SKIP_BODY;
      }

      // call the other start tag functions
      if (mSendEventsResult && sDspConfiguration != null) {
        sDspConfiguration.beginPageTag(mPageContext);
      }

      // Continue with the page if there is no error page
      return mSendEventsResult ? Tag.EVAL_BODY_INCLUDE : Tag.SKIP_BODY;

    }
    else {

      // call the other start tag functions
      if (sDspConfiguration != null) {
        sDspConfiguration.beginPageTag(mPageContext);
      }

      return Tag.EVAL_BODY_INCLUDE;
    }
  }

  //-------------------------------------

  /**
   * implementation of logic for processing an end tag - used by release and doEndTag
   */
  void processEndTagIfNecessary () {

    // Changing back the OutputIsXML to previous boolean state:
    if (mRequest != null) {
      // This runs before the mStarted check, whenever mRequest is still set. performPerTagCleanup
      // nulls mRequest afterwards, so later calls skip it.
      if (mIsXML != null) {
        if (mIsXMLRestore != null)
          mRequest.setAttribute("atg.taglib.dspjsp.OutputIsXML",
                                mIsXMLRestore);
        else
          mRequest.removeAttribute("atg.taglib.dspjsp.OutputIsXML");
        // so it does not get set twice
        mIsXMLRestore = null;
        mIsXML = null;
      }

      // process the XML parameter delimiter restore (if specified).
      // if there was a change in the mUseXmlParamDelimiter from the
      // default Restore value, then reset the delimiter,
      // and re-apply the Restore value of the mUseXmlParamDelimiter override.
      if ( mUseXmlParamDelimiter != null &&
           false == mUseXmlParamDelimiter.equals(mUseXmlParamDelimiterRestore) ) {
        // This is the same test as in doStartTag, so it undoes exactly the change made there. A
        // null saved delimiter puts back the default.
        mRequest.setParameterDelimiter(mParamDelimiterRestore);
        if ( mUseXmlParamDelimiterRestore == null )
          mRequest.removeAttribute( "atg.taglib.dspjsp.UseXmlResponseDelimiter" );
        else
          mRequest.setAttribute("atg.taglib.dspjsp.UseXmlResponseDelimiter",
                                mUseXmlParamDelimiterRestore);
      } // END: flipping the delimeter settings
    } // END: if ( mRequest != null )

    // mStarted is false when the start tag never ran, failed, or end processing already ran, so
    // repeated calls from doEndTag, doFinally and release do nothing more.
    if (!mStarted) return;

    try {
      // Cleared before anything that can throw, so a second call returns early even if this one
      // fails.
      mStarted = false;

      if( mRequest == null ) {
        System.out.println("**** dsp:page Error mRequest is null");
        return;
      }

      // Invoke DropletEventListeners that want to do something
      // after the page has completed processing its tags.

      if ( mClaimedAfterGets ) {
        // Only the tag that claimed after-gets runs these, after every tag inside it has finished.
        DropletEventServlet.invokeDropletAfterGets(mRequest, mResponse);
        DropletEventServlet.invokeObjectAfterGets(mRequest, mResponse);
      }

      // Only the outermost tag outside the page filter ends the request. Removing the marker lets
      // a later top-level page tag on the same request act as outermost again.
      if( ! mAlreadyEnclosed && ! mPageFilterEnabled) {
        mRequest.removeAttribute(ENCLOSED_PAGE_TAG_PARAM_NAME);
        mRequest.endRequest ();
        ServletUtil.processPostRequestProcessors (mRequest, mResponse);
      }
    } finally {
      // Remove the page context output stream and writer encapsulation.
      if (! ServletUtil.isDynamoJ2EEServer() ) {
        // This is in finally, so output is restored and state is cleared even if a listener or
        // endRequest throws.
        ServletRequest request = mPageContext.getRequest();
        restoreOldWriterAndOutputStream(request);
      }

      // clear out any values we were setting for this tag
      performPerTagCleanup ();
    }
  }

  /**
   * Ends an iteration of this tag.  Releases any references to the pages
   * request.
   */

  public int doEndTag () throws JspException {

    // call the other end tag functions
    if (sDspConfiguration != null) {
      // Called even when beginPageTag was skipped because sending form events returned false.
      sDspConfiguration.endPageTag(mPageContext);
    }

    processEndTagIfNecessary();

    return Tag.EVAL_PAGE;
  }

  /**
   * Processes the end tag if necessary and releases any references to the
   * pages request.
   */
  public void release() {
    // Must run before resetAttributes, because end processing reads mPageContext.
    processEndTagIfNecessary();
    resetAttributes();
  }

  public void resetAttributes () {
    mParent = null;
    mPageContext = null;
  }

  void saveSessionData(DynamoHttpServletRequest pRequest) {
    if (pRequest == null)
      return;

    GenericSessionManager mgr = (GenericSessionManager)ServletUtil.getSessionManager();
    if (mgr != null)
      mgr.saveSessionData(pRequest);
  }

  public void performPerTagCleanup () {
    // This also clears the xml and useXmlParamDelimiter attributes. mStarted is left to the
    // callers, and the saved writer fields are cleared only by the restore.
    mPageFilterEnabled = false;
    mRequest  = null;
    mResponse = null;
    mSendEventsResult = false;
    mAlreadyEnclosed  = false;
    mClaimedAfterGets = false;

    mIsXML         = null;
    mIsXMLRestore  = null;
    mUseXmlParamDelimiter = null;
    mParamDelimiterRestore = null;
  }

  /**
   * Process a Throwable thrown from the tag body and rethrow it.
   *
   * @param pThrowable Throwable that needs to be processed
   * @exception Throwable always rethrown
   */
  public void doCatch(Throwable pThrowable) throws Throwable
  {
    // While the tag is started, doFinally ends it through doEndTag.
    if (!mStarted && sDspConfiguration != null) {
      sDspConfiguration.endPageTag(mPageContext);
    }

    // Handle IO exceptions immediately
    if (pThrowable instanceof IOException) {
      // IO errors are rethrown at once. An IOContainerJspException is unwrapped so the caller sees
      // its source exception, or the wrapper itself when it has no source.
      throw pThrowable;
    } else if (pThrowable instanceof IOContainerJspException) {
      Throwable t = ((IOContainerJspException)pThrowable).getSourceException();
      if (t == null) {
        throw pThrowable;
      } else {
        throw t;
      }
    }

    // On JBoss and WebSphere, log exceptions thrown from the tag body.
    else {
      // Logging happens only with the option on and on JBoss or WebSphere. In every case the
      // throwable is rethrown.
      if (DspOptions.getInstance().isDspPageLoggingBodyError()
          && (ServletUtil.isJBoss() || ServletUtil.isWebSphere()) ) {
        DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
        if (request == null) {
          throw pThrowable; //Nothing we can do here
        }

        // Check the logged exception in not the same as the exception passed in, or the cause
        // to prevent double logging
        Throwable throwable = (Throwable)
          request.getAttribute(LOGGED_EXCEPTION_PARAM_NAME);
        // Logging is skipped when this throwable or its direct cause was already logged for the
        // request, as when nested page tags each see the same exception.
        if (throwable != null &&
            (throwable == pThrowable ||
             throwable == pThrowable.getCause())) {
          throw pThrowable;
        }

        // Save the cause in the attribute so that it prevents double logging
        throwable = pThrowable.getCause();
        if (throwable == null) {
          throwable = pThrowable;
        }
        request.setAttribute(LOGGED_EXCEPTION_PARAM_NAME,
                             throwable);
        request.logError(pThrowable);
      }
      throw pThrowable;
    }

  }

  /**
   * Finish processing of this tag upon ending of this invocation of the tag
   */
  public void doFinally()
  {
    // mStarted is true only if the start tag ran and end processing has not, so after a normal
    // doEndTag this does nothing. The JspException is dropped because doFinally cannot throw one.
    if (mStarted) {
      try {
        doEndTag(); //Do the end tag if we got as far as the start tag
      } catch (JspException exc) {
      } //ignore since it doesn't function in this context
    }
  } // doFinally()
}
