package atg.service.fluoroscope.listener;

import atg.nucleus.GenericService;
import atg.service.fluoroscope.SensorListener;
import atg.service.fluoroscope.SensorManager;
import atg.servlet.DynamoHttpServletRequest;

//----------------------------------------------------------------------
/** 
 * Abstract base class for handling callbacks from the components
 * being monitored by the Fluoroscope. <p>
 *
**/
public abstract class SensorListenerImpl 
  extends GenericService
  implements SensorListener
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/SensorListenerImpl.java#2 $$Change: 651448 $";

  //=========================================================

  //----------------------------------------
  // PROPERTY: SensorManager (READ-ONLY)
  SensorManager mSensorManager;

  /** Return the SensorManager to which this event listener is attached */
  public SensorManager getSensorManager () { return mSensorManager; }

  //----------------------------------------
  /** Initialize this object by attaching to the given SensorManager.
   *
   * @param pSensorManager the SensorManager to which this listener is
   * attached.
   **/  
  public void initialize (SensorManager pSensorManager)
  {
    mSensorManager = pSensorManager;
  } // end initialize


  //----------------------------------------
  /** Returns a list of other listeners that this one needs to have
   * running.  This way if this listener is enabled, the others will
   * automatically be enabled.  The default implementation returns
   * null. */
  public SensorListener[] getRequiredSensorListeners () { return null; }

  //----------------------------------------
  // PROPERTY:  Enabled (BOOL)
  boolean mEnabled = true;

  /** when false, this listener behaves as if it were not present.
   * If the service is running, enabling it also enables any
   * required listeners. */
  public void setEnabled (boolean pEnabled) 
  {
    // While the service is not running, only the flag is stored. The enable() and disable() hooks
    // then run at start and stop instead.
    if (isRunning ()) {
      if (pEnabled) {
	enable ();
	mEnabled = pEnabled;
	reconcile ();
      } else {
	disable ();
      }
    }      
    mEnabled = pEnabled;
  } // end setEnabled
  
  //----------------------------------------
  /** 
   * Called when this listener is enabled while running, or at startup
   * if it is enabled.  The default implementation does nothing.
   **/
  protected void enable () {}

  //----------------------------------------
  /** 
   * Called when this listener is disabled while running, or at shutdown
   * if it is enabled.  The default implementation does nothing.
   **/
  protected void disable () {}
   
  //----------------------------------------
  public boolean isEnabled () 
  { 
    return mEnabled; 
  }

  /** 
   * Determine whether this listener is currently enabled.  Invokes
   * isCurrentlyEnabled(null).
   */
  public boolean isCurrentlyEnabled () 
  {
    return isCurrentlyEnabled (null);
  }

  /** 
   * Returns true only if this listener is enabled and, when a
   * SensorManager is attached, the SensorManager reports this
   * listener as enabled for the given request.
   **/
  public boolean isCurrentlyEnabled (DynamoHttpServletRequest pRequest)
  {
    // With no SensorManager attached, only the local flag counts. Otherwise the manager decides,
    // possibly per request; pRequest may be null.
    if (! isEnabled ()) 
      return false;
    else if (mSensorManager != null)
      return mSensorManager.isListenerEnabled (getName (), pRequest);
    else 
      return true;
  }

  //----------------------------------------
  /** 
   * Ensure that the listeners required by this listener
   * are enabled. <p>
   *   
   **/
  public void reconcile ()
  {
    // Null entries and listeners that are already enabled are left alone. Enabling one through
    // setEnabled also runs its own enable() and reconcile() when it is running, so requirements
    // propagate down the chain.
    if (isEnabled ()) {
      SensorListener[] listenersRequired = getRequiredSensorListeners ();
      if (listenersRequired != null)
	for (SensorListener listener : listenersRequired)
	  if (listener != null && ! listener.isEnabled ()) {
	    // just make it agree
	    listener.setEnabled (true);
	  } // end if
    } // end if
  } // end reconcile


  //----------------------------------------------------------------------
  // ATG LIFECYCLE SUPPORT
  //----------------------------------------------------------------------

  //----------------------------------------
  public void doStartService ()
    throws atg.nucleus.ServiceException
  {
    // The hooks run only for an enabled listener, and stop mirrors this. enable() and disable()
    // therefore pair up as long as the flag is not changed in between.
    if (isEnabled ()) {
      enable ();	  
      // make sure required listeners are enabled too
      reconcile ();	  
    }
  } // end doStartService


  //----------------------------------------
  public void doStopService ()
    throws atg.nucleus.ServiceException
  {
    if (isEnabled ())
      disable ();
  } // end doStopService


} // end class SensorListenerImpl
