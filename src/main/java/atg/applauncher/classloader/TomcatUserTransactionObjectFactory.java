/*
 * Serves Dynamo's user transaction to Tomcat by ignoring every argument to getObjectInstance and
 * looking up one fixed JNDI name in a new InitialContext. Each call logs the class loader, then
 * returns the bound object or logs and rethrows the NamingException.
 */
package atg.applauncher.classloader;

import java.util.Hashtable;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

/**
 * This class implements javax.naming.spi.ObjectFactory so that the
 * Dynamo user transaction is available to Tomcat for use in user applications.
 */

public class TomcatUserTransactionObjectFactory implements ObjectFactory
{
  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/classloader/TomcatUserTransactionObjectFactory.java#2 $$Change: 651448 $";

  public static Object sTransactionManagerImpl = null;

  public static final String DYNAMO_USER_TRANSACTION_JNDI_NAME = "dynamo:/atg/dynamo/transaction/UserTransaction";

  /**
   * Class.toString() adds a "class " prefix to the logger name.
   */
  static Logger sLog = Logger
      .getLogger(TomcatUserTransactionObjectFactory.class.toString());

  /**
   * This implements ObjectFactory.getObjectInstance()
   */
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
      throws Exception
  {
    Object result = null;
    sLog.info(getClass().getName() + " Classloader = " + getClass().getClassLoader());
    try
    {
      // A new InitialContext is built on each call, so no lookup result is cached.
      Object objResult = new InitialContext().lookup(DYNAMO_USER_TRANSACTION_JNDI_NAME);
      // just for debugging
      new Exception("Got " + objResult + " for user transaction").printStackTrace();
      return objResult;
    }
    catch (NamingException e)
    {
      sLog
          .severe("Unable to resolve " + DYNAMO_USER_TRANSACTION_JNDI_NAME + ":" + e);
      // just for debugging
      new Exception("Failed to get for user transaction").printStackTrace();
      // Rethrowing passes the lookup failure to the caller instead of returning null.
      throw e;
    }
  }

}
