package atg.service.fluoroscope;

/**
  A Sensor is a source of SensorEvents.  It is registered with
  a SensorManager through the `initialize' method.
*/
public interface Sensor {

    /**
     * Implicitly public static final, like every interface field.
     */
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/Sensor.java#2 $$Change: 651448 $";

    /**
      Method initialize :

      Called by the SensorManager to register itself with this Sensor.

      @param pSensorManager - the managing SensorManager.
    */
    public abstract void initialize
      ( SensorManager pSensorManager )
        ;

    //-------------------------------------
    /**
      Method getName :

      @return the name of this Sensor.
    */
    public abstract String getName
        ( )
        ;

    /**
      Method setEnabled :
      Method isEnabled :

      Getter and setter for whether this Sensor is enabled.

      @param pEnabled - Set the `enabled' predicate property of this object
    */
    public abstract void setEnabled
        ( boolean pEnabled )
        ;

    /**
     * Reports only the stored flag; SensorImpl.isCurrentlyEnabled also asks the sensor manager.
     */
    public abstract boolean isEnabled
        ( )
        ;

}
