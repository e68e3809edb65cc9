/*
 * A servlet that forwards each HTTP request to a remote DRP server through a pool of DrpClient
 * connections. init reads the server host, port, minimum pool size and a timing flag from init
 * parameters, resolves the host once, and builds the pool. service wraps the request and response
 * in a ServletDrpClientHandler, borrows a client, drives the exchange through that handler, and
 * always returns the client. destroy releases the pool.
 */
package atg.server.drp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletConnectionModule extends HttpServlet {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/ServletConnectionModule.java#2 $$Change: 651448 $";


  public static final int kDefaultMinimumClients = 16;
  public static final String kDefaultServerHost = "localhost";
  public static final int kDefaultServerPort = 40404;

  /**
   * Built once in init and shared by every request thread; service borrows from it and returns to
   * it.
   */
  protected DrpClientPool mClientPool;
  protected String mServerHost;
  protected int mServerPort;
  protected int mMinimumClients;
  protected boolean mShowTiming;



  public ServletConnectionModule () {
    // This is required
  }


  /**
   * Initialize this servlet
   **/
  @Override
  public void init (ServletConfig pConfig)
    throws ServletException {

    super.init (pConfig);

    // Look up the host
    mServerHost = getInitParameter ("serverHost");
    // A missing parameter falls back to the default host and is not an error.
    if (mServerHost == null)
      mServerHost = kDefaultServerHost;

    InetAddress addr = null;
    try {
      // The host is resolved only once, here, and the resulting address is what the pool uses. A
      // name that cannot be resolved makes init fail.
      addr = InetAddress.getByName (mServerHost);
    } catch (UnknownHostException exc) {
      String msg = "cannot resolve name for serverHost: " + mServerHost;
      log (msg);
      throw new ServletException (msg);
    }

    // Look up the port
    mServerPort = kDefaultServerPort;
    String serverPortStr = getInitParameter ("serverPort");
    if (serverPortStr != null)
      try {
        // Non-numeric text fails init; the value is not range-checked, so a value such as 0 or
        // 70000 is passed on as it is.
        mServerPort = Integer.valueOf (serverPortStr).intValue();
      } catch (NumberFormatException exc) {
        String msg = "bad value for serverPort: " + serverPortStr;
        log (msg);
        throw new ServletException (msg);
      }

    // Look up the minimum number of clients
    mMinimumClients = kDefaultMinimumClients;
    String minimumClientsStr = getInitParameter ("minimumClients");
    if (minimumClientsStr != null)
      try {
        mMinimumClients = Integer.valueOf (minimumClientsStr).intValue();
      } catch (NumberFormatException exc) {
        String msg = "bad value for minimumClients: " + minimumClientsStr;
        log (msg);
        throw new ServletException (msg);
      }

    // Look up whether we're showing timing info
    mShowTiming = false;
    String showTimingStr = getInitParameter ("showTiming");
    if (showTimingStr != null)
      mShowTiming = Boolean.valueOf (showTimingStr).booleanValue ();

    // Create the client pool
    mClientPool = new DrpClientPool (addr, mServerPort, mMinimumClients);
  }


  /**
   * cleanup
   **/
  public void destroy () {
    // The pool is null if init threw before reaching the end, so destroy must not assume the pool
    // exists.
    if (mClientPool != null)
      mClientPool.destroy ();
  }


  /**
   * Return servlet information
   **/
  public String getServletInfo () {
    return "DRP2.0 connection module to server at " + mServerHost + ":" + mServerPort;
  }


  /**
   * Handle an HTTP request
   **/
  public void service (HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException {

    // A new handler is built for each request because it holds that request's response streams.
    ServletDrpClientHandler handler = new ServletDrpClientHandler (pRequest, pResponse, mShowTiming);
    // The finally block returns this client even when beginRequest fails, when the early return
    // runs, or when pollUntilDone throws.
    DrpClient client = mClientPool.getClient ();

    try {
      if (!client.beginRequest (handler)) {
        pResponse.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                             "Could not connect to DRP2.0 server");
        return;
      }
      client.pollUntilDone (handler);

      // handler.mStartTime is set only when the handler receives a true flag; the same mShowTiming
      // value goes to the handler, so the elapsed time is valid here.
      if (mShowTiming)
        System.out.println ("**completed: " + (System.currentTimeMillis () - handler.mStartTime));

    } finally {
      mClientPool.returnClient (client);
    }
  }
}
