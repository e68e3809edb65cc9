package atg.service.fluoroscope;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;

/**
  class SensorImpl : Abstract class for implementing the basic methods in Sensors
*/
public abstract class SensorImpl 
  extends GenericService
  implements Sensor 
{

  //---------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/SensorImpl.java#2 $$Change: 651448 $";

  //---------------------------------------
  /**
    Whether this Sensor is enabled.
  */
  volatile boolean mEnabled;
   
  /**
   * Associated sensor manager for this sensor.
   */
  SensorManager mSensorManager;

  //---------------------------------------
  /**
   * Calls enable() or disable() when the state changes while running
   * and a sensor manager is set.
   */
  public synchronized void setEnabled
        ( boolean pEnabled )
        {
          // enable() or disable() runs only on a real change while running with a manager.
          // Otherwise only the flag is stored, and initialize acts on it later.
          if (mEnabled != pEnabled
              && isRunning ()
              && mSensorManager != null)
          {
            if (pEnabled)
            {
              enable ();
            } else {
              disable ();
            }
          }

          // The flag is assigned after enable() or disable(), so during those calls isEnabled()
          // still returns the old value.
          mEnabled = pEnabled;
        }
  
  //---------------------------------------
  /**
   * Subclasses call this method to propagate a SensorEvent.  This method
   * hides the communication with the SensorManager.
   */
  protected void fireSensorEvent (SensorEvent pSensorEvent)
  {
    // Before initialize sets a manager, events are dropped and only a warning is logged.
    if (mSensorManager == null)
    {
      if (isLoggingWarning())
      {
        logWarning("Cannot send sensor event " + pSensorEvent);
      }
      return;
    }
    mSensorManager.fireSensorEvent (pSensorEvent);
  }

  //---------------------------------------
  public boolean isEnabled
        ()
        {
          return mEnabled;
        }
  
  //---------------------------------------
  public boolean isCurrentlyEnabled()
  { return isCurrentlyEnabled(null);
  }

  /**
   * pRequest may be null; the no-argument form passes null.
   */
  public boolean isCurrentlyEnabled(DynamoHttpServletRequest pRequest)
  {
    // A disabled sensor is never currently enabled; otherwise the sensor manager,
    // if there is one, decides.
    if ( ! isEnabled() )
    { return false;
    }
    else if ( mSensorManager != null )
    { return mSensorManager.isSensorEnabled (getName(), pRequest);
    }
    else
    { return true;
    }
  }

  //---------------------------------------
  /**
    Method initialize :

    Stores the sensor manager and enables the sensor if it is enabled.

    @param pSensorManager .
  */
  public void initialize 
        ( SensorManager pSensorManager )
        {
          mSensorManager = pSensorManager;
          // Acts on the flag alone, without the isRunning check that setEnabled applies.
          if (isEnabled ())
          {
            enable ();
          }
        }
  
  //---------------------------------------
  public SensorManager getSensorManager
        ()
        {
          return mSensorManager;
        }

  /**
    Method enable :

    Implement this method in order to set up your listening object when the Sensor
    is enabled.
  */
  protected abstract void enable
        ();
  
  protected abstract void disable
        ();
}
