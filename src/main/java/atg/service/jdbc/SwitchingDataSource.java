package atg.service.jdbc;

import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import atg.core.util.StringUtils;
import atg.deployment.agent.SelectiveCacheInvalidationSwitchable;
import atg.nucleus.Configuration;
import atg.nucleus.ConfigurationFinder;
import atg.nucleus.ConfigurationRefMap;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.PropertyConfiguration;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceMap;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.ServerName;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

/**
 * Wrapper for a JDBC dataSource. It maintains a list of JDBC dataSources and
 * provides a getConnection interface to the current data source. This allows
 * you to switch between data sources (and thus target different data stores) at
 * runtime.
 * 
 * <P>
 * This component allows you to configure a number of dataSources, for example:
 * 
 * <PRE>
 *     dataSource0=/atg/dynamo/service/jdbc/module/FirstDataSource
 * 
 *     dataSource1=/atg/dynamo/service/jdbc/module/SecondDataSource
 * 
 *     dataSource2=/atg/dynamo/service/jdbc/module/ThirdDataSource
 * </PRE>
 * 
 * <P>
 * This component also maintains state about which data source is currently
 * active in a repository. One must be able to make updates to this repository
 * and connect to all of the underlying data sources in order to use this
 * component.
 * 
 * <P>
 * The state is kept in items of the <tt>sds</tt> item descriptor with the
 * following properties:
 * 
 * <TABLE BORDER=1 COLS=3 WIDTH="100%">
 * <TR>
 * <TD>currentDataSourceName</TD>
 * <TD>Current Data Source name</TD>
 * <TD>String</TD>
 * </TR>
 * <TR>
 * <TD>dynamoServer</TD>
 * <TD>dynamoServer</TD>
 * <TD>String</TD>
 * </TR>
 * <TR>
 * <TD>lastModified</TD>
 * <TD>Last Modified</TD>
 * <TD>timestamp</TD>
 * </TR>
 * </TABLE>
 * 
 * <P>
 * The SwitchingDataSource component serves only as a delegate to the underlying
 * dataSources. It provides support for switching between two different data
 * sources by keeping the current data source state in a repository and
 * providing an API for the application to use to initiate prepare and commit
 * data source switch.
 * 
 * <P>
 * initialDataSourceName names the data source (a key of dataSources) that is
 * used when the repository holds no state for this component yet.
 * 
 * <P>
 * Switching between data source is a two step process
 * (SwitchingDataSource.prepareNextDataSource and
 * SwitchingDataSource.performSwitch). The first step, prepare, notifies all
 * listeners of intention to switch. The second step, switch, updates the
 * current data source both in memory and in repository.
 * 
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/SwitchingDataSource.java#2 $$Change: 651448 $
 */
public class SwitchingDataSource extends GenericService implements
		DataSource, SelectiveCacheInvalidationSwitchable {

	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/SwitchingDataSource.java#2 $$Change: 651448 $";

	// -------------------------------------
	// PROPERTIES
	// -------------------------------------

	static final String ITEM_DESCRIPTOR_NAME = "sds";

	static final String PROP_CURRENT_DS = "currentDataSourceName";

	static final String PROP_DYNAMO_SERVER = "dynamoServer";

	static final String PROP_LAST_MODIFIED = "lastModified";

	static final String SERVER_NAME_PATH = "/atg/dynamo/service/ServerName";

	// currentDataSource property
	/**
	 * Current data source.
	 */
	DataSource mCurrentDataSource;

	// currentDataSourceName property
	/**
	 * Current data source name.
	 */
	String mCurrentDataSourceName;

	/**
	 * @return current data source now used.
	 */
	public DataSource getCurrentDataSource() {
		return mCurrentDataSource;
	}

	/**
	 * @return name of the current data source.
	 */
	public String getCurrentDataSourceName() {
		return mCurrentDataSourceName;
	}

	// -------------------------------------

	// dataSources property
	/**
	 * Map of type <String, DataSource> of all of the contained data sources.
	 */
	ServiceMap mDataSources;

	/**
	 * @param pDataSources
	 *            map of type <String, DataSource> of all of the contained data
	 *            sources.
	 */
	public void setDataSources(ServiceMap pDataSources) {
		mDataSources = pDataSources;
	}

	/**
	 * @return map of type <String, DataSource> of all of the contained data
	 *         sources.
	 */
	public ServiceMap getDataSources() {
		return mDataSources;
	}

	// -------------------------------------

	// initialDataSourceName property
	/**
	 * Name of the initial data source to use.
	 */
	String mInitialDataSourceName;

	/**
	 * @param pInitialDataSourceName
	 *            name of the initial data source to use.
	 */
	public void setInitialDataSourceName(String pInitialDataSourceName) {
		mInitialDataSourceName = pInitialDataSourceName;
	}

	/**
	 * @return name of the initial data source to use when the repository
	 *         holds no state for this component.
	 */
	public String getInitialDataSourceName() {
		return mInitialDataSourceName;
	}

	// -------------------------------------

	// nextDataSource property
	DataSource mNextDataSource;

	/**
	 * @return next data source.
	 */
	public DataSource getNextDataSource() {
		return mNextDataSource;
	}

	// -------------------------------------

	// nextDataSourceName property
	String mNextDataSourceName;

	/**
	 * @return next data source name.
	 */
	public String getNextDataSourceName() {
		return mNextDataSourceName;
	}

	// -------------------------------------

	// selectiveCacheInvalidationEnabled property
	Boolean mSelectiveCacheInvalidationEnabled;

	/**
	 * Computed once, on the first call, from the listeners registered at that moment. Listeners
	 * added or removed later do not change the cached answer.
	 */
	public boolean isSelectiveCacheInvalidationEnabled() {
		if (mSelectiveCacheInvalidationEnabled == null) {
			boolean isEnabled = checkSelectiveCacheInvalidationEnabled();
			mSelectiveCacheInvalidationEnabled = new Boolean(isEnabled);
		}
		return mSelectiveCacheInvalidationEnabled;
	}

	// -------------------------------------

	// repository property
	MutableRepository mRepository;

	public void setRepository(MutableRepository pRepository) {
		mRepository = pRepository;
	}

	public MutableRepository getRepository() {
		return mRepository;
	}

	// -------------------------------------

	// switchingDataSourceName property
	String mSwitchingDataSourceName = null;

	public void setSwitchingDataSourceName(String pSwitchingDataSourceName) {
		mSwitchingDataSourceName = pSwitchingDataSourceName;
	}

	public String getSwitchingDataSourceName() {
		// Defaults to this component's Nucleus name on first use. The value is the repository id
		// of the sds item, so changing it after start reads and writes a different item.
		if (mSwitchingDataSourceName == null) {
			mSwitchingDataSourceName = getName();
		}
		return mSwitchingDataSourceName;
	}

	// -------------------------------------

	// accessBeforeStart property
	boolean mAccessBeforeStart = false;

	/**
	 * @param pAccessBeforeStart
	 *            true if this dataStore has been initially accessed before
	 *            doStartService was called. This setting affects firing the
	 *            START_SERVICE event from doStartService.
	 */
	public void setAccessBeforeStart(boolean pAccessBeforeStart) {
		mAccessBeforeStart = pAccessBeforeStart;
	}

	public boolean isAccessBeforeStart() {
		return mAccessBeforeStart;
	}

	// -------------------------------------

	/**
	 * Look up a data source by name and return its absolute name.
	 * 
	 * @param pName
	 *            the name of the datasource to search for in the list of ones
	 *            configured.
	 * @return absolute name of the underlying datasource with the given name.
	 */
	public String getPathForDataSource(String pName) {
		// Any exception yields null. getDataSource throws for an unknown name, so the fallback
		// below is reached only for a configured data source that is not a GenericService.
		try {
			Object value = getDataSource(pName);
			if (value instanceof GenericService) {
				return ((GenericService) value).getAbsoluteName();
			} else {
				// fall back to the raw dataSources property of the configuration

				// get config
				Configuration sdsConfig = getServiceConfiguration();

				if (!(sdsConfig instanceof PropertyConfiguration))
					return null;

				PropertyConfiguration propConfig = (PropertyConfiguration) sdsConfig;

				// get refMap of name=/path/to/DataSource
				String sourcesString = (String) propConfig.getProperties().get(
						"dataSources");
				// The raw property is a comma-separated list of name=path entries. The lookup
				// returns the configured path text for pName. Example:
				// "dataSource0=/atg/dynamo/service/jdbc/module/FirstDataSource" gives that path
				// for "dataSource0".
				String[] pairs = StringUtils.splitStringAtCharacter(
						sourcesString, ',');
				Dictionary dcs = new ConfigurationRefMap(pairs).getRefMap();
				return (String) dcs.get(pName);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Describe the connection settings of a data source: its URL for a
	 * FakeXADataSource, otherwise the configured JNDI name.
	 * 
	 * @param pName
	 *            the name of the datasource in the list of ones configured.
	 * @return "URL=..." or "JNDIName=...", or null if unknown.
	 */
	public String getInfoForDataSource(String pName) {

		// Any exception yields null, including the SQLException for a name that is not configured.
		try {
			Object value = getDataSource(pName);

			if (value instanceof FakeXADataSource) {
				return "URL=" + ((FakeXADataSource) value).getURL();
			} else {
				// fall back to the raw dataSources property of the configuration

				// get config
				Configuration sdsConfig = getServiceConfiguration();

				if (!(sdsConfig instanceof PropertyConfiguration))
					return null;

				PropertyConfiguration propConfig = (PropertyConfiguration) sdsConfig;

				// get refMap of name=/path/to/DataSource
				String sourcesString = (String) propConfig.getProperties().get(
						"dataSources");
				String[] pairs = StringUtils.splitStringAtCharacter(
						sourcesString, ',');
				Dictionary dcs = new ConfigurationRefMap(pairs).getRefMap();
				String dataSourceName = (String) dcs.get(pName);

				// The configured path is resolved to the data source's own property configuration,
				// and its JNDIName property is read. A configuration that is not a
				// PropertyConfiguration, or an absent JNDIName, gives null.
				ConfigurationFinder cf = Nucleus.getGlobalNucleus()
						.getConfigurationFinder();
				Configuration dataSourceConfig = cf.findConfiguration(
						dataSourceName, false, null, null);

				if ((dataSourceConfig == null)
						|| !(dataSourceConfig instanceof PropertyConfiguration))
					return null;

				PropertyConfiguration dataSourcePropConfig = (PropertyConfiguration) dataSourceConfig;

				String jndiName = (String) dataSourcePropConfig.getProperties()
						.get("JNDIName");
				if (jndiName == null)
					return null;
				return "JNDIName=" + jndiName;
			}
		} catch (Exception e) {

		}
		return null;
	}

	// -------------------------------------
	// EVENT FIRING
	// -------------------------------------

	// collection of SwitchingDataSourceEventListeners.
	List mListeners = Collections.synchronizedList(new ArrayList());

	public void addSwitchingDataSourceEventListener(
			SwitchingDataSourceEventListener l) {
		// The list allows duplicates, so a listener added twice receives every event twice. remove
		// drops one occurrence per call.
		mListeners.add(l);
	}

	public void removeSwitchingDataSourceEventListener(
			SwitchingDataSourceEventListener l) {
		mListeners.remove(l);
	}

	public SwitchingDataSourceEventListener[] getSwitchingDataSourceEventListeners() {
		return (SwitchingDataSourceEventListener[]) mListeners
				.toArray(new SwitchingDataSourceEventListener[0]);
	}

	public int getSwitchingDataSourceEventListenerCount() {
		return mListeners.size();
	}

	public boolean hasListener(SwitchingDataSourceEventListener pListener) {
		return mListeners.contains(pListener);
	}

	/**
	 * Fire an event to all of the registered listeners.
	 * 
	 * @param pType
	 *            one of the SwitchingDataSourceEvent type constants.
	 * @param pDataSource
	 *            reference to the current or next data source.
	 * @param pDataSourceName
	 *            name of the current or next data source.
	 */
	void fireEvent(int pType, DataSource pDataSource, String pDataSourceName) {
		// Listeners run in registration order on the calling thread. An exception from one stops
		// delivery to the rest and propagates to the caller.
		SwitchingDataSourceEvent e = new SwitchingDataSourceEvent(this, pType,
				pDataSource, pDataSourceName);
		deliver(e);
	}

	/**
	 * Fire an event to all of the registered listeners.
	 * 
	 * @param pType
	 *            one of the SwitchingDataSourceEvent type constants.
	 * @param pDataSource
	 *            reference to the current or next data source.
	 * @param pDataSourceName
	 *            name of the current or next data source.
	 * @param pSelectiveCacheInvalidationEvents
	 *            cache invalidation events.
	 */
	void fireEvent(
			int pType,
			DataSource pDataSource,
			String pDataSourceName,
			SelectiveCacheInvalidationEvent[] pSelectiveCacheInvalidationEvents) {
		SwitchingDataSourceEvent e = new SwitchingDataSourceEvent(this, pType,
				pDataSource, pDataSourceName, pSelectiveCacheInvalidationEvents);
		deliver(e);
	}

	/**
	 * Fire an event to all of the registered listeners.
	 * 
	 * @param pType
	 *            one of the SwitchingDataSourceEvent type constants.
	 * @param pDataSource
	 *            reference to the current or next data source.
	 * @param pDataSourceName
	 *            name of the current or next data source
	 * @param pRevert
	 *            true if event is a result of calling revertPrepareSwitch method
	 *            on the SwitchingDataSource component; false otherwise.
	 */
	void fireEvent(int pType, DataSource pDataSource, String pDataSourceName,
			boolean pRevert) {
		SwitchingDataSourceEvent e = new SwitchingDataSourceEvent(this, pType,
				pDataSource, pDataSourceName, pRevert);
		deliver(e);
	}

	/**
	 * Sends the event to a snapshot of the registered listeners.
	 */
	private void deliver(SwitchingDataSourceEvent pEvent) {
		SwitchingDataSourceEventListener[] listeners = getSwitchingDataSourceEventListeners();
		for (int j = 0; j < listeners.length; j++) {
			listeners[j].sendEvent(pEvent);
		}
	}

	/**
	 * Prepare to switch to the next data source.
	 * 
	 * 
	 * @param pName
	 *            name of the next data source.
	 * @throws java.sql.SQLException
	 *             if no data source with the given name is configured.
	 */
	public void prepareNextDataSource(String pName) throws SQLException {
		if (isLoggingDebug())
			logDebug("prepareNextDataSource(" + pName + ")");
		// The lookup runs before any field is assigned. A null or unknown name throws
		// SQLException, keeps the previously prepared data source and name, and fires no event.
		DataSource next = getDataSource(pName);
		mNextDataSourceName = pName;
		mNextDataSource = next;
		fireEvent(SwitchingDataSourceEvent.PREPARE, mNextDataSource,
				mNextDataSourceName);
	}

	/**
	 * Prepare to switch to, or revert the prepare action.
	 * 
	 * 
	 * @param pName
	 *            name of a data source to switch to.
	 * @param pRevert
	 *            true if this prepare reverts an earlier prepare action; false
	 *            otherwise.
	 * @throws java.sql.SQLException
	 *             if no data source with the given name is configured.
	 */
	public void prepareNextDataSource(String pName, boolean pRevert)
			throws SQLException {
		if (isLoggingDebug())
			logDebug("prepareNextDataSource(" + pName + ")");
		// As in the one-argument form, an unknown name throws before any state changes or any
		// event is fired.
		DataSource next = getDataSource(pName);
		mNextDataSourceName = pName;
		mNextDataSource = next;
		fireEvent(SwitchingDataSourceEvent.PREPARE, mNextDataSource,
				mNextDataSourceName, pRevert);
	}

	/**
	 * Prepare to switch to the next data source, passing cache invalidation
	 * events on to the listeners.
	 * 
	 * 
	 * @param pName
	 *            name of a data source to switch to.
	 * @param pSelectiveCacheInvalidationEvents
	 *            cache invalidation events.
	 * @throws java.sql.SQLException
	 *             if no data source with the given name is configured.
	 */
	public void prepareNextDataSource(
			String pName,
			SelectiveCacheInvalidationEvent[] pSelectiveCacheInvalidationEvents)
			throws SQLException {
		if (isLoggingDebug())
			logDebug("prepareNextDataSource(" + pName + ")");

		// As in the one-argument form, an unknown name throws before any state changes or any
		// event is fired.
		DataSource next = getDataSource(pName);
		mNextDataSourceName = pName;
		mNextDataSource = next;
		fireEvent(SwitchingDataSourceEvent.PREPARE, mNextDataSource,
				mNextDataSourceName, pSelectiveCacheInvalidationEvents);
	}

	// --------------

	/**
	 * @return current time.
	 */
	static Timestamp getTimestamp() {
		// Wall-clock time, written to lastModified of the sds item.
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * @return Dynamo Server id
	 */
	String getDynamoId() {
		Nucleus nucleus = getNucleus();
		try {
			// A component at SERVER_NAME_PATH that is not a ServerName gives "na". The id is only
			// written into the dynamoServer property of the sds item.
			ServerName sn = (ServerName) nucleus.resolveName(SERVER_NAME_PATH);
			return sn.serverName();
		} catch (ClassCastException cce) {
			return "na";
		}
	}

	/**
	 * Perform the switch. Update the properties for the appropriate item in the
	 * repository and then update the current data source to the next one in
	 * repository. In addition, fires an SWITCH event.
	 * 
	 * @throws RuntimeException
	 *             if the repository item cannot be updated.
	 */
	public void performSwitch() throws RuntimeException {
		if (isLoggingDebug())
			logDebug("performSwitch()");

		// update our repository item
		try {
			// The repository item is written before any in-memory change. If reading or updating
			// it fails, the RuntimeException leaves the current and next data sources unchanged
			// and fires no event.
			MutableRepositoryItem item = mRepository.getItemForUpdate(
					getSwitchingDataSourceName(), ITEM_DESCRIPTOR_NAME);
			item.setPropertyValue(PROP_CURRENT_DS, mNextDataSourceName);
			item.setPropertyValue(PROP_DYNAMO_SERVER, getDynamoId());
			item.setPropertyValue(PROP_LAST_MODIFIED, getTimestamp());

			mRepository.updateItem(item);
		} catch (RepositoryException re) {
			// Only the text of the RepositoryException is kept. It is not attached as the cause.
			throw new RuntimeException(re.toString());
		}

		try {
			// SWITCH_READY reaches listeners while getCurrentDataSource still returns the old data
			// source. It is fired only when a registered GSARepository reports selective cache
			// invalidation enabled.
			if (isSelectiveCacheInvalidationEnabled()) {
				fireEvent(SwitchingDataSourceEvent.SWITCH_READY,
						mNextDataSource, mNextDataSourceName);
			}
		} finally {
			// The swap runs in the finally block so that current data source, name and the SWITCH
			// event follow even when a SWITCH_READY listener throws. The repository already holds
			// the next name at that point, so memory is brought in line with it before the
			// exception propagates.
			mCurrentDataSource = mNextDataSource;
			mCurrentDataSourceName = mNextDataSourceName;
			// we have already updated our current data source so lets fire the
			// event
			fireEvent(SwitchingDataSourceEvent.SWITCH, mCurrentDataSource,
					mCurrentDataSourceName);
		}
	}

	/**
	 * Get the data source with the specified name.
	 * 
	 * @param pName
	 *            name of the data source we are looking for.
	 * @return reference to the data source with the given name.
	 * @throws java.sql.SQLException
	 *             if the datasource with the given name is not found in the map.
	 */
	DataSource getDataSource(String pName) throws SQLException {
		// A null name and a name missing from dataSources are both reported as SQLException, with
		// the name in the message.
		if (pName != null && getDataSources().containsKey(pName))
			return (DataSource) getDataSources().get(pName);
		else {
			String msg = ResourceConstants.SW_DS_NOT_FOUND;
			Object[] args = { pName };
			throw new SQLException(ResourceConstants.fillInArgs(msg, args));
		}
	}

	/**
	 * Start the data source. Read the repository item for this server from the
	 * repository and initialize the current data source.
	 * 
	 * @exception ServiceException
	 *                if datasources are not found or if repository is not
	 *                accessible.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public synchronized void doStartService() throws ServiceException {
		// Checked before the repository is touched, so a missing or empty map fails the start
		// without creating an sds item.
		if (getDataSources() == null || getDataSources().isEmpty())
			throw new ServiceException(ResourceConstants.SW_NULL_DATASOURCES);

		if (mRepository == null)
			throw new ServiceException("null repository");

		try {
			initRepositoryState();
			// The name from the repository, or initialDataSourceName, must be a key of
			// dataSources. Otherwise the SQLException becomes a ServiceException and the service
			// does not start.
			mCurrentDataSource = getDataSource(getCurrentDataSourceName());
		} catch (SQLException sqle) {
			throw new ServiceException(sqle);
		} catch (RepositoryException re) {
			throw new ServiceException(re);
		}

		// DEFAULT TO CURRENT STATE
		mNextDataSource = getCurrentDataSource();
		// Until prepareNextDataSource is called, next equals current. A performSwitch without a
		// prepare rewrites the item with the current name and fires SWITCH for the current data
		// source.
		mNextDataSourceName = getCurrentDataSourceName();

		// check if this component was accessed before it started up
		if (isAccessBeforeStart()) {
			// revert state
			setAccessBeforeStart(false);

			// fire a START_SERVICE event even if the data source in not part of
			// a switch
			fireEvent(SwitchingDataSourceEvent.START_SERVICE, null, null);
		}
	}

	/**
	 * Initialize repository state.
	 * 
	 * @exception RepositoryException
	 *                if there is an error writing to the repository.
	 */
	void initRepositoryState() throws RepositoryException {
		// look in repository to see if the item exists
		String id = getSwitchingDataSourceName();
		// There is one sds item per component, keyed by getSwitchingDataSourceName(). Once it
		// exists, its stored name wins over initialDataSourceName on every later start.
		RepositoryItem item = mRepository.getItem(id, ITEM_DESCRIPTOR_NAME);
		if (item != null) {
			// found it - set our datasource state to the current one
			mCurrentDataSourceName = (String) item
					.getPropertyValue(PROP_CURRENT_DS);
			if (isLoggingDebug()) {
				logDebug("init ds from repository: " + mCurrentDataSourceName);
			}
		} else {
			// not found - lets create it with the default datastore state
			mCurrentDataSourceName = getInitialDataSourceName();

			// A missing item is created with initialDataSourceName, even when that is null.
			// doStartService checks whether the name is configured only after this write, so an
			// unknown name leaves the item stored and the start fails.
			MutableRepositoryItem newItem = mRepository.createItem(id,
					ITEM_DESCRIPTOR_NAME);
			newItem.setPropertyValue(PROP_CURRENT_DS, mCurrentDataSourceName);
			newItem.setPropertyValue(PROP_DYNAMO_SERVER, getDynamoId());
			newItem.setPropertyValue(PROP_LAST_MODIFIED, getTimestamp());
			mRepository.addItem(newItem);

			if (isLoggingDebug()) {
				logDebug("created ds in repository: " + mCurrentDataSourceName);
			}
		}
	}

	/**
	 * Names of the first two data stores, taken in the key order of the
	 * dataSources property.
	 */
	String[] mDataStoreNames;

	/**
	 * 
	 * @return array of data store names.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public String[] getDataStoreNames() {
		// Only the first two keys are kept, in the key set's iteration order, so a third data
		// source never becomes live or staging through this interface. With a single data source,
		// index 1 stays null. The array is cached on first use and later changes to dataSources
		// are not reflected.
		if (mDataStoreNames == null && getDataSources() != null
				&& !getDataSources().isEmpty()) {
			mDataStoreNames = new String[2];
			Set names = getDataSources().keySet();
			Iterator i = names.iterator();
			if (i.hasNext())
				mDataStoreNames[0] = (String) i.next();
			if (i.hasNext())
				mDataStoreNames[1] = (String) i.next();
		}
		return mDataStoreNames;
	}

	/**
	 * Data stores matching the entries of the data store names array.
	 */
	Object[] mDataStores;

	/**
	 * 
	 * @return array of data stores.
	 */
	@Override
	public Object[] getDataStores() {
		// Cached on first use. Entry i belongs to getDataStoreNames()[i].
		if (mDataStores == null && getDataStoreNames() != null) {
			mDataStores = new Object[2];
			mDataStores[0] = getDataSources().get(mDataStoreNames[0]);
			mDataStores[1] = getDataSources().get(mDataStoreNames[1]);
		}
		return mDataStores;
	}

	/**
	 * @return the name of the live datastore, i.e., the one that is referenced
	 *         by the <tt>currentDataSourceName</tt> property.
	 */
	@Override
	public String getLiveDataStoreName() {
		return getCurrentDataSourceName();
	}

	/**
	 * @return the live datastore, i.e., the one that is referenced by the
	 *         <tt>currentDataSourceName</tt> property.
	 */
	@Override
	public Object getLiveDataStore() {
		return getCurrentDataSource();
	}

	/**
	 * @return the name of the data store that is not live, or null if there
	 *         are no data stores.
	 */
	@Override
	public String getStagingDataStoreName() {
		if (getDataStoreNames() == null)
			return null;
		// The staging store is whichever of the two names is not live. If the live name matches
		// neither, the first name is returned. Example: names {a, b} with live b give a; with live
		// c they also give a.
		if (mDataStoreNames[0].equals(getLiveDataStoreName())) {
			return mDataStoreNames[1];
		} else {
			return mDataStoreNames[0];
		}
	}

	/**
	 * @return the data store named by <tt>getStagingDataStoreName()</tt>, or
	 *         null if there is none.
	 */
	@Override
	public Object getStagingDataStore() {
		if (getStagingDataStoreName() == null)
			return null;
		return getDataSources().get(getStagingDataStoreName());
	}

	/**
	 * This method is invoked while preparing the Switchable components (e.g.
	 * caches) for a datastore switch. It prepares the staging data store as
	 * the next data source.
	 */
	@Override
	public void prepareSwitch() throws Exception {
		// The staging store becomes the next data source. A later performSwitch therefore swaps
		// live and staging.
		prepareNextDataSource(getStagingDataStoreName());
	}

	/**
	 * This method is invoked while preparing the Switchable components (e.g.
	 * caches) for a datastore switch. It prepares the staging data store as
	 * the next data source and passes the cache invalidation events on.
	 */
	@Override
	public void prepareSwitch(
			SelectiveCacheInvalidationEvent[] pSelectiveCacheInvalidationEvents)
			throws Exception {
		prepareNextDataSource(getStagingDataStoreName(),
				pSelectiveCacheInvalidationEvents);
	}

	/**
	 * This method is called when the prepare operation should be reverted. It
	 * prepares the live data store again as the next data source.
	 */
	@Override
	public void revertPrepareSwitch() throws Exception {
		// The live store is prepared again, so a later performSwitch keeps the current data
		// source. Listeners receive PREPARE with isRevert true.
		prepareNextDataSource(getLiveDataStoreName(), true);
	}
	
	/**
	 * Checks if the selective cache invalidation feature is enabled or
	 * not. Loops through the registered listeners to determine if they
	 * are instances of <code>GSARepository</code> and if
	 * <code>isSelectiveCacheInvalidationEnabled()</code> is true
	 * for one of them then returns true.
	 *
	 *@return true if any of the listeners is a GSARepository and
	 * the <code>GSARepository.isSelectiveCacheInvalidationEnabled</code>
	 * method returns true; false if they are all not GSARepositories
	 * or the previous method returns false for all of them.
	 */	
	protected boolean checkSelectiveCacheInvalidationEnabled() {
		// loop through a snapshot of the registered listeners, as the fire methods do
		SwitchingDataSourceEventListener[] listeners = getSwitchingDataSourceEventListeners();
		for (int j = 0; j < listeners.length; j++) {
			SwitchingDataSourceEventListener listener = listeners[j];
			// Only GSARepository listeners are consulted. One that reports enabled is enough.
			if (listener instanceof GSARepository) {
				// issue the check selective cache invalidation
				// enabled call against the listener
				if (((GSARepository)listener).isSelectiveCacheInvalidationEnabled()) {
				    // if true, return
				    return true;
				}
			}
		}
		return false;
	}

	// -------------------------------------
	// DELEGATE METHODS
	// -------------------------------------

	/**
	 * Get a connection from the current data source.
	 * 
	 * @return connection.
	 * @exception java.sql.SQLException
	 *                if the underlying data source throws a SQLException or
	 *                current data source is null.
	 */
	@Override
	public Connection getConnection() throws SQLException {
		DataSource ds = getCurrentDataSource();
		// The current data source is assigned by doStartService and performSwitch. Before that it
		// is null, and each delegate method here throws SQLException instead of calling through.
		if (ds == null)
			throw new SQLException(ResourceConstants.SW_NULL_DS);
		return ds.getConnection();
	}

	/**
	 * Get a connection from the current data source.
	 * 
	 * @param pUser
	 *            javax.sql.DataSource user name.
	 * @param pPassword
	 *            javax.sql.DataSource user password.
	 * @return connection.
	 * @exception java.sql.SQLException
	 *                if the underlying data source throws a SQLException or
	 *                current data source is null.
	 */
	@Override
	public Connection getConnection(String pUser, String pPassword)
			throws SQLException {
		DataSource ds = getCurrentDataSource();
		if (ds == null)
			throw new SQLException(ResourceConstants.SW_NULL_DS);
		return ds.getConnection(pUser, pPassword);
	}

	/**
	 * Get a log writer from the current data source.
	 * 
	 * @return writer to which the data source writes.
	 * @exception java.sql.SQLException
	 *                if the underlying data source throws a SQLException or
	 *                current data source is null.
	 */
	@Override
	public PrintWriter getLogWriter() throws SQLException {
		DataSource ds = getCurrentDataSource();
		if (ds == null)
			throw new SQLException(ResourceConstants.SW_NULL_DS);
		return ds.getLogWriter();
	}

	/**
	 * Set the log writer in the current data source.
	 * 
	 * @param pWriter
	 *            the new writer to set.
	 * @exception java.sql.SQLException
	 *                if the underlying data source throws a SQLException or
	 *                current data source is null.
	 */
	@Override
	public void setLogWriter(PrintWriter pWriter) throws SQLException {
		DataSource ds = getCurrentDataSource();
		if (ds == null)
			throw new SQLException(ResourceConstants.SW_NULL_DS);
		ds.setLogWriter(pWriter);
	}

	/**
	 * Get the login timeout for the current data source.
	 * 
	 * @return login timeout in seconds.
	 * @exception java.sql.SQLException
	 *                if the underlying data source throws a SQLException or
	 *                current data source is null.
	 */
	@Override
	public int getLoginTimeout() throws SQLException {
		DataSource ds = getCurrentDataSource();
		if (ds == null)
			throw new SQLException(ResourceConstants.SW_NULL_DS);
		return ds.getLoginTimeout();
	}

	/**
	 * Set the login timeout in the current data source.
	 * 
	 * @param pSeconds
	 *            the login timeout in seconds.
	 * @exception java.sql.SQLException
	 *                if the underlying data source throws a SQLException or
	 *                current data source is null.
	 */
	@Override
	public void setLoginTimeout(int pSeconds) throws SQLException {
		DataSource ds = getCurrentDataSource();
		if (ds == null)
			throw new SQLException(ResourceConstants.SW_NULL_DS);
		ds.setLoginTimeout(pSeconds);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T unwrap(Class<T> pInterface) throws SQLException {

		// unwrap returns this switching component, never the underlying data source. Example:
		// unwrap(DataSource.class) gives this wrapper, not the live data source.
		if (isWrapperFor(pInterface)) {
			return (T) this;
		} else {
			throw new SQLException(
					"No proxy or receiver found for interface: " + pInterface);
		}
	}

	@Override
	public boolean isWrapperFor(Class<?> pInterface) throws SQLException {

		return pInterface.isInstance(this);
	}

  //-------------------------------------
  // JDBC 4.1: this data source logs through its own logging, not java.util.logging

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }
}
