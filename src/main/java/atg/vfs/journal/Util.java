package atg.vfs.journal;

import atg.core.util.ResourceUtils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Implements ResourceConstants only to use its constants without qualification.
 */
final class Util implements ResourceConstants {
    
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/journal/Util.java#2 $$Change: 651448 $";
    
    public static final String sBundleName = "atg.vfs.journal.Resources";
    /**
     * Loaded on the first lookup and reused after that.
     */
    static ResourceBundle sBundle = null;

    /*
     * Create a journal exception with the given resource code.
     * This exception will not have a root cause.
     *
     * @param pCode resource code
     * @return a journal exception without a root cause
     */
    static JournalException error(String pCode) { return error(pCode, (Throwable)null); }

    /*
     * Create a journal exception with the given resource code
     * and single message argument.
     * This exception will not have a root cause.
     *
     * @param pCode resource code
     * @param pArg message argument
     * @return a journal exception without a root cause
     */
    static JournalException error(String pCode, Object pArg) { return error(pCode, pArg, null); }

    /*
     * Create a journal exception with the given resource code
     * and two message arguments.
     * This exception will not have a root cause.
     *
     * @param pCode resource code
     * @param pArg1 first message argument
     * @param pArg2 second message argument
     * @return a journal exception without a root cause
     */
    static JournalException error(String pCode, Object pArg1, Object pArg2) { return error(pCode, pArg1, pArg2, null); }

    /*
     * Create a journal exception with the given resource code
     * and throwable root cause.
     *
     * @param pCode resource code
     * @param pSource journal exception root cause
     * @return a journal exception with a root cause
     */
    static JournalException error(String pCode, Throwable pSource) { return error(pCode, (Object[])null, pSource); }

    /*
     * Create a journal exception with the given resource code,
     * single message argument and throwable root cause.
     *
     * @param pCode resource code
     * @param pArg message argument
     * @param pSource journal exception root cause
     * @return a journal exception with a root cause
     */
    static JournalException error(String pCode, Object pArg, Throwable pSource) { Object[] args = { pArg }; return error(pCode, args, pSource); }

    /*
     * Create a journal exception with the given resource code,
     * two message arguments and throwable root cause.
     *
     * @param pCode resource code
     * @param pArg1 first message argument
     * @param pArg2 second message argument
     * @param pSource journal exception root cause
     * @return a journal exception with a root cause
     */
    static JournalException error(String pCode, Object pArg1, Object pArg2, Throwable pSource) { Object[] args = { pArg1, pArg2 }; return error(pCode, args, pSource); }

    /*
     * Create a journal exception with the given resource code,
     * message arguments, and throwable root cause.
     *
     * @param pCode resource code
     * @param pResourceArgs message arguments
     * @param pThrowable root cause
     * @return a journal exception with a root cause
     */
    static JournalException error(String pCode, Object[] pResourceArgs, Throwable pThrowable)
    {
        if (pCode == null) { throw new IllegalArgumentException(); }
        // The code is also the message pattern, so the same string becomes both the message and
        // the error code.
        String msg = format(pCode, pResourceArgs);
        JournalException je = new JournalException(msg, pThrowable);
        je.setErrorCode(pCode);
        return je;
    }
     
    /*
     * Return a resource string from the resource bundle.
     *
     * @param pResourceName resource name
     * @return the string resource
     */
    static String getStringResource(String pResourceName)
            throws MissingResourceException
    {
        try {
            if (sBundle == null) {
                sBundle = ResourceUtils.getBundle(sBundleName);
            }
            return ResourceUtils.getMsgResource(pResourceName, sBundleName, sBundle);
            
        } catch (MissingResourceException exc) {
            // Printed before rethrowing, since the failure can occur during class initialization.
            System.err.println("ERROR: Unable to load resource " + sBundleName + "->" + pResourceName + ": " + exc);
            throw exc;
        }
    }

    /*
     * Format a resource message with replaceable arguments.
     *
     * @param pMessage message to be formatted
     * @param pMessageArgs replaceable arguments.
     * @return a formatted message string.
     */
    static String 
    format(String pMessage, Object [] pMessageArgs)
    {
        // With no arguments the message is returned unchanged, so braces and single quotes stay as
        // written. With arguments, MessageFormat rules apply: "Cannot read {0}" with "a.txt" gives
        // "Cannot read a.txt", and single quotes act as escapes and are removed.
        if (pMessageArgs == null) {
            return pMessage;
        }
        return MessageFormat.format(pMessage, pMessageArgs);
    }

    /*
     * Format a resource message with zero replaceable arguments.
     *
     * @param pMessage message to be formatted
     * @return a formatted message string.
     */
    static String format(String pMsg) { return format(pMsg, (Object[])null); }
    /**
     * A null argument still goes through MessageFormat as a one-element array and is rendered as
     * "null".
     */
    static String format(String pMsg, Object pArg) { Object [] a = { pArg };  return format(pMsg, a); }
    static String format(String pMsg, Object pArg1, Object pArg2) { Object [] a = { pArg1, pArg2 };  return format(pMsg, a); }
    static String format(String pMsg, Object pArg1, Object pArg2, Object pArg3) { Object [] a = { pArg1, pArg2, pArg3 };  return format(pMsg, a); }

}
