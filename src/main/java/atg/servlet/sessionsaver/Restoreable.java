package atg.servlet.sessionsaver;

/**
 * Represents objects which can be restored to their original state.
 *
 */
public interface Restoreable
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/Restoreable.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Called after this item has been restored to its original state.
   **/
  //-------------------------------------
  public void sessionRestored ();
}
