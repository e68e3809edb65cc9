package atg.servlet.sessiontracking;

/**
<b>PRIVATE CLASS</b><br><br>

<p>
<code>SessionSwapEntry</code> holds a session, the swap file
it is stored in, and the swap entry stored in that file.
<p>
 */

public class SessionSwapEntry
{
  //-----------------------------------------------------------------------------------
  // Class variables

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionSwapEntry.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------------
  // Data members

  SessionData mSession;
  SwapFile mSwapFile;
  SwapEntry mSwapEntry;

  //-----------------------------------------------------------------------------------
  // Constructor(s)

  public SessionSwapEntry (SessionData pSession, SwapFile pSwapFile, SwapEntry pSwapEntry)
  {
    // Stores the three references as given, without null checks. The getters return these same
    // objects.
    mSession = pSession;
    mSwapFile = pSwapFile;
    mSwapEntry = pSwapEntry;
  }

  //-----------------------------------------------------------------------------------
  // Public methods

  public SessionData getSession ()
  {
    return mSession;
  }

  public SwapFile getSwapFile ()
  {
    return mSwapFile;
  }

  public SwapEntry getSwapEntry ()
  {
    return mSwapEntry;
  }

}
