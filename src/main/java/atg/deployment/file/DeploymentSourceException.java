package atg.deployment.file;

import atg.core.exception.ContainerException;
import atg.deployment.DistributedDeploymentException;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An exception thrown on the deployment source.  It carries an error code, an error level and
 * optionally the stack trace text provided by the target.
 * <p>
 */
public class DeploymentSourceException extends DistributedDeploymentException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/DeploymentSourceException.java#2 $$Change: 651448 $";

    /**
     * The code, level and stack trace text are copied from the error before the mirrored exception
     * is created.
     */
    public DeploymentSourceException(FileDeploymentError pError) {
        super(pError.getErrorMessage());
        mErrorCode = pError.getErrorCode();
        mStackTracePrint = pError.getStackTrace();
        mErrorLevel = pError.getErrorLevel();

        // This must stay after the fields are set. The mirrored exception reads
        // getPrintableMessage once, in its constructor, so an earlier call would capture a null
        // code and the default level.
        setSourceException(new MirroredDeploymentTargetException(this));
    }

    /**
     * No message is passed to the superclass, and the level keeps its default of 4.
     */
    public DeploymentSourceException(String pErrorCode) {
        mErrorCode = pErrorCode;
    }

    public DeploymentSourceException(String pErrorCode, String pStr) {
        super(pStr);
        mErrorCode = pErrorCode;
    }

    public DeploymentSourceException(String pErrorCode, String pStr, int pErrorLevel) {
        super(pStr);
        mErrorCode = pErrorCode;
        mErrorLevel = pErrorLevel;
    }

    public DeploymentSourceException(String pErrorCode, String pStr, int pErrorLevel, Throwable pSourceException) {
        super(pStr, pSourceException);
        mErrorCode = pErrorCode;
        mErrorLevel = pErrorLevel;
    }

    /**
     * The level is not given here, so the mirrored message always shows level 4 for this
     * constructor.
     */
    public DeploymentSourceException(String pErrorCode, String pStr, String pStackTracePrint) {
        super(pStr);
        mErrorCode = pErrorCode;
        mStackTracePrint = pStackTracePrint;

        setSourceException(new MirroredDeploymentTargetException(this));
    }

    public DeploymentSourceException(String pErrorCode, Throwable pSourceException) {
        super(pSourceException);
        mErrorCode = pErrorCode;
    }

    public DeploymentSourceException(String pErrorCode, String pStr, Throwable pSourceException) {
        super(pStr, pSourceException);
        mErrorCode = pErrorCode;
    }

    /**
     * Logging level for this error
     */
    int mErrorLevel = DeploymentConstants.ERROR_LEVEL_COMMAND_ERROR;

    /**
     * Logging level for this error
     */
    public void setErrorLevel(int pErrorLevel) {
        mErrorLevel = pErrorLevel;
    }

    /**
     * The logging level for this error
     */
    public int getErrorLevel() {
        return mErrorLevel;
    }

    /**
     * Error code for this error, and will be the property into a resource bundle for the error.
     */
    String mErrorCode = null;

    /**
     * Error code for this error, and will be the property into a resource bundle for the error.
     */
    public void setErrorCode(String pErrorCode) {
        mErrorCode = pErrorCode;
    }

    /**
     * The Error code for this error, and will be the property into a resource bundle for the error.
     */
    public String getErrorCode() {
        return mErrorCode;
    }

    /**
     * The stack trace text that was provided from the target, or null if the stack trace was not available.
     */
    String mStackTracePrint = null;

    /**
     * The stack trace text that was provided from the target, or null if the stack trace was not available.
     */
    public void setStackTracePrint(String pStackTracePrint) {
        mStackTracePrint = pStackTracePrint;
    }

    /**
     * The stack trace text that was provided from the target, or null if the stack trace was not available.
     */
    public String getStackTracePrint() {
        return mStackTracePrint;
    }

    /**
     * A concatenation of the error code, level, and message.
     * @return A concatenation of the error code, level, and message.
     */
    public String getPrintableMessage() {
        // For example, code "deploymentHandlerIdError", level 4 and message "x" give
        // "deploymentHandlerIdError: level 4: x". A null code or message appears as "null".
        return getErrorCode() + ": level " + getErrorLevel() + ": " + getMessage();
    }

    /**
     * Exception kept as the source exception; it prints the printable message and the target's stack trace text
     * of the wrapped exception.
     */

    class MirroredDeploymentTargetException extends ContainerException {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/DeploymentSourceException.java#2 $$Change: 651448 $";

        DeploymentSourceException mSource = null;

        MirroredDeploymentTargetException(DeploymentSourceException pSource) {
            // The message is fixed at this point. Later setErrorCode or setErrorLevel calls on the
            // outer exception do not change it, while the stack trace text is read again on every
            // print.
            super(pSource.getPrintableMessage());
            mSource = pSource;
        }

        // These three replace ContainerException's printing with the source side's text, where
        // ContainerException has them.
        public void printStackTrace(PrintStream pStream, boolean pDisplaySource) {
            pStream.println(getMessage());
            // print, not println, writes the target's text exactly as received. A null text prints
            // as "null".
            pStream.print(mSource.getStackTracePrint());
        }

        public void printStackTrace(PrintWriter pWriter, boolean pDisplaySource) {
            pWriter.println(getMessage());
            pWriter.print(mSource.getStackTracePrint());
        }

        public String toString(boolean pDisplaySource) {
            // String concatenation turns a null stack trace text into the literal "null" after the
            // newline.
            return getMessage() + "\n" + mSource.getStackTracePrint();
        }
    }
}
