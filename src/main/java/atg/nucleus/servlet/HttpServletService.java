package atg.nucleus.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/***************************************************
 * <p>
 * 
 * The HttpServletService allows the conversion of the standard servlet request
 * and response arguments to their http specific equivalents. The result is
 * that, if a request is not an HTTP request then nothing will happen.
 * 
 * 
 ***************************************************/

public abstract class HttpServletService extends ServletService {

  // -----------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/servlet/HttpServletService.java#2 $$Change: 651448 $";

  /**service(ServletRequest, ServletResponse)
    * Both ServletRequest and ServletResponse are cast to 
    * HttpServletRequest and and HttpServletResponse respectively.  
    * If either of these casts fail, the method returns without doing
    * anything.
    */
  public void service( ServletRequest pRequest, ServletResponse pResponse) 
  throws ServletException, IOException
  {
    HttpServletRequest hreq;
    HttpServletResponse hres;

    // A non-HTTP request or response makes this return without writing anything. A null argument
    // casts without error and is passed on as is.
    try {
      hreq = (HttpServletRequest) pRequest;
      hres = (HttpServletResponse) pResponse;
    } catch (ClassCastException e) {
      return;
    }
  
    // The static types here are the HTTP ones, so this calls the abstract HTTP overload and not
    // this method again.
    service(hreq, hres);
  }

  /**
   * Services an HttpServletRequest/HttpServletResponse pair.
   * @param pRequest The request
   * @param pResponse The response
   */
  public abstract void service( HttpServletRequest pRequest, HttpServletResponse pResponse)
  throws ServletException, IOException;
}
