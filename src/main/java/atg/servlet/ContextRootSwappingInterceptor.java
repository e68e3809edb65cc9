package atg.servlet;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The superclass for all services that test for and route requests to alternate
 * context roots.
 * 
 */
public abstract class ContextRootSwappingInterceptor
  extends GenericService
  implements TailPipelineInterceptor
{

  //-------------------------------------
  // Class version string
                        
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/ContextRootSwappingInterceptor.java#2 $$Change: 651448 $";

  //-------------------------------------

  //-------------------------------------
  // Properties
  //-------------------------------------
  
  public Map<String, String> mMimeTypeToDefaultCharset = null;
  /**
   * Maps a mime type to the charset used by setupContentType. Mime types that are not listed, or a
   * null map, get utf-8.
   */
  public Map<String, String> getMimeTypeToDefaultCharset() { return mMimeTypeToDefaultCharset; }
  public void setMimeTypeToDefaultCharset(Map<String, String> pMimeTypeToDefaultCharset) {
    mMimeTypeToDefaultCharset = pMimeTypeToDefaultCharset;
  }
      
  //-------------------------------------
  // Public Methods
  //-------------------------------------

  //---------------------------------------------------------------------------
  /** 
   * Interceptor implementation of {@link TailPipelineInterceptor}.
   * 
   * <p>Determines whether an alternate context root should be tested.  If
   * so, the test is performed, and if the context root is found,
   * the request is forwarded to that context root.
   * 
   * @param pRequest -- the wrapped servlet request
   * @param pResponse -- the servlet response
   * @param pChain -- the filter chain
   * @return true if the alternate context root was found, false otherwise
   */
  public boolean interceptRequest(DynamoHttpServletRequest pRequest,
                                  HttpServletResponse pResponse,
                                  FilterChain pChain)
  {
    // The session lookup below creates a session if the request has none, because getSession()
    // with no argument does so. The servlet context comes from that session and is also passed to
    // handleCleanup.
    String pathInfo;
    /*
     * Get the servlet context of the current session. The request is
     * served from here first if the resource exists locally.
     */
    ServletContext c = pRequest.getSession().getServletContext();
    
    boolean didForward = false;
    
    // This returns before the try, so handleCleanup runs only when shouldContinue agreed to go on.
    if( !shouldContinue( pRequest, pResponse, pChain ) ) {
      return didForward;
    }
    try {
      // Get path here since it may be modified by the shouldContinue method
      pathInfo = pRequest.getServletPath();
      // The servlet path is tried first. Path info is used only when the servlet path is blank.
      if (StringUtils.isBlank(pathInfo)) {
        pathInfo = pRequest.getPathInfo();
      }
        
      // There is nothing to look up without a path. Returning here still runs handleCleanup in the
      // finally block.
      if( StringUtils.isBlank( pathInfo )  ) {
        return didForward;
      }
      
      /*
       * If the path ends with "/" or the resource is not found locally (i.e.
       *   context.getResourceAsStream(<servlet path>)), try the other context.
       */
      if ( pathInfo.endsWith( "/" ) || !ContextRootSwappingService.resourceExists( c, pathInfo, null ) )  {
          
        if( isLoggingDebug() ) {
          logDebug( WebAppLayeringResources.getString( "RESOURCE_NOT_FOUND_LOCALLY" ) );
        }
          
          
        ContextRootSwappingService.ServletContextInfo otherServletContextInfo = null;
        
        // This lookup checks that the path exists in the other context.
        otherServletContextInfo = getOtherContext( c, pathInfo );
        
        ServletContext other = null;
        String remappedPathInfo = pathInfo;
        String originalContextRoot = null;
        String originalServletPath = null;
        boolean triedWithSlash = false;
        boolean noPathCheckDone = false;
        
        // Cases to deal with:
        
        // 1) Context Path with Welcome File
        if (otherServletContextInfo == null) {
          // If our path does not end in a slash already, then lets try that case
          if (!remappedPathInfo.endsWith("/")) {
            // Case 1 example: "/about" is retried as "/about/" so that a directory holding a
            // welcome file can match. The unslashed path is kept so it can be restored.
            originalServletPath = remappedPathInfo;
            triedWithSlash = true;
            remappedPathInfo += "/";
            otherServletContextInfo = getOtherContext( c, remappedPathInfo );
          }
        }

        // 2) Context Path (only, as in the case for an Exact Match)
        // Calls to getOtherContext always *check* that the *path* exists - this may not
        // be what we want to do
        if (otherServletContextInfo == null) {
          if (triedWithSlash) {  // Remember we added a slash, so need to remove it
            remappedPathInfo = originalServletPath; // We adjusted the path, restore it
          }
          // Look up the servlet context info without checking the path
          otherServletContextInfo = getOtherContext( c, remappedPathInfo, false);
          // With no path check, the resource is not tested again before forwarding.
          // noPathCheckDone records this.
          if (otherServletContextInfo != null) {
            // We did not do a path check
            noPathCheckDone = true;
          }
        }
        
        if (otherServletContextInfo != null) {
          // The matched info replaces the path, so the forward uses the path within the other
          // context rather than the one requested.
          originalContextRoot = otherServletContextInfo.getOriginalContextRoot();
          other = otherServletContextInfo.getServletContext();
          remappedPathInfo = otherServletContextInfo.getServletPath();
        }
        
        // A match without a servlet context is treated the same as no match.
        if( other == null ) {
          return didForward;
        }
          
          
        /* Do the forward on the other context if we can find the resource */
        try {
         
          /** 
           * If we are in the path less context path case, or if the path
           * exists in the other context perform the actual forwarding.
           * If we did a path check, the path must exist.
           */
          if( noPathCheckDone || ( other.getResource( remappedPathInfo ) != null ) ) {
              
            /* Set a map showing how the original servlet path should be remapped
             * to the alternate context's webapp to accurately determine
             * ownership.
             */
            Map<String,String> pathMap = new HashMap<String,String>( 1 );
            // Keyed by the other context's path and valued by the requested root, so ownership can
            // be mapped back to what was asked for.
            pathMap.put( other.getContextPath(), originalContextRoot );
            pRequest.setAttribute( "atg.servlet.DynamoHttpServletRequest.layeringRemap", pathMap );
            // We need to use other requestDispatcher based on the other contextRoot
            RequestDispatcher rd = other.getRequestDispatcher( remappedPathInfo );
            // Also need to set the appropriate mimetype
            setupContentType( pRequest, pResponse, remappedPathInfo );
            
            // Give subclasses the opportunity to act before we do the forwarding                
            Map<String,String> fixForwardMap = new HashMap<String,String>();
            // Runs after the content type is set and before the fix-forward map is placed on the
            // request. This way entries a subclass adds are present for the forward.
            preDispatch( pRequest, pResponse, pChain, originalContextRoot, other, remappedPathInfo, fixForwardMap );
  
            if (pRequest.getRequest() != null) {
              // Placed on the wrapped request rather than on pRequest, and only when such a
              // request exists.
              pRequest.getRequest().setAttribute("atg.servlet.ForwardFilter.FixForward", fixForwardMap);
            }
  
            // Use the raw servlet request if the error filter wrapped it, otherwise use the DAS servlet request
            ServletRequest request = null;
            // Only one level of ErrorFilter wrapping is removed before forwarding.
            if (pRequest.getRequest() instanceof ErrorFilter.ErrorFilterRequestWrapper) {
              request = ((ErrorFilter.ErrorFilterRequestWrapper)pRequest.getRequest()).getRequest();
            }
            else {
              request = pRequest.getRequest();
            }
  
            try {
              rd.forward( request, pResponse );
            }
            catch( ServletException e ) {
              // try to recover gracefully by not letting the exception
              // propagate backwards to the user, but make a note of it
              if( isLoggingDebug() ) {
                logDebug( WebAppLayeringResources.getString( "COULD_NOT_FORWARD_REQUEST" ) + other, e );
              }
              // A failed forward still counts as handled: a 404 is sent and true is returned
              // below.
              pResponse.sendError( HttpServletResponse.SC_NOT_FOUND );
            }

            // The request has been handled by the other context
            didForward = true;
          }
        }
        catch( IOException e ) {
          // other.getResource throws MalformedURLException, which is a subclass of IOException. So
          // a bad remapped path lands here and the method returns false. Only a
          // MalformedURLException from getOtherContext reaches the outer catch.
          if( isLoggingError() ) {
            logError( WebAppLayeringResources.getString( "COULD_NOT_FORWARD_REQUEST" ) + other, e );
          }
        }
      }
    }
    catch( MalformedURLException e ) {
      if( isLoggingError() ) {
        logError( WebAppLayeringResources.getString( "EXCEPTION_TESTING_FOR_RESOURCE" ), e );
      }
    }
    finally {
      // Try to do any cleanup needed
      handleCleanup(pRequest, pResponse, pChain, c);
    }
    // True when the resource was forwarded to, or when a 404 was sent for a failed forward.
    return didForward;
  }
  
  // Test Only
  String getMimeType(DynamoHttpServletRequest pRequest, String pPath) {
    // A testing mime type set through setTestingMimeType overrides all lookup.
    if (mTestingMimeType == null) {
      MimeTyper mimeTper = null;
      // The request attribute is only a fallback for when there is no global Nucleus, no MimeTyper
      // or no path. Otherwise the typer's answer wins, even when it is null.
      String mimeType = (String)pRequest.getAttribute( "atg.servlet.pipeline.MimeType" );
      Nucleus nuke = Nucleus.getGlobalNucleus();
      if (nuke != null) {
        mimeTper = nuke.getMimeTyper();
        if (mimeTper != null) {
          // Determine the mime type from the path, if there is one
          if (pPath != null) {
            mimeType = mimeTper.getMimeType(pPath);
          }
        }
      }
      return mimeType;
    }
    else {
      return mTestingMimeType;
    }
  }
  
  // Test Only
  private String mTestingMimeType;
  void setTestingMimeType(String pType) {
    mTestingMimeType = pType;
  }

  /**
   * Sets the content type on the response based on the mime type of the
   * resource to which we forward, with the charset configured for that
   * mime type (utf-8 by default).
   *
   * @param pRequest -- the wrapped servlet request
   * @param pResponse -- the servlet response
   * @param pPath -- the path of the resource to be forwarded to
   * @return the content type that was set, or null if no mime type was found
   */
  public String setupContentType(DynamoHttpServletRequest pRequest, HttpServletResponse pResponse, String pPath) {
    String contentType = null;
    String mimeType = getMimeType(pRequest, pPath);
    
    // With no mime type, the response content type is left unchanged and null is returned.
    if( mimeType == null ) { 
      if( isLoggingDebug() ) {
        logDebug( "No mime type set on request " + pRequest.getRequestURI() );
      }
    }
    else {
      String charsetEnc = null;
      String charSet = "utf-8";
      if (mMimeTypeToDefaultCharset != null) {
        charsetEnc = mMimeTypeToDefaultCharset.get(mimeType);
        if (charsetEnc != null) {
          charSet = charsetEnc;
        }
      }
      // For "text/html" with no map entry this gives "text/html;charset=utf-8".
      contentType = mimeType + ";" + "charset=" + charSet;
      pResponse.setContentType(contentType);
      if( isLoggingDebug() ) {
        logDebug( "Set content type to " + pResponse.getContentType() );
      }
    }
    return contentType;
  }
      
  //-------------------------------------
  // Protected Methods
  //-------------------------------------

  
  /**
   * Allows for special cleanup handling based on what subclasses do.
   * 
   * @param pRequest -- the DAS wrapped servlet request
   * @param pResponse -- the DAS servlet response
   * @param pChain -- the filter servlet chain
   * @param pServletContext -- handle to the servlet context
   */
  protected abstract void handleCleanup(DynamoHttpServletRequest pRequest, HttpServletResponse pResponse, FilterChain pChain, ServletContext pServletContext);

  /**
   * Allows for any special handling by subclasses prior to dispatching
   * the request.
   * 
   * @param pRequest -- the wrapped servlet request
   * @param pResponse -- the servlet response
   * @param pChain -- the filter chain
   * @param pContextRootFound -- the found context root of the alternate context
   * @param pOtherContext -- servlet context representing the alternate context
   * @param pPath -- the current request servlet path (or request path info if servlet path is null)
   * @param pFixForwardMap -- map that will be placed, by reference, on the request; 
   *                          this can be used by subclasses to further define simple mappings that the 
   *                          servlet container should honor for forwarding purposes.
   */
  protected void preDispatch(DynamoHttpServletRequest pRequest, HttpServletResponse pResponse, FilterChain pChain, 
      String pContextRootFound, ServletContext pOtherContext, String pPath, Map<String,String> pFixForwardMap) {
    // By default, do nothing.  Intended for subclasses.
  }

  /**
   * Allows subclasses to control whether the interceptor should continue.
   * 
   * @param pRequest -- the wrapped servlet request
   * @param pResponse -- the servlet response
   * @param pChain -- the filter chain
   * @return do we continue doing processing?
   */
  protected abstract boolean shouldContinue(DynamoHttpServletRequest pRequest, HttpServletResponse pResponse, FilterChain pChain);
  
  /**
   * Returns the the alternate servlet context and optionally the path within the context root,
   * as well as optional related information.
   * 
   * @param pContext -- the servlet context for which an alternate is to be determined
   * @param pPath -- the current servlet path or path info
   * @return handler to the related servlet context info or null if one is not found.
   * @throws MalformedURLException if there is a MalformedURLException thrown
   */
  protected ContextRootSwappingService.ServletContextInfo getOtherContext(ServletContext pContext, String pPath) throws MalformedURLException {
    // The two-argument form always checks that the path exists in the other context.
    return getOtherContext(pContext, pPath, true);
  }
  
  
  /**
   * Returns the the alternate servlet context and optionally the path within the context root,
   * as well as optional related information.
   * 
   * @param pContext -- the servlet context for which an alternate is to be determined
   * @param pPath -- the current servlet path or path info
   * @param pCheckPath -- flag to indicate whether we should check that the path exists in the context root
   * @return handler to the related servlet context info or null if one is not found.
   * @throws MalformedURLException if there is a MalformedURLException thrown
   */
  protected abstract ContextRootSwappingService.ServletContextInfo getOtherContext(ServletContext pContext, String pPath, boolean pCheckPath) throws MalformedURLException;


  //---------------------------------------------------------------------------

}
