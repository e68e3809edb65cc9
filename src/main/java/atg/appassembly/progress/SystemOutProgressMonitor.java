package atg.appassembly.progress;

import java.util.Arrays;

/**
 * Progress monitor that prints the Module Assembly progress to System.out
 */
public class SystemOutProgressMonitor implements AssemblerProgressMonitor {

  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/progress/SystemOutProgressMonitor.java#2 $$Change: 651448 $";

  /**
   * Starts a new task
   */
  public void beginTask(String pName, int pTotalWork) {
    // Only the name is printed; pTotalWork is ignored.
    print(pName);
  }

  /**
   * Called when the current task is finished to allow the ProgressMonitor to clean
   * up after itself.
   */
  public void done() {
  }

  /**
   * Reports a fractional amount of work done for the current task.
   */
  public void internalWorked(double pWork) {
    
  }

  /**
   * Returns TRUE if the current task has been canceled
   */
  public boolean isCanceled() {
    // Cancellation is never reported, and setCanceled has no effect here.
    return false;
  }

  /**
   * Used to set a boolean cancel flag on the current monitor.
   */
  public void setCanceled(boolean pValue) {   
  }

  /**
   * Sets the task name.
   */
  public void setTaskName(String pName) {
    print("Starting task: " + pName);
  }

  /**
   * Starts a sub task with the given name.
   */
  public void subTask(String pName) {
    print(pName);
  }

  /**
   * Prints one dot per work unit done.
   */
  public void worked(int pWork) {
    // A zero count prints nothing and a negative one throws NegativeArraySizeException. worked(3)
    // prints "..." with no newline, so dots share a line until the next println.
    char[] dots = new char[pWork];
    Arrays.fill(dots, '.');
    System.out.print(dots);
  }

  private void print(String pMessage) {
    System.out.println(pMessage);
  }

}
