package atg.security;

public class NoSuchAccountException extends SecurityException {
    /**
     * Version Identifier
     **/
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/NoSuchAccountException.java#2 $$Change: 651448 $";

    //---------------------------------------------------------------------

    /**
     * Creates a NoSuchAccountException exception.
     *
     * @param accountName    the name of the account.
     */
    public NoSuchAccountException(String accountName) {
      // The account name becomes the exception message, so getMessage returns only that name.
      super(accountName);
    }

    //---------------------------------------------------------------------
}
