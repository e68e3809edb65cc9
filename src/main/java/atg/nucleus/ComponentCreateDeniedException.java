package atg.nucleus;

/**
 * The exception indicating that permission to create a component has
 * been denied.
 *
 */
public class ComponentCreateDeniedException extends ComponentSecurityException {
    /**
     * Class version string.
     */
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentCreateDeniedException.java#2 $$Change: 651448 $";

    /**
     * pPathname names the component concerned and goes unchanged to ComponentSecurityException.
     */
    public ComponentCreateDeniedException(String pPathname) {
	super(pPathname);
    }
}
