package atg.multisite;

/**
 * An exception encountered in the site context infrastructure code.
 * <p>
 */
public class SiteContextException extends Exception {
    
    
    /**
    * Visible version string.
    */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteContextException.java#2 $$Change: 651448 $";


    /**
     * Construct an exception with a descriptive message.
     */
    public SiteContextException(String pMessage) {
        // Checked exception thrown by SiteContextManager for a null site or site id, with the
        // message taken from its resource bundle.
        super(pMessage);
    }

    /**
     * Construct an exception with a descriptive message and a nested
     * exception.
     */
    public SiteContextException(String pMessage, Throwable pNested) {
        // Keeps the cause, so the underlying failure stays in the stack trace.
        super(pMessage, pNested);
    }

    /**
     * Construct an exception with a nested exception.
     */
    public SiteContextException(Throwable pNested) {
        super(pNested);
    }
}
