package atg.servlet;

import atg.nucleus.GenericService;

import java.util.Properties;

/**
 * Service to hold a registry of job names and corresponding JobIds
 */

public class JobRegistry extends GenericService {

    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/JobRegistry.java#2 $$Change: 651448 $";


    Properties mJobMap = null;

    /**
     * Returns jobId value corresponding to job name. If job
     * is not found, null is returned
     **/
    public Object getJobId(String pServletPath) {

        // An unset job list and a null path both return null, the same result as a path with no
        // entry.
        if (mJobMap == null) {
            return null;
        }
        if (pServletPath == null)
            return null;

        // Keys are servlet paths, and the stored value comes back as an Object.
        return mJobMap.get(pServletPath);
    }


    /** Returns mJobMap Properties list **/
    public Properties getJobList() {
        return mJobMap;
    }

    /** Sets the mJobMap property **/
    public void setJobList(Properties pValue) {
        mJobMap = pValue;
    }

}
