package atg.service.jdbc;

import atg.core.exception.ContainableException;

import java.sql.SQLException;

import javax.transaction.RollbackException;

//--------------------------------------------------------------------------

/**
 * SQLException which wraps a JTA RollbackException
 */
public class SQLTransactionRollbackException
  extends SQLException
  implements ContainableException
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/SQLTransactionRollbackException.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  RollbackException mException;

  //-------------------------------------
  // Constructors
  //-------------------------------------
  public SQLTransactionRollbackException ()
  {
    // With no wrapped exception, getSourceException returns null.
    super ();
  }

  public SQLTransactionRollbackException (RollbackException pException)
  {
    // The message is taken from the rollback exception's toString, so pException must not be null.
    super (pException.toString ());
    mException = pException;
  }

  //-------------------------------------
  // "ContainableException" API
  //-------------------------------------
  
  //-------------------------------------
  /**
   * If this exception is derived from another exception, return that 
   * exception
   *
   * @return The source exception for this exception, or null if it wasn't.
   */
  
  public Throwable getSourceException ()
  {
    // The wrapped exception is exposed only through this method, because neither constructor sets
    // the standard cause.
    return mException;
  }

} // end of class
