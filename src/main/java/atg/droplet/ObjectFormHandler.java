package atg.droplet;

/**
 * Objects that wish to be notified of particular events in the processing of
 * form variables should implement ObjectFormHandler.
 */
public interface ObjectFormHandler {
    /** Class version string */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/ObjectFormHandler.java#2 $$Change: 651448 $";

    /**
     *  Called before a property of the form bean is set, giving the bean the opportunity
     *  to reject the new value.
     * 
     * @param form_bean The handler
     * @param new_value the newly proposed set value of the object
     * 
     * @return true if we should continue performing the action
     * 
     * @exception DropletFormException to generate a suitable errorMessage
     */
    public boolean beforeSet(Object form_bean, Object new_value) throws DropletFormException;

    /**
     *  Called after a property of the form bean is set, giving the bean the opportunity
     *  to react to the new value.
     *
     * @param form_bean The bean containing the property we just set
     * @param new_value the object we used to try to set our property with
     * 
     * @return true if we should continue performing the action
     * 
     * @exception DropletFormException to generate a suitable errorMessage
     * 
     */
    public boolean afterSet(Object form_bean, Object new_value) throws DropletFormException;

    /**
     *  Called before a property of the form bean is read.
     * 
     * @param form_bean The form bean about to be read
     * @param property  The property being read
     */
    public void beforeGet(Object form_bean, Object property);

    /**
     *  Called after a property of the form bean is read.
     * 
     * @param form_bean The form bean that was read
     * @param property  The property that was read
     */
    public void afterGet(Object form_bean, Object property);

    /**
     *  Called when a DropletFormException is thrown, giving the handler the chance to customize
     *  the error.
     * 
     * @param fx The DropletFormException thrown
     * @param form_bean The form bean whose code threw this exception
     * @param newValue - the new value that would have been set in the property
     */
    public void handleFormException(DropletFormException fx, Object form_bean, Object newValue);

    /**
     * Called when an unchecked exception is thrown while setting a property of the form bean.
     * 
     * @param fx the exception thrown
     * @param form_bean the object whose property was being set
     * @param newValue The new value that was being set
     */
    public void handleUncheckedFormException(Throwable fx, Object form_bean, Object newValue);

}
