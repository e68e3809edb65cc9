/*
 * Callback that receives a DataSourceShutdownEvent, added and removed through a
 * DataSourceShutdownSender.
 */
package atg.service.jdbc;

public interface DataSourceShutdownListener {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/DataSourceShutdownListener.java#2 $$Change: 651448 $";

  void dataSourceShutdown(DataSourceShutdownEvent pEvent);
}
