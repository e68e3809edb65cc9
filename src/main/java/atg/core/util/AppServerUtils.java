package atg.core.util;

import javax.sql.DataSource;
import javax.transaction.TransactionManager;

/**
 * Helpers about the application server the code runs in.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/AppServerUtils.java $
 */
public class AppServerUtils
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/AppServerUtils.java $";

  /** package prefixes of the application servers' own classes */
  static final String[][] VENDORS = {
    { "weblogic", "weblogic." },
    { "websphere", "com.ibm." },
    { "jboss", "org.jboss." },
  };

  //-------------------------------------
  /**
   * Returns the application server whose classes the object belongs to,
   * or null for any other class.
   */
  static String vendorOf(Object pObject) {
    if (pObject == null) return null;
    String name = pObject.getClass().getName();
    for (int i = 0; i < VENDORS.length; i++) {
      if (name.startsWith(VENDORS[i][1])) return VENDORS[i][0];
    }
    return null;
  }

  //-------------------------------------
  /**
   * Checks that the transaction manager and the data source can work
   * together: a data source of one application server cannot take part in
   * the transactions of another server's transaction manager.
   * @exception IllegalStateException if they belong to different servers
   */
  public static void checkForTransactionManagerMismatch(TransactionManager pTransactionManager,
                                                        DataSource pDataSource) {
    String tmVendor = vendorOf(pTransactionManager);
    String dsVendor = vendorOf(pDataSource);
    if (tmVendor != null && dsVendor != null && !tmVendor.equals(dsVendor))
      throw new IllegalStateException("The " + tmVendor + " transaction manager " +
                                      pTransactionManager.getClass().getName() +
                                      " cannot be used with the " + dsVendor + " data source " +
                                      pDataSource.getClass().getName());
  }
}
