package atg.vfs;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

/**
 * A Schedulable service that removes empty folders older than a certain age.
 * Empty folders are harmless (since they don't actually have any content
 * in them), but this service cleans them up to prevent growth over time.
 */
public class EmptyFolderCleanupService
     extends GenericService
  implements Schedulable{
  /**
   * The version tag for this class 
   */
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/EmptyFolderCleanupService.java#2 $$Change: 651448 $";
    
  
  //----------------------------------------
  // member variables
  //----------------------------------------
  
  int mJobId = 0;
  /**
   * Guards startJob and stopJob so the job is added to the scheduler at most once, and removed
   * only if it was added.
   */
  boolean mJobRunning = false;
  
  /**
   * property: VirtualFileSystem
   */
  VirtualFileSystem mVirtualFileSystem = null;
  /**
   * property VirtualFileSystem (the VFS to scan for empty folders)
   */
  public void setVirtualFileSystem(VirtualFileSystem pVirtualFileSystem) {
    mVirtualFileSystem = pVirtualFileSystem;
  }
  public VirtualFileSystem getVirtualFileSystem() {
    return mVirtualFileSystem;
  }
  //----------------------------------------
  /**
   * property: Scheduler
   */
  Scheduler mScheduler = null;
  public void setScheduler(Scheduler pScheduler) {
    mScheduler = pScheduler;
  }
  public Scheduler getScheduler() {
    return mScheduler;
  }
  //----------------------------------------
  /**
   * property: Schedule
   * The Schedule should be set to the interval after which the service 
   * should run. This can be used to implement a 'garbage collection' function 
   * running daily/weekly/monthly to remove all empty folders older than a certain age.
   */
  Schedule mSchedule = null;
  public void setSchedule(Schedule pSchedule) {
    mSchedule = pSchedule;
  }
  public Schedule getSchedule() {
    return mSchedule;
  }
  //----------------------------------------
  /**
   * property: Enabled
   */
  boolean mEnabled = true;
  public void setEnabled(boolean pEnabled) {
    // Acts only on a change of state. Enabling an enabled service, or disabling a disabled one,
    // does nothing.
    if ( !mEnabled && pEnabled ) {
      startJob();  
    }
    
    if ( mEnabled && !pEnabled ) {
      stopJob();  
    }

    mEnabled = pEnabled;
  }
  public boolean getEnabled() {
    return mEnabled;
  }
  //----------------------------------------
  /**
   * property: FolderAge
   * the age of folders that will be deleted <b>if</b> they are empty. 
   * Default is a week in milliseconds
   */
  long mFolderAge = 1000 * 60 * 60 * 24 * 7;
   
  /**
   * The default 1000*60*60*24*7 = 604,800,000 ms stays within int range, so the int multiplication
   * does not overflow before widening to long.
   */
  public void setFolderAge(long pFolderAge) {
    mFolderAge = pFolderAge;
  }
  
  public long getFolderAge() {
    return mFolderAge;
  }
  //---------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------  
  //----------------------------------------
  @Override
  public void doStartService() 
       throws ServiceException {
    if (mEnabled)
      startJob();           
  }
  //----------------------------------------
  @Override
  public void doStopService() 
       throws ServiceException {
    // When disabled, setEnabled has already stopped any job, so there is nothing to remove.
    if (mEnabled)
      stopJob();           
  }

  //----------------------------------------
  public synchronized void startJob() {    
    if ( !mJobRunning ) {
      // Create job to do the folder cleanup.     
      ScheduledJob job = new ScheduledJob(getAbsoluteName() + "-folderCleanup",
          "remove empty folders from a target VFS", 
                                          getAbsoluteName(), 
                                          getSchedule(), 
                                          this, 
                                          ScheduledJob.REUSED_THREAD);

      // The returned id is the only handle stopJob has for removing this job.
      mJobId = getScheduler().addScheduledJob(job);
      mJobRunning = true;
    }
  }
  //----------------------------------------
  public synchronized void stopJob() {
    if ( mJobRunning ) {
      getScheduler().removeScheduledJob(mJobId);     
      mJobRunning = false;
    }    
  }
  //----------------------------------------
  /**
   * Implementation of {@link atg.service.scheduler.Schedulable#performScheduledTask(atg.service.scheduler.Scheduler, atg.service.scheduler.ScheduledJob)}
   */
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    runDeletion();
  }           
  //---
  /**
   * runs the empty folder deletion immediately <i>unconditionally</i>
   */
  public void runDeletion() {
    if (isLoggingDebug())
      logDebug("starting empty folder deletion");
    
    VirtualFileSystem vfs = getVirtualFileSystem();
    
    // Deployable file systems get an absolute cutoff, now minus the age (for a week, now -
    // 604,800,000 ms). VirtualFileUtils is given the age itself.
    if (vfs instanceof DeployableVirtualFileSystem) {
      ((DeployableVirtualFileSystem)vfs).deleteOldEmptyFolders(System.currentTimeMillis() - mFolderAge, this);
    } else {
      VirtualFileUtils.deleteOldEmptyFolders(vfs, mFolderAge, null, this);
    }    
  }
  //---------------------------------------- 

}
