package atg.adapter.ldap;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.service.resourcepool.ResourcePoolException;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.util.Dictionary;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

/**
 * Scheduled service that tests one pooled LDAP context per run. It destroys contexts that fail
 * with a communication error and tops the pool up by at most one.
 */
public class LDAPPoller
  extends GenericService
  implements Schedulable

{
//-------------------------------------
// Class version string
//-------------------------------------


  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPPoller.java#2 $$Change: 651448 $";



//-------------------------------------
// Properties
//-------------------------------------

  // Schedulable properties
  Scheduler scheduler;
  public Scheduler getScheduler()    { return scheduler; }
  public void setScheduler(Scheduler scheduler)   { this.scheduler = scheduler; }

  Schedule schedule;
  public Schedule getSchedule()       { return schedule; }
  public void setSchedule(Schedule schedule)     { this.schedule = schedule; }

  /** Repository whose initial context pool is checked for open connections. */
  LDAPRepository mLdapRepository = null;

  public LDAPRepository getLdapRepository()
  { return mLdapRepository; }

  public void setLdapRepository(LDAPRepository pLdapRepository)
  { mLdapRepository = pLdapRepository;}

  /**
   *  Initial context resources.
   **/

  Dictionary mInitialContextResources = new Hashtable();

  /** Lock for the above resource list. */
  Object mInitialContextResourcesLock=new Object();


  /**
   * Set in doStartService and used only to remove the job in doStopService.
   */
  int jobId;

  /** This method is called by the Scheduler service. */
  public void performScheduledTask(Scheduler scheduler, ScheduledJob job) {

    if (isLoggingDebug())
      logDebug("Perform task start.");

    InitialDirContext context = null;

    try {
      // Get context from Repository
      context = getLdapRepository().obtainInitialContext();

      if(validConnection(context))
      {
        //Connection is valid but we may have removed a connection via validation so we might not have any.
        //We replace that context and attempt to fill up to min pool.

        getLdapRepository().releaseInitialContext(context);
        repopulateInitialContextPool();
      } else {

        if(isLoggingDebug())
          logDebug("Invalid LDAP connection found. Attempt to destroy.");

        //Connection is not valid destroy it
        getLdapRepository().releaseInitialContext(context);
        getLdapRepository().getInitialContextPool().destroyResource(context);
        context = null;

        //Repair connection pool if invalid resources found
        boolean foundValidConnection = false;

        // Each invalid context is destroyed, so the loop ends at the first valid context or when
        // no resources remain. This branch never refills the pool; only a valid first context
        // leads to repopulateInitialContextPool.
        while(!foundValidConnection && getLdapRepository().getInitialContextPool().getNumTotalResources() > 0)
        {
          //obtain connection
          context = getLdapRepository().obtainInitialContext();

          //any connection for LDAP valid?
          if (validConnection(context)) {
            getLdapRepository().releaseInitialContext(context);
            foundValidConnection = true;
          } else {
            if(isLoggingDebug())
              logDebug("Invalid LDAP connection found. Attempt to destroy.");
            getLdapRepository().releaseInitialContext(context);
            getLdapRepository().getInitialContextPool().destroyResource(context);
            context = null;
          }
        }
      }

      if(isLoggingDebug())
      {
        logDebug("LDAP Pool has " + getLdapRepository().getInitialContextPool().getNumTotalResources() + " total resources. ");
      }
    } catch (RepositoryException re) {
      if(isLoggingError())
        logError(re.toString());
      try {
        // The context is released only if obtainInitialContext returned one before the failure.
        if (context!=null) getLdapRepository().releaseInitialContext(context);
      } catch (RepositoryException re2) {
        if(isLoggingError())
          logError (re2.toString());
      }
    }
 } // end of performScheduledTask(Scheduler scheduler, ScheduledJob job)



  //-------------------------------------
  /**
   * Attempts to add a new InitalDirContext to the pool in place of the one removed.
   *
   **/

  private void repopulateInitialContextPool(){

    int numinpool = getLdapRepository().getInitialContextPool().getNumTotalResources();
    // At most one resource is added per run. For example, with min 5 and 2 in the pool, one slot
    // is filled per run, so three runs are needed to reach 5.
    int min = getLdapRepository().getInitialContextPool().getMin();

    //We have less resources than the minimum
    if(numinpool < min)
    {

      if(isLoggingDebug())
        logDebug ("LDAP Resouce Pool has "+ numinpool + " resources. " + "Attempt to add a resource to the pool.");

      int slotindex = 0;
      //now we will attempt to populate a context one time
      try {
        // A free slot index is taken from the pool's unused slots and filled. A
        // ResourcePoolException is only logged, and the pool stays below min until a later run.
        slotindex = getLdapRepository().getInitialContextPool().mUnusedPoolSlots.pop();
        getLdapRepository().getInitialContextPool().populateSlot(slotindex);
      }
      catch (ResourcePoolException rpe ){
        if(isLoggingError())
          logError ("Unable to create new resource in LDAP pool.");
      }
    }
  }//end of repopulateInitialContextPool()

  //-------------------------------------
  /**
   * Tests the validity of the InitialDirContext to LDAP.
   *
   * @param pContext the context to be tested
   * @return boolean indicating if connection is valid
   **/

  private boolean validConnection(InitialDirContext pContext){

    // Only distinguishedName is requested, to keep the test reply small.
    String distinguishedName = "distinguishedName";
    SearchControls ctls = new SearchControls();
    ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
    String[] attr = new String[] {distinguishedName};
    ctls.setReturningAttributes(attr);

    if (isLoggingDebug())
      logDebug("Attempt Connection test to LDAP service.");

    try {
      //search for the administrator account; the sAMAccountName
      //attribute exists in Windows AD.
      NamingEnumeration results = pContext.search("CN=Users", "(sAMAccountName="+"Administrator"+")",ctls);
      results.close();

    } catch (CommunicationException ce) {
       if (isLoggingError())
          logError ("LDAP Communication Exception");
       // Only CommunicationException marks the context invalid. Any other exception, for example a
       // directory without the CN=Users base, still counts as a live connection.
       return false;
    } catch (Exception e) {
    // Only communication failures mark the connection as invalid.
    }

    return true;
  }


  /** Start this service. */
  public void doStartService()
    throws ServiceException {
    ScheduledJob job = new ScheduledJob("Ldap Poller",
                                        "Polls Ldap Connection to Keep-Alive",
                                        getAbsoluteName(),
                                        getSchedule(),
                                        this, ScheduledJob.SCHEDULER_THREAD);
    // The scheduler must be set before start. The returned id is kept so doStopService can remove
    // this same job.
    jobId = getScheduler().addScheduledJob(job);

  } // end of doStartService()


  /** Stop this service. */
  public void doStopService()
    throws ServiceException {
    getScheduler().removeScheduledJob(jobId);

  } // end of doStopService()


} // end of LDAPPoller.java
