package atg.security;

public class NoSuchGroupException extends SecurityException {
    /**
     * Version Identifier
     **/
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/NoSuchGroupException.java#2 $$Change: 651448 $";

    //---------------------------------------------------------------------

    /**
     * Creates a NoSuchGroupException exception.
     *
     * @param groupName  the name of the group.
     */
    public NoSuchGroupException(String groupName) {
      // The group name becomes the exception message, so getMessage returns only that name.
      super(groupName);
    }

    //---------------------------------------------------------------------
}
