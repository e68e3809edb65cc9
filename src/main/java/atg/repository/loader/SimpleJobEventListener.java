/*
 * Handles each of the five JobEventListener callbacks by printing the callback name and the
 * event's string form to standard output, one line per event, with no state.
 */
package atg.repository.loader;

/**
 * JobEventListener that prints each job event to standard output.
 */
public class SimpleJobEventListener
  implements JobEventListener
{ 

  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/SimpleJobEventListener.java#2 $$Change: 651448 $";
  
  //-------------------------------------
 
  public void jobCreated(JobEvent pEvent) 
  {
    System.out.println("SimpleJobEventListener.jobCreated: "+pEvent);
  }

	/**
	 * Prints, for example, SimpleJobEventListener.jobStarted: followed by pEvent.toString(). A
	 * null event prints as null.
	 */
	public void jobStarted(JobEvent pEvent) 
  {
    System.out.println("SimpleJobEventListener.jobStarted: "+pEvent);
  }

	public void jobCancelled(JobEvent pEvent) 
  {
    System.out.println("SimpleJobEventListener.jobCancelled: "+pEvent);
  }

	public void jobCompleted(JobEvent pEvent) 
  {
    System.out.println("SimpleJobEventListener.jobCompleted: "+pEvent);
  }

	public void jobSuspended(JobEvent pEvent) 
  {
    System.out.println("SimpleJobEventListener.jobSuspended: "+pEvent);
  }
  
}
