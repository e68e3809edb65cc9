package atg.service.jdbc;

import java.util.EventListener;

/**
 * A listener interface implemented by components that wish to listen for events
 * fired by a SwitchingDataSource.
 * 
 * @see SwitchingDataSource
 * 
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/SwitchingDataSourceEventListener.java#2 $$Change: 651448 $
 */
public interface SwitchingDataSourceEventListener extends EventListener {

	/**
	 * sendEvent is called synchronously by the firing thread. An exception thrown from it reaches
	 * the code that prepared or switched.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/SwitchingDataSourceEventListener.java#2 $$Change: 651448 $";

	/**
	 * @param pEvent
	 *            the event fired by the switching data source.
	 */
	void sendEvent(SwitchingDataSourceEvent pEvent);
}
