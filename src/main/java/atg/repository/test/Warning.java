package atg.repository.test;

/**
 * Thrown by an action that cannot do its work in the current setting; the
 * test reports it and goes on.
 */
public class Warning extends Exception
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/Warning.java#2 $$Change: 651448 $";

  public Warning() {
    super();
  }

  public Warning(String pMessage) {
    super(pMessage);
  }
}
