package atg.core.exception;

/**
 * A class that is an instance of this exception is thrown when 
 * a not-set property is gotten.
 * 
 */

public class PropertyNotSetException extends IllegalArgumentException {

	// ---------------------------------------
	/**
	 * Class version string.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/exception/PropertyNotSetException.java#2 $$Change: 651448 $";
  
    /**
     * The name of the propery that was not set
     */
    protected String mPropertyName;

    /**
     * Returns the name of the propery that was not set
     */
    public String getPropertyName () {
        return mPropertyName;
    } // getPropertyName

    /**
     * Sets the name of the propery that was not set
     */
    public void setPropertyName (String pPropertyName) {
        mPropertyName = pPropertyName;
    } // setPropertyName

    /**
     * Constructor
     * @param pPropertyName the name of the property that was not set
     */
    public PropertyNotSetException (String pPropertyName) {
        super ();
        // The message is null, so getMessage returns only the property text.
        mPropertyName = pPropertyName;

    } // PropertyNotSetException ()


    /**
     * Constructor
     * @param pPropertyName the name of the property that was not set
     * @param cause the cause of this exception
     */
    public PropertyNotSetException (String pPropertyName, Throwable cause) {
        // Throwable(cause) sets the message to cause.toString(), so getMessage prefixes it.
        super (cause);
        mPropertyName = pPropertyName;

    } // PropertyNotSetException ()

    /**
     * Constructor
     * @param pPropertyName the name of the property that was not set
     */
    public PropertyNotSetException (String pPropertyName, String message, Throwable cause) {
        super (message, cause);
        mPropertyName = pPropertyName;

    } // PropertyNotSetException ()

    /**
     * Returns the String <i>message</i>, with the String ", property '{mPropertyName}' was not set." attached.
     */
    @Override
    public String getMessage() {
        String msg = super.getMessage();
        // Example with the name "url": a null message gives "Property 'url' was not set.", and the
        // message "bad" gives "bad, property 'url' was not set."
        if (msg == null) return "Property '" + getPropertyName() + "' was not set.";
        return msg + ", property '" + getPropertyName() + "' was not set.";
    }


}
