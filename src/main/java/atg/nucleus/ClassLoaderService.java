package atg.nucleus;

import atg.service.dynamo.LangLicense;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This is the base class used for ClassLoader management services.
 *
 */
public abstract class ClassLoaderService extends GenericService {
    //-------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ClassLoaderService.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
     * The name of the resource bundle we use for our text messages.
     */
    static final String MY_RESOURCE_NAME = "atg.nucleus.NucleusResources";

    /**
     * This is where the default messages come from.
     */
    private static ResourceBundle sResourceBundle =
	ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

    /**
	* This list of components are removed from nucleus when the service is stopped.
	*/
    List<WeakReference> mRemoveAtShutdownComponents;

    /**
    * The parent class loader service.
    *
    */
    ClassLoaderService mParentClassLoaderService;

    /**
    * The class loader associated with this service.
    *
    */
    ClassLoader mClassLoader;

    //-------------------------------------

    {
        // The list starts with room for one entry and grows as needed. It is also the monitor
        // guarding every access to it.
        mRemoveAtShutdownComponents = new ArrayList<WeakReference>(1);
    }

    /**
     * Sets the parent ClassLoaderService
     */
    public void setParentClassLoaderService(ClassLoaderService pParent) {
        mParentClassLoaderService = pParent;
    }

    /**
     * Returns the parent ClassLoaderService
     */
    public ClassLoaderService getParentClassLoaderService() {
        return mParentClassLoaderService;
    }

    //---------------------------------------------------------------------------
    // Lifecycle.
    //---------------------------------------------------------------------------

    /**
     * Builds a new ClassLoader for this service.
     *
     * @exception ServiceException if the ClassLoader could not be created
     */
    @Override
    public void doStartService() throws ServiceException {
        // This is the only place mClassLoader is set. Until the service has started, loadClass and
        // getClassLoader see null.
        mClassLoader = createClassLoader();
    }

    /**
     * Delegates to the service' classloader.
     * @param pClassName The name of the class to load.
     */
    public Class loadClass(String pClassName) throws ClassNotFoundException {
        // Precondition: the service has started. Before that, mClassLoader is null and this throws
        // NullPointerException.
        return mClassLoader.loadClass(pClassName);
    }

    /**
     * Returns the ClassLoader associated with this ClassLoaderService.
     * @return The ClassLoader
     */
    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    /**
     *
     * Create a ClassLoader for this service and return it.
     *
     * @return The new ClassLoader.
     * @exception ServiceException if the ClassLoader could not be created.
     */
    protected abstract ClassLoader createClassLoader()
        throws ServiceException;

    // ---------------------------------------------------------------------
    //  Methods for registering a component with ClassLoaderService which it
    //  will remove from Nucleus when the ClassLoaderService itself is removed
    //  from Nucleus
    // ---------------------------------------------------------------------

    /**
    * For internal use - please do not call directly.  If you wish to register
    * a component with this method, please call registerForShutdownBeforeClassLoaderService(
    * pComponent) instead.
    */
    public void addRemoveAtShutdownComponent(Object pComponent) {
        // Locking the list itself keeps this add and the shutdown sweep apart. A component
        // registered during shutdown is either removed by the sweep or added after the clear.
        synchronized(mRemoveAtShutdownComponents) {
            // We'll wrap in a weak reference to ensure we don't cause classloader leaks
            mRemoveAtShutdownComponents.add(new WeakReference(pComponent));

            // We'll also take this opportunity to clean up any stale references
            removeStaleReferences(mRemoveAtShutdownComponents);
        }
    }

    /**
    * Do the actual work of removing components associated with this ClassLoaderService
    * from Nucleus.
    */
    public void shutdownRemoveAtShutdownComponents() {
        synchronized(mRemoveAtShutdownComponents) {
            // Entries whose component has already been collected return null and are skipped,
            // since nothing is left to remove.
            for (WeakReference refCmpn : mRemoveAtShutdownComponents) {
                Object objCmpn = refCmpn.get();
                if (objCmpn != null)
                    getNucleus().removeLiveComponent(objCmpn);
            }
            // Dropping every reference means a second stop removes nothing again.
            mRemoveAtShutdownComponents.clear();
        }
    }

    /** Remove any stale references from the list of WeakReferences */
    protected void removeStaleReferences(List<WeakReference> pListReferences) {
        // Callers hold the list's monitor, as addRemoveAtShutdownComponent does. The removal list
        // is only allocated if a stale entry is found.
        ArrayList<WeakReference> listToRemove = null;

        // Stale entries are collected first and removed afterwards, because removing from an
        // ArrayList inside for-each throws ConcurrentModificationException.
        for (WeakReference curRef : pListReferences) {
            if (null == curRef.get()) {
                if (listToRemove == null)
                    listToRemove = new ArrayList<WeakReference>();
                listToRemove.add(curRef);
            }
        }
        if (listToRemove != null) {
            // WeakReference uses identity equality, so each remove drops exactly the collected
            // reference.
            for (WeakReference curToRemove : listToRemove)
                pListReferences.remove(curToRemove);
        }
    }

    // ---------------------------------------------------------------------
    //  Component-specific lifecycle methods.
    // ---------------------------------------------------------------------

    /**
     * Stop this service. This implementation removes all components registered
     * for shutdown with this service from the Nucleus, then stops the service.
     *
     * @exception ServiceException if the service could not be stopped.
     */
    @Override
    public void doStopService()
        throws ServiceException
    {
	// Registered components leave Nucleus before the generic stop logic runs.
	shutdownRemoveAtShutdownComponents();
	super.doStopService();
    }

    /**
     * Gets a static interface to the method ClassLoaderService.addRemoveAtShutdownComponent().
     * Note: this method only works on components which are created in the appropriate classpath
     * of the appropriate ClassLoaderService and need to be registered for when the
     * ClassLoaderService is destroyed.
     *
     * @param pComponent Component which needs to be registered for shutdown when
     * its associated ClassLoaderService is taken down.
     */
     public static void registerForShutdownBeforeClassLoaderService(Object pComponent) {
        // A null pComponent throws NullPointerException. Classes from the bootstrap loader report
        // a null loader, which fails the instanceof test, so the call does nothing.
        ClassLoader cl = pComponent.getClass().getClassLoader();
        if (cl instanceof ClassLoaderServiceOwnedClassLoader) {
            ClassLoaderService cls = ((ClassLoaderServiceOwnedClassLoader) cl).getClassLoaderService();
            // A loader with no owning service is ignored silently.
            if (cls != null)
                cls.addRemoveAtShutdownComponent(pComponent);
        }
    }
}
