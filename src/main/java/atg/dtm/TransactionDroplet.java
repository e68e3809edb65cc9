package atg.dtm;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionRequiredException;

/**
 * This servlet is used to enclose an area of a page within its own transaction context.
 **/

public class TransactionDroplet
  extends DynamoServlet
{
  /** Class version string **/

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/TransactionDroplet.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constants
  //-------------------------------------

  public static final int TRANS_ATTRIBUTE_UNKNOWN = 0;
  /**
   * These codes are only compared for equality. getTransAttribute is the one place that maps page
   * strings onto them, and 0 makes service render nothing at all.
   */
  public static final int TRANS_ATTRIBUTE_NOT_SUPPORTED = 1;
  public static final int TRANS_ATTRIBUTE_SUPPORTS = 2;
  public static final int TRANS_ATTRIBUTE_REQUIRED = 3;
  public static final int TRANS_ATTRIBUTE_REQUIRES_NEW = 4;
  public static final int TRANS_ATTRIBUTE_MANDATORY = 5;
  public static final int TRANS_ATTRIBUTE_NEVER = 6;

  //-------------------------------------
  // Member variables
  //-------------------------------------

  TransactionManager mTransactionManager;

  //---------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------

  /**
   * Transaction Manager associated with this Servlet
   **/

  public TransactionManager getTransactionManager ()
  {
    return mTransactionManager;
  }

  /**
   * Transaction Manager associated with this Servlet
   **/

  public void setTransactionManager (TransactionManager pTransactionManager)
  {
    // Every step of service calls getTransactionManager without a null check, so this must be set
    // before the droplet is used.
    mTransactionManager = pTransactionManager;
  }
  
  //---------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------

  /**
   * Renders the output parameter within the requested transactional
   * context, followed by either the successOutput or errorOutput parameter.
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   * @exception ServletException if an error occurs
   * @exception IOException if an error occurs
   **/

  @Override
  public void service (DynamoHttpServletRequest pRequest,
                       DynamoHttpServletResponse pResponse)
    throws ServletException,
           IOException
  {
    // Get the transAttribute.  If unsuccessful, we are done.

    int transAttribute = getTransAttribute((String)pRequest.getLocalParameter ("transAttribute"));

    // An unrecognised transAttribute is only logged. None of output, errorOutput or successOutput
    // is rendered.
    if (transAttribute != TRANS_ATTRIBUTE_UNKNOWN) {
      // Handle the error and output cases

      Throwable error = null;
      // These stay null unless a step actually suspended or began a transaction, which tells the
      // cleanup code what to undo.
      Transaction suspendedTransaction = null;
      Transaction createdTransaction = null;

      Transaction currentTransaction = null;
      // Set up the transaction context for the output rendering.

      try {
        // Read before any suspend or begin, so the MANDATORY and NEVER checks see the incoming
        // transaction. A missing manager fails here inside the catch-all and becomes errorOutput.
        currentTransaction = getTransactionManager().getTransaction ();

        // Check if there is no incoming transaction if this is MANDATORY

        if (transAttribute == TRANS_ATTRIBUTE_MANDATORY) {
          checkMandatory (currentTransaction);
        }

        // Check if there is an incoming transaction if this is NEVER

        if (transAttribute == TRANS_ATTRIBUTE_NEVER) {
          checkNever (currentTransaction);
        }

        // If this is NOT_SUPPORTED or REQUIRES_NEW and there is an
        // incoming transaction, we must suspend it.

        boolean suspend = ((currentTransaction != null) &&
                           ((transAttribute == TRANS_ATTRIBUTE_NOT_SUPPORTED) ||
                            (transAttribute == TRANS_ATTRIBUTE_REQUIRES_NEW)));

        // A new transaction is created for REQUIRES_NEW, or for REQUIRED
        // when there is no incoming transaction.  Otherwise whatever
        // transaction happens to be running is used.

        boolean createNew = (((transAttribute == TRANS_ATTRIBUTE_REQUIRES_NEW)) ||
                             ((transAttribute == TRANS_ATTRIBUTE_REQUIRED) &&
                              (currentTransaction == null)));
      
        
        // Suspend must come before begin. With REQUIRES_NEW and an incoming transaction, begin
        // would otherwise run on a thread that already has one.
        if (suspend) {
          suspendedTransaction = getTransactionManager().suspend ();
          
        }
        
        if (createNew) {
          getTransactionManager().begin ();
          // Kept so the new transaction can still be ended even if output changes what is on the
          // thread.
          createdTransaction = getTransactionManager().getTransaction ();
        }

        // Reread as the transaction output is expected to leave in place: null for NOT_SUPPORTED,
        // the new one when created, otherwise the incoming one.
        currentTransaction = getTransactionManager().getTransaction ();
      } catch (Throwable e) {
        error = e;
      } finally {
        // Roll back first and then resume, so the suspended transaction is not put back on a
        // thread still holding the new one.
        if (error != null) {
          undoCreatedTransaction (createdTransaction);
          undoSuspendedTransaction (suspendedTransaction);          
        }
      }

      // When setup fails, output is never rendered.
      if (error != null) {
        renderErrorOutput (pRequest, pResponse, error);
      } else {
        // Invoke the JSP output with the transaction present (whether or
        // not one was started above).
        
        error = null;
        Transaction t = null;

        try {
          // If output throws, the same cleanup runs and errorOutput or successOutput is rendered
          // before the original throwable is rethrown.
          pRequest.serviceLocalParameter ("output", pRequest, pResponse);
        } catch (Throwable th) {
          try {
            t = getTransactionManager ().getTransaction ();
            // A null t skips the check. A different transaction is recorded as an error, but
            // cleanup still continues.
            if (t != null) {
              if (!TransactionDemarcation.equalTransactions (t, currentTransaction)) {
                throw new InvalidTransactionException(MessageFormat.format(Constants.TRANSACTION_DROPLET_BAD_TRANSACTION_AFTER_OUTPUT, t+"", currentTransaction+""));
              }
            }
          } catch (Throwable e2) {
            error=e2;
          }
          
          // Finish any transaction we created (roll it back if it is
          // marked for rollback, otherwise commit it), and then resume
          // any transaction we had suspended.

          try {
            // Nothing is finished when t is null, including when getTransaction itself threw.
            if ((createdTransaction != null) && (t != null)) {
              // Go through the Transaction Manager if the created
              // transaction is still the current one.
            
              if (createdTransaction.getStatus () == Status.STATUS_MARKED_ROLLBACK) {
                // The manager acts only on the thread's transaction, so it is used just when the
                // created one is still current. Otherwise the Transaction object is ended
                // directly.
                if (TransactionDemarcation.equalTransactions(t,createdTransaction))
                  getTransactionManager().rollback ();
                else
                  createdTransaction.rollback();
              }
              else {
                if (TransactionDemarcation.equalTransactions(t,createdTransaction))
                  getTransactionManager ().commit ();
                else
                  createdTransaction.commit();
              }
            }
          } catch (Throwable e2) {
            error=e2;
          }

          // Runs even if commit or rollback failed. Each step has its own catch, and a later
          // failure replaces an earlier one in error.
          try {
            if (suspendedTransaction != null) {
              getTransactionManager().resume (suspendedTransaction);
            }
          } catch (Throwable e2) {
            error=e2;
          }

          if (error != null) {
            if (isLoggingError ())
              logError (error);
              
            renderErrorOutput (pRequest, pResponse, error);
          } else {
            pRequest.serviceLocalParameter ("successOutput",
                                            pRequest, pResponse);
          }
          
          throw th;
        }
        
        try {
          // This is the same check as on the throwing path: output must leave either no
          // transaction or the one current before it ran.
          t = getTransactionManager ().getTransaction ();
          if (t != null) {
            if (!TransactionDemarcation.equalTransactions (t, currentTransaction)) {
              throw new InvalidTransactionException(MessageFormat.format(Constants.TRANSACTION_DROPLET_BAD_TRANSACTION_AFTER_OUTPUT, t+"", currentTransaction+""));
            }
          }
        } catch (Throwable e) {
          error=e;
        }

        // Finish any transaction we created (roll it back if it is
        // marked for rollback, otherwise commit it), and then resume
        // any transaction we had suspended.

        try {
          // As above, a created transaction marked rollback-only is rolled back and any other is
          // committed.
          if ((createdTransaction != null) && (t != null)) {
            // Go through the Transaction Manager if the created
            // transaction is still the current one.
          
            if (createdTransaction.getStatus () == Status.STATUS_MARKED_ROLLBACK) {
              if (TransactionDemarcation.equalTransactions(t,createdTransaction))
                getTransactionManager().rollback ();
              else
                createdTransaction.rollback();
            }
            else {
              if (TransactionDemarcation.equalTransactions(t,createdTransaction))
                getTransactionManager ().commit ();
              else
                createdTransaction.commit();
            }
          }
        } catch (Throwable e) {
          error=e;
        }

        try {
          if (suspendedTransaction != null) {
            getTransactionManager().resume (suspendedTransaction);
          }
        } catch (Throwable e) {
          error=e;
        }

        // Only the last recorded failure is logged and rendered.
        if (error != null) {
          if (isLoggingError ())
            logError (error);
            
          renderErrorOutput (pRequest, pResponse, error);
        } else {
          pRequest.serviceLocalParameter ("successOutput",
                                          pRequest, pResponse);
        }
      }
    }
  }
  

  /**
   ** Returns one of the constants defined above to indicate the
   ** kind of transactional behavior desired.
   **/

  int getTransAttribute (String transAttribute)
  {
    if (transAttribute == null) {
      // A missing parameter defaults to requiresNew. Matching below is exact and case-sensitive.
      return TRANS_ATTRIBUTE_REQUIRES_NEW;
    } else if ("notSupported".equals (transAttribute)) {
      return TRANS_ATTRIBUTE_NOT_SUPPORTED;
    } else if ("supports".equals (transAttribute)) {
      return TRANS_ATTRIBUTE_SUPPORTS;
    } else if ("required".equals (transAttribute)) {
      return TRANS_ATTRIBUTE_REQUIRED;
    } else if ("requiresNew".equals (transAttribute)) {
      return TRANS_ATTRIBUTE_REQUIRES_NEW;
    } else if ("mandatory".equals (transAttribute)) {
      return TRANS_ATTRIBUTE_MANDATORY;
    } else if ("never".equals (transAttribute)) {
      return TRANS_ATTRIBUTE_NEVER;
    } else {
	  if (isLoggingError()) {
		logError(MessageFormat.format(Constants.BAD_TRANSACTION_DROPLET_TRANS_ATTRIBUTE, transAttribute + ""));
	  }
	  // The error is logged here, and service treats this value as a signal to render nothing.
	  return TRANS_ATTRIBUTE_UNKNOWN;
	}
  }
  
  /**
   ** Checks to see if there was no incoming transaction, which will
   ** cause a TransactionRequiredException if MANDATORY was specified.
   **/

  void checkMandatory (Transaction currentTransaction)
    throws TransactionRequiredException
  {
    if (currentTransaction == null) {
      // The message pattern is given no arguments.
      throw new TransactionRequiredException(MessageFormat.format(Constants.TRANSACTION_DROPLET_MANDATORY_VIOLATED, new Object[]{}));
    }
  }

  /**
   ** If there is an incoming transaction, then a InvalidTransactionException
   ** is thrown if NEVER was specified.
   **/

  void checkNever (Transaction currentTransaction)
    throws InvalidTransactionException
  {
    if (currentTransaction != null) {
      throw new InvalidTransactionException(MessageFormat.format(Constants.TRANSACTION_DROPLET_NEVER_VIOLATED, currentTransaction + ""));
    }
  }

  /**
   ** Rollback any transaction we created on error.
   **/

  void undoCreatedTransaction (Transaction createdTransaction)
  {
    if (createdTransaction != null) {
      // Go through the Transaction Manager if the created transaction
      // is still the current one.

      try {    
        Transaction t = getTransactionManager ().getTransaction ();

        // Same rule as in service: go through the manager only while the created transaction is
        // still on the thread.
        if ((t != null) && TransactionDemarcation.equalTransactions (t,createdTransaction))
          getTransactionManager().rollback ();
        else
          createdTransaction.rollback ();

      } catch (Throwable e) {
        // Errors are logged rather than thrown, so the suspended transaction is still resumed and
        // errorOutput still renders.
        if (isLoggingError())
          logError (e);
      }
    }
  }
    
  /**
   ** Resume any suspended transaction from the thread on error.
   **/

  void undoSuspendedTransaction (Transaction suspendedTransaction)
  {
    if (suspendedTransaction != null) {
	  try {
        getTransactionManager().resume (suspendedTransaction);
	  } catch (Throwable e) {
		// Logged, not thrown, so the caller still goes on to render errorOutput.
		if (isLoggingError())
          logError (e);
	  }
    }
  }
    
  /**
   ** Sets the error output parameters and renders the error output.
   **/

  void renderErrorOutput (DynamoHttpServletRequest pRequest,
                          DynamoHttpServletResponse pResponse,
                          Throwable pError)
    throws ServletException,
           IOException
  {
      // Render the error output
    
    String errorMessage = pError.toString ();
    CharArrayWriter caw = new CharArrayWriter ();
    PrintWriter pw = new PrintWriter (caw);
    // The stack trace is captured into a string so the page can render it as a parameter.
    pError.printStackTrace (pw);
    pw.flush ();
    String errorStackTrace = caw.toString ();
    
    // These are set before errorOutput is serviced so that fragment can read them. The names match
    // sErrorOutputParams in TransactionDropletBeanInfo.
    pRequest.setParameter ("errorMessage", errorMessage);
    pRequest.setParameter ("errorStackTrace", errorStackTrace);

    pRequest.serviceLocalParameter ("errorOutput", pRequest, pResponse);
  }
}
