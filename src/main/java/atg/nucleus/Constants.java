/*
 * Bean that exposes a read-only property named null, whose getter always returns null.
 */
package atg.nucleus;

public class Constants
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/Constants.java#2 $$Change: 651448 $";

  public Constants()
  {
  }

  public Object getNull()
  {
    return null;
  }
}
