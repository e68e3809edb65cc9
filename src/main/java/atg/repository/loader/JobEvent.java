/*
 * Event carrying a JobId, its source being the manager object given at construction; toString
 * shows only the id.
 */
package atg.repository.loader;

import java.util.EventObject;

public class JobEvent  extends EventObject {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/JobEvent.java#2 $$Change: 651448 $";

  JobId mJobId;

  /**
   * setJobId can replace the id after construction.
   */
  public void setJobId(JobId pJobId) { mJobId = pJobId; }
  public JobId getJobId() { return mJobId; }

  public JobEvent(Object pManager, 
		  JobId pJobId) {
    // EventObject rejects a null manager with IllegalArgumentException.
    super(pManager);
    mJobId = pJobId;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("JobEvent: ");
    buf.append(mJobId);
    return buf.toString();
  }

  
}
