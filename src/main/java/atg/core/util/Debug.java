package atg.core.util;

/**
 * Topic-based debugging output to System.out.  A message is printed when
 * its level is at or below the debug level, set with the system property
 * <code>atg.core.util.Debug.level</code> (0, printing nothing, by default).
 *
 * @version $Id: //product/DAS/Java/atg/core/util/Debug.java $
 */
public class Debug
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/Debug.java $";

  /** the debug level */
  static int sLevel = Integer.getInteger("atg.core.util.Debug.level", 0).intValue();

  //-------------------------------------
  /**
   * Prints the message under its topic if its level is enabled.
   */
  public static void say(String pMessage, int pLevel, String pTopic) {
    if (pLevel <= sLevel)
      System.out.println("[" + pTopic + "] " + pMessage);
  }
}
