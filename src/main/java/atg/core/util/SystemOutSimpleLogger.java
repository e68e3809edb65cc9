package atg.core.util;

import java.util.Date;

/**
 * <code>SystemOutSimpleLogger</code> is an implementation of <var>SimpleLogger</var> that sends the log and error messages to <var>System.out</var> and 
 * <var>System.err</var>.
 *
 * @see SimpleLogger
 **/
public class SystemOutSimpleLogger implements SimpleLogger {
    
    //--------------------------------------------------------------------------------
    // Constants .
    //--------------------------------------------------------------------------------
    
    /** Useful constants **/
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/SystemOutSimpleLogger.java#2 $$Change: 651448 $";
    /**
     * Each level prefix is ten characters wide, so the dates line up in the output.
     */
    private static final String INFO = "INFO    : ";
    private static final String DEBUG = "DEBUG   : ";
    private static final String WARNING = "WARNING : ";
    public static final String SPACE_COLON_SPACE = " : ";
    private static final String ERROR = "ERROR   : ";
    
     //--------------------------------------------------------------------------------
     // SimpleLogger interface support.
     //--------------------------------------------------------------------------------
      
      /**
       * Prints the given message to <var>System.out</var>. If the message is of type
       * <var>Throwable</var>, its stack trace is also printed to <var>System.out</var>.
       *
       * @param pMessage the message to print.
       **/
      public void debug(Object  pMessage) {
        // String concatenation prints a null message as "null". A Throwable prints its toString
        // here and its trace below.
        System.out.println(DEBUG + new Date() + SPACE_COLON_SPACE + pMessage);
                                          
        logThrowable(pMessage);
      }
    
     /**
       * Prints the given message to <var>System.out</var>. If the message is of type
       * <var>Throwable</var>, its stack trace is also printed to <var>System.out</var>.
       *
       * @param pMessage the message to print.
       **/
    public void info(Object pMessage) {          
        System.out.println(INFO + new Date() + SPACE_COLON_SPACE + pMessage);
        
        logThrowable(pMessage);
    }
    
    /**
       * Prints the given error message to <var>System.err</var>. If the message is of type
       * <var>Throwable</var>, its stack trace is also printed to <var>System.out</var>.
       *
       * @param pMessage the message to print.
       **/
    public void error(Object pMessage) {        
        // Only this level writes to System.err. Its stack trace still goes to System.out, so the
        // two can interleave out of order.
        System.err.println(ERROR + new Date() + SPACE_COLON_SPACE + pMessage);
        
        logThrowable(pMessage);
    }
    
    /**
       * Prints the given warning message to <var>System.out</var>. If the message is of type
       * <var>Throwable</var>, its stack trace is also printed to <var>System.out</var>.
       *
       * @param pMessage the warning message to print.
       **/    
    public void  warning(Object pMessage) {        
        System.out.println(WARNING + new Date() + SPACE_COLON_SPACE + pMessage);

        logThrowable(pMessage);
    }  
    
    /**
     * A message that is not a Throwable adds nothing beyond the line already printed.
     */
    private void logThrowable(Object pMessage){        
        // if it is a throwable, print the stack trace...
        if (pMessage instanceof Throwable) {
            ((Throwable) pMessage).printStackTrace(System.out);
        }
    }
}
