package atg.servlet.pipeline;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This servlet component takes as input a set of ServletPaths.
 * If multiple ServletPath's are specified, they must implicitly be able
 * to be specified in priority order in that an input path must
 * match only ONE servlet path.  If the servlet path matches,
 * then the rest of the RequestURI is set as the PathInfo.
 */
public class ServletPathPipelineServlet
  extends PipelineableServletImpl
{
  //-------------------------------------
  //
  // Class version string
  //
  //-------------------------------------

  /**
   * This version string contains the Source Control revision in a
   * nicely readable format.  It looks like: $Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/ServletPathPipelineServlet.java#2 $$Change: 651448 $
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/ServletPathPipelineServlet.java#2 $$Change: 651448 $";
  
  /**
   * Returns the current set of ServletPaths to match on.
   * Note that the order of the paths is important if multiple
   * servlet paths can match on a particular request URI.
   * @return an array of valid ServletPaths
   */
  public String[] getServletPaths() { return mServletPaths; }
  /**
   * Sets the set of ServletPaths to match on.  The order of the
   * ServletPaths is important if multiple servlet paths
   * can match on a particular request URI.
   * @param pServletPath the new set of ServletPaths
   */
  public void setServletPaths (String pServletPath[])
    { mServletPaths = pServletPath; }
  /**
   * Order decides which path wins, because service takes the first entry that is a plain string
   * prefix of the path info. A null array disables splitting.
   */
  public String[] mServletPaths;

  /**
   * Sets whether or not to accumulate a servlet path.
   * If a servlet path string is matched to a ServletPath, then
   * instead of erasing the result, it is accumulated.
   * @param pAccumulateServletPath whether or not this servlet can accumulate the servletPath field
   */
  public void setAccumulateServletPath (boolean pAccumulateServletPath)
    { mAccumulateServletPath = pAccumulateServletPath; }
  /**
   * Returns whether or not to accumulate a servlet path.
   * If a servlet path string is matched to a ServletPath, then
   * instead of erasing the result, it is accumulated.
   * @return whether or not this servlet can accumulate the servletPath field
   */
  public boolean getAccumulateServletPath ()
    { return mAccumulateServletPath; }
  /**
   * False by default, so a servlet path already set by an earlier servlet is left as it is.
   */
  boolean mAccumulateServletPath = false;

  /**
   * Determines the servlet and path information of the
   * current request, and hands the request off to the next
   * servlet in the chain.
   * @param pRequest the HTTP request sent to this servlet pipeline.
   * @param pResponse the HTTP response for this servlet pipeline.
   **/
  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    if (isLoggingDebug())
      logDebug ("Received request for " + pRequest.getRequestURL());

    // No servlet path yet: split it off the front of the path info.
    if ((pRequest.getServletPath () == null) ||
	(pRequest.getServletPath ().equals ("")))
    {
      String pathInfo = pRequest.getPathInfo ();
      if (pathInfo != null) {
	String[] paths = getServletPaths ();
	if (paths != null) {
	  for (int i = 0; i < paths.length; i++) {
	    // This is a plain prefix test with no segment boundary. With paths {"/a", "/ab"} and path
	    // info "/abc", "/a" wins and the path info becomes "bc". List longer paths first.
	    if (pathInfo.startsWith (paths[i])) {
	      String servletPath = paths[i];
	      pRequest.setServletPath (servletPath);
	      // If the path info equals the servlet path exactly, the new path info is "" rather than
	      // null.
	      pRequest.setPathInfo (pathInfo.substring
		  (servletPath.length ()));
	      if (isLoggingDebug ())
		logDebug ("Request split into " + servletPath +
                          " and " + 
			  pathInfo.substring (servletPath.length ()));
	      // Stop at the first match so only one servlet path is ever taken off the front.
	      break;
	    }
	  }
	}
      }
    } else {
      // The ServletPath is filled out.
      // Do nothing except as configured!
      if (getAccumulateServletPath ()) {
	String pathInfo = pRequest.getPathInfo ();
	if (pathInfo != null) {
	  String[] paths = getServletPaths ();
	  if (paths != null) {
	    for (int i = 0; i < paths.length; i++) {
	      if (pathInfo.startsWith (paths[i])) {
		String servletPath = paths[i];
		// Appends to the existing servlet path. For example, servlet path "/x" with path info
		// "/y/z" and a configured path "/y" gives servlet path "/x/y" and path info "/z".
		pRequest.setServletPath
                  (pRequest.getServletPath() + servletPath);
		pRequest.setPathInfo (pathInfo.substring
		    (servletPath.length ()));
		if (isLoggingDebug ())
		  logDebug ("Request split into " + servletPath +
                            " and " + 
			    pathInfo.substring (servletPath.length ()));
		break;
	      }
	    }
	  }
	}
      }
    }
    // The request is passed on whether or not any path matched.
    passRequest (pRequest, pResponse);
  }
}
