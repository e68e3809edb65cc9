/*
 * Holds one timestamp slot for Timestamper. set records the current time in milliseconds, the
 * calling thread's hash code and a name, and toString joins these with commas. Run with -v, main
 * prints the version string and exits with status 1.
 */
package atg.core.util;

class TimestamperData {

  //-------------------------------------
  /** Class version string **/
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/Timestamper.java#2 $$Change: 651448 $";

  //--------------------------------------------------
  // VARIABLES
  //--------------------------------------------------
  public int mThreadHashCode = 0;
  public String mName = null;
  public long mTimeStamp = 0;

  //--------------------------------------------------
  // METHODS
  //--------------------------------------------------
  public void set(String pName)
  {
    mTimeStamp = System.currentTimeMillis();
    // A thread is identified only by its hashCode, so distinct threads with equal codes share one
    // report section.
    mThreadHashCode = Thread.currentThread().hashCode();
    mName = pName;
  }

  public String toString()
  {
    return mThreadHashCode + "," + mName + "," + mTimeStamp;
  }

  public static void main(String[] pArgs)
  {
    if (pArgs.length > 0)
    {
      if (pArgs[0].equals("-v"))
      {
        System.out.println("");
        System.out.println("$Id: //product/DAS/version/10.0.3/Java/atg/core/util/Timestamper.java#2 $$Change: 651448 $");
        System.exit(1);
      }
    }
  }

}
