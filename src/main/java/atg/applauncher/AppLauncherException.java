package atg.applauncher;

/**
 * This is an extremely simple exception class for the AppLauncher framework
 */

//---------------------------------------
public class AppLauncherException
  extends Exception
{
  /** Our class version string. **/
  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/AppLauncherException.java#2 $$Change: 651448 $";

  private String [] mMessages;

  //---------------------------------------
  /**
   * Main constructor
   */
  public AppLauncherException() {
    super();
  }

  //---------------------------------------
  /**
   * The message only constructor
   * @param pMessage supply the message for this exception
   */
  public AppLauncherException(String pMessage) {
    super(pMessage);
  }

  //---------------------------------------
  /**
   * Sometimes it is convenient to reference multiple error messages; this
   * exception supports this
   * @param pMessageList A list of messages
   */
  public AppLauncherException(String pMessageList[]) {
    super();
    // getMessage returns null for an exception built this way; getMessages returns this array.
    mMessages = pMessageList;
  }

  //---------------------------------------
  /**
   * Returns the string array of messages for this exception
   * @return mMessages if mMessages set, otherwise getMessage, otherwise toString
   */
  public String [] getMessages() {
    // Never returns null: the array, else the single message, else toString, wrapped in a
    // one-element array.
    if (mMessages != null)
      return mMessages;

    else if (getMessage() != null)
      return new String[] {getMessage()};

    else
      return new String[] {this.toString()};

  }
}
