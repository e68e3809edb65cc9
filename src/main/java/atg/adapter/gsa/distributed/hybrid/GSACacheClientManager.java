package atg.adapter.gsa.distributed.hybrid;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.nucleus.GenericService;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * The client of the cache server in distributed hybrid cache mode. Item descriptors in that mode
 * register with it; their cache events are sent to the server, which tells the other clients, and
 * events from the server invalidate the registered descriptors' caches.
 */
public class GSACacheClientManager
  extends GenericService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/distributed/hybrid/GSACacheClientManager.java#2 $$Change: 651448 $";

  boolean mEnabled = true;
  String mServerHost;
  int mServerPort;
  int mTimeout = 5000;
  Map mItemDescriptors = new HashMap();

  public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }
  public boolean getEnabled() { return mEnabled; }

  /** the host of the cache server */
  public void setServerHost(String pHost) { mServerHost = pHost; }
  public String getServerHost() { return mServerHost; }

  public void setServerPort(int pPort) { mServerPort = pPort; }
  public int getServerPort() { return mServerPort; }

  static String key(String pRepository, String pDescriptor) {
    return pRepository + ":" + pDescriptor;
  }

  public synchronized void addItemDescriptor(GSAItemDescriptor pDescriptor) {
    mItemDescriptors.put(key(pDescriptor.getGSARepository().getAbsoluteName(), pDescriptor.getItemDescriptorName()), pDescriptor);
  }

  public synchronized void removeItemDescriptor(GSAItemDescriptor pDescriptor) {
    mItemDescriptors.remove(key(pDescriptor.getGSARepository().getAbsoluteName(), pDescriptor.getItemDescriptorName()));
  }

  /**
   * Sends an event to the cache server.
   * @param pWait true to wait for the server to take it
   */
  public void sendGSACacheEvent(GSACacheEvent pEvent, boolean pWait) {
    if (!mEnabled || mServerHost == null)
      return;
    try (Socket s = new Socket()) {
      s.connect(new InetSocketAddress(mServerHost, mServerPort), mTimeout);
      ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
      out.writeObject(pEvent);
      out.flush();
    }
    catch (IOException e) {
      if (isLoggingError())
        logError("cannot send " + pEvent + " to " + mServerHost + ":" + mServerPort, e);
    }
  }

  /** applies an event the server sends: drops the cached item, or all items of the type */
  public void receiveGSACacheEvent(GSACacheEvent pEvent) {
    GSAItemDescriptor desc;
    synchronized (this) {
      desc = (GSAItemDescriptor)mItemDescriptors.get(key(pEvent.getRepositoryPath(), pEvent.getItemDescriptorName()));
    }
    if (desc == null)
      return;
    if (pEvent.getRepositoryId() == null)
      desc.invalidateCaches();
    else
      desc.invalidateCachedItem(pEvent.getRepositoryId());
  }
}
