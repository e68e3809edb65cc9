package atg.servlet.sessionsaver;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.SocketFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import atg.nucleus.ServiceException;
import atg.server.dictionary.DictionaryBinding;
import atg.server.dictionary.DictionaryClient;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.sessiontracking.GenericSessionManager;
import atg.servlet.pipeline.InsertableServletImpl;

/**
 * Backs sessions up to a dictionary (session backup) server: after each
 * request, the session manager saves the listed properties of session
 * components into the session, and the session attributes whose names
 * start with savedAttributePrefix (where the session manager puts them)
 * are queued to be written to the server under the session id; a session
 * that ended is removed there. A request whose session id is no longer
 * known (after a restart) gets the attributes backed up under that id in
 * its new session, and the session manager restores the components from
 * them. The queue writes in its own thread and, while the server is down,
 * drops entries and retries after dictionaryClientRetryTime.
 */
public class SessionSaverServlet extends InsertableServletImpl
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/SessionSaverServlet.java#1 $$Change: 651448 $";

  //-------------------------------------
  // properties
  String mDictionaryServerAddress = "localhost";
  public void setDictionaryServerAddress(String p) { mDictionaryServerAddress = p; }
  public String getDictionaryServerAddress() { return mDictionaryServerAddress; }

  int mDictionaryServerPort = 8053;
  public void setDictionaryServerPort(int p) { mDictionaryServerPort = p; }
  public int getDictionaryServerPort() { return mDictionaryServerPort; }

  String mDictionaryClientAddress;
  public void setDictionaryClientAddress(String p) { mDictionaryClientAddress = p; }
  public String getDictionaryClientAddress() { return mDictionaryClientAddress; }

  int mDictionaryClientPort;
  public void setDictionaryClientPort(int p) { mDictionaryClientPort = p; }
  public int getDictionaryClientPort() { return mDictionaryClientPort; }

  long mDictionaryClientConnectTimeout = 5000;
  public void setDictionaryClientConnectTimeout(long p) { mDictionaryClientConnectTimeout = p; }
  public long getDictionaryClientConnectTimeout() { return mDictionaryClientConnectTimeout; }

  long mDictionaryClientRetryTime = 60000;
  public void setDictionaryClientRetryTime(long p) { mDictionaryClientRetryTime = p; }
  public long getDictionaryClientRetryTime() { return mDictionaryClientRetryTime; }

  SocketFactory mSocketFactory;
  public void setSocketFactory(SocketFactory p) { mSocketFactory = p; }
  public SocketFactory getSocketFactory() { return mSocketFactory; }

  String mSavedAttributePrefix = "atg.failover.";
  public void setSavedAttributePrefix(String p) { mSavedAttributePrefix = p; }
  public String getSavedAttributePrefix() { return mSavedAttributePrefix; }

  boolean mDictionaryServerUnavailable;
  public void setDictionaryServerUnavailable(boolean p) { mDictionaryServerUnavailable = p; }
  public boolean isDictionaryServerUnavailable() { return mDictionaryServerUnavailable; }

  long mServerStartTime;
  public void setServerStartTime(long p) { mServerStartTime = p; }
  public long getServerStartTime() { return mServerStartTime; }

  DictionaryClientQueue mQueue;
  public DictionaryClientQueue getQueue() { return mQueue; }

  //-------------------------------------
  public void doStartService() throws ServiceException {
    super.doStartService();
    mQueue = new DictionaryClientQueue(this);
  }

  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    GenericSessionManager manager = (GenericSessionManager) ServletUtil.getSessionManager();
    String requestedId = pRequest.getRequestedSessionId();
    if (requestedId != null && !pRequest.isRequestedSessionIdValid() && manager != null)
      restore(pRequest, requestedId, manager);
    try {
      passRequest(pRequest, pResponse);
    }
    finally {
      HttpSession session = pRequest.getSession(false);
      if (session != null && mQueue != null) {
        if (manager != null)
          manager.saveSessionData(pRequest);
        backup(session);
      }
    }
  }

  /**
   * Puts the attributes backed up under the old session id into the
   * request's session and has the session manager restore the components.
   */
  void restore(DynamoHttpServletRequest pRequest, String pOldId, GenericSessionManager pManager) {
    DictionaryBinding[] bindings;
    try {
      DictionaryClient client = new DictionaryClient(mDictionaryServerAddress, mDictionaryServerPort,
                                                     mDictionaryClientConnectTimeout, mSocketFactory);
      try {
        bindings = client.get(pOldId);
      }
      finally {
        client.close();
      }
    }
    catch (IOException e) {
      if (isLoggingError())
        logError("Unable to restore session " + pOldId + " from the session backup server: " + e);
      return;
    }
    if (bindings == null) return;
    HttpSession session = pRequest.getSession();
    for (DictionaryBinding b : bindings)
      session.setAttribute(b.getName(), b.getValue());
    pManager.restoreSessionData(pRequest);
  }

  /** Queues the saved attributes of the session for the backup server */
  public void backup(HttpSession pSession) {
    String id;
    DictionaryBinding[] bindings;
    try {
      id = pSession.getId();
      bindings = getBindings(pSession);
    }
    catch (IllegalStateException e) {
      return; // the session ended during the request
    }
    if (bindings.length == 0) return;
    mQueue.addEntry(new DictionaryClientQueueEntry(DictionaryClientQueueEntry.OPERATION_PUT,
                                                   id, bindings, null));
  }

  /** Queues the removal of an ended session from the backup server */
  public void remove(String pSessionId) {
    if (mQueue != null)
      mQueue.addEntry(new DictionaryClientQueueEntry(DictionaryClientQueueEntry.OPERATION_REMOVE,
                                                     pSessionId, null, null));
  }

  /** The saved attributes of the session as bindings */
  DictionaryBinding[] getBindings(HttpSession pSession) {
    List<DictionaryBinding> ret = new ArrayList<DictionaryBinding>();
    for (Enumeration e = pSession.getAttributeNames(); e.hasMoreElements(); ) {
      String name = (String) e.nextElement();
      if (!name.startsWith(mSavedAttributePrefix)) continue;
      Object value = pSession.getAttribute(name);
      if (value == null || value instanceof Serializable)
        ret.add(new DictionaryBinding(name, (Serializable) value));
      else if (isLoggingWarning())
        logWarning("Session attribute " + name + " is not serializable; not backed up");
    }
    return ret.toArray(new DictionaryBinding[ret.size()]);
  }
}
