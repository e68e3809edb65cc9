package atg.servlet;

import java.io.IOException;
import java.util.Enumeration;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLoggingImpl;

/**
 * The base of filters that the container loads (declared in web.xml) but
 * that are configured like Nucleus components: each init-param sets the
 * bean property of its name, and the filter gets logging.  Subclasses
 * override startService, handleDoFilter and stopService.
 */
public class GenericFilterService extends ApplicationLoggingImpl implements Filter
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/GenericFilterService.java#1 $$Change: 651448 $";

  FilterConfig mFilterConfig;

  public void init(FilterConfig pConfig) throws ServletException {
    mFilterConfig = pConfig;
    setLoggingIdentifier(pConfig.getFilterName());
    String name = null;
    try {
      PropertyDescriptor[] props = Introspector.getBeanInfo(getClass()).getPropertyDescriptors();
      for (Enumeration e = pConfig.getInitParameterNames(); e.hasMoreElements(); ) {
        name = (String) e.nextElement();
        Method setter = null;
        for (int i = 0; i < props.length; i++)
          if (props[i].getName().equals(name)) setter = props[i].getWriteMethod();
        if (setter == null)
          throw new ServletException("Filter " + pConfig.getFilterName() +
                                     " has no settable property " + name);
        setter.invoke(this, ServletUtil.convertPropertyValue(pConfig.getInitParameter(name),
                                                             setter.getParameterTypes()[0],
                                                             Nucleus.getGlobalNucleus()));
      }
    }
    catch (ServletException e) {
      throw e;
    }
    catch (Exception e) {
      throw new ServletException("can't set property " + name + " of filter " +
                                 pConfig.getFilterName() + ": " + e, e);
    }
    startService(pConfig);
  }

  public FilterConfig getFilterConfig() {
    return mFilterConfig;
  }

  public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain)
    throws IOException, ServletException
  {
    handleDoFilter(pRequest, pResponse, pChain);
  }

  public void destroy() {
    stopService();
  }

  /** Called when the filter starts, after its properties were set */
  public void startService(FilterConfig pConfig) throws ServletException {
  }

  /** Filters a request; the default passes it on */
  public void handleDoFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain)
    throws IOException, ServletException
  {
    pChain.doFilter(pRequest, pResponse);
  }

  /** Called when the filter is taken out of service */
  public void stopService() {
  }

  /** Looks a name up in JNDI */
  public Object lookup(String pName) throws NamingException {
    return new InitialContext().lookup(pName);
  }
}
