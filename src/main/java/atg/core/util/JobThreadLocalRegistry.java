package atg.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry that allows for the registration of ThreadLocal instances whose
 * values are copied to the worker threads of a job.
 */
public class JobThreadLocalRegistry {
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/JobThreadLocalRegistry.java#2 $$Change: 651448 $";

    /**
     * Empty array of ThreadLocal elements used with Map.keySet().toArray().
     */
    static ThreadLocal[] EMPTY_THREAD_LOCAL_ARRAY = new ThreadLocal[0];

    /**
     * Simple JobThreadLocalValueCopier instance used to return the parent
     * thread's value.
     */
    static JobThreadLocalValueCopier SIMPLE_COPIER = new JobThreadLocalValueCopierImpl();

    /**
     * Copy-on-write Map of ThreadLocal instances to the instances of
     * JobThreadLocalValueCopier used to copy values of the ThreadLocal.
     */
    static Map<ThreadLocal, JobThreadLocalValueCopier> sRegisteredThreadLocals = new HashMap<ThreadLocal, JobThreadLocalValueCopier>();

    /**
     * Registers the parameter ThreadLocal to have its value copied to all worker
     * threads of a submitted job. Copying is done by sharing references, so all
     * threads use references to the same instance which is the value for the
     * parent thread of the job.
     * 
     * @param pThreadLocal
     *            The ThreadLocal to be registered.
     */
    public static void registerThreadLocal(ThreadLocal pThreadLocal) {
        registerThreadLocal(pThreadLocal, SIMPLE_COPIER);
    }

    /**
     * Registers the parameter ThreadLocal to have its value copied to all worker
     * threads of a submitted job. The value is copied using the given
     * JobThreadLocalValueCopier.
     * 
     * @param pThreadLocal
     *            The ThreadLocal to be registered.
     * @param pCopier
     *            The JobThreadLocalValueCopier that copies the value over to the
     *            worker thread.
     * @throws IllegalArgumentException
     *             if pThreadLocal is null
     */
    public static synchronized void registerThreadLocal(ThreadLocal pThreadLocal, JobThreadLocalValueCopier pCopier) {
        if (pThreadLocal == null)
            throw new IllegalArgumentException("pThreadLocal cannot be null.");
        // Compared by identity. Registering the same copier again changes nothing; a different
        // copier replaces the old one.
        if (pCopier != sRegisteredThreadLocals.get(pThreadLocal)) {
            // Make a copy of the Map that has sRegisteredThreadLocals before adding
            // the new entry, so that readers iterating over the previous Map
            // don't see values that are added later.
            HashMap<ThreadLocal, JobThreadLocalValueCopier> mapNew = new HashMap<ThreadLocal, JobThreadLocalValueCopier>(sRegisteredThreadLocals);
            mapNew.put(pThreadLocal, pCopier);
            sRegisteredThreadLocals = mapNew;
        }
    }

    /**
     * Deregisters the given ThreadLocal. It will no longer have its value
     * copied over to new worker threads.
     * 
     * @param pThreadLocal
     *            The ThreadLocal to be deregistered.
     * @return The JobThreadLocalValueCopier, or null if pThreadLocal was not
     *         registered.
     */
    public static synchronized JobThreadLocalValueCopier deregisterThreadLocal(ThreadLocal pThreadLocal) {
        // Make a copy of the Map that has sRegisteredThreadLocals before removing
        // the entry, so that readers iterating over the previous Map are not
        // affected by the removal.

        HashMap<ThreadLocal, JobThreadLocalValueCopier> mapNew = new HashMap<ThreadLocal, JobThreadLocalValueCopier>(sRegisteredThreadLocals);
        // Removing an unregistered ThreadLocal still publishes a fresh copy and returns null.
        JobThreadLocalValueCopier result = mapNew.remove(pThreadLocal);
        sRegisteredThreadLocals = mapNew;
        return result;
    }

    /**
     * Returns an array of all registered ThreadLocal instances.
     * 
     * @return array ThreadLocal[] containing the registered ThreadLocal
     *         instances
     */
    public static synchronized ThreadLocal[] getRegisteredThreadLocals() {
        // toArray allocates a correctly sized array, so the shared empty array is never written
        // to.
        return sRegisteredThreadLocals.keySet().toArray(EMPTY_THREAD_LOCAL_ARRAY);
    }

    /**
     * Returns a read-only reference to sRegisteredThreadLocals
     * 
     * @return Map containing the registered ThreadLocal instances.
     */
    static synchronized Map<ThreadLocal, JobThreadLocalValueCopier> getRegisteredThreadLocalsMap() {
        // Returned without copying, because a published map is never modified afterwards. Callers
        // must not modify it either.
        return sRegisteredThreadLocals;
    }

    /**
     * Returns a snapshot of the values of the ThreadLocals registered with
     * JobThreadLocalRegistry on this thread. This snapshot can be used to copy
     * these values to a different thread by calling ThreadLocalsState's
     * writeToCurrentThread() method.
     * 
     * @return ThreadLocalsState object containing the ThreadLocal values.
     */
    public static ThreadLocalsState getCurrentThreadLocalsState() {
        // Captures values on the calling thread now; later registrations don't change this
        // snapshot.
        return new ThreadLocalsState(getRegisteredThreadLocalsMap());
    }

    //-------------------------------------
    /**
     * Saves a snapshot of the ThreadLocal values for all registered ThreadLocals
     * on the current thread.
     */
    public static class ThreadLocalsState {
        /** Class version string */
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/JobThreadLocalRegistry.java#2 $$Change: 651448 $";

        /** Saves copy of the values of the registered ThreadLocal instances. */
        Map<ThreadLocal, Object> mThreadLocalToValueMap = new HashMap<ThreadLocal, Object>();

        /** Default constructor that copies all registered ThreadLocals on current thread. */
        public ThreadLocalsState() {
            this(JobThreadLocalRegistry.getRegisteredThreadLocalsMap());
        }

        /**
         * Copies the values of the ThreadLocals on the current thread to this
         * object. These values can be written to a different thread by calling
         * writeToCurrentThread().
         * 
         * @param pThreadLocalToCopier
         *            The Map of ThreadLocal instances and what they should be
         *            used to copy values.
         */
        public ThreadLocalsState(Map<ThreadLocal, JobThreadLocalValueCopier> pThreadLocalToCopier) {
            readFromCurrentThread(pThreadLocalToCopier);
        }

        /**
         * Updates the fields in this object for each ThreadLocal in the given Map.
         * 
         * @param pThreadLocalToCopier
         *            The Map of ThreadLocal instances and what they should be
         *            used to copy values.
         */
        protected void readFromCurrentThread(Map<ThreadLocal, JobThreadLocalValueCopier> pThreadLocalToCopier) {
            if (pThreadLocalToCopier == null) return;
            for (Map.Entry<ThreadLocal, JobThreadLocalValueCopier> entry : pThreadLocalToCopier.entrySet()) {
                if (entry.getKey() == null) continue;
                if (entry.getValue() == null) continue;
                // The copier runs on the snapshotting thread, so get() reads that thread's value.
                // Null keys and null copiers are skipped, but null values are stored.
                mThreadLocalToValueMap.put(entry.getKey(), entry.getValue().copyValueForWorkerThread(entry.getKey().get()));
            }
        }

        /**
         * Copies the values this object has on each ThreadLocal to the current
         * worker thread.
         */
        public void writeToCurrentThread() {
            // Sets every captured ThreadLocal on the calling thread, including null values.
            // ThreadLocals not in the snapshot keep their current values.
            for (Map.Entry<ThreadLocal, Object> entry : mThreadLocalToValueMap.entrySet())
                entry.getKey().set(entry.getValue());
        }
    }

    /**
     * Copies a reference to the same value as seen in the parent thread.
     */
    public static class JobThreadLocalValueCopierImpl implements JobThreadLocalValueCopier
    {
        /** Class version string */
        public static final String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/JobThreadLocalRegistry.java#2 $$Change: 651448 $";


        /**
         * Copies a reference to the same value as seen in the parent thread.
         * 
         * @param pParentValue The current value of the ThreadLocal on
         *        the thread submitting the job.
         * @return pParentValue
         */
        public Object copyValueForWorkerThread(Object pParentValue) {
            // The same reference is returned, so the parent and its workers share one object and
            // see each other's changes to it.
            return pParentValue;
        }
    }
}
