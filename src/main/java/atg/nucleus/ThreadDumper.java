/*
 * Dumps thread stacks and monitors through two native methods backed by the ThreadDumper shared
 * library. The static sLibLoaded flag is shared by every caller and makes each entry point load
 * the library once before it first calls into native code.
 */
package atg.nucleus;

/**
 * Dumps thread stacks and monitors through the native ThreadDumper
 * shared library, which is loaded on first use.
 * **/

public class ThreadDumper extends GenericService {

  //-------------------------------------
  /** Class version string */
    
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ThreadDumper.java#2 $$Change: 651448 $";

  private static final String LIB_NAME = "ThreadDumper";

  /****** attributes ******/

  private static boolean sLibLoaded = false;

  /****** accessors ******/

  public static boolean isLibLoaded(){ return sLibLoaded; }

  /****** public methods ******/

  public static boolean loadLibrary() {
    // A link failure is swallowed here, so sLibLoaded stays false, the method returns false, and a
    // later call tries the load again.
    try {
      if (!sLibLoaded) {
        System.loadLibrary(LIB_NAME);
        sLibLoaded = true;
      }
    }
    catch (UnsatisfiedLinkError ule) {

    }
    return sLibLoaded;
  }

  public static String getLibName() {
    return LIB_NAME;
  }

  public static void dumpStacksAndMonitors() {
    dumpThreadStacks();
    dumpMonitors();
  }

  public static void dumpThreadStacks() {
    // Unlike loadLibrary, this path lets an UnsatisfiedLinkError reach the caller instead of
    // returning quietly.
    if (!sLibLoaded) {
      System.loadLibrary(LIB_NAME);
      sLibLoaded = true;
    }
    _nativeThreadDump();
  }

  public static void dumpMonitors() {
    if (!sLibLoaded) {
      System.loadLibrary(LIB_NAME);
      sLibLoaded = true;
    }
    _nativeMonitorDump();
  }

  private static native long _nativeThreadDump();
  private static native long _nativeMonitorDump();

  public static void main(String [] argv) {
    dumpThreadStacks();
  }
}
