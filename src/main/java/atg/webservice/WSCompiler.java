/*
 * Runs the JAX-RPC wscompile tool in-process on a given argument list and reports failure as a
 * WebServiceException, with the tool's captured output sent to a supplied logger. compileWS is the
 * entry point for callers; main wraps it for command-line use with ConsoleLogger, a logger that
 * writes every message to standard output.
 */
package atg.webservice;

import atg.nucleus.GenericService;
import atg.nucleus.logging.ApplicationLogging;

import com.sun.xml.rpc.tools.wscompile.CompileTool;

import java.io.ByteArrayOutputStream;

public class WSCompiler extends GenericService {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/webservice/WSCompiler.java#2 $$Change: 651448 $";

    /**
     * pArgs is passed unchanged to the tool as its command line; pLogger receives the tool output
     * only when compilation does not succeed.
     */
    public static void compileWS(String[] pArgs,
        ApplicationLogging pLogger) throws WebServiceException {

        ByteArrayOutputStream bstrm = new ByteArrayOutputStream();
        // The tool writes all its messages into bstrm rather than to the console, so they can be
        // handed to pLogger only when compilation fails.
        CompileTool tool = new CompileTool(bstrm, "wscompile");
        // Stays false if run returns false or throws, so the finally block logs the captured
        // output in both cases, before the exception reaches the caller.
        boolean bSuccess = false;
        try {
            if (! tool.run(pArgs))
                throw new WebServiceException
                    ("WSCompiler failed: errors written to error log.");
            bSuccess = true;
        }
        finally {
            if (! bSuccess) {
                // Decodes the captured bytes with the platform default charset.
                String strErrors = new String(bstrm.toByteArray());
                pLogger.logError(strErrors);
            }
        }
    }

    public static void main(String[] pArgs) {
        // All four logging flags start true, so any WebServiceException from compileWS is printed,
        // following the tool output that compileWS already printed through the same logger.
        ApplicationLogging logger = new ConsoleLogger ();
        try {
            compileWS(pArgs, logger);
        }
        catch (WebServiceException wse) {
            if (logger.isLoggingError())
                logger.logError(wse);
        }
    }

    //-------------------------------------
    // inner class ConsoleLogger
    //-------------------------------------
    // A simple ApplicationLogging implementation. Just writes everything
    // to the console. All isLogging flags start as true and can be changed
    // with the appropriate set method.
    private static class ConsoleLogger implements ApplicationLogging {
        /**
         * These flags are read only through the isLogging getters; the log methods below print
         * whatever they are given, so a caller must check the flag itself, as main does.
         */
        private boolean mLogDebug = true;
        private boolean mLogInfo = true;
        private boolean mLogWarning = true;
        private boolean mLogError = true;

        public boolean isLoggingDebug () {
            return mLogDebug;
        }
        public boolean isLoggingInfo () {
            return mLogInfo;
        }
        public boolean isLoggingWarning () {
            return mLogWarning;
        }
        public boolean isLoggingError () {
            return mLogError;
        }

        public void setLoggingDebug (boolean pLogDebug) {
            mLogDebug = pLogDebug;
        }
        public void setLoggingInfo (boolean pLogInfo) {
            mLogInfo = pLogInfo;
        }
        public void setLoggingWarning (boolean pLogWarning) {
            mLogWarning = pLogWarning;
        }
        public void setLoggingError (boolean pLogError) {
            mLogError = pLogError;
        }

        // This method prints the given message to the current System.out stream.
        void print(String pMessage) {
            System.out.println(pMessage);
        }

        // This method prints the given exception to the console.
        void print(Throwable pThrowable) {
            // The stack trace goes to System.out as well, followed by a blank line that separates
            // it from the next message.
            pThrowable.printStackTrace(System.out);
            System.out.println();
        }

        // This method prints the given message and exception to the console.
        void print(String pMessage, Throwable pThrowable) {
            System.out.println(pMessage);
            pThrowable.printStackTrace(System.out);
            System.out.println();
        }

        // The following methods write messages of the respective severity to
        // the console through the print methods of this class.
        public void logDebug (String pMessage) { print(pMessage); }
        public void logDebug (Throwable pThrowable) { print(pThrowable); }
        public void logDebug (String pMessage, Throwable pThrowable) {
            print(pMessage, pThrowable);
        }

        public void logInfo (String pMessage) { print(pMessage); }
        public void logInfo (Throwable pThrowable) { print(pThrowable); }
        public void logInfo (String pMessage, Throwable pThrowable) {
            print(pMessage, pThrowable);
        }

        public void logWarning (String pMessage) { print(pMessage); }
        public void logWarning (Throwable pThrowable) { print(pThrowable); }
        public void logWarning (String pMessage, Throwable pThrowable) {
            print(pMessage,pThrowable);
        }

        public void logError (String pMessage) { print(pMessage); }
        public void logError (Throwable pThrowable) { print(pThrowable); }
        public void logError (String pMessage, Throwable pThrowable) {
            print(pMessage, pThrowable);
        }
    }
}
