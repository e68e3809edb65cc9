package atg.naming;

import javax.servlet.http.HttpSession;

/**
 * Session-scope naming contract. getValidNameContext returns null once the session is invalid, so
 * callers must check for null. sessionStartFired records that the start event was sent, which
 * shouldFireSessionStart can then report.
 */
public interface DynamoSessionNameContext {
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/naming/DynamoSessionNameContext.java#2 $$Change: 651448 $";
  //----------------------------------------
  /**
    * Returns true if startSession should be fired.
    */
   boolean shouldFireSessionStart();
   //-------------------------------------
   /**
    * Notification that the start session event has been fired.
    */
   void sessionStartFired();
   //-------------------------------------
   /**
    * Returns true if this session has not been invalidated
    */
   boolean isValid();

  /**
   * Returns true if this session exists as a restored session.
   */
  boolean isRestored();

  /**
   * Returns this session or null if it is invalid
   * @param pSession The current session to return
   * @return If the session is valid, a NameContext for setting and getting session scope variables.  Null if the session is invalid.
   */
  NameContext getValidNameContext(HttpSession pSession);
  //-------------------------------------
  /**
   * Invalidates this session.
   */
  void invalidate();
  //-------------------------------------
}
