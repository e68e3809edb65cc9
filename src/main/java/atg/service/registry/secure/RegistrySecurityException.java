/*
 * RegistryException that can carry an atg.security.SecurityException in its own field, apart from
 * any message. Each printStackTrace overload prints this exception's trace first. When a nested
 * exception is present, it then prints a localized separator line and the nested exception's
 * trace.
 */
package atg.service.registry.secure;

import atg.service.dynamo.LangLicense;
import atg.service.registry.RegistryException;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ResourceBundle;

public class RegistrySecurityException
  extends RegistryException
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/secure/RegistrySecurityException.java#2 $$Change: 651448 $";

  /**
   * Loaded once when the class is initialized, using the locale from
   * LangLicense.getLicensedDefault(). A missing bundle or missing "nestedException" key makes
   * class initialization fail, so no instance can be built.
   */
  private static final ResourceBundle sResources = ResourceBundle.getBundle("atg.service.registry.RegistryResources",
      LangLicense.getLicensedDefault());
  private static final String NESTED_EXCEPTION =
    sResources.getString("nestedException");

  //-------------------------------------
  // constructors
  //-------------------------------------

  public RegistrySecurityException()
  {
    super();
  }

  public RegistrySecurityException(String pMessage)
  {
    super(pMessage);
  }

  /**
   * The message stays unset here. The security exception is kept only in mSecurityException, where
   * getSecurityException and the printStackTrace overloads read it.
   */
  public RegistrySecurityException(atg.security.SecurityException pSecurityException)
  {
    super();
    mSecurityException = pSecurityException;
  }

  public RegistrySecurityException(String pMessage,
                                   atg.security.SecurityException pSecurityException)
  {
    super(pMessage);
    mSecurityException = pSecurityException;
  }

  /**
   * @return the nested SecurityException
   */
  public atg.security.SecurityException getSecurityException()
  {
    return mSecurityException;
  }

  /**
   * Printout the stack
   * (NOTE: first line is the Throwable object.)
   * @param out printstream reference
   */
  public void printStackTrace(PrintStream out)
  {
    super.printStackTrace(out);
    if (mSecurityException != null) {
      out.println(NESTED_EXCEPTION);
      mSecurityException.printStackTrace(out);
    }
  }

  /**
   * Printout the stack
   * (NOTE: first line is the Throwable object.)
   * @param out PrintWriter
   */
  public void printStackTrace(PrintWriter out)
  {
    super.printStackTrace(out);
    if (mSecurityException != null) {
      out.println(NESTED_EXCEPTION);
      mSecurityException.printStackTrace(out);
    }
  }

  /**
   * Printout the stack to System.err
   * (NOTE: first line is the Throwable object.)
   */
  public void printStackTrace()
  {
    // This exception's trace goes to System.err explicitly. The nested exception then prints
    // through its own no-argument printStackTrace.
    super.printStackTrace(System.err);
    if (mSecurityException != null) {
      System.err.println(NESTED_EXCEPTION);
      mSecurityException.printStackTrace();
    }
  }

  /**
   * Null when built by the first two constructors or when given null. The printStackTrace
   * overloads then print only this exception's own trace.
   */
  private atg.security.SecurityException mSecurityException;
}
