package atg.server.tcp;

import java.net.Socket;

/**
 *
 *  Classes that implement this interface are used to accept connections.
 *  {@link QueuedConnectionAcceptor} is one implementation.
**/
public interface ConnectionAcceptor {
  //-------------------------------------
  // constants
  //-------------------------------------

  /**
    * Class version string
    */

  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/tcp/ConnectionAcceptor.java#2 $$Change: 651448 $";


  //-------------------------------------
  // methods
  //-------------------------------------
  //---------------------------------------------------------------------------
 /**
  * Accept a connection. Implementations should use this method to handle
  * the overhead of representing/storing/etc connections.
  *
  * @return A socket object as a result of a socket connection.
  **/
 public Socket acceptConnection();


  //---------------------------------------------------------------------------
 /**
  * Check to see if this connection acceptor is shutting down 
  **/
 public boolean isShuttingDown();

 
 //---------------------------------------------------------------------------
 /**
  * Set the serversocket that we're listening on
  **/
 public void setServerSocket (RequestServerSocket pServerSocket);
 
 //---------------------------------------------------------------------------
 /**
  * Set whether or not this component is shutting down
  **/
 public void setShuttingDown (boolean pShuttingDown);
 
 //---------------------------------------------------------------------------
 /**
  * Set the threadgroup that we should start our Accept threads within 
  **/
 public void setThreadGroup (ThreadGroup pThreadGroup);

 //---------------------------------------------------------------------------
 /**
  * Start listening for and accepting connections 
  **/
 public void startAcceptingConnections();
}
