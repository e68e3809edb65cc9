package atg.servlet;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Allows a type specific dispatch to occur later in the request lifecycle.
 *
 * <P>The DeferredDispatcher is a per-thread facade that allows deferring explicit
 * servlet style dispatches until later in the request handling phase. If the
 * deferral is enabled, then users should invoke forward or sendRedirect on this
 * object in place of the equivalent RequestDispatcher/HttpServletResponse methods.
 * The deferred dispatch is executed when dispatch() is called.
 * <pre>
 * DeferredDispatcher dispatcher = DeferredDispatcher.getInstance();
 * dispatcher.enableDeferral();
 * </pre>
 *
 */

public class DeferredDispatcher
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/DeferredDispatcher.java#2 $$Change: 651448 $";

  /**
   * One instance per thread, so threads handling requests at the same time never share deferral
   * state. The state stays on that thread until dispatch() resets it.
   */
  private static ThreadLocal sDeferredDispatches = new ThreadLocal()
  {
    protected synchronized Object initialValue()
    {
      return( new DeferredDispatcher() );
    }
  };

  /**
   * At most one deferred forward or redirect is held at a time.
   */
  private DispatchRequest mDispatchRequest = null;

  private interface DispatchRequest {
    void dispatch() throws ServletException, IOException;
  }

  /**
   * An inaccessible constructor ensures that the object is constructed only by
   * the ThreadLocal's initial value method.
   */
  private DeferredDispatcher()
  {}

  /**
   * If deferral is enabled, a forward or redirect will not be actually executed
   * until dispatch() is called. Unless deferral is turned on, forward and
   * sendRedirect are executed immediately.
   */
  private boolean mDeferralEnabled = false;

  /**
   * Returns the value of the mDeferralEnabled flag.
   * @return - the current value of mDeferralEnabled.
   */
  public boolean isDeferralEnabled()
  {
    return mDeferralEnabled;
  }

  /**
   * Set the enabled flag which places the DeferredDispatcher in deferred mode.
   * After this method is called, forwards and redirects made through this
   * object will behave in a deferred manner.
   */
  public void enableDeferral()
  {
    mDeferralEnabled = true;
  }

  /**
   * Reset the deferral, and execute final forward.
   * If there is a non-null mDispatchRequest, it is used to perform the
   * deferred dispatch.
   */
  public void dispatch() throws ServletException, IOException
  {
    //  Take the pending dispatch and reset the state
    DispatchRequest dispatchRequest = mDispatchRequest;
    // State is reset before running, so it is cleared even if the dispatch throws. A forward or
    // redirect made during the dispatch then runs at once instead of being deferred again.
    mDispatchRequest = null;
    mDeferralEnabled = false;

    if ( dispatchRequest != null ) {
      //  Perform the deferred dispatch.
      dispatchRequest.dispatch();
    }
  }

   public void forward(final RequestDispatcher pRequestDispatcher, final ServletRequest pRequest, final ServletResponse pResponse)
      throws ServletException, IOException {

    // A WrappingRequestDispatcher always forwards at once, even with deferral enabled.
    if (!isDeferralEnabled() || pRequestDispatcher instanceof WrappingRequestDispatcher) {
      pRequestDispatcher.forward(pRequest, pResponse);
    }
    else if (mDispatchRequest != null || hasResponseCommited(pResponse)) {
      // Allow only one deferred dispatch per request
      throw new IllegalStateException("Forward not allowed; response is already committed.");
    }
    else {
      // The dispatcher, request and response are captured here and used unchanged when dispatch()
      // runs.
      mDispatchRequest = new DispatchRequest() {
                                                                       public void dispatch() throws ServletException, IOException {
                                                                         pRequestDispatcher.forward(pRequest, pResponse);
                                                                       }
                                                                     };
    }
  }

  /**
   * This method can be used equivalently to the
   * HttpServletResponse.sendRedirect() method.
   * @param pLocation - The server-relative redirect URL
   * @param pResponse - The HttpServletResponse to operate on
   * @throws IOException
   */
   public void sendRedirect(final String pLocation, final HttpServletResponse pResponse)
      throws IOException {
    // Redirects run at once unless deferral is enabled.
    if (!isDeferralEnabled()) {
      pResponse.sendRedirect(pLocation);
    }
    else if (mDispatchRequest != null || hasResponseCommited(pResponse)) {
      // Allow only one deferred dispatch per request
      throw new IllegalStateException("Redirect not allowed; response is already committed.");
    }
    else {
      mDispatchRequest =  new DispatchRequest() {
        public void dispatch() throws IOException {
          pResponse.sendRedirect(pLocation);
        }
      };
    }
  }

  /**
   * Returns TRUE if the response had been committed.
   *
   * @param pResponse
   * @return TRUE if the response had been committed
   * @throws IllegalStateException
   *
   */
  private boolean hasResponseCommited(ServletResponse pResponse)
  throws IllegalStateException {
    if (pResponse.isCommitted()) {
      return true;
    }
    // Also counts as committed when the current Dynamo response is marked complete, even if the
    // container has not committed it.
    DynamoHttpServletResponse response = ServletUtil.getCurrentResponse();
    return (response != null && response.isResponseComplete());
  }

  /**
   * Returns a DeferredDispatcher object.  If the object does not already exist
   * for the current thread then a new one is constructed.
   *
   * @return a DeferredDispatcher object specific to the current thread.
   */
  public static DeferredDispatcher getInstance()
  {
    return( (DeferredDispatcher)sDeferredDispatches.get() );
  }


}
