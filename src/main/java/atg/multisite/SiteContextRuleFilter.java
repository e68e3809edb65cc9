package atg.multisite;

import atg.servlet.DynamoHttpServletRequest;

//------------------------------
/**
 * The classes which implement this interface are used
 * to specify how the applicable site will be determined
 * when processing a request.
 *
 */
public interface SiteContextRuleFilter {
    /**
     * Interface fields are implicitly public, static and final, so this is a constant even without
     * the final modifier. Filters are called in order and the first non-null id wins.
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteContextRuleFilter.java#2 $$Change: 651448 $";


    //--------------------------------------------------------------------------
   /**
     * This method will be invoked by the SiteContextPipelineServlet
     * to perform the logic that determines what site applies to this
     * request.
     *
     * @param pRequest the servlet request bound to the current site
     * @param pSessionManager the SiteSessionManager used in getting the SiteContext
     *                        for this request.
     * @return The id of the site applicable to this request, or null if none could be determined.
     */
    String filter(DynamoHttpServletRequest pRequest,
                  SiteSessionManager pSessionManager);
}
