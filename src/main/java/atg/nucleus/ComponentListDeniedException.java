package atg.nucleus;

/**
 * The exception indicating that permission to list the contents of the directory
 * has been denied.
 *
 */
public class ComponentListDeniedException extends ComponentSecurityException {
    /**
     * Class version string.
     */
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentListDeniedException.java#2 $$Change: 651448 $";

    /**
     * pPathname names the directory whose listing was denied and goes unchanged to
     * ComponentSecurityException.
     */
    public ComponentListDeniedException(String pPathname) {
	super(pPathname);
    }
}
