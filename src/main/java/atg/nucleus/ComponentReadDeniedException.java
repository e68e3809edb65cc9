package atg.nucleus;

/**
 * The exception indicating that permission to read the component has
 * been denied.
 *
 */
public class ComponentReadDeniedException extends ComponentSecurityException {
    /**
     * Class version string.
     */
     public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentReadDeniedException.java#2 $$Change: 651448 $";

    /**
     * pPathname names the component concerned and goes unchanged to ComponentSecurityException.
     */
    public ComponentReadDeniedException(String pPathname) {
	super(pPathname);
    }
}
