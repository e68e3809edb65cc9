package atg.security;

import atg.core.util.Base64;
import atg.servlet.DefaultMimeTyper;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.MimeTyper;
import atg.servlet.ServletUtil;
import atg.servlet.minimal.WebApplicationInterface;
import atg.servlet.pipeline.InsertableServletImpl;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This servlet is used to ensure that a user cannot do anything in the Dynamo
 * Admin UI if their password has expired.
 * <p>
 * This servlet checks to see if the password has expired.  If the password
 * has expired then it redirects the request to the configured redirect path.
 * 
 */
public class ExpiredPasswordAdminServlet extends InsertableServletImpl {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/ExpiredPasswordAdminServlet.java#2 $$Change: 651448 $";

  /**
   * With the empty default the servlet only logs a warning and never redirects until a path is
   * configured.
   */
  private String mRedirectPath = "";
  private String[] mLocalUrlsToAllow = null;
  private MimeTyper mMimeTyper;
  private String[] mNonRedirectMimeTypes;

  /**
   * The path absolute to the context root to which the user should be
   * redirected if their password is expired
   * 
   * @return path for us to redirect to for resetting the password
   */
  public String getRedirectPath() {
    return mRedirectPath;
  }

  /**
   * Sets the path absolute to the context root to which the user should be
   * redirected if their password is expired
   * 
   * @param pRedirectpath
   */
  public void setRedirectPath(String pRedirectpath) {
    mRedirectPath = pRedirectpath;
  }

  /**
   * getter for local URLs to allow through.  These URLs will not
   * trigger the redirect from this servlet if the
   * password is expired.
   * 
   * @return
   */
  public String[] getLocalUrlsToAllow() {
    return mLocalUrlsToAllow;
  }


  /**
   * setter for local URLs to allow through.  These URLs will not
   * trigger the redirect from this servlet if the
   * password is expired.
   * 
   * @param pLocalUrlsToAllow
   */
  public void setLocalUrlsToAllow(String[] pLocalUrlsToAllow) {
    this.mLocalUrlsToAllow = pLocalUrlsToAllow;
  }


  /**
   * @return a mime typer to use for mime type resolution
   */
  public MimeTyper getMimeTyper() {
    return mMimeTyper;
  }

  /**
   * @param pMimeTyper a mime typer to use for mime type resolution
   */
  public void setMimeTyper(MimeTyper pMimeTyper) {
    this.mMimeTyper = pMimeTyper;
  }


  /**
   * set the mNonRedirectMimeTypes property
   * @param pNonRedirectMimeTypes
   **/
  public void setNonRedirectMimeTypes(String[] pNonRedirectMimeTypes) {
    mNonRedirectMimeTypes = pNonRedirectMimeTypes;
  }

  /**
   * get the mNonRedirectMimeTypes property
   * @return String[]
   **/
  public String[] getNonRedirectMimeTypes() {
    return mNonRedirectMimeTypes;
  }
  
  /**
   * default session parameter name
   */
  private String mPasswordExpiredSessionParam = "passwordexpired";
  
  /**
   * getter for session parameter used to determine if password is expired.  If this parameter in the
   * session is null then do the password expiration check.  If
   * it's set then skip that part where we check this servlet for expired password
   * 
   * @return {@link #mPasswordExpiredSessionParam}
   */
  public String getPasswordExpiredSessionParam() {
    return mPasswordExpiredSessionParam;
  }

  /**
   * setter for session parameter used to determine if password is expired.  If this parameter in the
   * session is null then do the password expiration check.  If
   * it's set then skip that part where we check this servlet for expired password
   * 
   * @param pPasswordExpiredSessionParam
   */
  public void setPasswordExpiredSessionParam(String pPasswordExpiredSessionParam) {
    this.mPasswordExpiredSessionParam = pPasswordExpiredSessionParam;
  }

  /**
   * default admin account manager path
   */
  private String mAdminAccountManager = "/atg/dynamo/security/AdminAccountManager";
  
  /**
   * getter for {@link #mAdminAccountManager}
   * @return
   */
  public String getAdminAccountManager() {
    return mAdminAccountManager;
  }
  
  
  /**
   * setter for {@link #mAdminAccountManager}
   * @param pAdminAccountManager
   */
  public void setAdminAccountManager(String pAdminAccountManager) {
    this.mAdminAccountManager = pAdminAccountManager;
  }
  
  
  /**
   * hold on to the ExpiredPasswordAdminService
   */
  private ExpiredPasswordAdminService mExpiredPasswordAdminService;
  
  /**
   * getter for expired password admin service.
   * @return {@link #mExpiredPasswordAdminService}
   */
  public ExpiredPasswordAdminService getExpiredPasswordAdminService() {
    return mExpiredPasswordAdminService;
  }

  /**
   * setter for expired password admin service
   * @param pExpiredPasswordAdminService
   */
  public void setExpiredPasswordAdminService(ExpiredPasswordAdminService pExpiredPasswordAdminService) {
    this.mExpiredPasswordAdminService = pExpiredPasswordAdminService;
  }


  //----------------------------------------------------------------------------------------------
  // Override methods
  //----------------------------------------------------------------------------------------------
  
  /**
   * checks to see if the password is expired before doing anything else.
   * 
   */
  @Override
  public void service(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse) throws IOException,
      ServletException {

    //Make sure that the expired password admin service is configured and enabled
    if (mExpiredPasswordAdminService != null && mExpiredPasswordAdminService.isEnabled()) {
      // This hook runs before the path is validated, so an override can supply the redirect path
      // for each request.
      setRedirectPath(pRequest, pResponse);
  
      boolean redirectPathNotSet = false;
      // A null or empty path disables redirects, but the request is still passed down the pipeline
      // below.
      if (getRedirectPath() == null || getRedirectPath().equals("")) {
        if (isLoggingWarning()) {
          logWarning("redirectPath property is null.  This must be configured in /atg/dynamo/servlet/adminpipeline/ExpiredPasswordAdminServlet " +
              "for expired password functionality to be enabled.");
        }
        redirectPathNotSet = true;
      }
    
      //for redirectPath not null, and isPasswordExpired
      if (isPasswordExpired(pRequest) && redirectPathNotSet == false) {
        boolean requestInLocalUrlsToAllow = false;
        // A null allow-list is treated as empty.
        String[] localUrlsToAllow = getLocalUrlsToAllow() == null ? new String[]{} : getLocalUrlsToAllow();
        for (int i = 0; i < localUrlsToAllow.length; i++) {
          // Only the path info is compared, exactly, without the context path.
          if (pRequest.getPathInfo() != null && pRequest.getPathInfo().equals(localUrlsToAllow[i])) {
            requestInLocalUrlsToAllow = true;
          }
        }
        
        boolean requestIsRedirect = false;
        // With context "/ctx" and path info "/reset.jsp" this gives "/ctx/reset.jsp", which ends
        // with a redirect path of "/reset.jsp". Requests for the target itself are therefore not
        // redirected.
        String path = pRequest.getContextPath()+pRequest.getPathInfo();
        
        //compare the full path so that requests for the redirect target itself are not redirected
        if (path.endsWith(getRedirectPath())) {
          requestIsRedirect = true;
        }
        
        if (isLoggingDebug()) {
          logDebug("Password is expired. Requested URI is : " + pRequest.getRequestURI());
        }
        
        boolean requestPathInfoIsNull = false;
        if (pRequest.getPathInfo() == null) {
          requestPathInfoIsNull = true;
        }
     
        // A redirect needs all four: not the target, not allow-listed, path info present and mime
        // type not exempt. The mime lookup is last, so it runs only when the others already call
        // for a redirect.
        if (requestIsRedirect == false && requestInLocalUrlsToAllow == false && requestPathInfoIsNull == false && isNonRedirectMimeType(pRequest) == false) {
          if (isLoggingDebug()) {
            logDebug("Password is expired redirecting to " + getRedirectPath());
          }
  
          //only redirect if we haven't already
          if (!pResponse.isResponseComplete()) {
            // The configured path is prefixed with the context path, so it must be relative to the
            // context root.
            pResponse.sendLocalRedirect(pRequest.getContextPath()+getRedirectPath(), pRequest);
          }
        }
      }
    }
   
    //still need to pass this servlet through
    if (!pResponse.isResponseComplete()) {
      passRequest(pRequest, pResponse);
    }
    
  }

  /**
   * Called on every request while the service is enabled, before the redirect path is checked.
   */
  public void setRedirectPath(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
    // no-op; subclasses may override to determine the redirect path per request
  }

  //----------------------------------------------------------------------------------------------
  // Helper methods
  //----------------------------------------------------------------------------------------------
  private boolean isPasswordExpired(DynamoHttpServletRequest pRequest) {
    boolean isExpired = false;
    //without a request or session there is nothing to check
    if (pRequest == null || pRequest.getSession() == null) {
      return false;
    } 
    
    //try to get expiration status from session
    Boolean passwordExpired = (Boolean) pRequest.getSession().getAttribute(mPasswordExpiredSessionParam);
    // A cached status wins, and the Authorization header is not read again for this session. This
    // servlet never clears the attribute.
    if (passwordExpired != null) {
      return passwordExpired.booleanValue();
    }
    
    //did not have password expiration status in session so try to figure it out
    if (isLoggingDebug()) {
      logDebug("passwordexpired session variable is null. doing password expiration check");
    }
    
    String auth = pRequest.getHeader("Authorization"); // Authorization: Basic base64credentials
    // Without credentials the result is false and nothing is cached, so the check repeats on the
    // next request.
    if (auth == null) {
      return isExpired;
    }
    int ix = auth.indexOf(' ');
    if (ix >= 0) {
      String authscheme = auth.substring(0, ix);
      // Only the Basic scheme is read, case-insensitively. Other schemes or a header without a
      // space leave the session unset.
      if (authscheme.equalsIgnoreCase("Basic")) {
        String authval = auth.substring(ix + 1);
        String plain = Base64.decodeToString(authval);
        // The username is the text before the first colon, so a password may itself contain
        // colons.
        ix = plain.indexOf(':');
        if (ix >= 0) {
          String username = plain.substring(0, ix);
          if (username == null)
            username = "";
          if (mExpiredPasswordAdminService != null && mExpiredPasswordAdminService.isPasswordExpired(username)) {
            // The result is cached either way, so the service lookup runs at most once per
            // session.
            pRequest.getSession().setAttribute(mPasswordExpiredSessionParam, Boolean.TRUE);
            isExpired = true;
          } else {
            pRequest.getSession().setAttribute(mPasswordExpiredSessionParam, Boolean.FALSE);
          }
        }
      }
    }
    return isExpired;
  }
  
  
  /** Returns TRUE if the mime type of the requested file is non-redirectable
   *  i.e if the mime type is in mNonRedirectMimeTypes
   * @param pRequest DynamoHttpServletRequest
   * @return boolean
   */
  private boolean isNonRedirectMimeType(DynamoHttpServletRequest pRequest) {
    // The path is resolved from the translated path, then path info, then the servlet path on
    // non-Dynamo servers.
    WebApplicationInterface webApp = pRequest.getWebApplication();
    boolean bInInclude = ServletUtil.inInclude(pRequest);
    String pathTranslated = ServletUtil.getCurrentPathTranslated(pRequest, bInInclude);
    if (pathTranslated == null) pathTranslated = ServletUtil.getCurrentPathInfo(pRequest, bInInclude);
    // fall back to the servlet path on non-Dynamo J2EE servers
    if (!ServletUtil.isDynamoJ2EEServer() && ((pathTranslated == null) || (pathTranslated.length() == 0)))
      pathTranslated = ServletUtil.getCurrentServletPath(pRequest, bInInclude);
    // With no resolvable path the request is not exempt from redirect.
    if (pathTranslated == null)
      return false;
    String mimeType = null;

    // Ask the web app (which can tell us about things registered with
    // a DynamoServlet) about the mapping for this file.
    if (webApp != null) {
      // A typer registered with the web application takes precedence over this servlet's own
      // typer.
      MimeTyper webAppMimeTyper = webApp.getMimeTyper();
      mimeType = webAppMimeTyper.getMimeType(pathTranslated);
    }

    // If we didn't find a match, try the local instance, then
    // its default.
    if (mimeType == null) {
      MimeTyper mimeTyper = this.getMimeTyper();
      if(pathTranslated != null)
        mimeType = mimeTyper.getMimeType(pathTranslated);
      // A default type is used only when the local typer is a DefaultMimeTyper.
      if ((mimeType == null) && (mimeTyper instanceof DefaultMimeTyper)) {
        mimeType = ((DefaultMimeTyper) mimeTyper).getDefaultMimeType();
      }
    }
    
    // Check if mimetype requested matches any of the mimetypes that should not redirect
    boolean isNonRedirect = false;
    // Matching is exact and case-sensitive, and the loop stops at the first match.
    for(int i=0;!isNonRedirect && i<mNonRedirectMimeTypes.length;i++)
      {
      if(mimeType != null && mimeType.equals(mNonRedirectMimeTypes[i]))
        {
        isNonRedirect = true;
        }
      }
    
    return isNonRedirect;
  }
  
}
