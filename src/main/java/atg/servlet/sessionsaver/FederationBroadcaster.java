package atg.servlet.sessionsaver;

import atg.server.dictionary.DictionaryBinding;
import atg.server.dictionary.DictionaryClient;

import java.io.IOException;
import java.util.ListIterator;

/**
 * Represents a class object with the ability to broadcast 
 * the sessionId of this federation only to those servers
 * which back up these sessionId federations. 
 * 
 */

public class FederationBroadcaster

{
   //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/FederationBroadcaster.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * Send the bindings to the backup servers of all members of the Federation
   * other than the current node
   * @param pFederation  
   * @param pBindings 
   * @param pRestoredNode
   * @param pCurrentNode
   * @param pSessionSaverServlet  
   * @throw SessionsFederationException
   **/
  //-------------------------------------

  public static void doBroadcast(Federation pFederation, 
                                 DictionaryBinding[] pBindings,
                                 SessionIdNode pRestoredNode,
                                 SessionIdNode pCurrentNode,
                                 SessionSaverServlet pSessionSaverServlet)
    throws SessionFederationException
  {
    if (pSessionSaverServlet.isLoggingDebug())
      pSessionSaverServlet.logDebug("FederationBroadcaster, " +
                                    "Broadcasting to all Backup Servers ");
    // A null federation sends nothing. The debug line above is still logged.
    if(pFederation == null) {
      return;
    }
    // Every element is cast to SessionIdNode, so an element of any other type throws
    // ClassCastException.
    ListIterator iter = pFederation.listIterator();
    SessionIdNode node = null;
    while (iter.hasNext() ) {
        node = (SessionIdNode) iter.next();
        // The node that owns these bindings is skipped by equals, so it is not sent its own copy.
        // Nodes are contacted one at a time in federation order, and the first failure throws, so
        // later nodes receive nothing.
        if(!node.equals(pCurrentNode)) {
          sendToBackupServer(node, pBindings, 
                             pSessionSaverServlet);
        }
    }
  } //end doBroadcast




  //-------------------------------------
  /**
   * Send the bindings to the backup servers of all members of the Federation
   * whose session id differs from the current one
   * @param pFederation  
   * @param pBindings 
   * @param pCurrentSessionId
   * @param pSessionSaverServlet  
   * @throw SessionsFederationException
   **/
  //-------------------------------------

  public static void doBroadcast(Federation pFederation, 
                                 DictionaryBinding[] pBindings,
                                 String pCurrentSessionId,
                                 SessionSaverServlet pSessionSaverServlet)
    throws SessionFederationException
  {
    if (pSessionSaverServlet.isLoggingDebug())
      pSessionSaverServlet.logDebug("FederationBroadcaster, " +
                                    "Broadcasting to all Backup Servers ");
    // An empty federation also returns early here, though the loop would send nothing anyway.
    if((pFederation == null) || (pFederation.size()==0)) {
      return;
    }
    ListIterator iter = pFederation.listIterator();
    SessionIdNode node = null;
    while (iter.hasNext() ) {
        node = (SessionIdNode) iter.next();
        // This overload matches by session id string rather than node equality. Every node must
        // have a non-null session id or equals throws NullPointerException.
        if(!node.getSessionId().equals(pCurrentSessionId)) {
          sendToBackupServer(node, pBindings, 
                             pSessionSaverServlet);
        }
    }
  } //end doBroadcast



  //-------------------------------------
  /**
   * Broadcast the new bindings to this backup server
   * @param pNode  
   * @param pBindings 
   * @param pSessionSaverServlet  
   * @throw SessionFederationException
   **/
  //-------------------------------------
  public static void sendToBackupServer(SessionIdNode pNode,
                                        DictionaryBinding[] pBindings,
                                        SessionSaverServlet pSessionSaverServlet)
    throws SessionFederationException
  {

    String backupServerAddress = pNode.getBackupIpAddress();
    int backupServerPort = pNode.getBackupPort();
        
    if (pSessionSaverServlet.isLoggingDebug())
        pSessionSaverServlet.logDebug("Sending federation to backup server "
                                      +" -> " + backupServerAddress 
                                      + ":"  + backupServerPort 
                                      + " (" + pNode.getSessionId() + ")");
    DictionaryClient client = null;
    try {
        // A fresh connection is opened for each node, using the servlet's connect timeout.
        client = new DictionaryClient
          (backupServerAddress, backupServerPort,
           pSessionSaverServlet.getDictionaryClientConnectTimeout());
        
        // The bindings are stored under the target node's own session id on its backup server.
        client.put(pNode.getSessionId(), pBindings, false);
    }
    catch (IOException exc) {
      // Callers see only this message, which names the target's address, port and session id.
      throw new SessionFederationException
        ("Problem sending Federation to backup server "
         +" -> " + backupServerAddress 
         + ":"  + backupServerPort 
         + " (" + pNode.getSessionId() + ")");
    }
    finally {
      // client is still null if the constructor threw, so close runs only on a connection that was
      // actually created.
      if (client != null) {
        client.close();
      }
    }
  }  //sendToBackupServer


  //-------------------------------------
  /**
   * Return a string representation of this object.
   **/
  //-------------------------------------
  public String toString()
  {
    // This class holds no state, so the brackets stay empty.
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append('[');
    buf.append(']');
    return buf.toString();
  }



}  //FederationBroadcaster
