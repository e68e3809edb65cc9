package atg.distributor;

//--------------------------------------------------------------------------------
// class ServerConnectionException
//--------------------------------------------------------------------------------

/**
 * The ServerConnectionException exception wraps all the possible errors obtaining a
 * server connection.
 **/
public class ServerConnectionException
  extends Exception
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/distributor/ServerConnectionException.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: SourceExceptions
  //-------------------------------------
  Throwable[] mSourceExceptions;

  /** 
   * The Throwables that caused this exception.
   **/
  public Throwable[] getSourceExceptions()
  { return mSourceExceptions; }

  //-------------------------------------
  /** 
   * Constructor
   **/
  public ServerConnectionException()
  {
    // Leaves the source array null. Code that reads getSourceExceptions checks for null before
    // iterating.
    super();
  }

  //-------------------------------------
  /** 
   * @param pStr The exception string.
   **/
  public ServerConnectionException(String pStr)
  {
    super(pStr);
  }

  //-------------------------------------
  /** 
   * Creates an exception with the given source Throwable
   * @param pSourceException The Throwable that caused this exception.
   **/
  public ServerConnectionException(Throwable pSourceException)
  {
    // The cause goes into a one-element array and is not passed to the superclass, so getCause()
    // stays null. Callers read causes through getSourceExceptions.
    Throwable[] array = new Throwable[1];
    array[0] = pSourceException;
    mSourceExceptions = array;
  }

  //-------------------------------------
  /** 
   * Creates an exception with the given source Throwable and message
   * @param pStr The exception string.
   * @param pSourceException The Throwable that caused this exception.
   **/
  public ServerConnectionException(String pStr, Throwable pSourceException)
  {
    // Wraps the cause the same way as the single-cause constructor, with the message kept by the
    // superclass.
    super(pStr);
    Throwable[] array = new Throwable[1];
    array[0] = pSourceException;
    mSourceExceptions = array;
  }

  //-------------------------------------
  /** 
   * Creates an exception with the given collection of source Throwables
   * @param pSourceExceptions the Throwables that caused this exception.
   **/
  public ServerConnectionException(Throwable[] pSourceExceptions)
  {
    // The array is stored as passed, not copied, and may be null. No message is set.
    mSourceExceptions = pSourceExceptions;
  }

  //-------------------------------------
  /** 
   * Creates an exception with the given collection of source Throwables and message
   * @param pStr The exception string.
   * @param pSourceExceptions the Throwables that caused this exception.
   **/
  public ServerConnectionException(String pStr, Throwable[] pSourceExceptions)
  {
    super(pStr);
    mSourceExceptions = pSourceExceptions;
  }

  //-------------------------------------
}
