package atg.servlet.pipeline;

import atg.core.util.ResourceUtils;
import atg.naming.NameContextElement;
import atg.nucleus.ServiceMap;
import atg.service.configuration.ResponseWrappingConfiguration;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

/**
 * This class is used to build the guts of a dispatching servlet - this
 * allows redirection of requests to arbitrary servlet beans based on
 * attributes extracted from the requests.
 *
 * @see atg.servlet.pipeline.DispatcherPipelineableServlet
 **/
public abstract class DispatcherPipelineServletImpl
    extends PipelineableServletImpl
    implements DispatcherPipelineableServlet
{
    //-------------------------------------
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/DispatcherPipelineServletImpl.java#2 $$Change: 651448 $";

    static final String MY_RESOURCE_NAME =
        "atg.servlet.ServletResources";

    private static ResourceBundle sResourceBundle = 
        ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                LangLicense.getLicensedDefault());
    
    //-------------------------------------
    /**
     * From {@link DispatcherPipelineableServlet#setDispatcherServiceMap}.
     **/
    ServiceMap mDispatcherServiceMap;

    /**
     * From {@link DispatcherPipelineableServlet#setDispatcherServiceMap}.
     **/
    public ServiceMap getDispatcherServiceMap() {
        return mDispatcherServiceMap;
    }

    public void setDispatcherServiceMap(ServiceMap pMapping) {
        mDispatcherServiceMap = pMapping;
    }


    //-------------------------------------

    /**
     * This service map enables additional keys to be put into the
     * dispatcherServiceMap without editing the base configuration.
     **/

    ServiceMap mExtraDispatcherServiceMap;

    public ServiceMap getExtraDispatcherServiceMap () {
        return mExtraDispatcherServiceMap;
    }

    public void setExtraDispatcherServiceMap (ServiceMap pMapping) {
        this.mExtraDispatcherServiceMap = pMapping;
    }


    //-------------------------------------
    ResponseWrappingConfiguration mResponseWrappingConfiguration;

    public void setResponseWrappingConfiguration(ResponseWrappingConfiguration pResponseWrappingConfiguration) {
        this.mResponseWrappingConfiguration = pResponseWrappingConfiguration;
    }

    public ResponseWrappingConfiguration getResponseWrappingConfiguration() {
        return this.mResponseWrappingConfiguration;
    }
    //-------------------------------------
    /**
     * Returns the attribute object that should be used to key into the
     * destination maps.
     **/
    public abstract Object getDispatchingAttribute(DynamoHttpServletRequest pRequest);


    //-------------------------------------
    /**
     * This is our standard service dispatcher.
     **/
    public void service(DynamoHttpServletRequest pRequest,
                        DynamoHttpServletResponse pResponse)
        throws IOException, ServletException
    {
        if (isLoggingDebug())
            logDebug("Received request for " + pRequest.getRequestURL());

        boolean bWrapped = false;
        ServletOutputStream ostrmOriginal;
        ServletOutputStream ostrmWrapped;        

        // First, extract the attribute used to dispatch this request
        Object attribute = getDispatchingAttribute(pRequest);

        // Check to see if we even can dispatch at all
        if (attribute != null &&
            (getDispatcherServiceMap() != null || getExtraDispatcherServiceMap() != null))
        {

            // in case we can't find it, clear the return value
            Object obj = null;
            if (getDispatcherServiceMap() != null) {
                // find the servlet associate with the attribute
                obj = getDispatcherServiceMap().get(attribute);
            }

            if (obj == null) {
                if (getExtraDispatcherServiceMap() != null) {
                    obj = getExtraDispatcherServiceMap().get(attribute);
                }
            }


            // found an object, but it might not be good enough.
            if (obj != null)
            {
                // it's good enough if it's actually a servlet bean.
                if (obj instanceof Servlet)
                {
                    if (isLoggingDebug()) {
                        String servletName = obj.toString();
                        if (obj instanceof NameContextElement) {
                            servletName = ((NameContextElement)obj).getName();
                        }
                        logDebug("Dispatching attribute " + attribute +
                                 " to " + servletName);
                    }

                    ResponseWrappingConfiguration wrapConfig = getResponseWrappingConfiguration();
                    bWrapped = false;
                    if(wrapConfig != null &&
                       !wrapConfig.isOutputWrapped(pRequest) &&
                       wrapConfig.shouldWrap(pRequest)) {
                      ostrmOriginal = pResponse.getOutputStream();
                      ostrmWrapped = wrapConfig.wrapOutputStream(pRequest,ostrmOriginal);
                      if(ostrmWrapped != null) {
                        pResponse.setOutputStream(ostrmWrapped);
                        wrapConfig.markOutputWrapped(pRequest);
                        bWrapped=true;
                      }
                    }

                    ((Servlet)obj).service(pRequest, pResponse);
                    // Flush the wrapped stream
                    if(bWrapped) {
                      pResponse.getOutputStream().flush();
                    }

                    return;
                }

                else if (isLoggingError())
                {
                    Object[] mPatternArgs = {
                        attribute
                    };
                    logError(ResourceUtils.getMsgResource("pipelineDispatcherPipelineServletImplDestinationNotServlet",
                                                          MY_RESOURCE_NAME,
                                                          sResourceBundle,
                                                          mPatternArgs));
                }
            }

        } // if attribute



        if (isLoggingDebug())
            logDebug("Attribute " + attribute + " not dispatched anywhere");

        passRequest(pRequest, pResponse);
    }
}
