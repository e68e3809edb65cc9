package atg.servlet.sessionsaver;

import atg.servlet.DynamoHttpServletRequest;

import javax.servlet.http.HttpSession;

/**
 * Represents objects which can be saved and then later restored to their
 * original state.  Saveable objects are also notified when their state has been
 * restored.
 *
 * 
 */
public interface Saveable
  extends Restoreable
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/Saveable.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Save this items data into the session.
   **/
  //-------------------------------------
  public void saveData (DynamoHttpServletRequest pRequest,
                        HttpSession pSession);

  //-------------------------------------
  /**
   * Retore this items data from the current session.
   **/
  //-------------------------------------
  public void restoreData (DynamoHttpServletRequest pRequest,
                           HttpSession pSession);
}
