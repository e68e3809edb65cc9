package atg.rview;

/**
 * Used to do, among other things, throw SQL exceptions
 * with user-friendlier messages.
 */
public class RelationalViewException
  extends Exception
{
  //-------------------------------------
  /** Class version string                              */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/RelationalViewException.java#2 $$Change: 651448 $";

  //-------------------------------------
  //-------------------------------------
  public RelationalViewException() {
    // This exception is checked and unrelated to SQLException, so callers must handle it
    // separately.
    super();
  }
  //-------------------------------------
  //-------------------------------------
  public RelationalViewException(String s) {
    // The message is passed through unchanged and can be read back with getMessage.
    super(s);
  }
}
