package atg.userdirectory;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.util.Collection;
import java.util.Iterator;

/**
 * Implements a Schedulable type of interface that is invoked by the scheduling
 * service asynchronously.  performScheduledTask invokes walkOrgUserTree which
 * recursively descends through the organization tree of the configured user
 * directory, querying each organization's child users and child organizations.
 * 
 * The job is registered with the scheduler when this service starts and
 * removed when it stops.
 */
public class UserDirectorySpider extends GenericService implements Schedulable {
    /**
     * This is the class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/UserDirectorySpider.java#2 $$Change: 651448 $";

    /**
     * The int value returned upon registering the scheduledJob with the
     * scheduler.
     */
    int mScheduledJobId;
    /**
     * The Scheduler used by the UserDirectorySpider class in order to
     * schedule tasks.
     */
    Scheduler mScheduler;
    /**
     * The schedule for this Scheduler.
     */
    Schedule mSchedule;
    /**
     * The user directory for this spider
     */
    UserDirectory mUserDirectory;

    // -------------------------------------
    // property: Scheduler
    // -------------------------------------
    /**
     * sets the scheduler.
     * 
     * @param pScheduler the scheduler to be used to schedule the spider task
     */
    public void setScheduler (Scheduler pScheduler) {
        mScheduler = pScheduler;
    }

    /**
     * returns the scheduler.
     * @return the scheduler used to schedule the current task.
     */
    public Scheduler getScheduler() {
        return mScheduler;
    }



    // -------------------------------------
    // property: Schedule
    // -------------------------------------
    /**
     * sets the Schedule for the spider task.
     * 
     * @param pSchedule the schedule used by the scheduler.
     */
    public void setSchedule (Schedule pSchedule) {
        mSchedule = pSchedule;
    }

    /**
     * returns the Schedule.
     * @return the schedule used by the scheduler for this task.
     */
    public Schedule getSchedule () {
        return mSchedule;
    }
    

    // -------------------------------------
    // property: UserDirectory
    // -------------------------------------
    /**
     * sets the UserDirectory for this Spider.
     * 
     * @param pUserDirectory the user directory for this spider
     */
    public void setUserDirectory (UserDirectory pUserDirectory) {
        mUserDirectory = pUserDirectory;
    }

    /**
     * returns the user directory 
     * @return the  UserDirectory for this spider
     */
    public UserDirectory getUserDirectory () {
        return mUserDirectory;
    }

    
    // -------------------------------------
    //
    /**
     * depth first walk of the organization tree. Starting with the root
     * and recursively descending down the organization tree. As each
     * organization is encountered, its child users are queried.
     */
    public void walkOrgUserTree () {
        // The user directory must be set before the first scheduled run. A null root organization
        // makes the walk do nothing.
        Organization rootOrg = getUserDirectory().getRootOrganization();
        if (isLoggingDebug() && (rootOrg != null)) {
            logDebug("starting walk with root organizaiton: " + rootOrg.getName());
        }
        walkOrgUserTree(rootOrg);
    }

    /**
     * Depth first walk of the organization tree. as each organization is encountered,
     * its child users are queried.
     * @param pCurrentOrg the org at this particular level of the organizational tree.
     */
    public void walkOrgUserTree(Organization pCurrentOrg) { 
            // Recursion depth equals the depth of the organization tree. Child organizations must
            // form a tree; an organization reachable from itself would recurse without end.
            if (pCurrentOrg != null) {
                if (isLoggingDebug()) {
                    logDebug("walking organization and user tree for org: " + pCurrentOrg.getName());
                }
                // Child users are fetched on every visit even when debug logging is off. Debug
                // logging is the walk's only visible output.
                Collection childUsers = pCurrentOrg.getChildUsers();
                if ((childUsers != null) && (childUsers.size() > 0)) {
                    if (isLoggingDebug()) {
                        logDebug("child users of org: " + pCurrentOrg.getName());
                        Iterator it = childUsers.iterator();
                        while (it.hasNext()) {
                            User user = (User) it.next();
                            logDebug("child user : " + user.getName());
                        }
                    }
                }
                Collection childOrgs = pCurrentOrg.getChildOrganizations();
                if ((childOrgs != null) && (childOrgs.size() > 0)) {
                    if (isLoggingDebug()) {
                        logDebug("child orgs of org: " + pCurrentOrg.getName());
                    }
                    // Children are visited depth first: each child's whole subtree is finished
                    // before its next sibling starts.
                    Iterator it = childOrgs.iterator();
                    while (it.hasNext()) {
                        Organization org = (Organization) it.next();
                        if (isLoggingDebug()) {
                            logDebug("child org : " + org.getName());
                        }
                        walkOrgUserTree(org);
                    }
                }
            }
    }

    /**
     * Implements a Schedulable type of interface. The scheduling service will be calling
     * performScheduledTask at some set interval. Perform work to walk through hierarchical
     * organization tree.
     */
    public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
        // Called on the scheduler's thread. Both pScheduler and pJob are ignored; the walk always
        // uses this service's own directory.
        walkOrgUserTree(); 
    }
    
    /**
     * Starts the spider service and registers the task with the scheduler.
     * 
     * @exception ServiceException if the service cannot be started
     */
    @Override
    public void doStartService() throws ServiceException {
        // create the scheduled job with the localized name and description
        ScheduledJob job = new ScheduledJob (
                UserDirectorySpiderConstants.USER_DIRECTORY_SPIDER_JOB_NAME,
                UserDirectorySpiderConstants.USER_DIRECTORY_SPIDER_JOB_DESCRIPTION,
                getAbsoluteName (),
                getSchedule (),
                this,
                ScheduledJob.REUSED_THREAD);
        // register the job, storing the job id for later use
        mScheduledJobId = getScheduler().addScheduledJob (job);
    } // end method doStartService()
    

    /**
     * Unregisters the task from the scheduler and stops the spider service.
     * 
     * @exception ServiceException if the service cannot be stopped
     */
    @Override
    public void doStopService() throws ServiceException {
        // Removes the job registered at start. If start never registered one, the id is still its
        // default value of 0.
        getScheduler ().removeScheduledJob (mScheduledJobId);
    } // end method doStopService()

}
