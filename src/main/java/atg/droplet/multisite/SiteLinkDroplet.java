package atg.droplet.multisite;

import atg.core.util.StringUtils;
import atg.multisite.SiteContextManager;
import atg.multisite.SiteURLManager;
import atg.nucleus.Nucleus;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;

/**

 * This class is a servlet bean to produce a leading URL
 * path of a given site. The producing URL includes base URL
 * which servers this specified site.

 *

 * Input parameters are:
 *   siteId - site Id for which the link is preparing for.
           If this parameter is not specified then current site Id
           is going to be used. If both given site Id and current
           site are null then an error is going to be send to
           the output.
 *   path - string which is going to appear right after the site specific
					leading URL
 *   queryParams - a set of query parameters which is going to appear
                after path in the result URL
 *
 * Open parameters are:
 *   output - open parameter which will be rendered after at the end of
 *            the droplet processing
 *   error  - open parameter for populating when site id is null
 *
 * Output parameters are:
 *   url    - the result site URL
 *
 *
 */

public class SiteLinkDroplet extends DynamoServlet{
    //-----------------------------------------------------
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/multisite/SiteLinkDroplet.java#2 $$Change: 651448 $";

    //-----------------------------------------------------
    /**
     * The name of the incoming site id parameter.
     */
    public static final ParameterName SITE_ID =
        ParameterName.getParameterName ("siteId");

    /**
     * Used to specify the protocol that used in result URL.
     */
    public static final ParameterName PROTOCOL =
        ParameterName.getParameterName ("protocol");

    // Output parameters
    /**
     * The output parameter which is rendered when site specified with its
     * site Id is defined properly.
     */
    public static final ParameterName OUTPUT =
      ParameterName.getParameterName("output");

    /**
     * Input parameter consisting of the path that follows the site
     * specific leading URL.
     */
    public static final ParameterName PATH =
        ParameterName.getParameterName ("path");

    /**
     * Input parameter consisting of query parameters specified in URL
     * to pass into specified JSP page.
     */
    public static final ParameterName QUERY_PARAMS =
        ParameterName.getParameterName ("queryParams");

    /**
     * When the site specified with its site Id is invalid the follow
     * open parameter is rendered instead of output parameter.
     */
    public static final ParameterName ERROR =
        ParameterName.getParameterName ("error");
    /**
    <p>Output Parameter : errorMessage.  If an error condition
                                         has occurred, the errorMessage parameter identifies the exact error.</p>
    */
    public static final String ERROR_MSG_PROP_NAME = "errorMessage";
    
    /**
    <p>Output Parameter : url.  The processed path, which includes prepended
                                site origin URL.</p>
    */
    public static final String URL_PROP_NAME = "url";
    
    /** Boolean indicating that this droplet is included into another page. */
    public static final ParameterName IN_INCLUDE = ParameterName.getParameterName("inInclude");

    //-----------------------------------------------------
    /**
      SiteURLManager instance bean
      @beaninfo description: site url manager component is used to prepare such leading URL
    */
    private SiteURLManager mSiteURLManager = null;

    public SiteURLManager getSiteURLManager(){
        if (mSiteURLManager == null) {
            // The component's own Nucleus is preferred. The global Nucleus is the fallback when
            // this component is not registered in one. The manager is cached once a lookup returns
            // non-null.
            Nucleus nucleus = getNucleus();
            if (nucleus == null) {
                nucleus = Nucleus.getGlobalNucleus();
            }
            mSiteURLManager = (SiteURLManager) nucleus.
                resolveName("/atg/multisite/SiteURLManager");
        }
        return mSiteURLManager;
    }

    public void setSiteURLManager(SiteURLManager pSiteURLManager){
        mSiteURLManager = pSiteURLManager;
    }

    //-----------------------------------------------------
    /**
     * Which protocol should be used when preparing leading part of resulting URL
     */
    private String mProtocol = null;

    /**
     * Return the value of protocol property.
     * @beaninfo
     *   description: specification of protocol for preparing URL
     */
    public String getProtocol () {
        return mProtocol;
    }

    /**
     * Sets the value of protocol property.
     * @beaninfo
     *   description: specification of protocol for preparing URL
     *
     * @param pProtocol the value of the protocol property.
     */
    public void setProtocol(String pProtocol) {
        mProtocol = pProtocol;
    }

    //-----------------------------------------------------
    private boolean mInInclude = false;

    /**
     * Indicates whether this droplet is included into another page. If
     * inInclude is set to true (the default is false) the preparation
     * of request relative URI path is done considering that this URL
     * is going to serve another JSP.
     *
     * @beaninfo
     *   description: whether this droplet is included into another page
     * @return value of the isInInclude property
     */
    public boolean isInInclude () {
        return mInInclude;
    }

    /**
     * Sets the value of the isInInclude property.
     * @beaninfo
     *   description: whether this droplet is included into another page
     * @param pInInclude
     *   Value to set property isInInclude to
     */
    public void setInInclude (boolean pInInclude) {
        mInInclude = pInInclude;
    }

    //-----------------------------------------------------
    /**
      This preparess address for specified site
      @param pReq  droplet request initialized by the server
      @param pRes  droplet response initialized by the server
    */
    @Override
    public void service(DynamoHttpServletRequest pReq,
                               DynamoHttpServletResponse pRes)
        throws ServletException, IOException
    {
        // check if required siteURLManager exists
        if (getSiteURLManager() == null) {
            // Without a SiteURLManager no URL can be built, so the error oparam is rendered and
            // output is skipped.
            pReq.setParameter(ERROR_MSG_PROP_NAME, "siteURLManager cannot be null");
            pReq.serviceLocalParameter(ERROR, pReq, pRes);
            // The cast makes null the argument array itself rather than a single null format
            // argument.
            vlogError("siteURLManager cannot be null.", (Object[])null);
            return;
        }

        // resolve site id first
        Object site = pReq.getObjectParameter(SITE_ID);
        String siteId = null;
        if(site != null){
          siteId = site.toString();
        }

        // A missing or blank siteId falls back to the request's current site.
        if((siteId == null) || (StringUtils.isBlank(siteId))){
          siteId = SiteContextManager.getCurrentSiteId();
        }

        // Reached when neither the parameter nor the current site supplies an ID. These error
        // messages are fixed English text, not resource-bundle messages.
        if(StringUtils.isBlank(siteId)){
          pReq.setParameter(ERROR_MSG_PROP_NAME, "siteId is null.");
          pReq.serviceLocalParameter(ERROR, pReq, pRes);
          vlogError("siteId is null.", (Object[])null);
          return;
        }

        // check for the path value
        String pathStr = null;
        Object path = pReq.getObjectParameter(PATH);
        // path and queryParams are passed on as their toString values, or as null when absent.
        if (path != null)
          pathStr = path.toString();

        // check for the query parameters
        String queryParamsStr = null;
        Object queryParams = pReq.getObjectParameter(QUERY_PARAMS);
        if(queryParams != null)
          queryParamsStr = queryParams.toString();

        // check the see if the protocol passed as parameter
        String protocolStr = null;
        Object protocolParam = pReq.getObjectParameter(PROTOCOL);
        // A protocol parameter that is present is used as given, even when empty. Only an absent
        // parameter falls back to the configured protocol, which may be null.
        if(protocolParam != null)
            protocolStr = protocolParam.toString();
        else
            protocolStr = getProtocol();

        // check to see if this droplet is running in an included page
        boolean isInInclude = false;
        Object includeParam = pReq.getObjectParameter(IN_INCLUDE);
        // Boolean.parseBoolean gives true only for "true" in any letter case. Any other value that
        // is present, such as "yes", gives false rather than the configured default.
        if (includeParam != null)
            isInInclude = Boolean.parseBoolean(includeParam.toString());
        else
            isInInclude = isInInclude();

        // get the url of given site id
        String url = mSiteURLManager.getProductionSiteBaseURL(pReq, siteId, pathStr,
                                                              queryParamsStr, protocolStr,
                                                              isInInclude);

        // The call above reads the field directly because getSiteURLManager has already filled it
        // at the start of service. A blank URL goes to the error oparam, whose message names path
        // and queryParams even when they are null.
        if(StringUtils.isBlank(url)){
          pReq.setParameter(ERROR_MSG_PROP_NAME, "URL for site:" + siteId + " with path:" + pathStr + " and queryParams:" + queryParamsStr + " is null.");
          pReq.serviceLocalParameter(ERROR, pReq, pRes);
          vlogError("URL for site:{0} with path:{1} and queryParams:{2} is null.", siteId, pathStr, queryParamsStr);
          return;
        }

        // url must be set before output is serviced so that the oparam body can read it.
        pReq.setParameter(URL_PROP_NAME, url);
        // pass the request to the output
        pReq.serviceLocalParameter(OUTPUT, pReq, pRes);
    }
}
