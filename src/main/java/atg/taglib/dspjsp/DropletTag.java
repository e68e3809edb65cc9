package atg.taglib.dspjsp;

import atg.droplet.Cache;
import atg.droplet.ContextAffectingDroplet;
import atg.dtm.TransactionDroplet;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.jsp.ContainerJspException;
import atg.servlet.pagefilter.HtmlFilterParser;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * The tag takes a name attribute on the start tag naming the droplet
 * to run. Its body collects droplet actions
 * (DropletTagInterface.addDropletAction(DropletAction))
 * and parameters (ParamCollector.addParameter(String, Object)).
 * It must also have an end tag.
 * <P> The parameters of the droplet call can be exposed as a Map through
 * the var (or id) attribute.
 * <P> The parent of the droplet could be the content tag for an oparam in a nesting
 * droplet.
 */

public class DropletTag implements BodyTag, ParamCollector, DropletTagInterface, TryCatchFinally {
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/DropletTag.java#2 $$Change: 651448 $";

  /**
   * the Name of the droplet to run
   *
   **/
  String mName;

  /** The name of the variable to expose the parameters in */
  String mVar;

  /**
   * The name of the droplet
   *
   **/
  public String getName() {
    return mName;
  }

  /**
   * Set the name of the droplet.
   *
   * @param pName - the name of the droplet
   *
   **/
  public void setName(String pName) {
    mName = pName;
  }

  /**
   * <p>To expose the parameters as a Map in a java variable
   *
   * @param pVar - the name of the variable to create.
   *
   **/

  public void setVar (String pVar) { mVar = pVar; }


  /**
   * @return The name of the variable to expose the parameters in
   **/

  public String getVar () { return mVar; }

  /**
   * <p>Same as setVar.
   *
   * <i>This makes this class also implement the VarIdTag interface</i>
   * @param pId name of the variable to use
   **/
  public void setId (String pId) { setVar(pId); }


  /**
   * @return the name of the variable to create
   **/
  public String getId () { return getVar(); }

  /**
   * the scope of the created JSP varaible
   **/
  int mScope = PageContext.PAGE_SCOPE;

  /**
   * Always PageContext.PAGE_SCOPE or PageContext.REQUEST_SCOPE, because setScope rejects any other
   * value.
   */
  public int getIntScope () { return mScope; }

  /**
   * Any scope other than page or request throws IllegalArgumentException, and the previous scope
   * is kept.
   */
  public void setScope (String pScope) {
    int scope = Utils.getScopeFromString(pScope);
    if (scope == PageContext.PAGE_SCOPE ||
	scope == PageContext.REQUEST_SCOPE) {
      mScope = scope;
    } else {
      throw new IllegalArgumentException("droplet tag: scope must be 'request' or 'page'.");
    }
  }

  /**
   * The tag parent tag.
   **/
  Tag mParent;

  /**
   * The tag page context.
   **/
  PageContext mPageContext;

  /**
   * The tag body.
   **/
  BodyContent mBodyContent;

  /**
   * The request.
   **/
  DynamoHttpServletRequest mRequest;

  /**
   * The response.
   **/
  DynamoHttpServletResponse mResponse;

  /**
   * The servlet.
   **/
  Servlet mServlet;

  /**
   * Parameters.
   **/
  Hashtable mParameters;

  /**
   * Oparam names.
   **/
  Hashtable mOparamNames;

  // Our state

  /**
   * Collecting parameters flag.
   **/
  boolean mCollectingParams;

  /**
   * Rending output parameter flag.
   **/
  boolean mRenderingOparam;

  /**
   * The name of the output parameter.
   **/
  String mOparamName;

  /**
   * Request frmae pushed flag.
   **/
  boolean mRequestFramePushed;

  /**
   * List of DropletActions.
   **/
  List mDropletActions;

  /**
   * Next droplet action.
   **/
  int mNextDropletAction;

  /**
   * Transaction droplet flag.
   **/
  boolean mIsTransactionDroplet;

  /**
   * Transaction attribute.
   **/
  int mTransactionAttribute;

  /**
   * Transaction droplet.
   **/
  TransactionDroplet mTransactionDroplet;

  /**
   * Context affecting droplet.
   **/
  ContextAffectingDroplet mContextDroplet;

  /**
   * Contents result before.
   **/
  Object mBeforeContentResult;

  /**
   * Droplet is a Cache droplet boolean flag.
   */
  boolean mIsCacheDroplet;

  /** Whether the cache droplet is enabled. */
  boolean mIsCacheEnabled;

  /**
   * Cache object.
   */
  Cache mCache;

  /** should we cache the data, not used if caching disabled for droplet */
  boolean mShouldCacheContent;

  /** is the content is ready to be cached, not used if caching
      disabled for droplet */
  boolean mContentReadyToCache;

  /** Map exposed in the var attribute, backed by the current request frame. */
  MapWrapper mFrameMap;


  //-------------------------------------
  // Access to the droplet state

  /**
   * Collect parameters flag.
   **/

  public boolean isCollectingParams() {
    return mCollectingParams;
  }

  /**
   * Is transaction droplet.
   **/
  public boolean isTransactionDroplet() {
    return mIsTransactionDroplet;
  }

  /**
   * Tranaction attribute.
   **/
  public int getTransactionAttribute() {
    return mTransactionAttribute;
  }

  /**
   * Transaction droplet.
   **/
  public TransactionDroplet getTransactionDroplet() {
    return mTransactionDroplet;
  }

  /**
   * Context affecting droplet.
   **/
  public ContextAffectingDroplet getContextAffectingDroplet() {
    return mContextDroplet;
  }

  /**
   * The list is created on first use, and doAfterBody runs its actions in insertion order. Once
   * the droplet runs, this list is replaced: invokeServlet takes the wrapper's list, and the
   * transaction and cache branches start a new one.
   */
  public void addDropletAction(DropletAction pDropletAction) {
    if (mDropletActions == null)
      mDropletActions = new ArrayList();
    mDropletActions.add(pDropletAction);
  }

  /**
   * A Hashtable cannot hold null values, so a null is stored as the request's null-parameter
   * object. A repeated name replaces the earlier value.
   */
  public void addParameter (String pName, Object pValue) {
    if (mParameters == null)
      mParameters = new Hashtable();
    if (pValue != null)
      mParameters.put(pName, pValue);
    else
      mParameters.put(pName, DynamoHttpServletRequest.getNullParameterObject());
  }

  public boolean wantsStringParameterValues() {
    return false;
  }

  /**
   * Null names are ignored. The name also becomes a parameter whose value is the name itself, and
   * the set of names is passed to the RequestWrapper when the droplet runs.
   */
  public void addOparamName (String pName) {
    if (pName != null) {
      if (mOparamNames == null)
 	mOparamNames = new Hashtable();
      mOparamNames.put(pName, pName);

      // Always add this to the list of parameters.
      if (mParameters == null)
 	mParameters = new Hashtable();
      mParameters.put(pName, pName);
    }
  }

  /**
   * Compares against the oparam most recently selected by doAfterBody. It is false before the
   * first oparam action and after performPerTagCleanup.
   */
  public boolean isRenderingOparam(String pOparamName) {
    return mRenderingOparam
      && mOparamName != null
      && mOparamName.equals(pOparamName);
  } // end isRenderingOparam


  //-------------------------------------
  // Utility methods


  void invokeServlet()
    throws ServletException, IOException
  {
    // Each push here is matched by the pop in the finally block, which checks the same condition,
    // so the default-parameter stack stays balanced even when service throws.
    if (mParameters != null)
      mRequest.pushDefaultParameters(mParameters);

    boolean oldStrictValue = false;
    try {
      // Oparam output is always allowed.
      oldStrictValue = mResponse.setStrictOutputAccess(false);

      Object objContentResultRestore = null;
      // Call beforeContent method if this is a context-affecting droplet.
      if (mContextDroplet != null) {
        mBeforeContentResult = mContextDroplet.beforeContent(mRequest, mResponse);

	// The droplet may be re-run from within its own execution.
	// Save context droplet information to re-store when this execution is complete.
	objContentResultRestore = mRequest.getAttribute("atg.taglib.dspjsp.DropletTag.beforeContentResult");
	// The previous attribute is read before the check so it can be restored later. A null result
	// is rejected because a null mBeforeContentResult means afterContent is not due, so
	// afterContent would never run.
	if (mBeforeContentResult == null)
	  throw new ServletException("Droplet " + mContextDroplet + " returned null from beforeContent(), which is not allowed.");
	mRequest.setAttribute("atg.taglib.dspjsp.DropletTag.beforeContentResult", mBeforeContentResult);
      }

      RequestWrapper wrapper = new RequestWrapper(mRequest, mOparamNames);
      mServlet.service(wrapper, mResponse);

      // Re-store context droplet information.
      if (mContextDroplet != null) {
	// Putting back the outer value lets an enclosing run of the same droplet see its own result
	// again. When there was no outer value, the attribute is removed.
	if (objContentResultRestore == null)
	  mRequest.removeAttribute("atg.taglib.dspjsp.DropletTag.beforeContentResult");
	else
	  mRequest.setAttribute("atg.taglib.dspjsp.DropletTag.beforeContentResult", objContentResultRestore);
      }

      // The actions queued by the droplet replace any that were added from the tag body.
      mDropletActions = wrapper.getDropletActions();
    } finally {
      mResponse.setStrictOutputAccess(oldStrictValue);

      if (mParameters != null)
	mRequest.popDefaultParameters();
    }
  }


  //-------------------------------------
  // Tag methods

  /**
   * getParent() gets the parent (closest enclosing tag handler) of this tag handler.
   * If it has one, it returns the tag handler. If this tag handler is at top-level,
   * it returns null.
   * This method is defined as part of the simple tag protocol.
   * @return - the parent of this tag object, null if none.
   **/
  public Tag getParent() { return mParent; }

  /**
   * setParent() tells this tag handler about its parent (closest enclosing tag handler).
   * Pure tag handlers do not need to know about their parent, but most cooperating tag
   * handlers will want to have this.
   * This method is defined as part of the simple tag protocol.
   * Container is required to call this method prior to doStartTag().
   * @param pParent - the new parent for this tag object.
   **/
  public void setParent(Tag pParent) { mParent = pParent; }

  /**
   * setPageContext() tells this tag handler about the page context (PageContext) that
   * it can use.
   * This method is defined as part of the simple tag protocol also.
   * Container is required to call this method prior to doStartTag().
   * @param pPageContext - the new page context for this tag object.
   **/
  public void setPageContext(PageContext pPageContext) { mPageContext = pPageContext; }


  //-------------------------------------
  // BodyTag methods

  /**
   * Resolves the droplet and starts collecting its parameters.
   * Returns EVAL_BODY_BUFFERED for an enabled cache droplet,
   * EVAL_BODY_INCLUDE otherwise.
   **/
  public int doStartTag()
    throws JspException
  {
    // The request and response are looked up again on every start because performPerTagCleanup
    // clears them.
    mRequest = Utils.getDynamoRequest(mPageContext.getRequest());
    mResponse = mRequest.getResponse();

    if (getVar() != null) {
      // The existing value of the variable is saved here and put back, or removed, in doEndTag.
      mVarRestore = mPageContext.getAttribute(getVar(), mScope);
    }

    // Let Page / DropletTag run outside of a PageFilter.
    if (mResponse == null) {
      mResponse = Utils.getDynamoResponse(mPageContext.getRequest(), mPageContext.getResponse());
    }

    // The name is first resolved through the page's imported beans, then as a component on the
    // request. A missing component or one that is not a Servlet fails the tag.
    mName = ImportedBeans.resolveName(mName, mPageContext);
    Object obj = mRequest.resolveName(mName);
    if (obj == null)
      throw new JspException(MessageFormat.format(Constants.CANT_FIND_DROPLET, mName + ""));
    if (! (obj instanceof Servlet))
      throw new JspException(MessageFormat.format(Constants.DROPLET_NOT_SERVLET, mName + "", obj.getClass().getName()));
    mServlet = (Servlet) obj;
    // The droplet kinds are checked in this order and only one applies, so an object that is both
    // a TransactionDroplet and a Cache is handled as a transaction droplet only.
    if (obj instanceof TransactionDroplet) {
      mIsTransactionDroplet = true;
      mTransactionDroplet = (TransactionDroplet) obj;
    } else if (obj instanceof ContextAffectingDroplet) {
      mContextDroplet = (ContextAffectingDroplet) obj;
    } else if (obj instanceof Cache) {
      mIsCacheDroplet = true;
      mCache = (Cache) obj;

      // get enabled setting
      mIsCacheEnabled = mCache.getEnabled();

      mRequest.setAttribute("ProtocolChangeDroplet", null);
    } // end if

    mCollectingParams = true;

    // Assign map now so parameters won't be shared when this droplet is re-run.
    if (getVar() != null) {
      // The same MapWrapper is reused when the handler is reused. Its map is emptied until
      // doAfterBody binds it to the new frame.
      if (mFrameMap == null)
        mFrameMap = new MapWrapper();
      else
        mFrameMap.setMap(null);
      mPageContext.setAttribute(getVar(), mFrameMap, mScope);
    }

    // Only an enabled caching droplet needs a buffered body content.
    if (mIsCacheDroplet && mIsCacheEnabled)
      return BodyTag.EVAL_BODY_BUFFERED;

    return Tag.EVAL_BODY_INCLUDE;
  } // end doStartTag

  /**
   * Whether the body content is buffered; true only for an enabled
   * cache droplet.
   **/
  protected boolean isUsingBufferedBodyContent () {
    return mIsCacheDroplet && mIsCacheEnabled;
  } // end isUsingBufferedBodyContent

  /**
   * Cleanup runs in the finally block so that the frame is popped and afterContent is called even
   * when restoring the variable throws.
   */
  public int doEndTag()
    throws JspException
  {
    try {
      // A tag without a body (<dsp:droplet .../>) gets no doAfterBody call:
      // the droplet runs here, and its actions are worked off.
      if (mCollectingParams)
        while (doAfterBody() != SKIP_BODY)
          ;
      if  (getVar() != null) {
	if (mVarRestore == null)
	  mPageContext.removeAttribute(getVar(), mScope);
	else
	  mPageContext.setAttribute(getVar(), mVarRestore, mScope);
	mVarRestore = null;
      }
    }
    finally {
      performPerTagCleanup();
    }
    return Tag.EVAL_PAGE;
  } // end doEndTag

    /**
     * Clears both the attribute values and the per-invocation state before the container discards
     * or reuses the handler.
     */
    public void release() {
      resetAttributes();
      performPerTagCleanup();
    }

    public void resetAttributes(){
        mParent = null;
        mPageContext = null;
        mName = null;
        mVar = null;
        mScope = PageContext.PAGE_SCOPE;    
        mVarRestore = null;
    }
    
    /**
     * Nulling the saved result ensures afterContent runs at most once, whichever of doFinally and
     * this method comes first. The frame pop and endDropletTag happen only when doAfterBody pushed
     * a frame, which keeps them paired with pushFrame and beginDropletTag. The remaining fields
     * are reset so a reused handler starts clean.
     */
    public void performPerTagCleanup(){
        if (mBeforeContentResult != null) {
            mContextDroplet.afterContent(mRequest, mResponse, mBeforeContentResult);
            mBeforeContentResult = null;
        }
        
        if (mRequestFramePushed) {
            mRequestFramePushed = false;
            mRequest.popFrame();
            if (PageTag.sDspConfiguration != null)
                PageTag.sDspConfiguration.endDropletTag(mPageContext, mServlet);
        } // end if
        
        mCollectingParams = false;
        mRenderingOparam = false;
        mOparamName = null;
        mBodyContent = null;
        mParameters = null;
        mOparamNames = null;
        mRequest = null;
        mResponse = null;
        mServlet = null;
        mDropletActions = null;
        mIsTransactionDroplet = false;
        mTransactionDroplet = null;
        mTransactionAttribute = 0;
        mContextDroplet = null;
        mBeforeContentResult = null;
        mIsCacheDroplet = false;
        mIsCacheEnabled = false;
        mCache = null;
        mShouldCacheContent = false;
        mContentReadyToCache = false;        
    }

  public void setBodyContent(BodyContent pBodyContent) {
    mBodyContent = pBodyContent;
  }

  public void doInitBody() throws JspException {
  }


  //-------------------------------------
  // IterationTag methods

  /**
   * Called after each evaluation of the body. The first call runs the
   * droplet with the collected parameters; each call then renders the
   * next queued oparam, if any.
   *
   * @see #setBodyContent
   * @see #doInitBody
   * @return - An indication whether or not to process the body content of this tag.
   **/

  public int doAfterBody()
    throws JspException
  {
    try {
      // Only the first call after the body runs the droplet; the flag is cleared first so later
      // calls go straight to the action queue.
      if (mCollectingParams) {
        mCollectingParams = false;

        // Copy the parameters into the new request frame.
        mRequest.pushFrame();
        mRequestFramePushed = true;
	// Expose the current frame's parameters through the var map.
        if (mFrameMap != null)
          mFrameMap.setMap(mRequest.getMapForCurrentFrame());

        if (mParameters != null) {
	  Iterator iter = mParameters.entrySet().iterator();
	  while (iter.hasNext()) {
	    Map.Entry entry = (Map.Entry) iter.next();
	    String key = (String) entry.getKey();
	    Object value = entry.getValue();

	    mRequest.setParameter(key, value);
          }
        }

        // Call DSP configuration to mark the start of the droplet call.
        if (PageTag.sDspConfiguration != null) {
          // The buffered flag passed here matches what doStartTag returned.
          PageTag.sDspConfiguration.beginDropletTag(mPageContext, mServlet, isUsingBufferedBodyContent());
        } // end if

	// Invoke the servlet.
	if (!mIsTransactionDroplet && !mIsCacheDroplet)
	  invokeServlet();

        // Transaction droplet action handling.
        if (mIsTransactionDroplet) {
          // This push stays in effect while the queued oparams render, and is popped only once the
          // action queue is exhausted.
          if (mParameters != null)
	    mRequest.pushDefaultParameters(mParameters);

  	  mDropletActions = new ArrayList();

          // Map the transAttribute parameter to its attribute code; 0 means none.
	  String transAttributeStr = (String) mRequest.getLocalParameter("transAttribute");
	  // A missing or unrecognized value leaves the attribute at 0, so no output action is queued
	  // and the body is not rendered again.
	  if ("required".equals(transAttributeStr))
	    mTransactionAttribute = 3;
	  else if ("supports".equals(transAttributeStr))
	    mTransactionAttribute = 2;
	  else if ("requiresNew".equals(transAttributeStr))
	    mTransactionAttribute = 4;
	  else if ("mandatory".equals(transAttributeStr))
	    mTransactionAttribute = 5;
	  else if ("notSupported".equals(transAttributeStr))
	    mTransactionAttribute = 1;
	  else if ("never".equals(transAttributeStr))
	    mTransactionAttribute = 6;
	  else if (mTransactionDroplet.isLoggingError())
	    mTransactionDroplet.logError(MessageFormat.format(Constants.BAD_TRANSACTION_DROPLET_TRANS_ATTRIBUTE, transAttributeStr + ""));
          if (mTransactionAttribute != 0) {
            // action type 3 renders an oparam
            mDropletActions.add(new DropletAction(3, "output"));
          }
        } // end if

	// Cache droplets never have their service method invoked; this branch decides between
	// rendering output and reusing stored content.
	if (mIsCacheDroplet) {
          mDropletActions = new ArrayList();
          // don't bother to get cached content if disabled
          if (! mIsCacheEnabled)
            {
              mDropletActions.add(new DropletAction(3, "output"));
            } // end if
          else {
	    char[] content;
	    // On a cache hit, the stored text goes straight to the enclosing writer and no action is
	    // queued, so the output oparam is not rendered.
	    if ((content = mCache.getCachedContent(mRequest)) != null) {
	      String outputData = new String(content);
	      Object hasNoURLs;

              // Only use HtmlFilterParser if URL rewriting is in use and
              // the hasNoURLs parameter is given and not "true".
              if (ServletUtil.isUsingURLRewriting(mRequest) &&
                  (hasNoURLs = mRequest.getLocalParameter("hasNoURLs")) != null &&
                  ! "true".equalsIgnoreCase(hasNoURLs.toString())) {
                HtmlFilterParser parser = new HtmlFilterParser(mBodyContent.getEnclosingWriter (), mRequest, System.currentTimeMillis());
                parser.parse(outputData);
              } // end if
              else {
                mBodyContent.getEnclosingWriter().print(outputData);
              } // end if
	    } // end if
	    else {
              // nothing was cached, so we will cache any contents
              // there is no need to cache this if cache was
              // disabled.  we determined that at start of this part
              // of the code.
              if (mIsCacheEnabled) {
                mShouldCacheContent = true;
              } // end if
	      mDropletActions.add(new DropletAction(3, "output"));
	    } // end else
	  } // end else
	} // end if

        // The queue is read from the start after each run of the droplet.
        mNextDropletAction = 0;
      }

      // Caching takes two calls to doAfterBody: the first one clears the
      // buffer before the output oparam is rendered, the next one stores
      // the rendered content in the cache and writes it out.
      if (mShouldCacheContent) {
        mContentReadyToCache = true;
        mShouldCacheContent = false;
        // don't forget to clear the buffer!
        mBodyContent.clearBody ();
      } // end if
      else if (mContentReadyToCache) {
        // read the body content into a character array so that we can
        // write it into the buffer and then its into the cache
        CharArrayWriter caw = new CharArrayWriter();
        // first, three things, the first two of which happen at the same time
        // 1. get the data out of the buffer,
        // 2. clear buffer to free up memory
        // 3. make sure we don't do the first two over again later
        mBodyContent.writeOut (caw);
        mBodyContent.clearBody ();
        char[] chars = caw.toCharArray ();

        // ensure that the generic ids are not included in this output and
        // then place that back into the cache.
        String noIdsCacheData = mCache.ensureNoIds(mRequest, new String(chars));
        // The cache receives the text returned by ensureNoIds, while the page receives the
        // original characters.
        mCache.setCachedContent(mRequest, noIdsCacheData.toCharArray());
        mContentReadyToCache = false;
        // to output we have to make sure we put it into the writer
        // that belongs to the output (or by-pass content)
        mBodyContent.getEnclosingWriter().print(chars);
      } // end else if

      //---------------------------------
      // Output all of the droplet actions that we have.

      while (mDropletActions != null && mNextDropletAction < mDropletActions.size()) {
	// The index is advanced before any return so the next call resumes with the following action.
	// For example, with the queue [set a, output, remove a], the first call sets a and returns to
	// render output, and the second call removes a and returns SKIP_BODY.
	DropletAction action = (DropletAction) mDropletActions.get(mNextDropletAction);
	mNextDropletAction++;

	switch(action.getType()) {
	case 1: // set a parameter
	  mRequest.setParameter(action.getName(), action.getValue());
	  break;

	case 2: // remove a parameter
	  mRequest.removeParameter(action.getName());
	  break;

	case 3:
	case 4:
	  // Render the named oparam next.
	  mOparamName = action.getName();
	  mRenderingOparam = true;
	  // Each rendering of the body ends in another doAfterBody call, which continues the loop
	  // above.
	  return BodyTag.EVAL_BODY_TAG;

	default:
	  break;
	}
      }

      // The pop happens only when the queue is exhausted and the method is about to return
      // SKIP_BODY.
      if (mIsTransactionDroplet && mParameters != null)
	mRequest.popDefaultParameters();

      return Tag.SKIP_BODY;
    } catch (IOException exc) {
      // IO failures are passed to ServletUtil and the body is skipped.
      ServletUtil.handleJspTagIOException(exc);
      return SKIP_BODY;
    } catch (ServletException exc) {
      // The original ServletException is kept as the cause.
      throw new ContainerJspException(exc.getMessage (), exc);
    } // end try and catch
  } // end doAfterBody

  //-------------------------------------
  // TryCatchFinally methods

  public void doCatch(Throwable t) throws Throwable {
    // Rethrowing lets the exception propagate; doFinally still runs afterwards.
    throw t;
  }

  Object mVarRestore;

  /**
   * On an exception, doEndTag is skipped, so afterContent is called here instead. Nulling the
   * result prevents a second call from performPerTagCleanup.
   */
  public void doFinally() {
    if (mBeforeContentResult != null) {
      mContextDroplet.afterContent(mRequest, mResponse, mBeforeContentResult);
      mBeforeContentResult = null;
    }
  }

  /**
   * Declares the var or id variable as a java.util.Map; the attribute is optional.
   */
  static public class TEI extends VarIdTEI
  {
    protected String getIdType (TagData pData) { return "java.util.Map"; }
    protected String getTagName () { return "droplet"; }
    protected boolean isRequired() { return false; }
  } // end TEI

}
