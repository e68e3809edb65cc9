package atg.repository.databinding;

import atg.core.exception.ContainerException;

/** 
 * This exception class provides a common base for
 * Mapping checked exceptions.  In some cases there is no
 * chained exception.
 */
public class MappingException
    extends ContainerException {
    
    //-------------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION = 
	"$Id: //product/DAS/version/10.0.3/Java/atg/repository/databinding/MappingException.java#2 $$Change: 651448 $";


    //-------------------------------------
    /**
     * default constructor
     */
    public MappingException () {
	// No message and no cause.
	super ();
    }

    //-------------------------------------
    /**
     * constructor with string parameter
     */
    public MappingException (String pStr) {
	super (pStr);
    }

    //-------------------------------------
    /**
     * constructor
     */

    public MappingException (Throwable pSourceException) {
	// Keeps the source exception as the chained cause.
	super (pSourceException);
    }

    //-------------------------------------
    /**
     * constructor
     */

    public MappingException (String pStr, Throwable pSourceException) {
	// Keeps both the message and the chained cause.
	super (pStr, pSourceException);
    }
}
