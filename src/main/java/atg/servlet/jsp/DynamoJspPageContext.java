/*
 * Implements the JSP page context for a compiled page: initialize binds it to a servlet, request
 * and response, checks out a pooled buffered writer (byte based when the page's file cache is a
 * ByteFileData, char based otherwise) and points the unwrapped response's output stream and writer
 * at that buffer. pushBody and popBody keep a stack of pooled body contents linked through their
 * enclosing writers, moving the response output to the top writer each time; a popped body is
 * closed and returned to its pool later, on the next push, pop or release. Page-scope attributes
 * live in a lazily created hashtable, while the other scopes go to the request, session and
 * servlet context. Nested contexts on one request form a chain through a request attribute, so the
 * redirectable print writer and the byte-to-char converter are shared with the outermost context.
 * release must follow each initialize to return buffers, restore the response output and reinstate
 * the previous page context.
 */
package atg.servlet.jsp;

import atg.core.util.UnsynchronizedHashtable;
import atg.service.filecache.ByteFileData;
import atg.servlet.ContainerServletException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.PageContextServletOutputStream;
import atg.servlet.PrintWriterServletOutputStream;
import atg.servlet.ResponseOutputRedirector;
import atg.servlet.WebPools;
import atg.servlet.minimal.MinimalContainerUtil;
import atg.servlet.pagecompile.AttrCompiledServlet;
import atg.servlet.pagecompile.CompiledServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.el.ELContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;
import javax.servlet.jsp.tagext.BodyContent;

//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
/**
 *
 * A JSP PageContext implementation.
 *
 **/

public class DynamoJspPageContext
  extends PageContext
  implements ResponseOutputRedirector, ByteArrayToWriterSource
{
  //------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/DynamoJspPageContext.java#2 $$Change: 651448 $";

  /**
   * The request attribute holding the enclosing PageContext.
   */
  public static final String REQUEST_PAGE_CONTEXT_ATTR = "_jspPageContext";

  /**
   * Holds the same name as REQUEST_PAGE_CONTEXT_ATTR.
   */
  public static final String REQUEST_PAGE_CONTEXT_PARAM = "_jspPageContext";

  //------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------

  protected static final boolean kDebug = false;

  //------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------

  int mBodyContentDepth;

  /**
   * Outermost writer, checked out in initialize and wrapping the real response stream or writer;
   * it is the bottom of the body-content stack and goes back to its pool in release.
   */
  BufferedBodyContent mWriter;
  /**
   * Returned by getException and cleared in release.
   */
  Exception mException;
  HttpServletRequest mRequest;
  /**
   * Unwrapped request, used for its WebPools (body-content pools and logging) and for object
   * parameters.
   */
  DynamoHttpServletRequest mDynRequest;
  HttpServletResponse mResponse;
  /**
   * Unwrapped response whose output stream and writer are repointed at whichever buffered writer
   * is currently on top.
   */
  DynamoHttpServletResponse mDynResponse;
  Servlet mPage;
  String mErrorPageURL;
  HttpSession mSession;
  /**
   * Chosen once in initialize; decides whether the page writer and every pushed body are byte
   * based or char based, so one stack never mixes the two.
   */
  boolean mUseByteWriter;
  /**
   * Page context that held the request attribute before this one; put back in release and used as
   * the parent when a lookup walks up the chain.
   */
  PageContext mPageContextRestore;
  /**
   * Response stream and writer saved in initialize and reinstated by restoreOutput.
   */
  ServletOutputStream mOutRestore;
  PrintWriter mWriterRestore;

  //------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------

  String mAppRelativeBase;

  /**
   * Top of the pushed body stack; null when nothing is pushed, in which case getOut and pushBody
   * fall back to mWriter.
   */
  BodyContent mCurrentBodyContent;

  // A previously popped body content, in need of cleanup
  BodyContent mPreviouslyPoppedBodyContent;

  /**
   * Created on the first setAttribute with capacity 31; while it is null no page attribute exists,
   * so every reader checks for null first.
   */
  UnsynchronizedHashtable mPageScopeHash;

  /**
   * Shared with the parent context when there is one; created on the first call to
   * getRedirectablePrintWriter and cleared in release.
   */
  RedirectablePrintWriter mRedirectablePrintWriter;

  PageContextServletOutputStream mPageContextServletOutputStream;

  /**
   * Converter obtained from the top of the page-context chain and cached after the first byte
   * write.
   */
  ByteArrayToWriter mByteArrayToWriter;

  //------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------
  // Implementation of PageContext methods

  public JspWriter getOut()
  {
    // The innermost pushed body wins; with an empty stack the page writer is returned.
    if (null != mCurrentBodyContent)
      return mCurrentBodyContent;
    return mWriter;
  }

  public Exception getException()
  {
    return mException;
  }

  public ServletContext getServletContext()
  {
    // Goes through the page's ServletConfig, so it needs initialize to have set mPage.
    return mPage.getServletConfig().getServletContext();
  }

  public Object getPage()
  {
    return mPage;
  }

  public HttpSession getSession()
  {
    return mSession;
  }

  public ServletRequest getRequest()
  {
    return mRequest;
  }

  public ServletResponse getResponse()
  {
    return mResponse;
  }

  public ServletConfig getServletConfig()
  {
    return mPage.getServletConfig();
  }

  //------------------------------------------------------------------------------------------------

  String getAppRelativeBase()
  {
    // Cached until release clears it.
    if (null != mAppRelativeBase)
      return mAppRelativeBase;

    // Keeps everything up to and including the last slash: "/shop/cart.jsp" has its last slash at
    // 5 and gives "/shop/"; a path with no slash, such as "cart.jsp", gives "/cart.jsp/".
    String strBase = mRequest.getServletPath();
    int idxLastSlash = strBase.lastIndexOf("/");
    if (-1 == idxLastSlash)
    {
      mAppRelativeBase = "/" + strBase + "/";
    }
    else
    {
      mAppRelativeBase = strBase.substring(0,idxLastSlash+1);
    }

    return mAppRelativeBase;
  }

  //------------------------------------------------------------------------------------------------

  String resolveRelativeURL(String pRelativeUrlPath)
  {
    // Absolute paths pass through; "footer.jsp" under base "/shop/" becomes "/shop/footer.jsp".
    if (pRelativeUrlPath.startsWith("/"))
      return pRelativeUrlPath;

    String strBase = getAppRelativeBase();
    return strBase + pRelativeUrlPath;
  }

  //------------------------------------------------------------------------------------------------

  public void forward(String pRelativeUrl)
    throws ServletException, IOException
  {
    // The URL goes to the request's dispatcher unchanged, so a relative path is resolved by the
    // servlet container against the current request rather than by resolveRelativeURL.
    RequestDispatcher dispatcher = mRequest.getRequestDispatcher(pRelativeUrl);
    dispatcher.forward(mRequest, mResponse);
  }

  //------------------------------------------------------------------------------------------------

  public Object getAttribute(String pName)
  {
    // No page attribute has been set yet.
    if (null == mPageScopeHash)
      return null;
    return mPageScopeHash.get(pName);
  }

  //------------------------------------------------------------------------------------------------

  public Object getAttribute(String pName, int pScope)
  {
    // Page scope is answered by the one-argument form before the switch on the other scopes.
    if (pScope == PageContext.PAGE_SCOPE)
      return getAttribute(pName);

    switch (pScope)
    {
      case REQUEST_SCOPE:
        return mRequest.getAttribute(pName);

      case SESSION_SCOPE:
        // Without a session a session-scope lookup yields null instead of creating one or failing.
        if (null != mSession)
          return mSession.getAttribute(pName);
        return null;

      case APPLICATION_SCOPE:
        return getServletContext().getAttribute(pName);

      default:
        // Only the four PageContext scopes are accepted.
        throw new IllegalArgumentException("Scope " + pScope + " unknown.");
    }
  }

  //------------------------------------------------------------------------------------------------

  public Object findAttribute(String pName)
  {
    Object result;
    // Searches page, request, session, then application scope, returning the first non-null value;
    // null is returned only when all four miss.
    if (    null == (result = getAttribute(pName))
            && null == (result = mRequest.getAttribute(pName))
            && null == (result = getAttribute(pName, PageContext.SESSION_SCOPE))
            && null == (result = getAttribute(pName, PageContext.APPLICATION_SCOPE)))
      return null;
    else
      return result;
  }

  //------------------------------------------------------------------------------------------------

  public Enumeration getAttributeNamesInScope(int pScope)
  {
    // Page and session scopes return null, not an empty enumeration, when no hashtable or no
    // session exists.
    switch (pScope)
    {
      case PageContext.PAGE_SCOPE:
        if (null != mPageScopeHash)
          return mPageScopeHash.keys();
        break;

      case PageContext.REQUEST_SCOPE:
        return mRequest.getAttributeNames();

      case PageContext.SESSION_SCOPE:
        if (null != mSession)
          return mSession.getAttributeNames();
        break;

      case PageContext.APPLICATION_SCOPE:
        return getServletContext().getAttributeNames();

      default:
        throw new IllegalArgumentException("Scope " + pScope + " unknown.");
    }
    return null;
  }

  //------------------------------------------------------------------------------------------------
  // Returns 0 if the attribute is not found in any scope
  public int getAttributesScope(String pName)
  {
    // Uses the same search order as findAttribute and reports the first scope that holds a
    // non-null value.
    if (null != getAttribute(pName))
      return PageContext.PAGE_SCOPE;
    if (null != mRequest.getAttribute(pName))
      return PageContext.REQUEST_SCOPE;
    if (null != mSession && null != mSession.getAttribute(pName))
      return PageContext.SESSION_SCOPE;
    if (null != getServletContext().getAttribute(pName))
      return PageContext.APPLICATION_SCOPE;
    return 0;
  }

  //------------------------------------------------------------------------------------------------

  public void include(String pRelativeUrlPath)
    throws ServletException, IOException
  {
    // ServletContext.getRequestDispatcher needs a path starting with "/", so relative paths are
    // first resolved against the directory of the servlet path.
    if ( ! pRelativeUrlPath.startsWith("/"))
      pRelativeUrlPath = resolveRelativeURL(pRelativeUrlPath);

    RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(pRelativeUrlPath);
    dispatcher.include(mRequest, mResponse);
  }

  //------------------------------------------------------------------------------------------------

  private void handlePageExceptionImpl(Throwable e)
      throws ServletException, IOException
  {
    // The error page is used only when one is configured and the response is not yet committed;
    // the exception is stored under the standard jspException request attribute for that page to
    // read.
    if (null != mErrorPageURL && false == mResponse.isCommitted())
    {
      RequestDispatcher dispatcher = mRequest.getRequestDispatcher(mErrorPageURL);

      mRequest.setAttribute("javax.servlet.jsp.jspException", e);

      // Note: the buffer is not cleared before forwarding.
      dispatcher.forward(mRequest, mResponse);
      return;
    }

    // Once committed, forwarding is no longer possible, so the failure is wrapped with the error
    // page URL in the message.
    if (null != mErrorPageURL)
      throw new ContainerServletException("Response already commited, cannot dispatch error page to '" + mErrorPageURL + "'", e);

    // With no error page, checked ServletException and IOException and any RuntimeException are
    // rethrown as they are, an IOContainerJspException gives up its source IOException, and
    // anything else is wrapped in ContainerServletException.
    if (e instanceof ServletException)
      throw (ServletException) e;

    if (e instanceof IOException)
      throw (IOException) e;
    
    if(e instanceof IOContainerJspException)
    {
      throw (((IOContainerJspException)e).getSourceIOException());
    }

    if (e instanceof RuntimeException)
      throw (RuntimeException) e;

    throw new ContainerServletException(e);
  }

  //------------------------------------------------------------------------------------------------

  public void handlePageException(Throwable e)
      throws ServletException, IOException
  {
    // Both overloads share one implementation.
    handlePageExceptionImpl(e);
    
  }

  //------------------------------------------------------------------------------------------------

  public void handlePageException(Exception e)
      throws ServletException, IOException
  {
    // Same handling as the Throwable overload.
    handlePageExceptionImpl(e);
    
  }


  //------------------------------------------------------------------------------------------------

  public BodyContent pushBody()
  {
    // The body popped earlier is closed and checked in first, so the pool can hand the same object
    // back below.
    if (null != mPreviouslyPoppedBodyContent)
      cleanupPoppedBodyContentNoExceptions();

    // The new body encloses the current top, or the page writer when the stack is empty.
    JspWriter writerCur = mCurrentBodyContent;
    if (null == writerCur)
      writerCur = mWriter;

    // The body type follows mUseByteWriter so the new body matches the writer it encloses.
    BufferedBodyContent writerNew = checkOutBodyContent(mUseByteWriter);
    if (mUseByteWriter)
    {
      ((ByteBufferedBodyContent) writerNew).init(this, writerCur, mDynResponse, this, mDynRequest.getWebPools());
    }
    else
    {
      ((CharBufferedBodyContent) writerNew).init(this, writerCur, mDynResponse, this, mDynRequest.getWebPools());
    }
    // Response output is repointed so servlet output written during the tag body lands in the new
    // body.
    mDynResponse.setOutputStream(writerNew.getOutputStream());
    mDynResponse.setWriter(writerNew.getWriter());
    mCurrentBodyContent = writerNew;
    // The jspOut page attribute always tracks the writer on top of the stack.
    setAttribute("javax.servlet.jsp.jspOut", writerNew);

    return writerNew;
  }

  //------------------------------------------------------------------------------------------------

  public JspWriter popBody()
  {
    // Captured before cleanup, which only touches mPreviouslyPoppedBodyContent.
    BodyContent bcCur = mCurrentBodyContent;

    if (null != mPreviouslyPoppedBodyContent)
      cleanupPoppedBodyContentNoExceptions();
    
    if (null != bcCur)
    {
      JspWriter writerOuter = bcCur.getEnclosingWriter();
      // If the enclosing writer is the page writer the stack becomes empty; otherwise the
      // enclosing writer is the next body down and becomes the top.
      if (writerOuter != mWriter)
      {
        try
        {
          mCurrentBodyContent = (BodyContent) writerOuter;
        }
        catch (ClassCastException cce)
        {
          // This should never happen
          mCurrentBodyContent = null;
        }
      }
      else
      {
        mCurrentBodyContent = null;
      }
      // The popped body is not closed here; it stays open until the next pushBody, popBody or
      // release, so its content is still readable after this method returns.
      mPreviouslyPoppedBodyContent = bcCur;

      setAttribute("javax.servlet.jsp.jspOut", writerOuter);
      try
      {
        // Response output follows the outer writer; both mWriter and pushed bodies are
        // BufferedBodyContent instances.
        BufferedBodyContent bcontent = (BufferedBodyContent) writerOuter;
        mDynResponse.setOutputStream(bcontent.getOutputStream());
        mDynResponse.setWriter(bcontent.getWriter());
      }
      catch (ClassCastException cce)
      {
        // This should never happen
      }

      return writerOuter;
    }

    // Popping with an empty stack is an error.
    throw new RuntimeException("Nothing to pop!!!");
  }

  //------------------------------------------------------------------------------------------------

  /**
   * Calls cleanupPoppedBodyContent but catches the IOExceptions.
   **/
  protected final void cleanupPoppedBodyContentNoExceptions()
  {
    try
    {
      // A close failure is only logged at debug level; the finally block in
      // cleanupPoppedBodyContent still empties the slot.
      cleanupPoppedBodyContent();
    }
    catch (IOException e)
    {
      if (mDynRequest.getWebPools().isLoggingDebug())
      {
        mDynRequest.getWebPools().logDebug("Failed to close BodyContent, discarding", e);
      }
    }
  }

  //------------------------------------------------------------------------------------------------

  public final void cleanupPoppedBodyContent()
    throws IOException
  {
    try
    {
      if (null != mPreviouslyPoppedBodyContent)
      {
        try
        {
          BufferedBodyContent bbc = (BufferedBodyContent) mPreviouslyPoppedBodyContent;
          // Unflushed content is discarded before closing; a body that is already closed is just
          // checked in.
          if (false == bbc.isClosed())
          {
            bbc.clearBuffer();
            bbc.close();
          }
          // if checkInBodyContent throws an exception, we may stop reusing some BodyContent
          // objects that we could have otherwise.. such is the life
          checkInBodyContent(bbc);
        }
        catch (ClassCastException cce)
        {
          // This should never happen
          mDynRequest.getWebPools().logWarning("Warning: DynamoJspPageContext caught class cast exception: ", cce);
        }
      }
    }
    finally
    {
      // Runs even if closing or check-in throws, so the same body is never cleaned twice.
      mPreviouslyPoppedBodyContent = null;
    }
  }

  //------------------------------------------------------------------------------------------------
  // Cache of the body content objects, ready for reuse

  protected BufferedBodyContent checkOutBodyContent(boolean pByteBased)
  {
    // Takes a body from the matching WebPools pool; if the pool cannot instantiate one, the error
    // is logged and a fresh object is created, which is checked into the pool later like any
    // other.
    BufferedBodyContent writerNew = null;
    WebPools pools = mDynRequest.getWebPools();
    if (pByteBased)
    {
      try
      {
        writerNew = pools.getByteBodyContentPool().checkOut();
      }
      catch (InstantiationException ie)
      {
        pools.logError("Could not create byteBodyContet: " + ie);
        writerNew = new ByteBufferedBodyContent();
      }
      catch (IllegalAccessException iae)
      {
        pools.logError("Could not create byteBodyContet: " + iae);
        writerNew = new ByteBufferedBodyContent();
      }
    }
    else
    {
      try
      {
        // Same WebPools instance as pools above.
        writerNew = mDynRequest.getWebPools().getCharBodyContentPool().checkOut();
      }
      catch (InstantiationException ie)
      {
        pools.logError("Could not create charBodyContet: " + ie);
        writerNew = new CharBufferedBodyContent();
      }
      catch (IllegalAccessException iae)
      {
        pools.logError("Could not create charBodyContet: " + iae);
        writerNew = new CharBufferedBodyContent();
      }
    }
    return writerNew;
  }

  //------------------------------------------------------------------------------------------------
  // Cache of the body content objects.

  protected final void checkInBodyContent(BufferedBodyContent pBodyContent)
  {
    // A body that is still open is not returned to its pool, only warned about; this also applies
    // to mWriter when release checks it in.
    if (false == pBodyContent.isClosed())
    {
      mDynRequest.getWebPools().logWarning("Warning, BodyContent not properly closed.");
      return;
    }

    if (pBodyContent instanceof ByteBufferedBodyContent)
    {
      checkInTypedBodyContent(pBodyContent, true);
    }
    else
    {
      checkInTypedBodyContent(pBodyContent, false);
    }
  }

  /**
   * The flag picks the byte pool or the char pool.
   */
  protected void checkInTypedBodyContent(BufferedBodyContent pBodyContent, boolean pByteBased)
  {
    if (pByteBased)
    {
      mDynRequest.getWebPools().getByteBodyContentPool().checkIn(pBodyContent);
    }
    else
    {
      mDynRequest.getWebPools().getCharBodyContentPool().checkIn(pBodyContent);
    }
  }

  //------------------------------------------------------------------------------------------------

  public void initialize(Servlet pServlet, ServletRequest pRequest, ServletResponse pResponse,
                         String pErrorPageURL, boolean needsSession, int bufferSize, boolean autoFlush)
    throws IOException
  {
    // strictBefore remembers the response's strict output-access setting; it is switched off while
    // setup gets and sets the stream and writer, and the finally block restores it even if setup
    // throws.
    boolean strictBefore = false;
    mRequest = (HttpServletRequest) pRequest;
    mResponse = (HttpServletResponse) pResponse;
    
    // Unwrap the Dynamo request and response
    mDynRequest = MinimalContainerUtil.getWrappedRequest(mRequest);
    // The steps below use mDynRequest and mDynResponse without null checks, so both must unwrap to
    // non-null objects.
    mDynResponse = MinimalContainerUtil.getWrappedResponse(mResponse);

    if (null != mDynResponse)
      strictBefore = mDynResponse.setStrictOutputAccess(false);

    try
    {
      // Per-page state is reset before anything else is set.
      mBodyContentDepth = 0;
      mPage = pServlet;
      mErrorPageURL = pErrorPageURL;
      mCurrentBodyContent = null;

      if (needsSession)
      {
        // A session is fetched or created only when the page asks for one; otherwise mSession
        // stays null and session-scope writes fail.
        mSession = mRequest.getSession();
      }


      // Check for the specific compiled servlet type to find the file cache
      Object fileCache = null;
      // The file cache is found through a request attribute for an AttrCompiledServlet and through
      // an object parameter for a CompiledServlet.
      if (pServlet instanceof AttrCompiledServlet)
      {
        String strFileCacheParam = ((AttrCompiledServlet) pServlet).getFileCacheAttributeName();
        if (null != strFileCacheParam)
        {
          fileCache = mRequest.getAttribute(strFileCacheParam);
        }
      }
      else if (pServlet instanceof CompiledServlet)
      {
        String strFileCacheParam = ((CompiledServlet) pServlet).getFileCacheParamName();
        if (null != strFileCacheParam)
        {
          fileCache = mDynRequest.getObjectParameter(strFileCacheParam);
        }
      }

      // mUseByteWriter is only ever set to true here; otherwise it keeps the false value left by
      // release or by default.
      if (fileCache instanceof ByteFileData)
      {
        mUseByteWriter = true;
      }


      // get the writer...
      mWriter = checkOutBodyContent(mUseByteWriter);

      // A size of -1 means use the response's own buffer size.
      if (bufferSize == -1)
      {
        bufferSize = pResponse.getBufferSize();
      }

      if (mUseByteWriter)
      {
        ServletOutputStream ostream = null;
        try
        {
          // getOutputStream throws IllegalStateException once the writer has been taken, so in
          // that case the writer is wrapped as a stream.
          ostream = pResponse.getOutputStream();
        }
        catch (IllegalStateException e)
        {
          ostream = new PrintWriterServletOutputStream(pResponse.getWriter());
        }
        ((ByteBufferedBodyContent) mWriter).init(this, ostream, bufferSize, autoFlush, mDynResponse, this, mDynRequest.getWebPools());
      }
      else
      {
        ((CharBufferedBodyContent) mWriter).init(this, pResponse.getWriter(), bufferSize, autoFlush, mDynResponse, this, mDynRequest.getWebPools());
      }

      // The original output is saved before being replaced, for restoreOutput; in byte mode with
      // an unused writer, mWriterRestore stays null and restoreOutput sets a null writer back.
      mOutRestore = mDynResponse.getOutputStream();
      if (mDynResponse.isWriterUsed() || false == mUseByteWriter)
        mWriterRestore = mDynResponse.getWriter();
      else
        mWriterRestore = null;
      mDynResponse.setOutputStream(mWriter.getOutputStream());
      mDynResponse.setWriter(mWriter.getWriter());

      //connect the page to the jsp implicit vars
      setAttribute("javax.servlet.jsp.jspRequest", pRequest, PageContext.REQUEST_SCOPE);
      setAttribute("javax.servlet.jsp.jspResponse", pResponse, PageContext.REQUEST_SCOPE);
      setAttribute("javax.servlet.jsp.jspConfig", getServletConfig());
      setAttribute("javax.servlet.jsp.jspPage", pServlet);
      setAttribute("javax.servlet.jsp.jspPageContext", this);
      setAttribute("javax.servlet.jsp.jspOut", mWriter);

      // The previous context is saved and this one published, which links nested contexts on the
      // same request into a chain that release unwinds.
      mPageContextRestore = (PageContext) pRequest.getAttribute(REQUEST_PAGE_CONTEXT_ATTR);
      pRequest.setAttribute(REQUEST_PAGE_CONTEXT_ATTR, this);
    }
    finally
    {
      if (null != mDynResponse)
        mDynResponse.setStrictOutputAccess(strictBefore);
    }
  }

  //------------------------------------------------------------------------------------------------

  public void release()
  {
    // Order matters: clean the popped body, return the page writer, restore response output,
    // reinstate the previous context, then clear fields.
    if (null != mPreviouslyPoppedBodyContent)
      cleanupPoppedBodyContentNoExceptions();

    if (null != mWriter)
    {
      // the writer may need to be cleared, but we really can't assume that.
      checkInBodyContent(mWriter);
      mWriter = null;
    }

    restoreOutput();

    // When there was no previous context this sets null, which the servlet API treats as removing
    // the attribute.
    mRequest.setAttribute(REQUEST_PAGE_CONTEXT_ATTR, mPageContextRestore);

    mPageContextRestore = null;

    mRequest = null;
    mDynRequest = null;
    mResponse = null;
    mDynResponse = null;
    mPage = null;
    mErrorPageURL = null;
    mException = null;
    mAppRelativeBase = null;
    mCurrentBodyContent = null;
    mPageScopeHash = null;
    mWriterRestore = null;
    mOutRestore = null;
    mSession = null;
    mUseByteWriter = false;
    mRedirectablePrintWriter = null;
    mByteArrayToWriter = null;
  }

  //------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------

  public void setAttribute(String pName, Object pValue)
  {
    // The page-scope table is created on first write.
    if (null == mPageScopeHash)
    {
      mPageScopeHash = new UnsynchronizedHashtable(31);
    }

    // A null value removes the name, matching servlet attribute conventions.
    if (pValue != null)
    {
      mPageScopeHash.put(pName, pValue);
    }
    else
    {
      mPageScopeHash.remove(pName);
    }
  }

  //------------------------------------------------------------------------------------------------

  public void setAttribute(String pName, Object pValue, int pScope)
  {
    // Page scope is handled directly; the remaining scopes go through the switch.
    if (pScope == PageContext.PAGE_SCOPE)
    {
      setAttribute(pName, pValue);
      return;
    }

    switch (pScope)
    {
      case PageContext.REQUEST_SCOPE:
        mRequest.setAttribute(pName, pValue);
        return;

      case PageContext.SESSION_SCOPE:
        // A session-scope write without a session throws rather than creating a session.
        if (mSession != null)
        {
          mSession.setAttribute(pName, pValue);
        }
        else
        {
          throw new RuntimeException("No session available.");
        }
        return;

      case PageContext.APPLICATION_SCOPE:
        getServletContext().setAttribute(pName, pValue);
        return;

      default:
        throw new IllegalArgumentException("Unknown scope " + pScope);
    }
  }

  //------------------------------------------------------------------------------------------------

  public void removeAttribute(String pName)
  {
    if (null != mPageScopeHash)
      mPageScopeHash.remove(pName);
  }

  //------------------------------------------------------------------------------------------------

  public void removeAttribute(String pName, int pScope)
  {
    // An unknown scope is ignored here, unlike setAttribute which throws.
    if (pScope == PageContext.PAGE_SCOPE)
    {
      removeAttribute(pName);
    }
    else if (pScope == PageContext.REQUEST_SCOPE)
    {
      mRequest.removeAttribute(pName);
    }
    else if (pScope == PageContext.SESSION_SCOPE)
    {
      if (mSession != null)
      {
        mSession.removeAttribute(pName);
      }
      else
      {
        throw new RuntimeException("No session available.");
      }
    }
    else if (pScope == PageContext.APPLICATION_SCOPE)
    {
      getServletContext().removeAttribute(pName);
    }
  }

  //------------------------------------------------------------------------------------------------

  protected void restoreOutput()
  {
    // Restores only if initialize got as far as saving the original stream.
    if (null != mOutRestore)
    {
      mDynResponse.setOutputStream(mOutRestore);
      mDynResponse.setWriter(mWriterRestore);
    }
  }

  //------------------------------------------------------------------------------------------------

  protected void clearBuffers()
  {
    // get to the bottom of the JspWriter stack
    BodyContent writerCur = null;
    // Walks from the top body down the enclosing-writer chain, clearing each body, until it
    // reaches a writer with no enclosing writer: with bodies B2 over B1 over mWriter it clears B2
    // then B1 and stops at mWriter.
    JspWriter writerNext = null;
    try
    {
      writerCur = mCurrentBodyContent;
      if (null != writerCur)
      {
        writerNext = writerCur.getEnclosingWriter();
      }
    }
    catch (ClassCastException cce)
    {
      // This should never happen
    }

    while (null != writerNext)
    {
      // Clears the body
      writerCur.clearBody();

      try
      {
        writerCur = (BodyContent) writerNext;
        writerNext = writerCur.getEnclosingWriter();
      }
      catch (ClassCastException cce)
      {
        // This should never happen
        writerNext = null;
      }
    }

    // With an empty stack the page writer is cleared directly; otherwise the bottom of the chain
    // must be mWriter or the state is rejected.
    if (null == writerCur)
    {
      writerCur = mWriter;
    }
    else
    {
      if (writerCur != mWriter)
        throw new RuntimeException("Invalid state... outer-writer does not equal our writer.");
    }

    // writerCur should be the outer-most one...
    try
    {
      // Finally the outermost page buffer is emptied.
      writerCur.clearBuffer();
    }
    catch (IOException ioe)
    {
      // The IOException is printed to standard error and not rethrown.
      System.err.println("IOException " + ioe + " caught!!!");
    }
  }

  //------------------------------------------------------------------------------------------------

  /**
   * Clear buffers and restore output.
   */
  public void clearBufferAndRestoreOutput(DynamoHttpServletResponse pResponse)
  {
    // Buffered content at every level is discarded first, then the response gets its original
    // stream and writer back.
    clearBuffers();
    restoreOutput();
  }

  //------------------------------------------------------------------------------------------------

  RedirectablePrintWriter getRedirectablePrintWriter()
    throws IOException
  {
    // Walks up the chain so every nested DynamoJspPageContext uses one writer created by the
    // outermost one with the response's character encoding; the result is cached.
    if (null == mRedirectablePrintWriter)
    {
      // If we have a page context above us, use the parent page context's print writer.
      if ((mPageContextRestore != null) &&
          (mPageContextRestore instanceof DynamoJspPageContext))
      {
        DynamoJspPageContext jspPageContext = (DynamoJspPageContext) mPageContextRestore;
        mRedirectablePrintWriter = jspPageContext.getRedirectablePrintWriter();
      }
      else
      {
        mRedirectablePrintWriter = new RedirectablePrintWriter(getResponse().getCharacterEncoding());
      }
    }

    return mRedirectablePrintWriter;
  }

  //------------------------------------------------------------------------------------------------

  boolean hasUsedRedirectablePrintWriter()
  {
    // True when this context or any DynamoJspPageContext above it has created the writer.
    if(null != mRedirectablePrintWriter)
    {
      return true;
    }

    // If we have a page context above us, ask the parent page context.
    if ((mPageContextRestore != null) &&
        (mPageContextRestore instanceof DynamoJspPageContext))
    {
      DynamoJspPageContext jspPageContext = (DynamoJspPageContext) mPageContextRestore;
      return jspPageContext.hasUsedRedirectablePrintWriter();
    }

    return null != mRedirectablePrintWriter;
  }

  //------------------------------------------------------------------------------------------------

  /**
   * Take some bytes and write them to the writer, using the
   * ByteArrayToWriter at the top of the pageContext chain.
   **/
  public ByteArrayToWriter writeBytesToWriter(JspWriter pWriter, byte[] pBytes, int pStart, int pLength)
    throws IOException
  {
    // After the first call the cached converter is used directly.
    if (null != mByteArrayToWriter)
    {
      mByteArrayToWriter.writeToWriter(pWriter, pBytes, pStart, pLength);
      return mByteArrayToWriter;
    }

    // If we have a page context above us, use the parent page context's converter.
    if (    (mPageContextRestore != null &&
             mPageContextRestore instanceof DynamoJspPageContext)
        )
    {
      DynamoJspPageContext jspPageContext = (DynamoJspPageContext) mPageContextRestore;
      mByteArrayToWriter = jspPageContext.writeBytesToWriter(pWriter, pBytes, pStart, pLength);
    }
    else
    {
      if (null == mByteArrayToWriter)
      {
        String strEncoding = mResponse.getCharacterEncoding();
        if (null == strEncoding)
          strEncoding = "ISO-8859-1";

        mByteArrayToWriter = new ByteArrayToWriter(strEncoding);
        mByteArrayToWriter.writeToWriter(pWriter, pBytes, pStart, pLength);
      }
    }

    return mByteArrayToWriter;
  }

  //------------------------------------------------------------------------------------------------

  public boolean hasWrittenBytesToWriter()
  {
    // True when this context or any DynamoJspPageContext above it has a converter.
    if(null != mByteArrayToWriter)
      return true;

    // If we have a page context above us, ask the parent page context.
    if ((mPageContextRestore != null) &&
        (mPageContextRestore instanceof DynamoJspPageContext))
    {
      DynamoJspPageContext jspPageContext = (DynamoJspPageContext) mPageContextRestore;
      return jspPageContext.hasWrittenBytesToWriter();
    }

    return null != mByteArrayToWriter;
  }

  //------------------------------------------------------------------------------------------------

  public IOException getIncompleteMalformedException()
  {
    // Reports the converter's pending exception, asking up the chain when this context has no
    // converter.
    if(null != mByteArrayToWriter)
      return mByteArrayToWriter.getIncompleteMalformedException();

    // If we have a page context above us, ask the parent page context.
    if ((mPageContextRestore != null) &&
        (mPageContextRestore instanceof DynamoJspPageContext))
    {
      DynamoJspPageContext jspPageContext = (DynamoJspPageContext) mPageContextRestore;
      return jspPageContext.getIncompleteMalformedException();
    }

    return null;
  }

  //------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------

  public String toString()
  {
    // Debug dump of the context's state.
    StringBuffer strbuf = new StringBuffer(super.toString());
    strbuf.append("(");
    strbuf.append("bodyContentDepth=").append(mBodyContentDepth).append(", ");
    strbuf.append("writer=").append(mWriter).append(", ");
    strbuf.append("exception=").append(mException).append(", ");
    strbuf.append("request=").append(mRequest).append(", ");
    strbuf.append("response=").append(mResponse).append(", ");
    strbuf.append("page=").append(mPage).append(", ");
    strbuf.append("errorPageURL=").append(mErrorPageURL).append(", ");
    strbuf.append("session=").append(mSession).append(", ");
    strbuf.append("useByteWriter=").append(mUseByteWriter).append(", ");
    strbuf.append("pageContextRestore=").append(mPageContextRestore).append(", ");
    strbuf.append("outResource=").append(mOutRestore).append(", ");
    strbuf.append("writerResource=").append(mWriterRestore).append(", ");
    strbuf.append("appRelativeBase=").append(mAppRelativeBase).append(", ");
    strbuf.append("currentBodyContext=").append(mCurrentBodyContent).append(", ");
    strbuf.append("previouslyPoppedBodyContent=").append(mPreviouslyPoppedBodyContent).append(", ");
    strbuf.append("pageScopeHash=").append(mPageScopeHash);
    strbuf.append(")");

    return strbuf.toString();
  }
  
  /**
   * Not supported; always returns null.
   */
  public ELContext getELContext() {
	  return null;
  }

  /**
   * Not supported; always returns null.
   */  
  public ExpressionEvaluator getExpressionEvaluator() {
    return null;
  }
  

  /**
   * Not supported; always returns null.
   */
  public VariableResolver getVariableResolver() {
    return null;
  }
 
  /**
   * Not supported; does nothing.
   */
  public void include(String arg0, boolean arg1) throws ServletException, IOException {
  }

  

}
