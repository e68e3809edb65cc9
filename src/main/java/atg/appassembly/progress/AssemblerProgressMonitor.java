package atg.appassembly.progress;

/**
 * Progress monitor for the Module Assembly progress
 */
public interface AssemblerProgressMonitor {

  /**
   * Callers get the current thread's implementation from AssemblerProgressMonitorImpl.getMonitor,
   * which returns null only if null was set for that thread.
   */
  public static final String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/progress/AssemblerProgressMonitor.java#2 $$Change: 651448 $";

  /**
   * Starts a new task
   */
  public void beginTask(String pName, int pTotalWork);

  /**
   * Called when the current task is finished to allow the ProgressMonitor to clean
   * up after itself.
   */
  public void done();

  /**
   * Reports a fractional amount of work done for the current task.
   */
  public void internalWorked(double pWork);

  /**
   * Returns TRUE if the current task has been canceled
   */
  public boolean isCanceled();

  /**
   * Used to set a boolean cancel flag on the current monitor.
   */
  public void setCanceled(boolean pValue);

  /**
   * Sets the task name.
   */
  public void setTaskName(String pName);

  /**
   * Starts a sub task with the given name.
   */
  public void subTask(String pName);

  /**
   * Reports the given number of work units done for the current task.
   */
  public void worked(int pWork);
}
