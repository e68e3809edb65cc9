package atg.nucleus;

/**
 * The exception indicating that permission to remove the component has
 * been denied.
 *
 */
public class ComponentRemoveDeniedException extends ComponentSecurityException {
    /**
     * Class version string.
     */
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentRemoveDeniedException.java#2 $$Change: 651448 $";

    /**
     * pPathname names the component concerned and goes unchanged to ComponentSecurityException.
     */
    public ComponentRemoveDeniedException(String pPathname) {
	super(pPathname);
    }
}
