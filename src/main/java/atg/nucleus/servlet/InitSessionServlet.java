package atg.nucleus.servlet;

import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.servlet.ServletUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * InitSessionServlet, must be registered in the server at a path which is not dynamo, for example, / 
 * It allows us to create sessions from the servlet container when needed, rather than only from dynamo.  
 */

public class InitSessionServlet extends DynamoServlet 
{
  // -----------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/servlet/InitSessionServlet.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constants
  //-------------------------------------

  static final String ID_PATTERN=";jsessionid=";
  /**
   * Set only when the container puts the session id into rewritten URLs.
   */
  public static final String URL_SESSION_ID = "dynurlsessionid";    /* Name of the URL session id cookie */
  /**
   * Always set, with the id of the session this request used or created.
   */
  public static final String DYN_SESSION_ID = "dynsessionid";    /* Name of the session id cookie */

  /**
   * Creates the session name context and sets the session id cookies.
   * @param pRequest the request
   * @param pResponse the response
   * @exception IOException
   * @exception ServletException
   */
  public void processRequest( HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws IOException, ServletException 
  {
    // getSession() creates a session if none exists, so every call leaves the client with one.
    String sessionid; 

    //
    // We assign the session name context to the session so that we know a session is associated 
    // with each request 
    //
    ServletUtil.getSessionNameContext(null, pRequest.getSession(), Nucleus.getGlobalNucleus());

    //
    // Encode a URL to find the session id the container would rewrite into URLs.
    //
    
    sessionid = pResponse.encodeURL ("/");
    
    // Keeps everything after the marker. For example "/;jsessionid=ABC123" gives "ABC123". With no
    // marker, only the dynsessionid cookie is sent.
    int ix;
    if ((ix = sessionid.indexOf (ID_PATTERN)) != -1) {
      sessionid = sessionid.substring (ix + ID_PATTERN.length ());
      pResponse.addCookie (new Cookie(URL_SESSION_ID, sessionid));
    }
    pResponse.addCookie (new Cookie (DYN_SESSION_ID, pRequest.getSession().getId().toString()));

    // A request still needs a response body, so a minimal page is written.
    pResponse.getOutputStream().println("<body>this space intentionally left blank</body>");
  } 

  //-------------------------------------
  // Overridden DynamoServlet methods
  //-------------------------------------
  // -----------------------------------
  public void doGet( DynamoHttpServletRequest pRequest,
		     DynamoHttpServletResponse pResponse )
       throws ServletException, IOException 
  {
    processRequest( pRequest, pResponse);
  }

  // -----------------------------------
  public void doPost( DynamoHttpServletRequest pRequest,
		     DynamoHttpServletResponse pResponse )
    throws ServletException, IOException 
  {
    processRequest( pRequest, pResponse);
  }
}
