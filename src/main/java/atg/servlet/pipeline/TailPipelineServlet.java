package atg.servlet.pipeline;

import atg.service.configuration.ResponseWrappingConfiguration;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.TailPipelineInterceptor;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/** This component serves as a tail pipeline component in the servlet pipeline
 * chain.  Its job is to transfer control to the filter chain of the servlet
 * request.  In a very large way, this causes the Dynamo servlet pipeline to
 * finish execution, and simply enter the filter chain.
 *
 * <p>In short, this servlet should appear at the very end of any Dynamo
 * servlet pipeline if you use page filters.</p>
 */

public class TailPipelineServlet
    extends PipelineableServletImpl
{
    //-------------------------------------
    //
    // Class version string
    //
    //-------------------------------------

    /**
     * This version string contains the Source Control revision in a
     * nicely readable format.  It looks like: $Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/TailPipelineServlet.java#2 $$Change: 651448 $
     */
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/TailPipelineServlet.java#2 $$Change: 651448 $";

    //---------------------------------------
    //
    // properties
    //
    //---------------------------------------

    //--------------------------------------
    /** array of interceptors that may handle the request instead of the filter chain */
    private TailPipelineInterceptor[] mInterceptors;

    /**
     * Gets the interceptors
     * @return the interceptors
     */
    public TailPipelineInterceptor[] getInterceptors()
    {
        return mInterceptors;
    }

    /**
     * Sets the interceptors
     * @param pInterceptors the interceptors
     */
    public void setInterceptors(TailPipelineInterceptor[] pInterceptors)
    {
        mInterceptors = pInterceptors;
    } 

    //-------------------------------------
    /** Configuration component that takes care of determining if the response
     * should be wrapped and providing the wrapped response if needed.
     */
    private ResponseWrappingConfiguration mResponseWrappingConfiguration;

    /**
     * Sets the ResponseWrappingConfiguration component to use
     * @param pResponseWrappingConfiguration The ResponseWrappingConfiguration 
     * service
     */
    public void setResponseWrappingConfiguration(
            ResponseWrappingConfiguration pResponseWrappingConfiguration)
    {
        mResponseWrappingConfiguration = pResponseWrappingConfiguration;
    }
    
    /**
     * Gets the ResponseWrappingConfiguration component to use
     * @return the ResponseWrappingConfiguration service associated with this 
     * pipeline servlet
     */
    public ResponseWrappingConfiguration getResponseWrappingConfiguration()
    {
        return mResponseWrappingConfiguration;
    }

    
    //---------------------------------------
    //
    // methods
    //
    //---------------------------------------
    
    /**
     * <p>Processes the Dynamo request.  Retrieves the filter chain from the
     * current request and passes to it the current Dynamo request and
     * response for processing, unless an interceptor handles the request.
     *
     * <p>If the ResponseWrappingConfiguration asks for it, the response
     * is wrapped while the filter chain runs.</p>
     *
     * @param pRequest dynamo http request.
     * @param pResponse dynamo http response.
     */
    public void service(DynamoHttpServletRequest pRequest,
                        DynamoHttpServletResponse pResponse)
        throws IOException, ServletException
    {
        // This servlet never calls passRequest. It is the end of the pipeline whether or not a
        // filter chain is found.
        FilterChain chain = (FilterChain) 
            pRequest.getAttribute (ServletUtil.PAGE_FILTER_CHAIN_ATTRIBUTE);

        ResponseWrappingConfiguration wrapConf = null;
        boolean bShouldWrapOuput = false;
        
        wrapConf = getResponseWrappingConfiguration();
        // Without a configuration component, the response is never wrapped.
        if (wrapConf != null)
            bShouldWrapOuput = wrapConf.shouldWrap(pRequest);

        // With no chain, nothing further runs and the response stays as earlier servlets left it.
        // A wrap request can then only be logged.
        if (chain == null) { 
            if (isLoggingDebug())
                logDebug ("Filter Chain was not found in the current request.");

            if (bShouldWrapOuput)
                if (isLoggingWarning())
                    logWarning("Should be wrapping content of request " + 
                               pRequest.getRequestURI()+", " + 
                               "because no filter chain available.");
        } else {
            boolean intercepted = false;
            // The unwrapped response is kept so it can be put back after the chain finishes.
            Object response = pResponse.getResponse();
            Object o = null;
            boolean bWrapped = false;
            
            if (bShouldWrapOuput) {
                o = response;
                // The wrapper is installed on the request before interceptors and filters run, so
                // both write through it.
                response = wrapConf.getWrappedHttpServletResponse(pRequest, pResponse);
                ServletUtil.updateRequestResponse(pRequest.getRequest(), (ServletResponse)response);
                bWrapped = true;
            }

            // Run interceptors
            if (mInterceptors != null)
                for (int i = 0; i < mInterceptors.length &&
                         !intercepted; i++) 
                    intercepted = mInterceptors[i].interceptRequest(pRequest, (HttpServletResponse)response,
                                                                    chain);

            // Run filters
            if (! intercepted) {
                // Filters run only if no interceptor claimed the request. The interceptors are
                // tried in array order, and the first one returning true ends the loop.
                if (isLoggingDebug ())
                    logDebug ("About to pass control to the next link" + 
                              " in the Filter Chain.");

                // The chain gets the request underneath the Dynamo wrapper, together with the
                // possibly wrapped response.
                chain.doFilter(pRequest.getRequest(), (ServletResponse) response);
            }


            // Flushing comes before the original response is restored, so buffered output reaches
            // it. This is not in a finally block: if an interceptor or the chain throws, neither
            // the flush nor the restore happens.
            if (bWrapped) {
                // Flush any buffered content
                ((HttpServletResponse)response).flushBuffer();

                // Remove the wrapper
                ServletUtil.updateRequestResponse(pRequest.getRequest(), (ServletResponse)o);
            }
            
            if (isLoggingDebug())
                logDebug("Filter chain completed. Finishing Dynamo pipeline.");
        }
    }
}
