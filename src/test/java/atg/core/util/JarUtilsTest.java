package atg.core.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

import org.junit.Test;

import atg.core.reflect.MethodUtils;

/**
 * Job D5: jar a directory tree, rewrite a manifest Class-Path, and the
 * MiniRegex and MethodUtils helpers.
 */
public class JarUtilsTest {

  @Test
  public void jarsTreeAndRewritesClassPath() throws Exception {
    File dir = new File(System.getProperty("java.io.tmpdir"), "jarutils-" + System.nanoTime());
    new File(dir, "a/b").mkdirs();
    try (FileWriter w = new FileWriter(new File(dir, "a/b/c.txt"))) { w.write("hello"); }
    try (FileWriter w = new FileWriter(new File(dir, "top.txt"))) { w.write("x"); }
    File jar = new File(dir.getParentFile(), dir.getName() + ".jar");
    JarUtils.main(new String[] { jar.getPath(), dir.getPath() });
    try (JarFile jf = new JarFile(jar)) {
      assertNotNull(jf.getEntry("a/b/c.txt"));
      assertNotNull(jf.getEntry("top.txt"));
    }
    assertTrue(JarUtils.hasEntry("a/b/c.txt", jar));
    JarUtils.closeAllZipFiles();

    Map map = new HashMap();
    map.put("old.jar", "new.jar");
    String[] updated = ManifestUtils.updateClassPathURIs(map, "old2",
                                                         new String[] { "../old.jar", "keep.jar", "../old.jar/x.jar" });
    assertArrayEquals(new String[] { "../new.jar", "keep.jar", "../new.jar/x.jar" }, updated);
    assertNull(ManifestUtils.updateClassPathURIs(map, null, new String[] { "other.jar" }));

    assertTrue(new MiniRegex("a(b|c)*d").matches("abcbd"));
    assertFalse(new MiniRegex("a(b|c)*d").matches("abxd"));
    assertTrue(MethodUtils.getMethodSignatures(Pair.class).length > 0);
  }
}
