package atg.common.access;

import java.io.PrintStream;

/**
 * Manages database access.  An instance of this class must be created to
 * initialize and use Door.
 */
public abstract class
AccessManager
  implements DBMSTypes
{
  //---------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/common/access/AccessManager.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------
  // subclasses will fill these in as needed
  //-----------------------------------------------------------
  abstract public void init(AccessConfig iConfig)
    throws AccessException;

  //-----------------
  public abstract void close();
  public abstract ResourcePool getPool();

  //----------------------------------------------------
  // get a transaction from the pool
  //----------------------------------------------------
  public abstract Transaction getTransaction ()
    throws AccessException;

  //---------------------------------------------------------
  // get a transaction that wraps ALL updates into one atomic transction.
  // the default implementation doesn't do anything atomic.  these methods
  // must be overriden in those that support atomic operations, eg SQL
  //---------------------------------------------------------
  public Transaction getAtomicTransaction ()
    throws AccessException
  {
    // By default this gives a plain transaction with no atomic grouping; subclasses that support
    // atomic updates override it.
    return getTransaction();
  }

  //----------------------------------------------------

  // dbms types... subclasses must return an appropriate value.
  public abstract int getDBMSType ();

  // some dbms specifics (eg if for SQL)
  public abstract SQLDialect dialect ();

  //-----------------
  // little bit of logging
  protected boolean     mIsLoggingEnabled = false;
  /**
   * Log output goes to standard output until setLogInfoStream replaces it; logging starts
   * disabled.
   */
  protected PrintStream mOut = System.out;
  
  public void
  setLogInfoStream(PrintStream iOut)
  {
    mOut = iOut;
  }

  public void enableLogging() { mIsLoggingEnabled = true; }
  public void disableLogging(){ mIsLoggingEnabled = false; }
  public boolean getLogging() { return mIsLoggingEnabled; }

  //-----------------
  // Should transactions be SQL based?
  //-----------------
  boolean		mSQLBasedTransactions = false;
  /**
   * Off by default. The field is package-visible, so code in this package may read it directly.
   */
  public void setSQLBasedTransactions( boolean b )
  {
	  mSQLBasedTransactions = b;
  }
  public boolean getSQLBasedTransactions()
  {
	  return mSQLBasedTransactions;
  }

}
