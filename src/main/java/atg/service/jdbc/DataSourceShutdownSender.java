/*
 * Contract for an object holding DataSourceShutdownListener registrations, with paired methods to
 * add and remove each listener.
 */
package atg.service.jdbc;

public interface DataSourceShutdownSender {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/DataSourceShutdownSender.java#2 $$Change: 651448 $";

  void addDataSourceShutdownListener(DataSourceShutdownListener pListener);
  void removeDataSourceShutdownListener(DataSourceShutdownListener pListener);

}
