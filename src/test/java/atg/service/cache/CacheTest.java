/*
 * Checks Cache against a counting adapter that returns the square of an integer key. A miss calls
 * the adapter, a repeated get does not, and with at most two entries the least recently used key
 * is dropped and fetched again on its next get. A second test starts a Nucleus over a temporary
 * layer of three component files, reads a UTF-8 file through a default and a totalSize=10 file
 * cache, then fills and flushes a 100-byte LRU byte cache. A third test shows that replacing a key
 * counts only the new entry's size.
 */
package atg.service.cache;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.service.bytecache.LRUByteCache;
import atg.service.bytecache.LRUByteCacheEntry;
import atg.service.filecache.CharFileData;
import atg.service.filecache.FileCache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The cache fills through its adapter on a miss, answers later gets
 * itself, and drops the least recently used element when it is full; the
 * file cache and the byte cache as configured components.
 */
public class CacheTest
{
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  static class SquareAdapter implements CacheAdapter {
    /**
     * Counting adapter calls is how the test tells a miss from a hit.
     */
    int mFetches;
    public Object getCacheElement(Object pKey) { mFetches++; int n = ((Integer) pKey).intValue(); return Integer.valueOf(n * n); }
    public Object[] getCacheElements(Object[] pKeys) { return null; }
    public int getCacheKeySize(Object pKey) { return 1; }
    public int getCacheElementSize(Object pKey, Object pElement) { return 1; }
    public void removeCacheElement(Object pRegionKey, Object pKey) {}
  }

  @Test
  public void cacheFillsThroughItsAdapter() throws Exception {
    Cache cache = new Cache();
    SquareAdapter adapter = new SquareAdapter();
    cache.setCacheAdapter(adapter);
    cache.setMaximumCacheEntries(2);

    // Two gets of 3 make one fetch, so the second get is answered by the cache.
    assertEquals(Integer.valueOf(9), cache.get(Integer.valueOf(3)));
    assertEquals(Integer.valueOf(9), cache.get(Integer.valueOf(3)));
    assertEquals(1, adapter.mFetches);

    // Getting 4 is the second fetch. Getting 3 is then a hit that makes 3 the most recently used
    // key, leaving 4 to be dropped when 5 arrives.
    cache.get(Integer.valueOf(4));
    cache.get(Integer.valueOf(3));
    cache.get(Integer.valueOf(5));          // drops 4, the least recently used
    assertEquals(2, cache.getNumCacheEntries());
    // 3 is still cached, so the count stays at 3, from fetching 3, 4 and 5.
    cache.get(Integer.valueOf(3));
    assertEquals(3, adapter.mFetches);
    // 4 was dropped, so getting it calls the adapter a fourth time.
    cache.get(Integer.valueOf(4));
    assertEquals(4, adapter.mFetches);

    cache.flush();
    assertEquals(0, cache.getNumCacheEntries());
  }

  @Test
  public void fileAndByteCachesFromConfiguration() throws Exception {
    File layer = mTmp.newFolder("layer");
    new File(layer, "test").mkdirs();
    Files.write(new File(layer, "test/FileCache.properties").toPath(),
                "$class=atg.service.filecache.FileCache\n".getBytes(StandardCharsets.UTF_8));
    Files.write(new File(layer, "test/SmallFileCache.properties").toPath(),
                "$class=atg.service.filecache.FileCache\ntotalSize=10\n".getBytes(StandardCharsets.UTF_8));
    Files.write(new File(layer, "test/ByteCache.properties").toPath(),
                "$class=atg.service.bytecache.LRUByteCache\ntotalSize=100\n".getBytes(StandardCharsets.UTF_8));
    File page = mTmp.newFile("page.txt");
    // The text is 9 characters but 11 bytes in UTF-8, because é and ü take two bytes each.
    Files.write(page.toPath(), "caf\u00e9 \u00fcber".getBytes(StandardCharsets.UTF_8));
    System.setProperty("atg.license.read", "true");
    Nucleus n = Nucleus.startNucleus(new String[] { "src/main/config", layer.getPath() });
    try {
      // a UTF-8 file: as many characters as it holds, no NULs after them
      FileCache files = (FileCache) n.resolveName("/test/FileCache");
      CharFileData text = (CharFileData) files.getFile(page.getPath(), "UTF-8");
      // The character length sizes the array, so any padding past the decoded text would show up
      // in the compared string.
      char[] chars = new char[(int) text.getLength()];
      text.getChars(0, chars.length, chars, 0);
      assertEquals("caf\u00e9 \u00fcber", new String(chars));
      // the same file oversized for a small cache, read from disk: the same
      text = (CharFileData) ((FileCache) n.resolveName("/test/SmallFileCache")).getFile(page.getPath(), "UTF-8");
      chars = new char[(int) text.getLength()];
      text.getChars(0, chars.length, chars, 0);
      text.close();
      assertEquals("caf\u00e9 \u00fcber", new String(chars));

      // after a flush the byte cache is empty: three 30-byte entries fit again
      LRUByteCache bytes = (LRUByteCache) n.resolveName("/test/ByteCache");
      String[] keys = { "a", "b", "c", "d", "e", "f" };
      for (int i = 0; i < keys.length; i++) {
        if (i == 3) bytes.flush();
        assertTrue(bytes.putEntry(keys[i], new LRUByteCacheEntry(new byte[30])));
      }
      // The 90 bytes are d, e and f; a, b and c went with the flush.
      assertEquals(90, bytes.getUsedSize());
      assertNull(bytes.getEntry("a"));
      assertNotNull(bytes.getEntry("d"));
      assertNotNull(bytes.getEntry("e"));
      assertNotNull(bytes.getEntry("f"));
    }
    finally {
      n.stopService();
    }
  }

  @Test
  public void byteCacheCountsAReplacedEntryOnce() throws Exception {
    LRUByteCache bytes = new LRUByteCache();
    bytes.setTotalSize(100);
    bytes.doStartService();
    assertTrue(bytes.putEntry("a", new LRUByteCacheEntry(new byte[30])));
    // Replacing a's 30 bytes with 20 bytes leaves 20 in use, not 50.
    assertTrue(bytes.putEntry("a", new LRUByteCacheEntry(new byte[20])));
    assertEquals(20, bytes.getUsedSize());
  }
}
