package atg.distributor;

import java.util.HashMap;
import java.util.Map;

import atg.core.util.LLElementImpl;
import atg.nucleus.GenericService;

/**
 * Remembers, for each distributor server, which versions of which files
 * it was sent, so that DistributorSenders do not send them again. Each
 * server keeps at most cacheSize entries; the least recently used goes
 * first.
 */
public class RemoteServerCache extends GenericService
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/distributor/RemoteServerCache.java#1 $";

  int mCacheSize = 1000;
  Map mServers = new HashMap();

  /** An entry of a server's LRU list */
  static class Entry extends LLElementImpl {
    String mKey;
    Entry (String pKey) { mKey = pKey; }
  }

  //-------------------------------------
  /** The most entries kept for each server */
  public int getCacheSize () { return mCacheSize; }
  public void setCacheSize (int pCacheSize) { mCacheSize = pCacheSize; }

  //-------------------------------------
  /** The element of pServer, made on first use */
  public synchronized ServerElement getServerElement (String pServer) {
    ServerElement element = (ServerElement) mServers.get(pServer);
    if (element == null) {
      element = new ServerElement(pServer);
      mServers.put(pServer, element);
    }
    return element;
  }

  static String key (String pPath, long pVersion) {
    return pPath + "@" + pVersion;
  }

  /** True if pServer was sent version pVersion of pPath */
  public synchronized boolean isCached (String pServer, String pPath, long pVersion) {
    ServerElement element = getServerElement(pServer);
    Entry entry = (Entry) element.getLRUTable().get(key(pPath, pVersion));
    if (entry == null) return false;
    element.getLRUList().moveToFront(entry);
    return true;
  }

  /** Records that pServer was sent version pVersion of pPath */
  public synchronized void cache (String pServer, String pPath, long pVersion) {
    if (isCached(pServer, pPath, pVersion)) return;
    ServerElement element = getServerElement(pServer);
    Entry entry = new Entry(key(pPath, pVersion));
    element.getLRUTable().put(entry.mKey, entry);
    element.getLRUList().insertFront(entry);
    while (element.getLRUTable().size() > mCacheSize) {
      Entry last = (Entry) element.getLRUList().getLastElement();
      element.getLRUList().removeElement(last);
      element.getLRUTable().remove(last.mKey);
    }
  }

  /** Forgets what pServer was sent, as when it lost its files */
  public synchronized void clear (String pServer) {
    getServerElement(pServer).clear();
  }
}
