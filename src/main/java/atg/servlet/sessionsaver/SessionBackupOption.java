package atg.servlet.sessionsaver;

/**
 * Lets an object control when it is propagated to the session server.
 *
 */
public interface SessionBackupOption
{
    /**
     * Returning false from isBackupRequired skips only that object. backedUp clears change state
     * so unchanged objects are not sent again.
     */
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/SessionBackupOption.java#2 $$Change: 651448 $";
  /**
   * Should this object be backed up?  Saveable objects can return false to avoid being saved.
   **/
  public boolean isBackupRequired ();

  /**
   * This method is called after the session has been backed up.  It allows interested folks to
   * reset any save information so they don't get backed up again.
   **/
  public void backedUp ();
}
