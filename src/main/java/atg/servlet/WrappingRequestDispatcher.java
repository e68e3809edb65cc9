package atg.servlet;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * This class wraps a RequestDispatcher. Forwards are handed to the
 * DeferredDispatcher, and includes are delegated to the wrapped
 * dispatcher using the underlying request and response.
 *
 **/

public class WrappingRequestDispatcher
  implements RequestDispatcher
{
  /** Class version presented as a CVS version tag */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/WrappingRequestDispatcher.java#2 $$Change: 651448 $";

  //-------------------------------------
  // State:
  //-------------------------------------

  /** The dispatcher to delegate to when it is safe to do so. */
  RequestDispatcher mDispatcher;

  /** The context for which the dispatcher is valid */
  ServletContext mContext;

  //-------------------------------------
  // Construction:
  //-------------------------------------

  /**
   * Constructor that creates a new WrappingRequestDispatcher that
   * wraps the pDispatcher.
   *
   * @param pDispatcher the request dispatcher
   */
  public WrappingRequestDispatcher(RequestDispatcher pDispatcher)
  {
    // mContext stays null, so include paths come from request.getContextPath().
    mDispatcher = pDispatcher;
  }

  /**
   * Constructor takes the request dispatcher and the context
   * containing the servlet for the request dispatcher.  If this
   * context is null, getContextPath is called to lookup the include
   * context path for include requests, otherwise the include request
   * attributes are used to determine the path.
   *
   * @param pDispatcher the request dispatcher
   * @param pContext the servlet context
   */
  public WrappingRequestDispatcher(RequestDispatcher pDispatcher, ServletContext pContext)
  {
    mDispatcher = pDispatcher;
    mContext = pContext;
  }

  //-------------------------------------
  // Method: forward 
  //-------------------------------------

  /**
   * Forwards the request through the DeferredDispatcher, using the
   * underlying request and response if Dynamo wrappers are passed in.
   */
  public void forward (ServletRequest pRequest,
		       ServletResponse pResponse)
    throws ServletException, IOException
  { 
    // Only one level of Dynamo wrapping is removed. The deferred forward and the wrapped
    // dispatcher receive the underlying request and response.
    if(pRequest instanceof DynamoHttpServletRequest){
      pRequest = ((DynamoHttpServletRequest)pRequest).getRequest();
    }
    if(pResponse instanceof DynamoHttpServletResponse){
      pResponse = ((DynamoHttpServletResponse)pResponse).getResponse();
    }

    // The forward is not performed here. It is handed to DeferredDispatcher together with the
    // wrapped dispatcher.
    DeferredDispatcher.getInstance().forward(mDispatcher, pRequest, pResponse);
  }


  //-------------------------------------
  // Method: include 
  //-------------------------------------

  /**
   * Include the resource that this dispatcher represents.
   *
   *
   * @exception ServletException if an error occurs.
   * @exception IOException if an error occurs.
   */
  public void include (ServletRequest pRequest,
		       ServletResponse pResponse)
    throws ServletException, IOException
  {   
    if(pRequest instanceof DynamoHttpServletRequest){
      pRequest = ((DynamoHttpServletRequest)pRequest).getRequest();
    }
    if(pResponse instanceof DynamoHttpServletResponse){
      pResponse = ((DynamoHttpServletResponse)pResponse).getResponse();
    }

    // On WebSphere and generic J2EE servers, set the include context path
    // attribute for the include and restore the old value afterwards.
    String oldContextPath = null;
    // The previous attribute value is kept so it can be put back after the include.
    if(ServletUtil.isWebSphere() || ServletUtil.isGenericJ2EEServer()){
      oldContextPath = setIncludeContextPathAttribute(pRequest, generateIncludeContextPath(pRequest));
    }
    
    // now perform the include
    try {
      mDispatcher.include(pRequest, pResponse);
    } finally {
      // The restore runs whether the include returns normally or throws. Restoring null
      // removes the attribute, as the servlet API treats
      // setAttribute(name, null) as removeAttribute.
      if(ServletUtil.isWebSphere() || ServletUtil.isGenericJ2EEServer()){
        setIncludeContextPathAttribute(pRequest, oldContextPath);
      }
    }
  }

  //-----------------------------------
  /**
   * Set the value of javax.servlet.include.context_path attribute to
   * pValue.  If the `ServletRequest' already contains the attribute the
   * old value is returned.  Otherwise it returns null and setting the
   * attribute.
   * 
   */

  String setIncludeContextPathAttribute(ServletRequest pRequest,
					Object         pValue)
  {
    // The existing attribute must be a String or this cast throws ClassCastException.
    String oldContextPath = (String) pRequest.getAttribute("javax.servlet.include.context_path");    
    pRequest.setAttribute("javax.servlet.include.context_path", pValue);
    
    return oldContextPath;
  }

  //-----------------------------------
  /**
   * Return the path context for the application server, corresponding to
   * this `RequestDispatcher'.  The order of generation is the following:
   * <pre>
   * 1. ContextPath -> When running without a server context, the current
   *                   implementation method is used.
   * 2. request_uri - servlet_path
   * 3. request_uri - path_info
   * 4. request_uri becomes the context path
   * </pre>
   * 
   */

  String generateIncludeContextPath(ServletRequest pRequest)
  {
    // This cast requires an HTTP request.
    HttpServletRequest request = (HttpServletRequest) pRequest;

    if(mContext == null){
      return request.getContextPath();
    } else {
      String uri = (String) request.getAttribute("javax.servlet.include.request_uri");
      String servletPath = (String) request.getAttribute("javax.servlet.include.servlet_path");

      // With no include request URI, null is returned; setting it clears the attribute.
      if(uri == null){
	return null;
      } else {
	//attempt to workout the context path
	if(servletPath == null){
	  // If servlet_path is absent, path_info is stripped from the URI instead. If both are absent,
	  // the whole URI is used.
	  servletPath = (String) request.getAttribute("javax.servlet.include.path_info");
	  
	  if(servletPath == null){
	    return uri;
	  }
	}
	
	// The URI is cut before the first occurrence of the path. For example, "/shop/cart/view.jsp"
	// with "/cart/view.jsp" gives "/shop". If the path is not found, indexOf returns -1 and
	// substring throws. An empty path gives "".
	return uri.substring(0, uri.indexOf(servletPath));      
      }
    }
  }
}
