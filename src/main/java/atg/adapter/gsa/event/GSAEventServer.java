package atg.adapter.gsa.event;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The TCP server through which the GSA repositories of a cluster send each other cache
 * invalidation events (distributed cache mode). Each connection carries one serialized
 * GSAEvent, which is handed to every listener. Events queued with addGSAEvent are sent by a
 * background thread, each within the send timeout.
 */
public class GSAEventServer
  extends GenericService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/event/GSAEventServer.java#2 $$Change: 651448 $";

  int mPort = 0;
  boolean mEnabled = true;
  boolean mEnableSendRemoteEventTimeout = false;
  int mSendRemoteEventTimeout = 5000;
  List mListeners = new ArrayList();
  ServerSocket mServerSocket;
  volatile boolean mRunning;
  Thread mAcceptThread;
  Thread mSendThread;
  LinkedList mQueue = new LinkedList();

  //-------------------------------------
  // Properties
  //-------------------------------------

  /** the port to listen on; 0 for any */
  public void setPort(int pPort) { mPort = pPort; }
  public int getPort() { return mPort; }

  public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }
  public boolean getEnabled() { return mEnabled; }

  /** true to send events on a background thread, each within the timeout */
  public void setEnableSendRemoteEventTimeout(boolean pEnable) { mEnableSendRemoteEventTimeout = pEnable; }
  public boolean getEnableSendRemoteEventTimeout() { return mEnableSendRemoteEventTimeout; }

  public void setSendRemoteEventTimeout(int pTimeout) { mSendRemoteEventTimeout = pTimeout; }
  public int getSendRemoteEventTimeout() { return mSendRemoteEventTimeout; }

  /** true once the server listens */
  public boolean isRunning() { return mRunning; }

  /** the address the server listens on */
  public InetAddress getHostAddr() {
    try {
      return (mServerSocket != null && !mServerSocket.getInetAddress().isAnyLocalAddress())
        ? mServerSocket.getInetAddress() : InetAddress.getLocalHost();
    }
    catch (IOException e) {
      return InetAddress.getLoopbackAddress();
    }
  }

  /** the port the server listens on */
  public int getLocalPort() {
    return (mServerSocket == null) ? -1 : mServerSocket.getLocalPort();
  }

  public synchronized void addEventListener(GSAEventListener pListener) {
    if (!mListeners.contains(pListener))
      mListeners.add(pListener);
  }

  public synchronized void removeEventListener(GSAEventListener pListener) {
    mListeners.remove(pListener);
  }

  //-------------------------------------
  // Service
  //-------------------------------------

  public void doStartService() throws ServiceException {
    if (!mEnabled)
      return;
    try {
      mServerSocket = new ServerSocket();
      mServerSocket.bind(new InetSocketAddress(mPort));
    }
    catch (IOException e) {
      throw new ServiceException(e);
    }
    mRunning = true;
    mAcceptThread = new Thread("GSAEventServer-accept") {
      public void run() { acceptLoop(); }
    };
    mAcceptThread.setDaemon(true);
    mAcceptThread.start();
    mSendThread = new Thread("GSAEventServer-send") {
      public void run() { sendLoop(); }
    };
    mSendThread.setDaemon(true);
    mSendThread.start();
  }

  public void doStopService() throws ServiceException {
    mRunning = false;
    try {
      if (mServerSocket != null)
        mServerSocket.close();
    }
    catch (IOException e) {
      throw new ServiceException(e);
    }
    synchronized (mQueue) {
      mQueue.notifyAll();
    }
  }

  void acceptLoop() {
    while (mRunning) {
      try (Socket s = mServerSocket.accept()) {
        s.setSoTimeout(mSendRemoteEventTimeout);
        ObjectInputStream in = new ObjectInputStream(s.getInputStream());
        // only what sendRemoteEvent writes: a GSAEvent, its Object[] data and the Strings in it
        in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("atg.adapter.gsa.event.GSAEvent;java.lang.Object;java.lang.String;!*"));
        GSAEvent event = (GSAEvent)in.readObject();
        List listeners;
        synchronized (this) {
          listeners = new ArrayList(mListeners);
        }
        for (Iterator i = listeners.iterator(); i.hasNext();)
          ((GSAEventListener)i.next()).receiveEvent(event);
      }
      catch (Exception e) {
        if (mRunning && isLoggingError())
          logError(e);
      }
    }
  }

  //-------------------------------------
  // Sending
  //-------------------------------------

  /**
   * Sends an event to the server at pAddress:pPort.
   * @param pSynchronous true to wait for the other side to take it
   */
  public void sendRemoteEvent(GSAEvent pEvent, String pAddress, int pPort, boolean pSynchronous)
    throws IOException
  {
    try (Socket s = new Socket()) {
      s.connect(new InetSocketAddress(pAddress, pPort), mSendRemoteEventTimeout);
      s.setSoTimeout(mSendRemoteEventTimeout);
      ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
      out.writeObject(pEvent);
      out.flush();
    }
  }

  /** queues an event the item descriptor sends to its subscribers on the send thread */
  public void addGSAEvent(GSAItemDescriptor pDescriptor, GSAEvent pEvent) {
    synchronized (mQueue) {
      mQueue.addLast(new Object[] { pDescriptor, pEvent });
      mQueue.notifyAll();
    }
  }

  void sendLoop() {
    while (mRunning) {
      Object[] next;
      synchronized (mQueue) {
        while (mRunning && mQueue.isEmpty()) {
          try {
            mQueue.wait();
          }
          catch (InterruptedException e) {
            return;
          }
        }
        if (!mRunning)
          return;
        next = (Object[])mQueue.removeFirst();
      }
      try {
        ((GSAItemDescriptor)next[0]).sendGSAEvent((GSAEvent)next[1]);
      }
      catch (RuntimeException e) {
        if (isLoggingError())
          logError(e);
      }
    }
  }
}
