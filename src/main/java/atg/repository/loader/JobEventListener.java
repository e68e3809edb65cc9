/*
 * Listener for job life cycle events; each method takes a JobEvent identifying the job by its
 * JobId.
 */
package atg.repository.loader;

import java.util.EventListener;

/**
 * JobEventListener
 */
public interface JobEventListener extends EventListener {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/JobEventListener.java#2 $$Change: 651448 $";

  /**
   * Implementations must provide all five methods, even for stages they ignore.
   */
  public void jobCreated(JobEvent pEvent);
  public void jobStarted(JobEvent pEvent);
  public void jobCancelled(JobEvent pEvent);
  public void jobCompleted(JobEvent pEvent);
  public void jobSuspended(JobEvent pEvent);
      
 }
