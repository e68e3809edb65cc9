package atg.service.dynamo;

import atg.nucleus.GenericService;
import atg.servlet.sessiontracking.SessionManagerService;

import java.util.ResourceBundle;

/**
 * This service allows servers to get and set whether they accept new sessions.
 *
 * Note that no authentication of client is done during the get/set operation.
 *
 */

public class LoadControl extends GenericService
{

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/LoadControl.java#2 $"+
    "$Change: 651448 $";

  /**
   * Loaded once per class, using the licensed default locale instead of a per-request one.
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle
    ("atg.service.ServiceResources", LangLicense.getLicensedDefault());

  //---------------------------------------
  // member variables
  //---------------------------------------
  
  /**
   *  The session manager whose accepting-new-sessions state is controlled.
   */
  SessionManagerService mSessionManager;
  
  //---------------------------------------
  // property: SessionManager
  //---------------------------------------
  /**
   * Set the SessionManager
   **/
  public void setSessionManager(SessionManagerService pSessionManager)
  { mSessionManager = pSessionManager; }
  
  /**
   * Get the SessionManager
   **/
  public SessionManagerService getSessionManager()
  { return mSessionManager; }

  //---------------------------------------
  // property: AcceptingNewSessions
  //---------------------------------------
  /**
   * Get the accepting-new-sessions state
   **/
  public boolean getAcceptingNewSessions() {
    // No state is kept here; both accessors delegate to the session manager, which must be set
    // first or a NullPointerException follows.
    return mSessionManager.getAcceptingNewSessions();
  }
  
  /**
   * Set the accepting-new-sessions state
   **/
  public void setAcceptingNewSessions(boolean pValue) {
    // Takes effect directly on the shared session manager, with no check on who made the call.
    mSessionManager.setAcceptingNewSessions(pValue);
  }
}
