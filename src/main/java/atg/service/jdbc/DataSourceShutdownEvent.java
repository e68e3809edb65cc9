/*
 * Carries the DataSource given at construction to DataSourceShutdownListener.dataSourceShutdown;
 * getDataSource returns that same reference, possibly null.
 */
package atg.service.jdbc;

import javax.sql.DataSource;

public class DataSourceShutdownEvent {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/DataSourceShutdownEvent.java#2 $$Change: 651448 $";

  DataSource mDataSource;

  public DataSourceShutdownEvent(DataSource pDataSource) {
    mDataSource = pDataSource;
  }

  public DataSource getDataSource() {
    return mDataSource;
  }

}
