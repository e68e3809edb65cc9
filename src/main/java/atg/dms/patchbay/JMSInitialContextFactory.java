package atg.dms.patchbay;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Makes the JNDI context in which a JMS provider's connection factories
 * and destinations are looked up.
 */
public interface JMSInitialContextFactory
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/JMSInitialContextFactory.java#1 $";

  public Context createInitialContext(String pProviderName, String pUsername,
                                      String pPassword, String pClientId)
    throws NamingException;
}
