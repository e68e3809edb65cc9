package atg.service.jdbc;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;

import javax.sql.DataSource;

/**
 * An event that describes something interesting that happened with a switching
 * data source.
 * 
 * @see SwitchingDataSourceEventListener
 * 
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/SwitchingDataSourceEvent.java#2 $$Change: 651448 $
 */
public class SwitchingDataSourceEvent {

	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/SwitchingDataSourceEvent.java#2 $$Change: 651448 $";

	/**
	 * PREPARE event.
	 */
	public static final int PREPARE = 1;

	/**
	 * SWITCH event.
	 */
	public static final int SWITCH = 2;

	/**
	 * START_SERVICE event.
	 */
	public static final int START_SERVICE = 3;

	/**
	 * SWITCH_READY event.
	 */
	public static final int SWITCH_READY = 4;

	/**
	 * @param pSwitchingDataSource
	 *            switching data source this event is coming from.
	 * @param pType
	 *            one of the event type constants.
	 * @param pDataSource
	 *            data source involved in the event.
	 * @param pDataSourceName
	 *            name of the data source involved.
	 */
	SwitchingDataSourceEvent(SwitchingDataSource pSwitchingDataSource,
			int pType, DataSource pDataSource, String pDataSourceName) {

		mSwitchingDataSource = pSwitchingDataSource;
		mType = pType;
		mDataSource = pDataSource;
		mDataSourceName = pDataSourceName;
		// The time is taken when the event is built. fireEvent builds one event per firing, so all
		// listeners of that firing see the same value.
		mTimestamp = System.currentTimeMillis();
	}

	/**
	 * @param pSwitchingDataSource
	 *            switching data source this event is coming from.
	 * @param pType
	 *            one of the event type constants.
	 * @param pDataSource
	 *            data source involved in the event.
	 * @param pDataSourceName
	 *            name of the data source involved.
	 * @param pSelectiveCacheInvalidationEvents
	 *            cache invalidation events.
	 */
	SwitchingDataSourceEvent(SwitchingDataSource pSwitchingDataSource,
			int pType, DataSource pDataSource, String pDataSourceName,
			SelectiveCacheInvalidationEvent[] pSelectiveCacheInvalidationEvents) {
		// The array is stored as given, not copied, so later changes by the caller or by a
		// listener are visible to every listener.
		mSwitchingDataSource = pSwitchingDataSource;
		mType = pType;
		mDataSource = pDataSource;
		mDataSourceName = pDataSourceName;
		mTimestamp = System.currentTimeMillis();
		mSelectiveCacheInvalidationEvents = pSelectiveCacheInvalidationEvents;
	}

	/**
	 * @param pSwitchingDataSource
	 *            switching data source this event is coming from.
	 * @param pType
	 *            one of the event type constants.
	 * @param pDataSource
	 *            data source involved in the event.
	 * @param pDataSourceName
	 *            name of the data source involved.
	 * @param pRevert
	 *            indicates that this is a revert event.
	 */
	SwitchingDataSourceEvent(SwitchingDataSource pSwitchingDataSource,
			int pType, DataSource pDataSource, String pDataSourceName,
			boolean pRevert) {

		// Events from this constructor carry no cache invalidation events, and
		// getSelectiveCacheInvalidationEvents returns null.
		mSwitchingDataSource = pSwitchingDataSource;
		mType = pType;
		mDataSource = pDataSource;
		mDataSourceName = pDataSourceName;
		mTimestamp = System.currentTimeMillis();
		mRevert = pRevert;
	}

	// REVERT
	/**
	 * Flag indicating that this was a prepare event in a revert context.
	 */
	boolean mRevert = false;

	public boolean isRevert() {
		return mRevert;
	}

	public void setRevert(boolean pRevert) {
		mRevert = pRevert;
	}

	// -------------------------------------

	// SELECTIVE CACHE INVALIDATION EVENTS
	SelectiveCacheInvalidationEvent[] mSelectiveCacheInvalidationEvents;

	public void setSelectiveCacheInvalidationEvents(
			SelectiveCacheInvalidationEvent[] pSelectiveCacheInvalidationEvents) {
		this.mSelectiveCacheInvalidationEvents = pSelectiveCacheInvalidationEvents;
	}

	public SelectiveCacheInvalidationEvent[] getSelectiveCacheInvalidationEvents() {
		return mSelectiveCacheInvalidationEvents;
	}

	// -------------------------------------

	/**
	 * Switching data source this event is coming from.
	 */
	SwitchingDataSource mSwitchingDataSource;

	public void setSwitchingDataSource(SwitchingDataSource pSwitchingDataSource) {
		mSwitchingDataSource = pSwitchingDataSource;
	}

	public SwitchingDataSource getSwitchingDataSource() {
		return mSwitchingDataSource;
	}

	// -------------------------------------

	/**
	 * Timestamp of this event.
	 */
	long mTimestamp;

	public void setTimestamp(long pTimestamp) {
		mTimestamp = pTimestamp;
	}

	/**
	 * 
	 * @return timestamp of this event.
	 */
	public long getTimestamp() {
		return mTimestamp;
	}

	// -------------------------------------

	/**
	 * Type of event, one of the event type constants.
	 */
	int mType;

	/**
	 * Set the type of this event.
	 * 
	 * @param pType
	 *            one of:
	 *            <UL>
	 *            <LI>PREPARE</LI>
	 *            <LI>SWITCH</LI>
	 *            </UL>
	 */
	public void setType(int pType) {
		// Only PREPARE and SWITCH are accepted. Any other value, including START_SERVICE and
		// SWITCH_READY, is ignored and the type stays unchanged, so those types can be set only
		// through a constructor.
		if (pType == PREPARE || pType == SWITCH)
			mType = pType;
	}

	public int getType() {
		return mType;
	}

	// -------------------------------------

	/**
	 * Data source for the event.
	 */
	DataSource mDataSource;

	public void setDataSource(DataSource pDataSource) {
		mDataSource = pDataSource;
	}

	public DataSource getDataSource() {
		return mDataSource;
	}

	// -------------------------------------

	/**
	 * Name of the data source to which it is switching.
	 */
	String mDataSourceName;

	public void setDataSourceName(String pDataSourceName) {
		mDataSourceName = pDataSourceName;
	}

	public String getDataSourceName() {
		return mDataSourceName;
	}

	/**
	 * format is <tt>/path/to/switching/data/source</tt> <i>space</i>
	 * <tt>{PREPARE|SWITCH|type number}</tt>[<tt> isRevert=true</tt>]
	 * <i>space</i><tt>data source name</tt>
	 * 
	 * @return String representation of this object.
	 */
	public String toString() {
		// A missing source prints as "null". START_SERVICE events carry no data source name, so
		// they end in "null". Example: "/path/SDS PREPARE isRevert=true b".
		String switchingName = (getSwitchingDataSource() == null) ? null
				: getSwitchingDataSource().getAbsoluteName();
		StringBuffer b = new StringBuffer();
		b.append(switchingName);
		b.append(' ');

		// TYPE
		switch (mType) {
		case PREPARE:
			b.append("PREPARE");
			break;
		case SWITCH:
			b.append("SWITCH");
			break;
		default:
			b.append(mType);
		}

		// REVERT
		String isRevert = isRevert() ? " isRevert=true" : "";
		b.append(isRevert);

		b.append(' ');

		b.append(getDataSourceName());

		return b.toString();
	}
}
