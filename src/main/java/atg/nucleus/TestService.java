/*
 * Prints a line to standard output when the service starts and when it stops, naming it by its
 * absolute Nucleus name; the start line also reports the service held in testPointer, if any, and
 * the ival value.
 */
package atg.nucleus;

public class TestService
  extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/TestService.java#2 $$Change: 651448 $";


  TestService mTestPointer;
  public TestService getTestPointer(){ return mTestPointer; }
  public void setTestPointer(TestService pTestPointer){ mTestPointer = pTestPointer; }

  int mIval;
    /**
     * Getter for ival
     */
    public int getIval() { return mIval; }
    /**
     * Setter for ival
     */
    public void setIval(int pIval) {
     mIval=pIval;
    }
    
  
  public void doStartService () throws ServiceException
    {
      System.out.print("TestService " + getAbsoluteName() + " started: ");
      // With no pointer set the line reads "no testPointer"; otherwise it shows that service's
      // absolute name, followed by ival, e.g. "  ival: 0" when ival was never set.
      if (getTestPointer () == null)
	System.out.print ("no testPointer");
      else
	System.out.print ("testPointer = " + getTestPointer().getAbsoluteName());
      System.out.println ("  ival: "+getIval());
    }

  public void doStopService () throws ServiceException
    {
      System.out.println("TestService " + getAbsoluteName() + " stopped");
    }
}
