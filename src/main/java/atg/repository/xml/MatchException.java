package atg.repository.xml;

import atg.core.exception.ContainerException;

/**
 * Exceptions thrown matching items in a repository.
 */

public class MatchException extends ContainerException {
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/MatchException.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
     * Constructs an exception. 
     **/
    public MatchException() {
    }

    //-------------------------------------
    /**
     * Constructs an exception with a string describing the what failed.
     **/
    public MatchException(String pStr) {
        super(pStr);
    }

    //-------------------------------------
    /**
     * Constructs an exception from the parameter.  
     * Useful to wrap an exception.
     **/
    public MatchException(Throwable pSourceException) {
        // The cause is passed to ContainerException unchanged, and no message of its own is added
        // here.
        super(pSourceException);
    }

    //-------------------------------------
    /**
     * Constructs an exception from the parameter and a reason.  
     **/
    public MatchException(String pStr, Throwable pSourceException) {
        // Keeps both the reason and the wrapped failure, so handlers can report one and still
        // reach the other.
        super(pStr, pSourceException);
    }

} // end of MatchException class
