/*
 * Reports hyper-threading support and the count of logical processors per physical processor,
 * using a native library loaded once when the class initializes. Each public check calls its
 * native method only when that load succeeded; otherwise it returns false or 0. main prints the
 * three values every five seconds.
 */
package atg.service.dynamo;

public class pivhtutil
{
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/pivhtutil.java#2 $$Change: 651448 $";

  static String sLibraryName = "HtUtil";
  static boolean sLoaded = false;

  static 
  {
    try {
      //only load the library on Windows or Linux
      String strOS = System.getProperty("os.name").toLowerCase();
      // The OS name is lowercased first, so "indows" matches "Windows". Other systems skip the
      // load, and sLoaded stays false.
      if(strOS.indexOf("indows") >= 0 ||
          strOS.indexOf("linux") >= 0) 
      {
        System.loadLibrary(sLibraryName);
        sLoaded = true;
      }
    } 
    catch (Error e) 
    {
	    // Catching Error covers a failed load such as UnsatisfiedLinkError. Class initialization
	    // still completes, and sLoaded stays false.
	    System.err.println("WARNING: failed to load library, " + sLibraryName + 
	        ". This may cause licensing errors.");
      e.printStackTrace();
    }
  }


  private static native boolean hyperThreadingCapable();
  private static native int logicalProcessorsPerProcessor();
  private static native boolean hyperThreadingActive();

  public static boolean checkHyperThreadingActive()
  {
    //If the library was not loaded, return false
    if(sLoaded) 
      return hyperThreadingActive();
    return false;
  }

  public static boolean checkHyperThreadingCapable(){
    //If the library was not loaded, return false
    if(sLoaded) 
      return hyperThreadingCapable();
    return false;
  }

  public static int logicalCpuPerRealCpuCount(){
    //If the library was not loaded, return 0
    if(sLoaded) 
      return logicalProcessorsPerProcessor();
    return 0;
  }

  public static boolean isLibraryLoaded(){
     return sLoaded;
   }
  
  public static void main(String pArgs[])
  {
    try
    {
       // Nothing resets sLoaded, so once the library is loaded this loop runs until the thread is
       // interrupted.
       while (sLoaded)
       {
         Thread.sleep (5000);
         System.out.println("ht capable   =" + checkHyperThreadingCapable());
         System.out.println("ht enabled   =" + checkHyperThreadingActive());
         System.out.println("logical CPUs =" + logicalCpuPerRealCpuCount());
       }
       if (!sLoaded)
         System.out.println("cannot access native code.");
    } 
    catch (InterruptedException ie)
    {
         ie.printStackTrace();
    }
  }

}
