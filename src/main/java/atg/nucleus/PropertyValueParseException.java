/*
 * Signals a failed type-specific parse and can carry an underlying exception in its own field,
 * which is read back through getRootCause.
 */
package atg.nucleus;

/**
 * Thown by PropertyValueParser when type-specific parsing cannot be peformed.
 */

public class PropertyValueParseException
  extends Exception
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PropertyValueParseException.java#2 $$Change: 651448 $";

  /**
   * Set only by the constructors that take a Throwable; otherwise stays null.
   */
  Throwable mRootCause;
  
  public PropertyValueParseException()
  {
  }
  
  public PropertyValueParseException(String pStr)
  {
    super(pStr);
  }

  public PropertyValueParseException(String pStr, Throwable pRootCause)
  {
    super(pStr);
    mRootCause = pRootCause;
  }

  public PropertyValueParseException(Throwable pRootCause)
  {
    mRootCause = pRootCause;
  }
  
  public Throwable getRootCause()
  { return mRootCause; }
}
