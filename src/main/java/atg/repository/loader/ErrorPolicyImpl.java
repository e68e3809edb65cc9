/*
 * Decides from the runtime class of a loading exception whether the error is fatal and whether a
 * new transaction must follow it. Both checks run the same instanceof tests in the same order and
 * return at the first match, so an exception matching several tested classes gets the answer of
 * the earliest one. A class matching none yields true from both checks, with a warning logged.
 * Both checks share one LoggingFormatter, whose target logger is set by the constructor or by
 * setApplicationLogging.
 */
package atg.repository.loader;

import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LoggingFormatter;
import atg.repository.RepositoryException;
import atg.repository.xml.AddException;
import atg.repository.xml.DetailedRemoveException;
import atg.repository.xml.MatchException;
import atg.repository.xml.MaxNumberItemsException;
import atg.repository.xml.RemoveException;
import atg.repository.xml.UpdateException;
import atg.service.idgen.IdGeneratorException;

import java.io.FileNotFoundException;

/**
 * Default ErrorPolicy deciding by the class of the exception.
 */
public class ErrorPolicyImpl
    implements ErrorPolicy
{
    //-------------------------------------
    // static members
    //-------------------------------------

    static public String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ErrorPolicyImpl.java#2 $$Change: 651448 $";

    //-------------------------------------
    // properties
    //-------------------------------------
    LoggingFormatter mLogger = new LoggingFormatter();
    /**
     * The formatter itself is kept; only the logger it wraps is replaced.
     */
    public void setApplicationLogging (ApplicationLogging pLog) {
        mLogger.setApplicationLogger(pLog);
    }
    /**
     * Returns the wrapping formatter, not the object passed to setApplicationLogging.
     */
    public ApplicationLogging getApplicationLogging() {  return mLogger; }

    //-------------------------------------
    // constructor(s)
    //-------------------------------------

    public ErrorPolicyImpl ()
    {
    }

    //-------------------------------------
    /** constructor */
    public ErrorPolicyImpl ( ApplicationLogging pLog )
    {
        // Same wiring as setApplicationLogging; the no-argument constructor leaves the formatter's
        // logger unset.
        mLogger.setApplicationLogger(pLog);
    }

    //-------------------------------------
    // method 
    //-------------------------------------
    /**
     * Given an Exception, check to see if it is a fatal error.
     * Repository exceptions and unknown exception classes are fatal.
     */
    public boolean checkIsExceptionFatal(Throwable pException)
    {
        // With debug logging on, a null pException throws NullPointerException here; with it off,
        // null fails every test and reaches the default.
        if (mLogger.isLoggingDebug()) {
            mLogger.logDebug("ErrorPolicyImpl.checkIsExceptionFatal: checking " 
             + pException.getClass().getName());
        }

        // Unknown type mappings are not fatal, but checkRequiresNewTransaction still asks for a
        // new transaction after them.
        if (pException instanceof UnknownTypeMappingException  ) {
            return false;
        }
        // Any RepositoryException not caught by the test above ends the load as fatal.
        if (pException instanceof RepositoryException  ) {
            return true;
        }
        if (pException instanceof FileNotFoundException  ) {
            return false;
        }
        if (pException instanceof XMLTransformerException  ) {
            return false;
        }
        if (pException instanceof IdGeneratorException  ) {
            return false;
        }
        // AddException and MatchException are not fatal, yet checkRequiresNewTransaction returns
        // true for them, so loading goes on in a fresh transaction.
        if (pException instanceof AddException ) {
            return false;
        }
        if (pException instanceof MatchException ) {
            return false;
        }
        if (pException instanceof MaxNumberItemsException ) {
            return false;
        }
        if (pException instanceof UpdateException ) {
            return false;
        }
        if (pException instanceof RemoveException ) {
            return false;
        }
        if (pException instanceof DetailedRemoveException ) {
            return false;
        }

        // The warning depends on the logging level, but the result is true either way.
        if (mLogger.isLoggingWarning()) {
            mLogger.logWarning("ErrorPolicyImpl.checkIsExceptionFatal: "
                    +"returning default TRUE for unhandled exception of class: " 
             + pException.getClass().getName());
        }
        return true;
    }

    //-------------------------------------
    // method
    //-------------------------------------
    /**
     * Given an exception, check to see if a new transaction is required
     * after it. Unknown exception classes require a new transaction.
     */
    public boolean checkRequiresNewTransaction(Throwable pException)
    {
        // Example: an UnknownTypeMappingException gives false from checkIsExceptionFatal and true
        // here, while a FileNotFoundException gives false from both.
        if (pException instanceof UnknownTypeMappingException  ) {
            return true;
        }
        if (pException instanceof RepositoryException  ) {
            return true;
        }
        if (pException instanceof FileNotFoundException  ) {
            return false;
        }
        if (pException instanceof XMLTransformerException  ) {
            return false;
        }
        if (pException instanceof IdGeneratorException  ) {
            return false;
        }
        // Only these two of the xml exceptions need a new transaction; the update, remove and
        // size-limit exceptions below keep the current one.
        if (pException instanceof AddException ) {
            return true;
        }
        if (pException instanceof MatchException ) {
            return true;
        }
        if (pException instanceof MaxNumberItemsException ) {
            return false;
        }
        if (pException instanceof UpdateException ) {
            return false;
        }
        if (pException instanceof RemoveException ) {
            return false;
        }
        if (pException instanceof DetailedRemoveException ) {
            return false;
        }

        if (mLogger.isLoggingWarning()) {
            mLogger.logWarning("ErrorPolicyImpl.checkRequiresNewTransaction: "
                    +"returning TRUE for unexpected exception of class: " 
             + pException.getClass().getName());
        }
        // Unmatched classes default to a new transaction, matching the fatal default.
        return true;
    }

    //-------------------------------------
    // method
    //-------------------------------------
    public boolean checkEndTransactionWithBatchState()
    {
        // Constant answer that ignores any state of the batch.
        return true;
    }

    //-------------------------------------
    // method
    //-------------------------------------
    public String toString()
    {
        // Yields just the runtime class name, so a subclass prints its own name.
        StringBuffer buf = new StringBuffer();
        buf.append(this.getClass().getName());
        return buf.toString();
    } // End: Method

} // End: Class
