package atg.security;

/**
 * This exception is thrown when a given method finds that the group to be
 * created already exists.
 **/
public class GroupExistsException extends SecurityException {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/security/GroupExistsException.java#2 $$Change: 651448 $";



    /**
     * The group name becomes the exception message.
     */
    public GroupExistsException(String groupName) {
	super(groupName);
    }
}
