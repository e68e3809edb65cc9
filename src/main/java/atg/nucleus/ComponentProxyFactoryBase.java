package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.naming.ComponentName;

/**
 * An implementation of ComponentProxyFactory that can be subclassed so the subclass only needs to
 * override the getProxy method(s) necessary.
 * @see atg.nucleus.ComponentProxyFactory
 */

public class ComponentProxyFactoryBase extends GenericService implements ComponentProxyFactory {
    /** Class version string.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentProxyFactoryBase.java#2 $$Change: 651448 $";

    /**
     * Enables the factory.
     */
    boolean mEnabled = true;

    /**
     * If true, then if logging debug is on, getElement will output
     * a message each time it is called.  This is useful for debugging
     * component proxy implementations which slow down the component lookup
     * operation.
     */
    boolean mLoggingDebugGetElement;

    /**
     * Sets the enabled state for the factory.  When a factory is enabled, it
     * can provide proxy components to be used, when it is disabled it should
     * not provide any proxies.
     * @param pEnabled - Set to true to enable the factory, otherwise false
     */
    public void setEnabled(boolean pEnabled) {
        // This base only stores the flag. Its getProxy and getElement ignore it and always return
        // pObject, so subclasses must check isEnabled themselves.
        mEnabled = pEnabled;
    }

    /**
     * Returns the enabled state of the component proxy factory.  When disabled, a
     * component proxy factory should not provide any proxy components.
     * @return - true if enabled, otherwise false
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Determines if getElement will output a debug message every
     * time it is called.  This can be useful when debugging component proxies
     * that slow down the component lookup operation.
     * @param pLoggingDebugGetElement - if true, then every time getElement is called
     * it will output a message when logging debug is on.
     */
    public void setLoggingDebugGetElement(boolean pLoggingDebugGetElement) {
        mLoggingDebugGetElement = pLoggingDebugGetElement;
    }

    /**
     * If true, when logging debug is on, the getElement method will
     * do a logDebug each time it is called: this can be useful when debugging
     * component proxy implementations
     * @return - true if logging debug messages for each getElement call, otherwise false.
     */
    public boolean isLoggingDebugGetElement() {
        return mLoggingDebugGetElement;
    }

    /**
     * Returns the proxy component for an object and a given absolute path.
     * If there is no proxy object associated with the pObject, pObject is returned.
     * @param pConfiguration The configuration of the object used to initialize the object.
     * @param pNameContext   The containing name context for the object or null if the object has no containing context.
     * @param pAbsolutePath  The absolute component path associated with this object.
     * @param pObject        The object to load a proxy for.
     * @return               A proxy for the object or pObject if there is no proxy component.
     */
    public Object getProxy(Configuration pConfiguration, NameContext pNameContext, String pAbsolutePath, Object pObject) {
        // The guard means the message string is only built when debug logging is on.
        if (isLoggingDebug()) {
            logDebug("getProxy(" + pConfiguration
                     + ", " + pNameContext
                     + ", " + pAbsolutePath
                     + ", " + pObject + ")");
        }
        // By default there is no proxy, and the object is returned unchanged whatever the enabled
        // state.
        return pObject;
    }

    /**
     * Returns a proxy object for a given NameContext element.  If no proxy object exists, then
     * pObject must be returned.
     * @param pParentContext The parent context from which to load the object.
     * @param pName          The name of the component being loaded.
     * @param pObject        The object loaded from pParentContext
     * @return               A proxy object for pObject or pObject if no proxy exists.
     */
    public Object getElement(NameContext pParentContext, ComponentName pName, Object pObject) {
        // getElement runs on component lookups, so it logs only when both debug logging and
        // loggingDebugGetElement are on. This keeps lookups from being flooded with messages.
        if (isLoggingDebug() && isLoggingDebugGetElement()) {
            // The parent context's path is resolved only inside this debug branch, so lookups pay
            // nothing for it otherwise.
            logDebug("getElement(" + getAbsoluteName(pParentContext)
                     + ", " + pName
                     + "," + pObject + ")");
        }
        // By default there is no proxy, and the looked-up object passes through unchanged.
        return pObject;
    }

    /**
     * Gets the absolute component path for pObject: if pObject is a GenericContext the
     * absolute name is created by using pObject.getAbsoluteName(), otherwise
     * the Nucleus name unresolver is used to get the absolute name.
     * @param pObject The object to get the absolute path of.
     * @return - The absolute path of pObject, or null if pObject is null.
     */
    protected String getAbsoluteName(Object pObject) {
        String curInstancePath = null;
        // A null object gives a null path without any lookup.
        if (pObject == null) {
            curInstancePath = null;
        } else if (pObject instanceof GenericContext) {
            // A GenericContext supplies its own absolute name, so the Nucleus name unresolver is
            // not consulted.
            curInstancePath = ((GenericContext) pObject).getAbsoluteName();
        } else {
            // This branch needs this service to have a Nucleus; getNucleus() must not return null
            // here.
            curInstancePath = getNucleus().getNameUnresolver().unresolveName(pObject);
        }
        return curInstancePath;
    }
}
