package atg.server.drp;

import java.net.Socket;

import atg.server.http.HttpServer;
import atg.server.tcp.RequestServerHandler;

/**
 * The DRP server: takes requests that connection modules in other web
 * containers forward over DRP, and hands each to the handler servlet
 * (the head of the request pipeline), as the built-in HTTP server does.
 * Each connection carries one request after another.
 */
public class DrpServer extends HttpServer
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/drp/DrpServer.java#1 $";

  protected RequestServerHandler createHandler (ThreadGroup pGroup, String pThreadName, Socket pSocket) {
    return new DrpServerConnection(pGroup, pThreadName, this, pSocket);
  }
}
