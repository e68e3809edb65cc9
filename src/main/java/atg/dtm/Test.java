/*
 * Times 10,000 begin-and-end cycles on one TransactionManagerImpl and prints the elapsed
 * wall-clock milliseconds; main only forwards to test1, which ignores its arguments.
 */
package atg.dtm;

import javax.transaction.Status;

class Test
{
  /**
  * Class version string
  */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/Test.java#2 $$Change: 651448 $";

static void test1 (String[] pArgs) throws Exception
  {
  TransactionManagerImpl tm = new TransactionManagerImpl();
  tm.setTimeout(0L);
  
  long startTime = System.currentTimeMillis();
  for (int i = 0; i < 10000; ++i)
    {
    boolean success = false;
    
    tm.begin();
  
    // Nothing between begin and this check marks the new transaction rollback-only, so each pass
    // takes the commit branch unless the manager itself set that status.
    if (tm.getStatus() != Status.STATUS_MARKED_ROLLBACK)
      success = true;
  
    if (success)
      {
      tm.commit();
      }
    else
      {
      tm.rollback();
      }  
    }
  long endTime = System.currentTimeMillis();
  System.out.println ("elapsed: " + (endTime - startTime));
  }

public static void main (String[] pArgs)
throws Exception
{
test1 (pArgs);
}
}
