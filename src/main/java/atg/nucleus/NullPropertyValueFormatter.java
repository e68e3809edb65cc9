package atg.nucleus;

import javax.servlet.http.HttpServletRequest;

/**
 * an implementation of PropertyValueFormatter which always returns the
 * value "null".
 * @see Nucleus
 */
public class NullPropertyValueFormatter implements PropertyValueFormatter {
    //---------------------------------------------------------------------------
    // VARIABLES
    //---------------------------------------------------------------------------

    //-------------------------------------
    // Class version string
    //-------------------------------------

    public static String  CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/NullPropertyValueFormatter.java#2 $$Change: 651448 $";
      
    
    //-------------------------------------
    
    /**
     * formats a null value to be "null".
     *
     * @param pValue the value to format; must be null.
     * @param pRequest an HttpServletRequest to format for; may be null.
     * @return the value of the object as a String
     */
    public String formatPropertyValue(Object pValue, 
                                      HttpServletRequest pRequest,
                                      PropertyValueFormatter pFormatter) {
        return "null";
    }

    
    //-------------------------------------
    
    /**
     * formats a null value to be "null".
     * @param pValue the value to format; must be null
     * @param pRequest an HttpServletRequest to format for; may be null
     * @return the value of the object as a String
     */
    public String formatLongPropertyValue(Object pValue, 
                                          HttpServletRequest pRequest,
                                          PropertyValueFormatter pFormatter) {
        return formatPropertyValue(pValue, pRequest, pFormatter);
    }
}
