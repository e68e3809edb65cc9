/*
 * A checked exception for install failures, created either bare or with a detail message passed to
 * Exception.
 */
package atg.install;

public class InstallException extends Exception
{
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/InstallException.java#2 $$Change: 651448 $";
  public InstallException()
  {
    super();
  }

  public InstallException(String s)
  {
    super(s);
  }
}
