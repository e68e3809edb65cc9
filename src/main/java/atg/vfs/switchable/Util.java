/*
 * Builds SwitchableException objects whose message is a message text formatted with its arguments,
 * optionally carrying a source exception, and loads those texts from the package bundle, which is
 * read once and then reused.
 */
package atg.vfs.switchable;

import atg.core.util.ResourceUtils;
import atg.deployment.agent.SwitchableException;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Builds the exceptions and messages of the switchable file system from its resource bundle.
 */
final class Util implements ResourceConstants {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/switchable/Util.java#2 $$Change: 651448 $";

    public static final String sBundleName = "atg.vfs.switchable.Resources";
    static ResourceBundle sBundle = null;

    static SwitchableException error(String pCode) { return error(pCode, (Object[])null, null); }

    static SwitchableException error(String pCode, Object pArg) {
        // A lone Throwable argument becomes the source exception, and the text is then used
        // without formatting.
        if (pArg instanceof Throwable) return error(pCode, (Object[])null, (Throwable)pArg);
        Object[] args = { pArg }; return error(pCode, args, null);
    }

    static SwitchableException error(String pCode, Object pArg1, Object pArg2) {
        // Example: error(code, "x", exc) formats the text with {"x"} and attaches exc; two plain
        // values fill {0} and {1}.
        if (pArg2 instanceof Throwable) { Object[] args = { pArg1 }; return error(pCode, args, (Throwable)pArg2); }
        Object[] args = { pArg1, pArg2 }; return error(pCode, args, null);
    }

    static SwitchableException error(String pCode, Object pArg1, Object pArg2, Throwable pSource) {
        Object[] args = { pArg1, pArg2 }; return error(pCode, args, pSource);
    }

    /**
     * An exception whose message is the message text pCode formatted with the arguments.
     */
    static SwitchableException error(String pCode, Object[] pResourceArgs, Throwable pThrowable)
    {
        if (pCode == null) { throw new IllegalArgumentException(); }
        // With no arguments the text is used as is, so any braces or quotes in it stay unchanged;
        // with arguments, MessageFormat fills {0}, {1} and handles quotes.
        String msg = (pResourceArgs == null) ? pCode : MessageFormat.format(pCode, pResourceArgs);
        SwitchableException se = new SwitchableException(msg);
        if (pThrowable != null)
            se.setSourceException(pThrowable);
        return se;
    }

    static String getStringResource(String pResourceName)
            throws MissingResourceException
    {
        try {
            // The bundle is loaded on first use and kept in the static field for later lookups.
            if (sBundle == null) {
                sBundle = ResourceUtils.getBundle(sBundleName);
            }
            return ResourceUtils.getMsgResource(pResourceName, sBundleName, sBundle);
        } catch (MissingResourceException exc) {
            // A missing text is reported on standard error and rethrown; when this happens while
            // ResourceConstants initializes its fields, the JVM raises
            // ExceptionInInitializerError.
            System.err.println("ERROR: Unable to load resource " + sBundleName + "->" + pResourceName + ": " + exc);
            throw exc;
        }
    }
}
