package atg.jspparser;

import java.io.IOException;

/**
 * An exception thrown when we detect a circular include being built.
 *
 */

public class CircularIncludeException extends IOException {
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/CircularIncludeException.java#2 $$Change: 651448 $";
    
    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    /**
     * Constructor.
     * @param pMessage The detailed message for the exception.
     */
    CircularIncludeException(String pMessage) {
        // As an IOException it can be passed to ParsedIncludeDirective.setError like any other
        // include failure. Only this package can construct it.
        super(pMessage);
    }

    //---------------------------------------------------------------------
}
