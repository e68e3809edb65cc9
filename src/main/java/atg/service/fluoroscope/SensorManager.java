package atg.service.fluoroscope;

import atg.servlet.DynamoHttpServletRequest;

/**
 * Interface for entity that manages firing of sensors and sensor listeners.
 */
public interface SensorManager
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/SensorManager.java#2 $$Change: 651448 $";

  /**
   * Send an event to interested listeners.
   *
   * @param pEvent  the Sensor event
   */
  void fireSensorEvent (SensorEvent pEvent);


  //------------------------------------------
  /**
   * add a Sensor.
   *
   * @param pSensor the sensor to manage
   */
  void addSensor (Sensor pSensor);

  /**
   * Remove the specified Sensor from this SensorManager.
   *
   * @param pSensor to be removed
   */
  void removeSensor (Sensor pSensor);

  /**
   * @return array of Sensors
   */
  Sensor[] getSensors ();

  //------------------------------------------
  /**
   * setting the flag to true turns Sensor event processing off.
   *
   * @param pSuspend turn sensor event processing off (false to turn it back on).
   */
  boolean setSuspendSensorEvents (boolean pSuspend);


  //------------------------------------------
  /**
   * @see SensorListener#isEnabled()
   *
   * @param pName the SensorListener name
   * @return true if a SensorListener with the supplied name is currently enabled.
   */
  boolean isListenerEnabled (String pName);

  /** @see #isListenerEnabled(String) */
  boolean isListenerEnabled (String pName, DynamoHttpServletRequest pRequest);

  /**
   * Implementations of both forms are reached through SensorImpl.isCurrentlyEnabled.
   */
  boolean isSensorEnabled (String pName);

  /**
   * SensorImpl passes a null request when it has none, so implementations must accept null here.
   */
  boolean isSensorEnabled (String pName, DynamoHttpServletRequest pRequest);
}
