package atg.service.datacollection;

/**
 * A data listener that can be asked to flush the data items it has
 * gathered.
 *
 */
public interface DataCollector extends DataListener {
  /**
   * Collectors listed as data listeners of a DataCollectorService are flushed in turn when it
   * flushes.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/DataCollector.java#2 $$Change: 651448 $";

  /**
   * Cause me to flush all data items I've gathered
   * and delegate any remaining data items to my DataCollector
   * output stream.
   **/
  public void flush();

}
