/*
 * Collects job IDs submitted from a form and removes each of those jobs from the configured
 * Scheduler when the Remove handler runs. Both setters fill mJobIDs and mNumOfJobIDs together.
 * handleRemove reads both fields, then clears them and redirects to the success URL.
 */
package atg.service.dynamo;

import atg.droplet.GenericFormHandler;
import atg.service.scheduler.Scheduler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletException;

public class SchedulerAdminFormHandler extends GenericFormHandler
{
    //-------------------------------------
    // class version string

    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/SchedulerAdminFormHandler.java#2 $$Change: 651448 $";

    //-------------------------------------
    // property: JobIDs
    private int mNumOfJobIDs;
	     
    private int[] mJobIDs = new int[0];
    
    /**
     * JobID is the ID of the job to perform actions on
     */
    public void setJobIDs(int[] pJobIDs) { 
        
        mJobIDs = pJobIDs;
        if (pJobIDs != null) {
    	mNumOfJobIDs = mJobIDs.length;
        }
        else {
    	mNumOfJobIDs = 0;
        }
    }

    public void setJobIDs(String[] pJobIDs) {
    	
        if (isLoggingDebug()) {
    	if (pJobIDs != null)
    	    logDebug("setJobIDs: " + Arrays.asList(pJobIDs));
    	else
    	    logDebug("setJobIDs: null");
        }

        if (pJobIDs == null) {
    	mJobIDs = null;
    	mNumOfJobIDs = 0;
    	return;
        }
        // The array is sized for every input, but entries that fail to parse are skipped, so only
        // the first mNumOfJobIDs slots are filled. For example, {"3","x","7"} gives [3, 7, 0] with
        // a count of 2.
        mJobIDs = new int[pJobIDs.length];

        mNumOfJobIDs = 0;
        for (int ii = 0; ii < pJobIDs.length; ++ii) {
            try {
        		// mNumOfJobIDs doubles as the next write index, so it advances only after a
        		// successful parse.
        		mJobIDs[mNumOfJobIDs] = Integer.parseInt(pJobIDs[ii]);
        		mNumOfJobIDs++;
            }
            catch (NumberFormatException exc) {
        		logWarning("skipping invalid job ID \"" + pJobIDs[ii] + "\"");
        		// ignore
            }
        }
    }

    public int[] getJobIDs() {
        return mJobIDs;
    }

    private void clearJobIDs() {
        mJobIDs = null;
        mNumOfJobIDs = 0;
    }

    private Scheduler mScheduler;
    public void setScheduler(Scheduler pScheduler) {
        mScheduler = pScheduler;
    }
    public Scheduler getScheduler() {
        return mScheduler;
    }

    //-------------------------------------
    // property:  SuccessURL

    private String mSuccessURL;
    public void setSuccessURL(String pSuccessURL) {
        mSuccessURL = pSuccessURL;
    }
    public String getSuccessURL() {
        return mSuccessURL;
    }

    //-------------------------------------
    // handler methods

    //-------------------------------------
    /**
     * This does all the work of removing all the selected jobs.
     * It can be triggered by the Remove button.
     */
    public boolean handleRemove(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
        throws ServletException, IOException
    {
	
	int[] ids = getJobIDs(); 
	
	// When the IDs were set to null the count is 0, so this loop does nothing.
	for(int ii=0;ii< mNumOfJobIDs ; ++ii)
        {
            int  id=ids[ii];
	    if (isLoggingDebug())
		logDebug("removing job " + ids[ii]);

	    mScheduler.removeScheduledJob(id);
        }
	// Resets the selection so that IDs from this submission do not stay on the handler after the
	// removals.
	clearJobIDs();
        // Redirects to the success URL when one is set, passing no failure URL. Its result becomes
        // this handler's return value.
        return checkFormRedirect(getSuccessURL(), null, pRequest, pResponse);
    }


}
