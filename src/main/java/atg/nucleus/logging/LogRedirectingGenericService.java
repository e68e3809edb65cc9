package atg.nucleus.logging;

import atg.nucleus.GenericService;

import java.text.MessageFormat;

/**
 * This class extends {@link GenericService} making it possible to override a
 * standard GenericService with an alternate ApplicationLogging. The features of
 * the alternately provided ApplicationLogging are something that extending
 * classes will enjoy thus intercepting, and sending for processing, all GenericService
 * logging calls.
 */
public class LogRedirectingGenericService extends GenericService {
    /** Class version string. */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/LogRedirectingGenericService.java#2 $$Change: 651448 $";

    /** The parent ApplicationLogging for the GenericService. */
    protected ApplicationLogging mApplicationLogger;

    /**
     * Instantiates LogRedirectingGenericService instances.
     */
    public LogRedirectingGenericService() {
        // Leaves mApplicationLogger null, so every query, setter and log call uses the
        // GenericService handling until setApplicationLogger is called.
        super();
    }

    /**
     * Sets the logger for the overriding ApplicationLogging instance.
     * @param pParentLogger the parent logger
     */
    public LogRedirectingGenericService(ApplicationLogging pParentLogger) {
        // Passing null here is the same as using the no-argument constructor.
        setApplicationLogger(pParentLogger);
    }

    /**
     * Sets the parent ApplicationLogging that will process the received log
     * events for the GenericService.
     * @param pLogger the Logger to store.
     */
    public void setApplicationLogger(ApplicationLogging pLogger) {
        // The logger can be set, replaced or cleared at any time, and null restores GenericService
        // handling. Flags set earlier are not copied to a newly attached logger, so it keeps its
        // own levels.
        mApplicationLogger = pLogger;
    }

    /**
     * Returns true if info logging is enabled.
     * @return true if info messages will be processed
     */
    public boolean isLoggingInfo() {
        // While a logger is attached, only its flag is read. The GenericService flag is ignored
        // even though the setters keep it current.
        if (mApplicationLogger != null)
            return mApplicationLogger.isLoggingInfo();
        else return super.isLoggingInfo();
    }

    /**
     * Enables or disables Info logging.
     * @param pLoggingInfo true to enable info logging
     */
    public void setLoggingInfo(boolean pLoggingInfo) {
        // Both the attached logger and GenericService are updated. If the logger is later cleared,
        // the GenericService flag already matches the last setting.
        if (mApplicationLogger != null)
            mApplicationLogger.setLoggingInfo(pLoggingInfo);
        super.setLoggingInfo(pLoggingInfo);
    }

    /**
     * Returns true if warning logging is enabled.
     * @return true if warning logging is enabled
     */
    public boolean isLoggingWarning() {
        if (mApplicationLogger != null)
            return mApplicationLogger.isLoggingWarning();
        else return super.isLoggingWarning();
    }

    /**
     * Enables or disables Warning logging.
     * @param pLoggingWarning true to enable warning logging
     */
    public void setLoggingWarning(boolean pLoggingWarning) {
        if (mApplicationLogger != null)
            mApplicationLogger.setLoggingWarning(pLoggingWarning);
        super.setLoggingWarning(pLoggingWarning);
    }

    /**
     * Returns true if error logging is enabled.
     * @return true if error messages will be logged
     */
    public boolean isLoggingError() {
        if (mApplicationLogger != null)
            return mApplicationLogger.isLoggingError();
        else return super.isLoggingError();
    }

    /**
     * Enables or disables Error logging.
     * @param pLoggingError true to enable error logging
     */
    public void setLoggingError(boolean pLoggingError) {
        if (mApplicationLogger != null)
            mApplicationLogger.setLoggingError(pLoggingError);
        super.setLoggingError(pLoggingError);
    }

    /**
     * Returns true if debug logging is enabled.
     * @return true if debug messages will be logged
     */
    public boolean isLoggingDebug() {
        if (mApplicationLogger != null)
            return mApplicationLogger.isLoggingDebug();
        else return super.isLoggingDebug();
    }

    /**
     * Enables or disables debug logging.
     * @param pLoggingDebug true to enable debug logging
     */
    public void setLoggingDebug(boolean pLoggingDebug) {
        if (mApplicationLogger != null)
            mApplicationLogger.setLoggingDebug(pLoggingDebug);
        super.setLoggingDebug(pLoggingDebug);
    }

    /**
     * Sends info messages to the attached ApplicationLogging object.
     * @param pMessage the message
     */
    public void logInfo(String pMessage) {
        // Each message goes to exactly one target, never both. No level check is made here, so any
        // filtering is up to that target.
        if (mApplicationLogger == null)
            super.logInfo(pMessage);
        else mApplicationLogger.logInfo(pMessage);
    }

    /**
     * Sends info messages to the attached ApplicationLogging object.
     * @param pThrowable the exception
     */
    public void logInfo(Throwable pThrowable) {
        if (mApplicationLogger == null)
            super.logInfo(pThrowable);
        else mApplicationLogger.logInfo(pThrowable);
    }

    /**
     * Sends info messages to the attached ApplicationLogging object.
     * @param pMessage the message
     * @param pThrowable the exception
     */
    public void logInfo(String pMessage, Throwable pThrowable) {
        if (mApplicationLogger == null)
            super.logInfo(pMessage, pThrowable);
        else mApplicationLogger.logInfo(pMessage, pThrowable);
    }

    /**
     * Sends warning messages to the attached ApplicationLogging object.
     * @param pMessage the message
     */
    public void logWarning(String pMessage) {
        if (mApplicationLogger == null)
            super.logWarning(pMessage);
        else mApplicationLogger.logWarning(pMessage);
    }

    /**
     * Sends warning messages to the attached ApplicationLogging object.
     * @param pThrowable the exception
     */
    public void logWarning(Throwable pThrowable) {
        if (mApplicationLogger == null)
            super.logWarning(pThrowable);
        else mApplicationLogger.logWarning(pThrowable);
    }

    /**
     * Sends warning messages to the attached ApplicationLogging object.
     * @param pMessage the message
     * @param pThrowable the exception
     */
    public void logWarning(String pMessage, Throwable pThrowable) {
        if (mApplicationLogger == null)
            super.logWarning(pMessage, pThrowable);
        else mApplicationLogger.logWarning(pMessage, pThrowable);
    }

    /**
     * Sends error messages to the attached ApplicationLogging object.
     * @param pMessage the message
     */
    public void logError(String pMessage) {
        if (mApplicationLogger == null)
            super.logError(pMessage);
        else mApplicationLogger.logError(pMessage);
    }

    /**
     * Sends error messages to the attached ApplicationLogging object.
     * @param pThrowable the exception
     */
    public void logError(Throwable pThrowable) {
        if (mApplicationLogger == null)
            super.logError(pThrowable);
        else mApplicationLogger.logError(pThrowable);
    }

    /**
     * Sends error messages to the attached ApplicationLogging object.
     * @param pMessage the message
     * @param pThrowable the exception
     */
    public void logError(String pMessage, Throwable pThrowable) {
        if (mApplicationLogger == null)
            super.logError(pMessage, pThrowable);
        else mApplicationLogger.logError(pMessage, pThrowable);
    }

    /**
     * Sends debug messages to the attached ApplicationLogging object.
     * @param pMessage the message
     */
    public void logDebug(String pMessage) {
        if (mApplicationLogger == null)
            super.logDebug(pMessage);
        else mApplicationLogger.logDebug(pMessage);
    }

    /**
     * Sends debug messages to the attached ApplicationLogging object.
     * @param pThrowable the exception
     */
    public void logDebug(Throwable pThrowable) {
        if (mApplicationLogger == null)
            super.logDebug(pThrowable);
        else mApplicationLogger.logDebug(pThrowable);
    }

    /**
     * Sends debug messages to the attached ApplicationLogging object.
     * @param pMessage the message
     * @param pThrowable the exception
     */
    public void logDebug(String pMessage, Throwable pThrowable) {
        if (mApplicationLogger == null)
            super.logDebug(pMessage, pThrowable);
        else mApplicationLogger.logDebug(pMessage, pThrowable);
    }

    /**
     * Creates a string that replaces the {0} escape sequence from a MessageFormat
     * string with the provided parameter.
     * @param strMessage     - the message
     * @param pArg           - parameter to fill placeholder {0} with
     * @return               - string with message inserted
     */
    public static String format(String strMessage, Object pArg) {
        // The argument is wrapped in an explicit array so that an Object[] passed as pArg fills
        // {0} as one value instead of being spread over {0}, {1} and so on. MessageFormat rules
        // apply: format("Loaded {0} items", 1234) gives "Loaded 1,234 items" in an English locale.
        // A single quote starts a quoted section, so "can't load {0}" comes out as "cant load
        // {0}", unfilled.
        Object rgObject[] = new Object[1];
        rgObject[0] = pArg;
        return MessageFormat.format(strMessage, rgObject);
    }

    /**
     * Creates a string that replaces the {0} and {1} escape sequences from a
     * MessageFormat string with the provided parameters.
     * @param strMessage     - the message
     * @param pArg           - parameter to fill placeholder {0} with
     * @param pArg2          - parameter to fill placeholder {1} with
     * @return               - string with message inserted
     */
    public static String format(String strMessage, Object pArg, Object pArg2) {
        // Same rules as the one-argument form. {0} takes pArg and {1} takes pArg2, and a
        // placeholder above {1} stays as literal text.
        Object rgObj[] = new Object[2];
        rgObj[0] = pArg;
        rgObj[1] = pArg2;
        return MessageFormat.format(strMessage, rgObj);
    }

    /**
     * Creates a string that replaces the {0}, {1} and {2} escape sequences from a
     * MessageFormat string with the provided parameters.
     * @param strMessage     - the message
     * @param pArg           - parameter to fill placeholder {0} with
     * @param pArg2          - parameter to fill placeholder {1} with
     * @param pArg3          - parameter to fill placeholder {2} with
     * @return               - string with message inserted
     */
    public static String format(String strMessage, Object pArg, Object pArg2, Object pArg3) {
        // Same as the two-argument form, with pArg3 filling {2}.
        Object rgObj[] = new Object[3];
        rgObj[0] = pArg;
        rgObj[1] = pArg2;
        rgObj[2] = pArg3;
        return MessageFormat.format(strMessage, rgObj);
    }

    /**
     * Creates a string that replaces the {0}, {1}, {2} and {3} escape sequences from a
     * MessageFormat string with the provided parameters.
     * @param strMessage     - the message
     * @param pArg           - parameter to fill placeholder {0} with
     * @param pArg2          - parameter to fill placeholder {1} with
     * @param pArg3          - parameter to fill placeholder {2} with
     * @param pArg4          - parameter to fill placeholder {3} with
     * @return               - string with message inserted
     */
    public static String format(String strMessage, Object pArg, Object pArg2, Object pArg3, Object pArg4) {
        // Same as the three-argument form, with pArg4 filling {3}.
        Object rgObj[] = new Object[4];
        rgObj[0] = pArg;
        rgObj[1] = pArg2;
        rgObj[2] = pArg3;
        rgObj[3] = pArg4;
        return MessageFormat.format(strMessage, rgObj);
    }
}
