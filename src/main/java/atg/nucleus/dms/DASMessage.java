package atg.nucleus.dms;

import java.io.Serializable;

/**
 * Class of object representing messages in DAS.
 * 
 **/
public class DASMessage
  implements java.io.Serializable
{
    //-------------------------------------
    /**
     * A class version string.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/dms/DASMessage.java#2 $$Change: 651448 $"; //$NON-NLS-1$

    //-------------------------------------
    // Constructor
    //-------------------------------------
    /** Default constructor. */
    public DASMessage ()
    {
    }

    //-------------------------------------
    /**
     * Creates the String representation of this message. This string
     * has the following format:
     * <P>
     *    TYPE[PROPERTIES]
     * <P>
     * TYPE is the short name of the message class
     * PROPERTIES is the result of {@link #toStringProperties()}
     *
     * @return string representation of this message
     **/
    public String
	toString
	  () 
    {
        // Example: atg.nucleus.dms.FormSubmissionMessage prints as FormSubmissionMessage[...]. A
        // class name without a dot is kept whole.
        String str = getClass().getName ();
        int ix = str.lastIndexOf('.');
        if (ix != -1)
            str = str.substring(ix+1);
	return (str + "[" + toStringProperties () + "]"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    //-------------------------------------
    /**
     * Helper method that trims the string value if it's length is not less than size and inserts '...'. 
     * If size is less than 4 just returns the substring of originating string.
     * @param pValue - Original string value
     * @param pSize -  length to trim ta string to 
     * @return A string with processed value.
     */
    public static String limitSize(String pValue, int pSize)
    {
	// A value shorter than pSize is returned unchanged. Otherwise it is cut: ("abcdefgh", 6) gives
	// "abc...", ("abcdef", 6) gives "abc...", and ("abcdef", 2) gives "ab" with no ellipsis. A
	// negative pSize makes substring throw.
	if (pValue.length()<pSize) return pValue;
	if (pSize<=3) return pValue.substring(0, pSize);
	return pValue.substring(0,pSize-3)+"..."; //$NON-NLS-1$
    }
    
    //-------------------------------------
    /**
     * Helper method that gets the properties of the message in a human
     * readable form for the toString() method.  Subclass to add your
     * properties.
     **/
    protected String
      toStringProperties
	()
    {
      // With this default, toString on a plain DASMessage gives "DASMessage[]".
      return ""; //$NON-NLS-1$
    }

}
