package atg.deployment.file;

import atg.core.exception.ContainerException;

/**
 * An exception thrown on the deployment target.  It includes an error code, an error level and
 * optionally stack trace text.
 * <p>
 */
public class DeploymentTargetException extends ContainerException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/DeploymentTargetException.java#2 $$Change: 651448 $";

    /**
     * The code, level and stack trace text are copied from the error. Unlike the source-side
     * exception, no mirrored source exception is installed.
     */
    public DeploymentTargetException(FileDeploymentError pError) {
        super(pError.getErrorMessage());
        mErrorCode = pError.getErrorCode();
        mStackTracePrint = pError.getStackTrace();
        mErrorLevel = pError.getErrorLevel();
    }
    
    /**
     * No message is passed to the superclass, and the level keeps its default of 4.
     */
    public DeploymentTargetException(String pErrorCode) {
        mErrorCode = pErrorCode;
    }

    public DeploymentTargetException(String pErrorCode, String pStr) {
        super(pStr);
        mErrorCode = pErrorCode;
    }

    public DeploymentTargetException(String pErrorCode, String pStr, int pErrorLevel) {
        super(pStr);
        mErrorCode = pErrorCode;
        mErrorLevel = pErrorLevel;
    }

    /**
     * The stack trace text is only stored. This class does not print it.
     */
    public DeploymentTargetException(String pErrorCode, String pStr, String pStackTracePrint) {
        super(pStr);
        mErrorCode = pErrorCode;
        mStackTracePrint = pStackTracePrint;
    }

    public DeploymentTargetException(String pErrorCode, Throwable pSourceException) {
        super(pSourceException);
        mErrorCode = pErrorCode;
    }

    public DeploymentTargetException(String pErrorCode, String pStr, Throwable pSourceException) {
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
        // The level is 4 unless a constructor taking a level, the error constructor or
        // setErrorLevel changed it.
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
}
