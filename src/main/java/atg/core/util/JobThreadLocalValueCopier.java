package atg.core.util;

/**
 * When a job is passed to a worker thread, each ThreadLocal that
 * has been registered using the JobThreadLocalRegistry will have its
 * value copied to that worker thread.
 * The copying logic - that is, how a value is copied from the parent thread
 * to the worker thread is implemented in an instance of
 * JobThreadLocalValueCopier, and registered with the ThreadLocal instance
 * via JobThreadLocalRegistry.registerThreadLocal(ThreadLocal, JobThreadLocalValueCopier).
 * <p/>
 * If a ThreadLocal is registered without a JobThreadLocalValueCopier,
 * then a default version of JobThreadLocalValueCopier is used
 * which copies references to the value from the parent thread.
 */
public interface JobThreadLocalValueCopier
{
    /** Class version string. */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/JobThreadLocalValueCopier.java#2 $$Change: 651448 $";


    /**
     * Copy the value when a job is submitted.
     *
     * @param pParentValue The current value of the ThreadLocal on
     *        the thread submitting the job.
     * @return The new value to be used for the worker thread executing the job.
     */
    Object copyValueForWorkerThread(Object pParentValue);

}
