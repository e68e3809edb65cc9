package atg.appassembly.progress;

/**
 * A singleton access for the progress monitor using TLS so that
 * monitors can be set per-thread
 */
public class AssemblerProgressMonitorImpl implements AssemblerProgressMonitor {

  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/progress/AssemblerProgressMonitorImpl.java#2 $$Change: 651448 $";

  /**
   * Every method forwards to the wrapped monitor when one is present.
   */
  public AssemblerProgressMonitorImpl(AssemblerProgressMonitor pWrapped) { mWrapped = pWrapped; }
  /**
   * With no wrapped monitor every call is a no-op and isCanceled returns false. This form is the
   * per-thread default.
   */
  public AssemblerProgressMonitorImpl() { }

  public AssemblerProgressMonitor mWrapped = null;
  
  /**
   * Each thread lazily gets its own silent default on first get. A monitor set on one thread is
   * not seen by other threads.
   */
  private static ThreadLocal sMonitor = new ThreadLocal() {
    public final static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/progress/AssemblerProgressMonitorImpl.java#2 $$Change: 651448 $";

    @Override
    protected synchronized Object initialValue() { 
      return new AssemblerProgressMonitorImpl(); 
    }
  };

  public static AssemblerProgressMonitor getMonitor() {
    return (AssemblerProgressMonitor) sMonitor.get();
  }
  /**
   * Affects only the calling thread. A null value is stored as is, so getMonitor then returns null
   * instead of the silent default.
   */
  public static void setMonitor(AssemblerProgressMonitor pMonitor) {
    sMonitor.set(pMonitor);
  }

  /**
   * Starts a new task
   */
  public void beginTask(String pName, int pTotalWork) { 
    if (mWrapped == null) return;
    mWrapped.beginTask(pName, pTotalWork); 
  } 
  
  /**
   * Called when the current task is finished to allow the ProgressMonitor to clean
   * up after itself.
   */
  public void done() {
    if (mWrapped == null) return;
    mWrapped.done(); 
  }

  /**
   * Reports a fractional amount of work done for the current task.
   */
  public void internalWorked(double pWork) {
    if (mWrapped == null) return;
    mWrapped.internalWorked(pWork); 
  }

  /**
   * Returns TRUE if the current task has been canceled
   */
  public boolean isCanceled() {
    // With nothing wrapped, work is never reported as canceled.
    if (mWrapped == null) return false;
    return mWrapped.isCanceled(); 
  }

  /**
   * Used to set a boolean cancel flag on the current monitor.
   */
  public void setCanceled(boolean pValue) {   
    if (mWrapped == null) return;
    mWrapped.setCanceled(pValue); 
  }

  /**
   * Sets the task name.
   */
  public void setTaskName(String pName) {
    if (mWrapped == null) return;
    mWrapped.setTaskName(pName); 
  }

  /**
   * Starts a sub task with the given name.
   */
  public void subTask(String pName) {
    if (mWrapped == null) return;
    mWrapped.subTask(pName); 
  }

  /**
   * Reports the given number of work units done for the current task.
   */
  public void worked(int pWork) { 
    if (mWrapped == null) return;
    mWrapped.worked(pWork); 
  }
}
