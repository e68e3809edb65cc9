package atg.service.datacollection;

/**
 * The base of services that produce data items (statistics, samples) and
 * send them to their data listeners.
 */
public class DataSource extends GenericDataListenerService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/DataSource.java#2 $$Change: 651448 $";
}
