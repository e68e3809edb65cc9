/*
 * Declares the listener that receives data items one at a time; DataCollector extends it with
 * flush().
 */
package atg.service.datacollection;

import java.util.EventListener;

public interface DataListener
  extends EventListener
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/DataListener.java#2 $$Change: 651448 $";

  /**
   * The parameter is typed Object, so implementations must check an item's type themselves.
   */
  public void addDataItem(Object pDataItem);
}
