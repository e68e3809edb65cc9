package atg.nucleus;

/**
 * A service exception that callers may ignore.
 **/
public class IgnorableServiceException extends ServiceException
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/IgnorableServiceException.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Standard Exception constructor
   **/
  public IgnorableServiceException ()
  {
    // Each constructor only forwards to the matching ServiceException constructor. Being a
    // subclass, this exception is still caught by any handler for ServiceException, so callers
    // must test for this type to treat it differently.
    super ();
  }

  //-------------------------------------
  /**
   * Standard Exception constructor
   **/
  public IgnorableServiceException (String pStr)
  {
    super (pStr);
  }

  //-------------------------------------
  /**
   * Generic ServiceException constructor
   * @param pStr Message specific to this Exception
   * @param pRootCause If this ServiceException is caused as a result of some other Exception
   **/
  public IgnorableServiceException (String pStr, Throwable pRootCause)
  {
    super (pStr, pRootCause);
  }

  //-------------------------------------
  /**
   * Generic ServiceException constructor
   * @param pRootCause If this ServiceException is caused as a result of some other Exception
   **/
  public IgnorableServiceException (Throwable pRootCause)
  {
    super (pRootCause);
  }

}
