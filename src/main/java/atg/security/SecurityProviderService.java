/*
 * Installs security providers at service start by loading each configured class name reflectively,
 * building an instance and registering it with java.security.Security. A class that cannot be
 * found, lacks a public no-argument constructor or fails during construction is logged at error
 * level and skipped, so one bad entry does not stop the others from being added.
 */
package atg.security;

import atg.nucleus.GenericService;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.Provider;
import java.security.Security;

/**
 * This service is used to add the security providers to the Java security
 * mechanisms.
 */
public class SecurityProviderService extends GenericService {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SecurityProviderService.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // properties
  //-------------------------------------------------------------------------

  /**
   * An array of security providers. Each element in the array
   * should be the name of a class that extends the Provider class.
   */
  private String[] mSecurityProviders;

  public void setSecurityProviders(String[] pSecurityProviders) {
      mSecurityProviders = pSecurityProviders;
  }

  public String[] getSecurityProviders() {
      return mSecurityProviders;
  }


  //-------------------------------------------------------------------------
  // method: doStartService
  //-------------------------------------------------------------------------

  public void doStartService() {
      Class providerClass;
      Constructor providerConstructor;
      Provider provider;

      // Providers are registered in array order; Security.addProvider appends each one to the end
      // of the preference list and leaves the list unchanged if a provider with the same name is
      // already installed.
      for (int i = 0; i < getSecurityProviders().length; i++) {
          try {
              providerClass = Class.forName(getSecurityProviders()[i]);
              // getConstructor only finds a public constructor that takes no parameters.
              providerConstructor = providerClass.getConstructor();
              provider = (Provider) providerConstructor.newInstance();

              Security.addProvider(provider);

          } catch (ClassNotFoundException e) {
              // Each failure is logged with the exception text only, and the loop goes on to the
              // next name.
              if (isLoggingError()) logError(e.toString());
          } catch (NoSuchMethodException e) {
              if (isLoggingError()) logError(e.toString());
          } catch (InstantiationException e) {
              if (isLoggingError()) logError(e.toString());
          } catch (IllegalArgumentException e) {
              if (isLoggingError()) logError(e.toString());
          } catch (IllegalAccessException e) {
              if (isLoggingError()) logError(e.toString());
          } catch (InvocationTargetException e) {
              if (isLoggingError()) logError(e.toString());
          }
      }
    return;
  }

}
