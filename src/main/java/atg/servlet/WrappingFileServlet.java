package atg.servlet;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

/**
 * A WrappingFileServlet is a wrapper around a static file-service servlet
 * such as weblogic.servlet.FileServlet.  The static file-service servlet is
 * chosen during the initialization of the WrappingFileServlet.
 * <P>
 * The purpose of the wrapping file servlet is to allow to have some class
 * to abstract the file servlet in the J2EE deployment descriptor.  The
 * actual file servlet to map to requests can be replaced for each application
 * server.
 *
 * <i>Servlet definition</i><br>
 * This is the servlet that will have to be mapped to the requests in the
 * web.xml application deployment descriptor.
 */

public class WrappingFileServlet
  extends HttpServlet
{
  /** Class version presented as a CVS version tag */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/WrappingFileServlet.java#2 $$Change: 651448 $";
  
  /** Actual static file servlet to delegate servlet requests to */
  private Servlet mWrappedServlet = null;

  /** 
   * This constant holds the class name of a Web-logic implementation of 
   * a Servlet that serves up file contents
   */
  public static final String BEA_FILE_SERVLET_CLASS =
   "weblogic.servlet.FileServlet";

  /**
   * This constant holds the class name of a WebSphere implementation of
   * a servlet that serves up file contents
   */
  public static final String IBM_FILE_SERVLET_CLASS =
    "com.ibm.ws.webcontainer.servlet.SimpleFileServlet";

  /**
   * Get the wrapped class.
   * @param pClassName - a String containing the class name
   * @return the loaded class, or null if the class is not found
   */
  private Class loadServletClass ( String pClassName )
    throws ServletException
  {
    // Only ClassNotFoundException is caught, so a missing class gives null and the caller tries
    // the next candidate.
    Class theClass = null;

    // The thread context class loader is used, so only classes visible to the web application are
    // found.
    try {
      // try and load the specified class
      theClass = Thread.currentThread().getContextClassLoader().loadClass(pClassName);
    } catch (ClassNotFoundException e) {
      // do nothing just leave theClass null
    }

    return theClass;
  }

  //-------------------------------------
  /** Destroy this servlet. */
  public void destroy()
  {
    // The delegate is null if init never ran, so there is nothing to destroy.
    if(mWrappedServlet != null)
      mWrappedServlet.destroy();
  }

  /**
   * Initialize the servlet.
   * @exception ServletException if an error occurs.
   */
  public void init() throws ServletException {
    // On a Dynamo J2EE server the generic servlet is always used and no vendor class is looked up.
    if(ServletUtil.isDynamoJ2EEServer()){
      mWrappedServlet = new GenericFileServlet();
    } else {      
      // try to load an implementation of the servlet
      // class to do the work for this implementation
      Class servletClass = loadServletClass(BEA_FILE_SERVLET_CLASS);
      // WebLogic is tried before WebSphere, and the first class that loads wins.
      if(servletClass == null){
        servletClass = loadServletClass(IBM_FILE_SERVLET_CLASS);
      }
        
      try {        
        // The loaded class needs an accessible no-argument constructor and must extend HttpServlet
        // for the cast to succeed.
        if(servletClass != null){
          //use the servlet class that we were able to load
          mWrappedServlet = (HttpServlet)servletClass.newInstance();
        } else {
          //use the generic servlet
          mWrappedServlet = new GenericFileServlet();
        }
      } catch (InstantiationException e) {
        // Instantiation failures are rethrown as ServletException so the container sees init fail.
        throw new ServletException(e);
      } catch (IllegalAccessException e) {
        throw new ServletException(e);
      }
    }
  }

  /**
   * Initialize the servlet.
   * @param pConfig the servlet configuration info.
   * @exception ServletException if an error occurs.
   */
  @Override
  public void init(ServletConfig pConfig)
    throws ServletException
  {
    // GenericServlet.init(ServletConfig) stores the config and calls init() itself. The explicit
    // call below runs init() again, and the delegate created by that second call is the one kept.
    super.init(pConfig);
    init();

    // The delegate gets this servlet's config, so its init parameters come from this servlet's
    // deployment entry.
    if(mWrappedServlet != null)
      mWrappedServlet.init(pConfig);
  }

  // serving method
  /**
   * Serve up the file.
   * @param pServletRequest the servlet request.
   * @param pServletResponse the servlet response.
   * @exception ServletException if an error occurs.
   * @exception IOException if an error occurs.
   */
  @Override
  public void service(ServletRequest pServletRequest,
		      ServletResponse pServletResponse)
    throws ServletException, IOException
  {
    // After init succeeds the delegate is never null. Before init the request is dropped and the
    // response is left unwritten.
    if(mWrappedServlet != null)
      mWrappedServlet.service(pServletRequest, pServletResponse);
  }
}
