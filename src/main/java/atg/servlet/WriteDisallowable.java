package atg.servlet;

/**
 * Implemented by responses whose writes can be disallowed.
 **/
public interface WriteDisallowable
{
  /**
   * Version of the class.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/WriteDisallowable.java#2 $$Change: 651448 $";

  /**
   * Sets the flag that determines whether or not writes to this response are to be
   * disallowed.
   *
   * @param pDisallowingWrites set true to disallow writes, false otherwise
   **/
  public void setDisallowingWrites ( boolean pDisallowingWrites );

}
