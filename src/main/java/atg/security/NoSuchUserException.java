package atg.security;

public class NoSuchUserException extends SecurityException {
    /**
     * Version Identifier
     **/
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/NoSuchUserException.java#2 $$Change: 651448 $";

    //---------------------------------------------------------------------

    /**
     * Creates a NoSuchUserException exception.
     *
     * @param userName  the name of the user.
     */
    public NoSuchUserException(String userName) {
      // The user name becomes the exception message, so getMessage returns only that name.
      super(userName);
    }

    //---------------------------------------------------------------------
}
