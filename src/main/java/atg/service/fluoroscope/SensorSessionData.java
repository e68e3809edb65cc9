package atg.service.fluoroscope;

import atg.nucleus.GenericService;
import atg.service.fluoroscope.listener.HtmlMarkingSensorListener;
import atg.service.fluoroscope.listener.SensorEventHtmlInserterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class represents an abstract user session into the Fluoroscope UI, in which
 * the user can enable, disable and select sensors and sensor listeners, and
 * configure HTML element inserter options.
 */
public class SensorSessionData extends GenericService {

  //-------------------------------------
  /**
   * The class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/SensorSessionData.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * This can be used with Nucleus.resolveName to resolve
   * a global SensorSessionData.
   */
  public static final String DEFAULT_NUCLEUS_PATH = "/atg/dynamo/service/fluoroscope/SensorSessionData";
  
  //-------------------------------------
  // Property: EnableAllSensors 
  //-------------------------------------
  
  /**
   * Member boolean if "All Sensors" are enabled. */
  boolean mEnableAllSensors;
  
  /**
   * Accessor for boolean property EnableAllSensors
   */
  public void setEnableAllSensors(boolean pEnableAllSensors) {
    mEnableAllSensors = pEnableAllSensors;
  }
  
  /**
   * Accessor for boolean property EnableAllSensors
   */
  public boolean isEnableAllSensors() {
    return mEnableAllSensors;    
  }
  
  //-------------------------------------
  // Property: EnableAllListeners 
  //-------------------------------------
  
  /**
   * Member boolean if "All Listeners" are enabled. */
  boolean mEnableAllListeners;
  
  /**
   * Accessor for boolean property EnableAllListeners
   */
  public void setEnableAllListeners(boolean pEnableAllListeners) {
    mEnableAllListeners = pEnableAllListeners;
  }
  
  /**
   * Accessor for boolean property EnableAllListeners
   */
  public boolean isEnableAllListeners() {
    return mEnableAllListeners;    
  }
  
  //-------------------------------------
  // Property: EventSendingEnabled 
  //-------------------------------------
  
  /**
   * Determines if the session will send the data it populates in Sensor Events.
   */
  boolean mEventSendingEnabled;
  
  /**
   * Accessor for boolean property EventSendingEnabled
   */
  public void setEventSendingEnabled(boolean pEventSendingEnabled) {
    mEventSendingEnabled = pEventSendingEnabled;
  }
  
  /**
   * Accessor for boolean property EventSendingEnabled
   */
  public boolean isEventSendingEnabled() {
    return mEventSendingEnabled;    
  }        

  /**
   * Member map of Booleans mapping sensor names to a session-enabled value. 
   */
  Map<String,Boolean> mSensorNameToEnabled = 
    new ConcurrentHashMap<String, Boolean>();
  
  /**
   * Member map of Booleans mapping sensor listener names to a 
   * session-enable value.
   */
  Map<String,Boolean> mListenerNameToEnabled = 
    new ConcurrentHashMap<String, Boolean>();
  
  //-------------------------------------
  /**
   * Reconiles this session's sensor and listener enabled values with the backing
   * listener's required sensors and listeners.  
   * This function recursively stops at a depth of 100
   */
  public void reconcileForSession(SensorListener pListener, int pDepth) {
    // Guards against required-listener chains that loop back on themselves. Callers start at 0, so
    // at most 101 nested levels run before the warning.
    if (pDepth > 100) {
      if (isLoggingWarning())
        logWarning("Stopping reconcileForSession at depth 100. Infite loop?");
      return;
    }
    // Skip listeners not enabled for this session
    if (! Boolean.TRUE.equals(getListenerEnabledForSession(pListener.getName())))
      return;
    
    // Enable listener if disabled
    if (! pListener.isEnabled()) 
      pListener.setEnabled(true);
    // We are required by pListener, so enable those listeners
    SensorListener[] listeners = pListener.getRequiredSensorListeners();    
    // A null result from getRequiredSensorListeners means no requirements.
    if (listeners != null) {
      for (SensorListener listenerCur : listeners) {
        // Enable, and recursively reconcile required listener
        if (! Boolean.TRUE.equals(getListenerEnabledForSession(listenerCur.getName()))
         || !listenerCur.isEnabled()) {
          // The required listener is marked enabled before recursing, so the recursive call passes
          // its own session check instead of returning at once. If EnableAllListeners is set, the
          // session check is always TRUE, and only listeners whose isEnabled is false get recursed
          // into. An unknown name throws IllegalArgumentException here.
          setListenerEnabledForSession(listenerCur.getName(), Boolean.TRUE);
          reconcileForSession(listenerCur, pDepth + 1);
        }
      }
    }
  }
  
  //-------------------------------------
  /**
   * Reconciles the session enabled state of each enabled sensor listener with
   * the backing listener's required sensor listeners and sensors set or unset here.
   */
  public void reconcileSessionListeners() {
    // reconcileForSession writes to mListenerNameToEnabled, so the walk over that map ends before
    // any reconciling starts. Listeners it adds are handled by the recursion, not by this loop.
    // The sensor manager must be set, since it is used without a null check.
    List<SensorListener> listenersToReconcile = new ArrayList<SensorListener>();
    // Collect listeners first, reconcile afterwards
    for (Map.Entry<String, Boolean> entryCur : mListenerNameToEnabled.entrySet()) {
      // Session listener is enabled
      if (Boolean.TRUE.equals(entryCur.getValue())) {
        // Get actual listener / sensor mapping
        SensorListener listenerFound = getSensorManager().getListenerByName(entryCur.getKey());
        // A stored name with no matching listener is skipped with a warning rather than ending the
        // pass.
        if (listenerFound == null) {
          if (isLoggingWarning())
            logWarning("Failed to find listener " +  entryCur.getKey());
          continue;
        }
        listenersToReconcile.add(listenerFound);  
      }
    }    
    
    for (SensorListener listenerCur : listenersToReconcile) {
      // Each root listener starts at depth 0, so the depth limit applies per root, not across the
      // whole pass.
      reconcileForSession(listenerCur, 0);        
    }        
  }
  
  //-------------------------------------
  /** Session html inserter factory */
  private volatile SensorEventHtmlInserterFactory mHtmlInserterFactory;
  
  /**
   * Sets HtmlInserterFactory
   */
  public void setHtmlInserterFactory(SensorEventHtmlInserterFactory pHtmlInserterFactory) {
    mHtmlInserterFactory = pHtmlInserterFactory;
  }
  
  public SensorEventHtmlInserterFactory getHtmlInserterFactory() {
    return mHtmlInserterFactory;
  }
  
  /**
   * Sets HtmlInserterFactory by reference to a name on HtmlMarkingSensorListener
   */
  public void setHtmlInserterFactoryName(String pHtmlInserterFactoryName) {
    // Requires the HtmlMarkingSensorListener to be set. An unknown name throws and leaves the
    // current factory unchanged.
    SensorEventHtmlInserterFactory htmlInserterFactory = 
      getHtmlMarkingSensorListener().getHtmlInserterFactoryForName(pHtmlInserterFactoryName);
    if (null == htmlInserterFactory)
      throw new IllegalArgumentException("No html inserter factory named " + pHtmlInserterFactoryName);
    mHtmlInserterFactory = htmlInserterFactory;
  }
  
  /**
   * Null when no factory has been selected.
   */
  public String getHtmlInserterFactoryName() {
    if (mHtmlInserterFactory == null)
      return null;
    return mHtmlInserterFactory.getFactoryName();
  }
  
  //-------------------------------------
  /**SensorManagerService */
  private SensorManagerService mSensorManager;
    
  /**
   * Mutator method for the SensorManagerService attribute of the object. */
  public void setSensorManager(SensorManagerService pSensorManager) {
    mSensorManager = pSensorManager;
  }
  
  /**
   * Accessor method for the SensorManagerService attribute of the object.
   * @see atg.service.fluoroscope.SensorManagerService
   */
  public SensorManagerService getSensorManager() {
    return mSensorManager;
  }
  
  //-------------------------------------
  /**HtmlMarkingSensorListener */
  private HtmlMarkingSensorListener mHtmlMarkingSensorListener;
    
  /**
   * Mutator method for the HtmlMarkingSensorListener attribute of the object. */
  public void setHtmlMarkingSensorListener(HtmlMarkingSensorListener pHtmlMarkingSensorListener) {
    mHtmlMarkingSensorListener = pHtmlMarkingSensorListener;
  } 
  
  /**
   * Accessor method for the HtmlMarkingSensorListener attribute of the object.
   * @see atg.service.fluoroscope.listener.HtmlMarkingSensorListener
   */
  public HtmlMarkingSensorListener getHtmlMarkingSensorListener() {
    return mHtmlMarkingSensorListener;
  }
  
  //-------------------------------------
  /**
   * Determines if the session listener is enabled for this user session. 
   */  
  public Boolean getListenerEnabledForSession(String pListenerName) {
    Boolean boolResult;
    // EnableAllListeners overrides per-name entries without clearing them, so turning it off
    // brings them back. A name never set yields null, not FALSE.
    if (isEnableAllListeners())
      boolResult = Boolean.TRUE;
    else
      boolResult = mListenerNameToEnabled.get(pListenerName);
    return boolResult;
  }
  
  /**
   * Configures session listener enablement; a null value removes the setting.
   * @see atg.service.fluoroscope.SensorListener
   */
  public void setListenerEnabledForSession(String pListenerName, Boolean pEnabled) {
    // Names are checked only when a sensor manager is wired; without one any name is accepted.
    // ConcurrentHashMap rejects null values, so null is handled by removing the entry, after which
    // the getter reports null.
    if ((getSensorManager() != null)
     && (null == getSensorManager().getListenerByName(pListenerName)))
      throw new IllegalArgumentException("Unknown lisener " + pListenerName);
    if (pEnabled == null)
      mListenerNameToEnabled.remove(pListenerName);
    else
      mListenerNameToEnabled.put(pListenerName, pEnabled);
  }
  
  //-------------------------------------
  /**
   * Determines if the sensor is enabled for this user session.
   */
  public Boolean getSensorEnabledForSession(String pSensorName) {
    // EnableAllSensors overrides per-name entries without clearing them. A name never set yields
    // null, not FALSE.
    if (isEnableAllSensors())
      return Boolean.TRUE;
    return mSensorNameToEnabled.get(pSensorName);
  }
  
  /**
   * Configures session sensor enablement
   */
  public void setSensorEnabledForSession(String pSensorName, Boolean pEnabled) {
    // Names are checked only when a sensor manager is wired. A null value removes the entry, since
    // ConcurrentHashMap rejects null values.
    if ((getSensorManager() != null)
     && (null == getSensorManager().getSensorByName(pSensorName)))
      throw new IllegalArgumentException("Unknown sensor " + pSensorName);
    if (pEnabled == null)
      mSensorNameToEnabled.remove(pSensorName);
    else
      mSensorNameToEnabled.put(pSensorName, pEnabled);
  }
}
