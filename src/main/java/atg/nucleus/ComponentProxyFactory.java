package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.naming.ComponentName;

/**
 * The interface which all ComponentProxyFactory objects must implement:
 * For each Nucleus component path,  this object provides a way for the component
 * which is registered in the Nucleus to be overridden at runtime by a proxy component.
 */

public interface ComponentProxyFactory {
    /** Class version string.
     */
    static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentProxyFactory.java#2 $$Change: 651448 $";

    /**
     * Returns the proxy component for an object and a given absolute path.
     * If there is no proxy object associated with the pObject, pObject is returned.
     * @param pConfiguration The configuration of the object used to initialize the object.
     * @param pNameContext   The containing name context for the object or null if the object has no containing context.
     * @param pAbsolutePath  The absolute component path associated with this object.
     * @param pObject        The object to load a proxy for.
     * @return               A proxy for the object or pObject if there is no proxy component.
     */
    public Object getProxy(Configuration pConfiguration, NameContext pNameContext, String pAbsolutePath, Object pObject);

    /**
     * Returns a proxy object for a given NameContext element.  If no proxy object exists, then
     * pObject must be returned.
     * @param pParentContext The parent context from which to load the object.
     * @param pName          The name of the component being loaded.
     * @param pObject        The object loaded from pParentContext
     * @return               A proxy object for pObject or pObject if no proxy exists.
     */
    public Object getElement(NameContext pParentContext, ComponentName pName, Object pObject);

    /**
     * Returns true if the component proxy is enabled.  When a component proxy factory
     * is disabled it should not provide any proxy components.
     * @return - true if enabled, otherwise false
     */
    public boolean isEnabled();
}
