package atg.servlet;

import java.io.IOException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLoggingImpl;

/**
 * The base of servlets that the container loads (declared in web.xml) but
 * that are configured like Nucleus components: each init-param sets the
 * bean property of its name (component paths resolve through Nucleus), and
 * the servlet gets logging.  Subclasses override startService,
 * handleService and stopService.
 */
public class GenericServletService extends ApplicationLoggingImpl implements Servlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/GenericServletService.java#1 $$Change: 651448 $";

  ServletConfig mServletConfig;
  String mServletInfo;

  //-------------------------------------
  public void init(ServletConfig pConfig) throws ServletException {
    mServletConfig = pConfig;
    mServletInfo = pConfig.getServletName();
    setLoggingIdentifier(pConfig.getServletName());
    try {
      ServletUtil.setInitProperties(this, pConfig, Nucleus.getGlobalNucleus());
    }
    catch (Exception e) {
      throw new ServletException("can't configure servlet " + pConfig.getServletName() + ": " + e, e);
    }
    startService(pConfig);
  }

  public ServletConfig getServletConfig() {
    return mServletConfig;
  }

  public String getServletInfo() {
    return mServletInfo == null ? getClass().getName() : mServletInfo;
  }

  public void service(ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    handleService(pRequest, pResponse);
  }

  public void destroy() {
    stopService();
  }

  //-------------------------------------
  /** Called when the servlet starts, after its properties were set */
  public void startService(ServletConfig pConfig) throws ServletException {
  }

  /** Handles a request; the default does nothing */
  public void handleService(ServletRequest pRequest, ServletResponse pResponse)
    throws IOException, ServletException {
  }

  /** Called when the servlet is taken out of service */
  public void stopService() {
  }

  /** Looks a name up in JNDI */
  public Object lookup(String pName) throws NamingException {
    return new InitialContext().lookup(pName);
  }
}
