package atg.dtm;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.transaction.TransactionManager;

//-----------------------------------------------------------------------------
/**
 * This servlet ends the current transaction by committing or rolling it
 * back, then renders a success or error output.
 */               

public class 
EndTransactionDroplet
  extends DynamoServlet
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/EndTransactionDroplet.java#2 $$Change: 651448 $";

  public static final int OP_UNKNOWN                         = 0;
  public static final int OP_COMMIT                          = 1;
  public static final int OP_ROLLBACK                        = 2;

  TransactionManager mTransactionManager;

  //---------------------------------------------------------------------------
  /**
   * Return the transaction manager belonging to this droplet.
   */
  public TransactionManager getTransactionManager ()
  { 
    return mTransactionManager;
  }

  //---------------------------------------------------------------------------
  /**
   * Set the transaction manager belonging to this droplet
   */
  public void setTransactionManager (TransactionManager pTransactionManager)
  {
    mTransactionManager = pTransactionManager;
  }

  //---------------------------------------
  /**
   * <p>This is the main service routine.
   */
  public void
  service (DynamoHttpServletRequest pRequest,
           DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // Get the requested end transaction operation

    int op = OP_UNKNOWN;

    // Only the exact lowercase strings "commit" and "rollback" are accepted. Any other value,
    // including a missing parameter, is logged and neither successOutput nor errorOutput is
    // rendered.
    String opStr = (String)pRequest.getLocalParameter ("op");

    if ("commit".equals (opStr))
      op = OP_COMMIT;

    else if ("rollback".equals (opStr))
      op = OP_ROLLBACK;

    else
    {
      if (isLoggingError ())
      {
        logError (MessageFormat.format (Constants.BAD_END_TRANSACTION_DROPLET_OP, "" + opStr));
      }

      return;
    }

    // Perform the specified end transaction operation

    Throwable      error     = null;

    try {
      switch (op)
      {
        // If no transaction manager was set, this throws NullPointerException. It is caught below
        // and rendered as errorOutput like any other failure.
        case OP_COMMIT: getTransactionManager ().commit   (); break;
        case OP_ROLLBACK: getTransactionManager ().rollback (); break;
      }

    } catch (Throwable exc) {
      if (isLoggingError ())
        logError (exc);

      error = exc;
    }

    // if we saw an error executing the transaction thing, render the error
    // output. Otherwise, render the success output.

    if (error == null) {
      pRequest.serviceLocalParameter ("successOutput", pRequest, pResponse);
    }

    else {

      // Compute the error message and stack trace.

      String errorMessage = error.toString();

      CharArrayWriter caw = new CharArrayWriter ();
      PrintWriter     pw  = new PrintWriter (caw);

      error.printStackTrace (pw);
      // Flushed before caw.toString() so the whole trace is in the buffer.
      pw.flush ();
      String errorStackTrace = caw.toString ();

      // Pass info to the sub-servlet

      pRequest.setParameter ("errorMessage", errorMessage);
      // Both parameters are set before errorOutput is serviced so that its body can read them.
      pRequest.setParameter ("errorStackTrace", errorStackTrace);

      pRequest.serviceLocalParameter ("errorOutput", pRequest, pResponse);            
    }
  }
}
