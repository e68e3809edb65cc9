package atg.servlet;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.logging.ApplicationLogging;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;

/**
 * The superclass for all services that test for and route requests to alternate
 * context roots.  Subclasses will offer specialized behavior, such as for
 * locale-related swapping.
 * 
 * 
 */
public abstract class ContextRootSwappingService
  extends GenericService
{

  //-------------------------------------
  // Class version string
                        
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/ContextRootSwappingService.java#2 $$Change: 651448 $";

  //-------------------------------------

  //-------------------------------------
  // Properties
  //-------------------------------------
  private String mDefaultWelcomeFiles;
  /** Comma-delimited list of default welcome files */
  public void setDefaultWelcomeFiles(String pDefaultWelcomeFiles) {
    mDefaultWelcomeFiles = pDefaultWelcomeFiles;
  }
  /** @return Comma-delimited list of default welcome files */
  public String getDefaultWelcomeFiles() {
    return mDefaultWelcomeFiles;
  }
  
  //-------------------------------------
  // Public Methods
  //-------------------------------------

  //---------------------------------------------------------------------------
  /**
   * Return a welcomeFile found in the provided servletContext and
   * contextPath.
   * 
   * @param pContext -- The servlet context that will be used for doing file lookups
   * @param pContextPath -- The context root for which the welcome files are to be obtained
   * @param pServletPath -- The servlet path; this indicates the path to be acted upon, relative to the context root path.
   * 
   * @return welcome file, or null if one could not be found
   */
  protected String findWelcomeFile(ServletContext pContext, String pContextPath, String pServletPath) {
    String correctServletPath = null;
    // A null context or context path gives null without any lookup.
    if(pContext != null && pContextPath != null) {
      String servletPath = pServletPath;
      // A null servlet path means the context root itself.
      if(servletPath == null) {
        servletPath = "";
      }
      else if( servletPath.endsWith( "/" ) ) {
        // Chop it off so we get the beginning of it only
        servletPath = servletPath.substring(0, servletPath.length() - 1);
      }
      
      /*
       *  Get the welcome files for the specified contextRoot.
       */
      String[] welcomeFiles = getWelcomeFiles(pContextPath);
      if(welcomeFiles != null && welcomeFiles.length > 0) {
        boolean validResource = false;
        
        String oServletPath = null;
        /*
         * Loop through and to see if any of the welcomeFiles will be forwardable.
         */
        for( int i = 0; i < welcomeFiles.length && validResource == false; i++ ) {
          /*
           *  Prepend the servletPath
           */
          oServletPath = servletPath + welcomeFiles[i];
          // Entries are appended directly after the trimmed path, so each entry needs its own
          // leading slash: "/shop/" with "/index.jsp" gives "/shop/index.jsp". The first entry
          // found, in list order, wins. An entry that produces a malformed URL is skipped.
          URL resource;
          try {
            resource = pContext.getResource( oServletPath );
            if( resource != null ) {
              // Make note of our good resource
              validResource = true;
              correctServletPath = oServletPath;
            }
          }
          catch(MalformedURLException e) {
          }
        }
      }
    }
    return correctServletPath;
  }


  /**
   * Returns true if pPath can be opened as a resource in pContext. The stream
   * opened for the test is closed before returning.
   */
  protected boolean resourceExists(ServletContext pContext, String pPath) {
    return resourceExists(pContext, pPath, this);
  }

  /**
   * Returns true if pPath can be opened as a resource in pContext. The stream
   * opened for the test is closed before returning; a failure to close is
   * logged to pLog, or ignored if pLog is null.
   */
  public static boolean resourceExists(ServletContext pContext, String pPath, ApplicationLogging pLog) {
    InputStream in = pContext.getResourceAsStream(pPath);
    if (in == null) {
      return false;
    }
    try {
      in.close();
    } catch (IOException e) {
      if (pLog != null) {
        pLog.logError(e);
      }
    }
    return true;
  }

  /**
   * Returns the welcome files for the contextRoot.  Currently these are
   * the configured default welcome files.
   *  
   * @param contextRoot -- the context root for which server welcome files are to be obtained
   * @return the default welcome files, or null if none are set
   * 
   */
  protected String[] getWelcomeFiles( String contextRoot ) {
    // The contextRoot argument is not used, so every root gets the same default list.
    String[] welcomeFiles = null;

    /* Currently this only returns the default welcome files. */
    if( getDefaultWelcomeFiles() != null ) {
      String welcomeFilesUnparsed = null;
      
      /* If there are default Welcome Files set on this object, append it to
       *  the results string. 
       */
      String defaultWelcomeFilesUnparsed = getDefaultWelcomeFiles();
      if(StringUtils.isBlank( defaultWelcomeFilesUnparsed ) == false) {
        if(StringUtils.isBlank( welcomeFilesUnparsed ) == false) {
          StringBuffer buf = new StringBuffer(welcomeFilesUnparsed);
          buf = buf.append(",");
          buf = buf.append(defaultWelcomeFilesUnparsed);
          welcomeFilesUnparsed = buf.toString();
        }
        else {
          welcomeFilesUnparsed = defaultWelcomeFilesUnparsed;
        }
      }
      
      if( welcomeFilesUnparsed != null ) {
        // Split on commas with no trimming, so "a.jsp, b.jsp" yields " b.jsp" with a leading
        // space. A blank default list gives null.
        welcomeFiles = welcomeFilesUnparsed.split( "," );
      }
    }
    return welcomeFiles;
  }
 
  //-------------------------------------
  // Inner Classes
  //-------------------------------------

  public class ServletContextInfo {
    //-------------------------------
    // Properties
    //-------------------------------
    private String mOriginalContextRoot;
    /**
     * The original, non-real context root that was requested, usually the context path that was requested.
     */
    public void setOriginalContextRoot(String pOriginalContextRoot) { mOriginalContextRoot = pOriginalContextRoot; }
    public String getOriginalContextRoot() { return mOriginalContextRoot; }

    private String mRealContextRoot;
    /**
     * The actual context root that will service the request, as determined by a specific implementation of this interceptor.
     */
    public void setRealContextRoot(String pRealContextRoot) { mRealContextRoot = pRealContextRoot; }
    public String getRealContextRoot() { return mRealContextRoot; }
  
    /**
     * When this is null, the interceptor treats the lookup as no match.
     */
    private ServletContext mServletContext;
    /**
     * The servletContext of the real context root.
     */
    public void setServletContext(ServletContext pServletContext) { mServletContext = pServletContext; }
    public ServletContext getServletContext() { return mServletContext; }
  
    private String mServletPath;
    /**
     * The servletPath within the real context root.
     */
    public void setServletPath(String pServletPath) { mServletPath = pServletPath; }
    public String getServletPath() { return mServletPath; }
  
    //-------------------------------
  }

}
