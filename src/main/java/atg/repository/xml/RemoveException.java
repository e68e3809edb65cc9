package atg.repository.xml;

import atg.core.exception.ContainerException;

/**
 * Exceptions thrown removing items from a repository.
 */

public class RemoveException extends ContainerException {
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/RemoveException.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
     * Constructs an exception. 
     **/
    public RemoveException() {
    }

    //-------------------------------------
    /**
     * Constructs an exception with a string describing the what failed.
     **/
    public RemoveException(String pStr) {
        super(pStr);
    }

    //-------------------------------------
    /**
     * Constructs an exception from the parameter.  
     * Useful to wrap an exception.
     **/
    public RemoveException(Throwable pSourceException) {
        super(pSourceException);
    }

    //-------------------------------------
    /**
     * Constructs an exception from the parameter and a reason.  
     **/
    public RemoveException(String pStr, Throwable pSourceException) {
        super(pStr, pSourceException);
    }

} // end of RemoveException class
