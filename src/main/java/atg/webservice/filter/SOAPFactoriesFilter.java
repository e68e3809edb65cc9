package atg.webservice.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

//--------------------------------------------------------------------------------------------------
/**
 * 
 * This is a simple filter allowing a deployer to override the
 * implementation classes for the
 * {@link javax.xml.rpc.ServiceFactory} and/or the
 * {@link javax.xml.soap.MessageFactory} abstract classes.
 * 
 * Usage:<br>
 * 
 * 
 * <pre>
 * 
 *             &lt;filter&gt;
 *                 &lt;filter-name&gt;SOAPFactoriesFilter&lt;/filter-name&gt;
 *                 &lt;filter-class&gt;atg.webservice.filter.SOAPFactoriesFilter&lt;/filter-class&gt;
 *                 &lt;init-param&gt;
 *                     &lt;param-name&gt;javax.xml.rpc.ServiceFactory&lt;/param-name&gt;
 *                     &lt;param-value&gt;weblogic.webservice.core.soap.ServiceFactoryImpl&lt;/param-value&gt;
 *                 &lt;/init-param&gt;
 *                 &lt;init-param&gt;
 *                     &lt;param-name&gt;javax.xml.soap.MessageFactory&lt;/param-name&gt;
 *                     &lt;param-value&gt;weblogic.webservice.core.soap.MessageFactoryImpl&lt;/param-value&gt;
 *                 &lt;/init-param&gt;
 *             &lt;/filter&gt;
 *          ...
 *             &lt;filter-mapping&gt;
 *                 &lt;filter-name&gt;SOAPFactoriesFilter&lt;/filter-name&gt;
 *                 &lt;url-pattern&gt;*.jsp&lt;/url-pattern&gt;
 *             &lt;/filter-mapping&gt;
 * </pre>
 * 
 */
public class SOAPFactoriesFilter implements Filter {
    //-------------------------------------
    // CLASS MEMBERS
    //-------------------------------------
    /**
     * CLASS REVISION ID.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/webservice/filter/SOAPFactoriesFilter.java#2 $" +
            "$Change: 651448 $";

    /**
     * System property and init-param name of the message factory.
     */
    public static final String MESSAGE_FACTORY_NAME = "javax.xml.soap.MessageFactory";

    /**
     * Message factory implementation that is left untouched.
     */
    public static final String MESSAGE_FACTORY_IMPL_CLASS_NAME = "com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl";

    /**
     * System property and init-param name of the service factory.
     */
    public static final String SERVICE_FACTORY_NAME = "javax.xml.rpc.ServiceFactory";

    /**
     * Service factory value that is left untouched.
     */
    public static final String SERVICE_FACTORY_IMPL_CLASS_NAME = "";

    //-------------------------------------
    // INSTANCE MEMBERS
    //-------------------------------------
    /**
     * @beaninfo description Holds the config associated with this filter
     *           from the <code>init-param</code> entries.
     */
    FilterConfig mFactoryFilterConfig = null;

    //-------------------------------------
    // CONSTRUCTOR
    //-------------------------------------
    /**
     * 
     * CONSTRUCTOR
     */
    public SOAPFactoriesFilter() {
    }

    //-------------------------------------
    // METHODS
    //-------------------------------------

    /**
     * 
     * Initialization method for the filter. We keep the passed in
     * <code>FilterConfig</code> to retrieve the
     * <code>init-param</code> entries.
     * 
     * @param pConfig
     * @throws ServletException
     */
    public void init(FilterConfig pConfig) throws ServletException {
        // The config is kept rather than its values, so both getters read the init-params on each
        // call. Before init runs, both return null.
        mFactoryFilterConfig = pConfig;
    }

    /**
     * 
     * The filter's destructor.
     * 
     */
    public void destroy() {
    }

    /**
     * 
     * Returns the service message factory name defined on
     * <code>init-parameter</code> param.
     * 
     * @return the configured message factory class name, or null
     */
    public String getMessageFactory() {
        // Returns null both before init and when the init-param is absent. Callers cannot tell the
        // two cases apart.
        String messageFactory = null;

        if (mFactoryFilterConfig != null) {
            if ((messageFactory =
                mFactoryFilterConfig.getInitParameter(MESSAGE_FACTORY_NAME)) != null) {
                return messageFactory;
            }
        }

        return null;
    }

    /**
     * 
     * Returns the service factory name defined on
     * <code>init-parameter</code> param.
     * 
     * @return the configured service factory class name, or null
     */
    public String getServiceFactory() {
        // Returns null both before init and when the init-param is absent, as getMessageFactory
        // does.
        String serviceFactory = null;

        if (mFactoryFilterConfig != null) {
            if ((serviceFactory =
                mFactoryFilterConfig.getInitParameter(SERVICE_FACTORY_NAME)) != null) {
                return serviceFactory;
            }
        }

        return null;
    }

    /**
     * 
     * This filter consists just in overriding the javax default
     * factory, setting a user-defined factory name for each family of
     * abstract classes defined within
     * <code>javax.xml.rpc.ServiceFactory</code> and
     * <code>javax.xml.soap.MessageFactory</code>. This method reads the
     * system property <code>javax.xml.soap.MessageFactory</code>, and
     * unless it equals <code>MESSAGE_FACTORY_IMPL_CLASS_NAME</code>,
     * <code>javax.xml.soap.MessageFactory</code> is updated with the one
     * defined within <code>init-param</code>, if any.<br>
     * Same logic applies for
     * <code>javax.xml.rpc.ServiceFactory</code> abstract class.
     * 
     * @param pHttpServletRequest
     * @param pHttpServletResponse
     * @param pFilterChain
     * @throws IOException
     * @throws ServletException
     */
    public void doFilter(ServletRequest pHttpServletRequest, ServletResponse pHttpServletResponse, FilterChain pFilterChain)
            throws IOException, ServletException {
        // These are JVM-wide system properties. A value set below stays in effect for every later
        // request and for all other code in the JVM.
        String messageFactory =
            System.getProperty("javax.xml.soap.MessageFactory");
        String serviceFactory =
            System.getProperty("javax.xml.rpc.ServiceFactory");

        //Let's update javax.xml.soap.MessageFactory if neccessary
        if (!MESSAGE_FACTORY_IMPL_CLASS_NAME.equals(messageFactory)) {
            // Reached whenever the current property differs from MESSAGE_FACTORY_IMPL_CLASS_NAME,
            // including when it is unset, because equals(null) is false. Without an init-param the
            // property is left as it is.
            if ((getMessageFactory() != null)) {
                // The property is rewritten on every request that passes through the filter, not
                // only on the first.
                System.setProperty("javax.xml.soap.MessageFactory", getMessageFactory());
            }
        }

        //Let's update javax.xml.rpc.ServiceFactory if neccessary
        if (!SERVICE_FACTORY_IMPL_CLASS_NAME.equals(serviceFactory)) {
            // Uses the same rule as the message factory, checked against
            // SERVICE_FACTORY_IMPL_CLASS_NAME.
            if ((getServiceFactory() != null)) {
                System.setProperty("javax.xml.rpc.ServiceFactory", getServiceFactory());
            }
        }

        // The chain runs after the properties are set. Factories that consult these system
        // properties while handling this request therefore see the configured classes.
        pFilterChain.doFilter(pHttpServletRequest, pHttpServletResponse);
    }
}
