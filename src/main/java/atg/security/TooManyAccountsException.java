package atg.security;

//--------------------------------------------------------------------------------
/**
 * This exception reports when an attempt is made to create more accounts than is
 * allowed. It also contains the number of accounts allowed, plus the number
 * of accounts requested.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/security/TooManyAccountsException.java#2 $$Change: 651448 $
 */

public class TooManyAccountsException extends SecurityException {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/security/TooManyAccountsException.java#2 $$Change: 651448 $";

  //----------------------------------------
  // members
  //----------------------------------------

  /** Number of accounts allowed. */

  private int mAllowed;


  /** Number of accounts requested. */

  private int mRequested;


  //----------------------------------------
  // constructors
  //----------------------------------------

  public TooManyAccountsException () {
    // Both counts stay 0 with this constructor, so a zero allowed count does not by itself mean
    // that no accounts are allowed.
    super();
  }


  /**
   * Counts are stored exactly as given; nothing checks that pRequested exceeds pAllowed.
   */
  public TooManyAccountsException (int pAllowed, int pRequested) {
    super();
    mAllowed = pAllowed;
    mRequested = pRequested;
  }


  //----------------------------------------
  // accessors
  //----------------------------------------

  public int getAllowedCount () {
    return mAllowed;
  }


  public int getRequestCount () {
    return mRequested;
  }
}
