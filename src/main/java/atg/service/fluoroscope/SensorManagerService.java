package atg.service.fluoroscope;

import atg.nucleus.GenericService;
import atg.nucleus.PostStartupAction;
import atg.nucleus.ServiceException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Servlet;

/**
 * sensor manager keeps track of sensors and sensor listeners. Implements sensor manager interface.
 * Fires sensor events to the enabled listeners, taking into account the per-session enabled
 * settings held in the sensor session data and the excluded request uris.
 */
public class SensorManagerService extends GenericService implements SensorManager {

	//-------------------------------------
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/SensorManagerService.java#2 $$Change: 651448 $";
	
	/**
	 * name of attribute to stash sensor session data under
	 */
	public static final String ATTR_SENSOR_SESSION_DATA = "atg.service.fluoroscope.SensorManagerService.SensorSessionData";	
	
	/**
	 * atribute that indicates whether sensors excluded by uri
	 */
	public static final String ATTR_IGNORED_FOR_REQUEST = "atg.service.fluoroscope.SensorManagerService.ignoredForRequest";
	
	/** thread local to tell a given subset of the code to not fire sensor events. useful to ignore modifications
	 * that reconciliation causes.
	 */
	static final ThreadLocal<Boolean> sSuspendSensorEvents = 
		new ThreadLocal<Boolean>();
	
	// sensors by name...
	volatile Map<String, Sensor> mNameToSensor = new TreeMap<String, Sensor>();
	
	// listeners by name...
	volatile Map<String, SensorListener> mNameToListener = new TreeMap<String, SensorListener>();
	
	/** sensors...note it uses no locking so you should generally set at startup. */
	List<Sensor> mSensors = new CopyOnWriteArrayList<Sensor>();

	/** sensor listeners...no locking, so set once at startup */
	List<SensorListener> mSensorListeners = new CopyOnWriteArrayList<SensorListener>();
	
	/** classes to add editing url stuff to sensor events */
	List<EditingUrlCreator> mEditingUrlCreators = new CopyOnWriteArrayList<EditingUrlCreator>();
	
	/** regex pattern to exclude requests with uri matching this (null if none!) */
	Pattern mExcludedUriRegexPattern;

	/** should all sensors be enabled at start up? (default is false) */
	private boolean mEnableAllSensorsAtStartup;
	
	/**
	 * Sets the property EnableAllSensorsAtStartup.  When true sensors default to enabled, when false they are disabled.
	 * @param pEnableAllSensorsAtStartup
	 */
	public void setEnableAllSensorsAtStartup(boolean pEnableAllSensorsAtStartup) {
		
		mEnableAllSensorsAtStartup = pEnableAllSensorsAtStartup;
	}
	/**
	 * Gets the property EnableAllSensorsAtStartup.  When true sensors default to enabled, when false they are disabled.
	 * @return when true sensors default to enabled, when false they are disabled.
	 */
	public boolean isEnableAllSensorsAtStartup() {
		return(mEnableAllSensorsAtStartup);
	}

	// this list of listeners to turn on at startup 
	private String[] mListenersEnabledAtStartup;
	
	
	public void setListenersEnabledAtStartup(String[] pListenersEnabledAtStartup) {
		
		mListenersEnabledAtStartup = pListenersEnabledAtStartup;
	}

	public String[] getListenersEnabledAtStartup() {
		
		return mListenersEnabledAtStartup;
	}

	/**
	 * add the given sensor
	 * @param pSensor
	 */
	public synchronized void addSensor(Sensor pSensor) {
		
		// Sensors equal to one already held are ignored, so initialize runs once per instance. The
		// name map is copied, changed and swapped rather than edited in place, so readers of the
		// volatile field see either the old or the new map, never a half-updated TreeMap, and need
		// no lock. A later sensor with an existing name replaces the earlier one in the name map
		// while both stay in the list.
		if(isLoggingDebug()) {
		
			logDebug("Adding sensor " + pSensor);
		}
		
		if(! mSensors.contains(pSensor)) {
	 		
			mSensors.add(pSensor);
			
			Map<String, Sensor> nameToSensor = new TreeMap<String, Sensor>(mNameToSensor);
			nameToSensor.put(pSensor.getName(),  pSensor);

			// note assign in new map vastly better than sync on read!
			mNameToSensor = nameToSensor;
			
			// initialize the sensor
			pSensor.initialize(this);
		}
	}

	/**
	 * remove sensor (does not destroy the sensor)
	 * @param pSensor
	 */
	public synchronized void removeSensor(Sensor pSensor) {
		
		if(mSensors.contains(pSensor)) {
		
			mSensors.remove(pSensor);
			
			Map<String, Sensor> nameToSensor = new TreeMap<String, Sensor>(mNameToSensor);
			nameToSensor.remove(pSensor.getName());

			// note assign in new map vastly better than sync on read!
			mNameToSensor = nameToSensor;			
		}
	}
	
	/**
	 * the current sensors...will not erase old sensors from the name map!
	 * @param pSensors
	 */
	public synchronized void setSensors(Sensor[] pSensors) {
		
		// simply clear and fill all over again.
		mSensors.clear();
		
		// mSensors is cleared first, so every sensor passes the contains check in addSensor and is
		// initialized again. Duplicates within the array are added once. A null array leaves the
		// list empty.
		if(pSensors != null) {
			
			for(Sensor sensorCur: pSensors) {
			
				addSensor(sensorCur);				
			}			
		}		
	}
	
	/**
	 * current sensors
	 * @return sensors
	 */
	public Sensor[] getSensors() {
		
		// Returns a new array, so changing it does not touch the list.
		return(mSensors.toArray(new Sensor[0]));
	}		
	
	/**
	 * sensors by name
	 * @return unmodifiable map of sensors by name
	 */
	public Map<String, Sensor> getSensorsByName() {
		
		// The read-only view wraps the map current at call time. Because add and remove swap in a
		// new map, a view taken earlier keeps showing the older contents.
		return(Collections.unmodifiableMap(mNameToSensor));
	}
	
	/**
	 * gets sensor by name
	 * @param pSensorName
	 * @return sensor, or null if not exist
	 */
	public Sensor getSensorByName(String pSensorName) {
		
		return(mNameToSensor.get(pSensorName));
	}
	
	/**
	 * enable all sensors
	 */
	public void enableAllSensors() {
		
		// Iteration runs over a snapshot of the copy-on-write list, so a concurrent add or remove
		// neither throws nor affects this pass.
		for(Sensor sensorCur: mSensors) {
			
			vlogDebug("Enabling sensor {0}", sensorCur);
			
			sensorCur.setEnabled(true);
		}
	}
	
	/**
	 * disable all sensors
	 */
	public void disableAllSensors() {
		
		for(Sensor sensorCur: mSensors) {
			
			vlogDebug("Disabling sensor {0}", sensorCur);			
			
			sensorCur.setEnabled(false);
		}
	}	
	
	

	/**
	 * set the sensor listeners...these are the listeners for the
	 * fired sensor events
	 * 
	 * @param pSensorListeners listeners
	 */
	public void setSensorListeners(SensorListener[] pSensorListeners) {
		
		// A null array leaves the list empty, but names already in the name map stay there. A
		// later listener with a repeated name replaces the earlier one in the map.
		mSensorListeners.clear();
		
		if(pSensorListeners != null) {
		
			mSensorListeners.addAll(Arrays.asList(pSensorListeners));
			
			// initialize sensor listeners...
			for(SensorListener listenerCur: pSensorListeners) {
				
				mNameToListener.put(listenerCur.getName(), listenerCur);
				
				listenerCur.initialize(this);
			}
		}
	}
	
	/**
	 * get the sensor listeners...these are the listeners for the
	 * fired sensor events
	 * 
	 * @return sensorListeners listeners
	 */
	public SensorListener[] getSensorListeners() {
		
		return(mSensorListeners.toArray(new SensorListener[0]));
	}

	/**
	 * add a sensor listener
	 * @param pSensorListener
	 */
	public synchronized void addSensorListener(SensorListener pSensorListener) {
		
		// Null listeners and ones equal to a listener already held are ignored, so initialize runs
		// only for newly added ones.
		if( (pSensorListener != null) && (!mSensorListeners.contains(pSensorListener)) ) {
			
			mSensorListeners.add(pSensorListener);
			
			Map<String, SensorListener> nameToListener = new TreeMap<String, SensorListener>(mNameToListener);
			nameToListener.put(pSensorListener.getName(), pSensorListener);

			// note assign in new map vastly better than sync on read!
			mNameToListener = nameToListener;			
	 		
			// initialize sensor listeners...
			pSensorListener.initialize(this);			
		}
	}
	
	/**
	 * remove a sensor listener
	 * @param pSensorListener
	 */
	public synchronized boolean removeSensorListener(SensorListener pSensorListener) {
		
		if (pSensorListener != null) {
		
			Map<String, SensorListener> nameToListener = new TreeMap<String, SensorListener>(mNameToListener);
			nameToListener.remove(pSensorListener.getName());

			// note assign in new map vastly better than sync on read!
			mNameToListener = nameToListener;
		}
		
		// The result reflects the list only; the name entry is removed by name whether or not the
		// listener was in the list.
		return(mSensorListeners.remove(pSensorListener));		
	}
		
	/**
	 * once this is set to true, sensor events are not fired. This is often temporary for a current thread
	 * to ignore sensor events that reconciliation/undo causes. You should try/finally use the return
	 * to suspend only as long as needed and then reinstate previous context...
	 * @return previous value
	 */
	public boolean setSuspendSensorEvents(boolean bSuspended) {
		
		// The flag is thread-local, so it suspends events only for the calling thread. Restore the
		// returned previous value in a finally block, as getCurrentSensorSessionData does, so
		// nested suspends unwind correctly.
		return(SensorManagerService.setSuspendSensorEventsStatic(bSuspended));
	}
	
	/**
	 * suspend sensor events for this thread?
	 * @return suspend sensor events
	 */
	public boolean isSuspendSensorEvents() {
		
		return(Boolean.TRUE.equals(sSuspendSensorEvents.get()));
	}
	
	/**
	 * sets the static setting for suspended sensor events
	 */
	public static boolean setSuspendSensorEventsStatic(boolean bSuspended) {
		
		// A thread that never set the flag reads null, which is reported as false.
		Boolean boolOldValue = sSuspendSensorEvents.get();
		
		// don't set null values
		sSuspendSensorEvents.set(bSuspended ? Boolean.TRUE : Boolean.FALSE);
		
		return(Boolean.TRUE.equals(boolOldValue));
	}	
	
	
	/** path to sensor session data component */
	private String mSensorSessionDataPath = "/atg/dynamo/service/fluoroscope/SensorSessionData";
	
	/** if true, then sensor and listener settings apply to all sessions */
	private boolean mGlobalSensorsAndListenersEnabledForSession;
	
	/**
	 * sensor session data path (/atg/dynamo/service/fluoroscope/SensorSessionData is default).
	 * The component is resolved from the request with sensor events suspended.
	 * 
	 * @param pSensorSessionDataPath
	 */
	public void setSensorSessionDataPath(String pSensorSessionDataPath) {
		
		mSensorSessionDataPath = pSensorSessionDataPath;
	}	

	/**
	 * sensor session data path
	 * @return sensor session data path
	 */
	public String getSensorSessionDataPath() {
		
		return(mSensorSessionDataPath);
	}	
	
	/**
	 * if true, then sensor and listener settings apply to all sessions.
	 * @param pGlobalSensorsAndListenersEnabledForSession true if all sensors and listeners enabled forsession
	 */
	public void setGlobalSensorsAndListenersEnabledForSession(boolean pGlobalSensorsAndListenersEnabledForSession) {
		// One flag backs both getGlobalSensorsEnabledForSession and
		// getGlobalListenersEnabledForSession, so sensors and listeners cannot be made global
		// separately.
		mGlobalSensorsAndListenersEnabledForSession = pGlobalSensorsAndListenersEnabledForSession;
	}
	
	/**
	 * if true, then sensor and listener settings apply to all sessions.
	 * @return global sensors and listeners enabled for session
	 */
	public boolean getGlobalSensorsAndListenersEnabledForSession() {
		
		return(mGlobalSensorsAndListenersEnabledForSession);
	}
	
	/**
	 * if true, then sensor settings apply to all sessions.
	 * @return global sensors enabled for session
	 */
	public boolean getGlobalSensorsEnabledForSession() {
		
		return(getGlobalSensorsAndListenersEnabledForSession());
	}	
	
	/**
	 * if true, then listener settings apply to all sessions.
	 * @return global listeners enabled for session
	 */
	public boolean getGlobalListenersEnabledForSession() {
		
		return(mGlobalSensorsAndListenersEnabledForSession);		
	}	
	
	
	/**
	 * set the editor url creators
	 * @param pEditingUrlCreators
	 */
	public void setEditingUrlCreators(EditingUrlCreator[] pEditingUrlCreators) {
		
		mEditingUrlCreators.clear();
		
		if(pEditingUrlCreators != null) {
			
			mEditingUrlCreators.addAll(Arrays.asList(pEditingUrlCreators));
		}
	}
	
	/**
	 * get the editor url creators
	 * @return editingUrlCreators
	 */
	public EditingUrlCreator[] getEditingUrlCreators() {
		
		return(mEditingUrlCreators.toArray(new EditingUrlCreator[0]));
	}
	
	/** exclude this glob list */
	private String[] mExcludedUriGlobs;
	/**
	 * 
	 * @param pExcludedUriGlobs
	 */
	public void setExcludedUriGlobs(String[] pExcludedUriGlobs) {
		
		// Before the service is running, the pattern is left alone and doStartService compiles it.
		// While running, a new list applies at once, but a request that already cached
		// ATTR_IGNORED_FOR_REQUEST keeps its earlier answer.
		mExcludedUriGlobs = pExcludedUriGlobs;
		
		// only do this when running.
		if(isRunning()) {
		
			calculateExcludedUriPattern();
		}
	}
	
	/**
	 * uri globs to exclude
	 * @return excluded uri globs
	 */
	public String[] getExcludedUriGlobs() {
		
		return(mExcludedUriGlobs);
	}
	
	
	/**
	 * fire a sensor event...
	 * 
	 * @param pSensorEvent
	 */
	public void fireSensorEvent(SensorEvent pSensorEvent) {
		
		if(isSuspendSensorEvents()) {
		
			vlogDebug("Not firing sensor event {0} because suspended by threadlocal", pSensorEvent);
			return;
		}
		
		vlogDebug("Firing sensor event {0} to {1} sensors ", pSensorEvent, mSensorListeners.size());
		
		// editing urls are added only once, before the first enabled listener
		boolean bCreatedEditingUrls = false;
		
		// total short circuit if no listeners at all.
		if(!mSensorListeners.isEmpty()) {		
					
			// try to get request
			DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
			
			// Exclusion is checked once per event, before any listener, and its result is cached
			// on the request.
			if(! isRequestExcluded(request)) {
			
				for(SensorListener listenCur: mSensorListeners) {
					
					// listener enabled for this request?
					if (! isListenerEnabled(listenCur.getName(), request)) {
						
						// on to next one. note checks global and enabled status
						continue;
					}
					
					try {
						
						// Editing URLs are added lazily: never when no listener is enabled, and at
						// most once per event however many listeners receive it. If a creator
						// throws, the flag stays false and the next enabled listener runs the
						// creators again.
						if(! bCreatedEditingUrls) {
							// add editing urls
							for(EditingUrlCreator urlCreator: mEditingUrlCreators) {
								
								urlCreator.addEditingUrls(pSensorEvent, request);
							}
							
							bCreatedEditingUrls = true;
						}
											
						listenCur.sensed(pSensorEvent);				
					}
					catch(ThreadDeath e) {
						throw e;
					}
					catch(Exception e) {
						
						// just log error
						if(isLoggingError())
						logError(e);
					}
				}// end for each lisener
				
			}// end if request enabled
		
		}//end if has listeners	
		
	}// end fireSensorEvent
	
	/** returns the current sensor session data. 
	 * @param pRequest optional, may be null to find request
	 * @return the sensor session data or null if not in a user request.
	 */
	public SensorSessionData getCurrentSensorSessionData(DynamoHttpServletRequest pRequest) {
		
		// Resolution happens at most once per request, since a found object is cached in a request
		// attribute. A null result is not cached, so it is tried again on the next call. Events
		// are suspended while resolving, so sensors triggered by creating the component do not
		// fire back into this manager.
		DynamoHttpServletRequest request = pRequest;
		
		if(request == null) {
		
			request = ServletUtil.getCurrentRequest();
		}
		
		SensorSessionData result = null;
		
		if(request != null) {

			// definite cache...
			result = (SensorSessionData) request.getAttribute(ATTR_SENSOR_SESSION_DATA);
			
			if(result == null) {

				// don't fire sensor events while resolving the session data
				boolean bOldValue = setSuspendSensorEvents(true);
				try {
					
					result = (SensorSessionData)request.resolveName(getSensorSessionDataPath());
				}
				finally {
				
					// resume, but note prev val
					setSuspendSensorEvents(bOldValue);
				}
				
				if(result != null) {
				
					request.setAttribute(ATTR_SENSOR_SESSION_DATA, result);
				}		
				
			}// end if null..
			
		}//end if has request
		
		return(result);
		
	}// end getCurrentSensorSessionData
	
	/**
	 * as {@link #isSensorEnabled(String, DynamoHttpServletRequest)}
	 * @param pSensorName
	 * @return is enabled
	 */
	public boolean isSensorEnabled(String pSensorName) {
		
		return(isSensorEnabled(pSensorName, null));
	}
	
	/**
	 * does a quick check (w/ no exceptions) if a sensor is enabled. Checks both for global and session state.
	 * Use to reduce the cost of a listener when defaultly disabled.
	 * 
	 * @param pSensorName name of sensor
	 * @param pRequest optional may be null
	 */
	public boolean isSensorEnabled(String pSensorName, DynamoHttpServletRequest pRequest) {

		// 0) first time thread local check...
		if(isSuspendSensorEvents()) {
		
			return(false);
		}
		
		// 1) sensor set to enabled?
		Sensor sensor = mNameToSensor.get(pSensorName);
		
		// Checks run in order: thread suspension, the sensor's own switch, the session value, then
		// URI exclusion. An explicit session value wins over the global flag, and the global flag
		// is used only when the session has no entry. Without session data an enabled sensor stays
		// enabled unless the request is excluded.
		boolean bEnabled = true;
		
		if( (sensor == null) || !sensor.isEnabled()) {
			bEnabled = false;
		}
		// check sensor session data
		else {
			
			if(pRequest == null) {
				
				pRequest = ServletUtil.getCurrentRequest();
			}
			
			SensorSessionData ssd =  getCurrentSensorSessionData(pRequest);
			
			if(ssd != null) {
				
				// Boolean or null
				Boolean boolEnabled = ssd.getSensorEnabledForSession(pSensorName);
				
				if(boolEnabled != null) {
					
					bEnabled = boolEnabled.booleanValue();
				}
				else {
					// no session setting, so fall back to the global setting
					bEnabled = getGlobalSensorsEnabledForSession();					
				}
			}//end if has ss
			
			// don't accept even if enabled if excluded
			if(pRequest != null) {
			
				if(isRequestExcluded(pRequest)) {
					
					bEnabled = false;
				}
			}
		}// end else is enabled or may find in session data
		
		return(bEnabled);
	}// end isSensorEnabled
	
	
	/**
	 * as {@link #isListenerEnabled(String, DynamoHttpServletRequest)}
	 * @param pListenerName
	 */
	public boolean isListenerEnabled(String pListenerName) {
		
		return(isListenerEnabled(pListenerName, null));
	}	
	
	/**
	 * does a quick check (w/ no exceptions) if a listener is enabled. Checks both the listener and sensor manager's global state.
	 * 
	 * @param pListenerName listener name 
	 * @param pRequest user request, may be null
	 */
	public boolean isListenerEnabled(String pListenerName, DynamoHttpServletRequest pRequest) {
		
		SensorListener listener = mNameToListener.get(pListenerName);
		
		// Same order as isSensorEnabled, but without the thread suspension check; fireSensorEvent
		// checks suspension before it gets here.
		boolean bEnabled = true;
		
		if( (listener == null) || !listener.isEnabled()) {
			bEnabled = false;
		}
		// check sensor session data
		else {
			
			if(pRequest == null) {
				
				pRequest = ServletUtil.getCurrentRequest();
			}
			
			SensorSessionData ssd =  getCurrentSensorSessionData(pRequest);
			
			if(ssd != null) {
				
				// Boolean or null
				Boolean boolEnabled = ssd.getListenerEnabledForSession(pListenerName);
				
				if(boolEnabled != null) {
					
					bEnabled = boolEnabled.booleanValue();
				}
				else {
					// no session setting, so fall back to the global setting
					bEnabled = getGlobalListenersEnabledForSession();					
				}
			}//end if has ss
			
			// don't accept even if enabled if excluded
			if(pRequest != null) {
			
				if(isRequestExcluded(pRequest)) {
					
					bEnabled = false;
				}
			}
		}// end else is enabled or may find in session data
		
		return(bEnabled);
	}// end isListenerEnabled	
	
	
	/** gets the listener by name
	 * @param pListenerName
	 * @return listener or null
	 */
	public SensorListener getListenerByName(String pListenerName) {
		
		return(mNameToListener.get(pListenerName));
	}	
	

	/**
	 * given request is excluded by excluded globs? Definite cache in request 
	 * in case many listeners listening...
	 * 
	 * @param pRequest
	 * @return excluded
	 */
	protected boolean isRequestExcluded(DynamoHttpServletRequest pRequest) {
		
		if(pRequest == null) {
			
			return(false);
		}

		// The result is cached as a Boolean on the request, so the pattern runs once per request
		// however many checks ask. A null request is never excluded.
		Boolean boolIgnoredForRequest = (Boolean) pRequest.getAttribute(ATTR_IGNORED_FOR_REQUEST);
		
		if(boolIgnoredForRequest != null) {
			
			return(boolIgnoredForRequest.booleanValue());
		}
		
		String strUri = pRequest.getRequestURI();
		
		boolean bExcluded = false;
		
		if(mExcludedUriRegexPattern != null) {
			
			// matches() requires the whole URI to match, not just a part of it; getRequestURI
			// carries no query string.
			Matcher m = mExcludedUriRegexPattern.matcher(strUri);
			
			if(m.matches()) {
				
				bExcluded = true;
			}//end if matches
			
		}// end if have pattern
		
		pRequest.setAttribute(ATTR_IGNORED_FOR_REQUEST, bExcluded ? Boolean.TRUE : Boolean.FALSE);
		
		return(bExcluded);
	}// end isExcluded
	
	
	/** sets up the pattern for the excluded uri globs */
	protected void calculateExcludedUriPattern() {
	
		String[] uriGlobs = getExcludedUriGlobs();
		
		if( (uriGlobs == null) || uriGlobs.length == 0) {
			
			mExcludedUriRegexPattern = null;
		}
		else {
		
			// Each glob is trimmed, converted and joined with "|" into one alternation, so three
			// globs give one pattern with three branches. A null or empty list clears the pattern
			// and nothing is excluded.
			StringBuilder strbuf = new StringBuilder();
			
			// find patterns...
			for(int i=0;i<uriGlobs.length;i++) {
				
				if(i != 0) {
				
					strbuf.append("|");
				}
				
				strbuf.append( GlobToRegularExpression.convertGlobToRegularExpression(uriGlobs[i].trim().toCharArray(), null));
			}
			
			String strRegex = strbuf.toString();
			
			mExcludedUriRegexPattern = Pattern.compile(strRegex);
		}			
	} //end calculateExcludedUriPattern
	
	
	/**
	 * we allow dynamic control over listeners via this servlet...
	 */
	@Override
	protected Servlet createAdminServlet() {
		
		return new SensorManagerAdminServlet(this, getNucleus());
	}	
	
	@Override
	public void doStartService() throws ServiceException {
		
		// The pattern is compiled here because setExcludedUriGlobs skips compilation until the
		// service is running.
		calculateExcludedUriPattern();		
		
		if(mListenersEnabledAtStartup != null) {
			// turn on any enabled listeners at startup...
			
			for(String strListenerName: mListenersEnabledAtStartup) {
				
				// Names resolve only against listeners registered by now; an unknown name is
				// logged and skipped, not thrown.
				SensorListener listenerCur = getListenerByName(strListenerName);
				
				if(listenerCur != null) {
					
					listenerCur.setEnabled(true);
				}// end if exists listener
				else {
					vlogError("Cannot enabled listener \"{0}\" because no listener by that name was found", strListenerName);
				}
			}// end for all entries
		}
		
		if(isEnableAllSensorsAtStartup()) {
			// schedule enabling of all sensors after startup
			getNucleus().addPostStartupAction(new PostStartupAction() {
				
				public void performAction() {
				
					enableAllSensors();					
				}				
			});
		}// end if enable all sensors later
		
	}// end doStartService	
	
	/**
	 * need for testing...let us plug in uris to check
	 * @param pValue
	 */
	public void setTestExcluded(String pValue) {
		
		// Only prints to standard output; the matching getter always returns null.
		boolean bExcluded = false;
		
		System.out.println("mExcludedUriRegexPattern = " + mExcludedUriRegexPattern);
		
		if(mExcludedUriRegexPattern != null) {
			
			Matcher m = mExcludedUriRegexPattern.matcher(pValue);
			
			if(m.matches()) {
				
				bExcluded = true;
			}//end if matches
			
		}// end if have pattern		
		
		System.out.println("excluded for " + pValue + " = " + bExcluded);		
	}
	
	/** need for testing */
	public String getTestExcluded() { return(null); }
	
	
}// end class SensorManagerService
