/*
 * Checks JarUtils jarring a directory tree and a single file, and unJar expanding a war nested in
 * an ear into a directory below the target. Also covers ManifestUtils rewriting and resolving
 * class path entries through a map, MiniRegex alternation and quantifiers, and MethodUtils listing
 * signatures.
 */
package atg.core.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import atg.core.reflect.MethodUtils;

/**
 * Jar a directory tree, rewrite a manifest Class-Path, and the
 * MiniRegex and MethodUtils helpers.
 */
public class JarUtilsTest {

  @Test
  public void jarsTreeAndRewritesClassPath() throws Exception {
    File dir = new File(System.getProperty("java.io.tmpdir"), "jarutils-" + System.nanoTime());
    new File(dir, "a/b").mkdirs();
    try (FileWriter w = new FileWriter(new File(dir, "a/b/c.txt"))) { w.write("hello"); }
    try (FileWriter w = new FileWriter(new File(dir, "top.txt"))) { w.write("x"); }
    // The jar is made beside the directory, not inside the tree being jarred; entry names come out
    // relative to that directory.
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
    // Each entry with an old.jar path segment gets new.jar, also when that segment is an inner
    // directory; keep.jar is untouched.
    assertArrayEquals(new String[] { "../new.jar", "keep.jar", "../new.jar/x.jar" }, updated);
    // When no entry maps, the result is null rather than an unchanged array.
    assertNull(ManifestUtils.updateClassPathURIs(map, null, new String[] { "other.jar" }));

    // a, then b, c, b through the starred group, then d matches; the x in abxd is in neither
    // branch.
    assertTrue(new MiniRegex("a(b|c)*d").matches("abcbd"));
    assertFalse(new MiniRegex("a(b|c)*d").matches("abxd"));
    assertTrue(MethodUtils.getMethodSignatures(Pair.class).length > 0);
  }

  @Test
  public void jarsSinglePlainFile() throws Exception {
    File file = new File(System.getProperty("java.io.tmpdir"), "jarutils-" + System.nanoTime() + ".txt");
    try (FileWriter w = new FileWriter(file)) { w.write("one"); }
    File jar = new File(file.getPath() + ".jar");
    JarUtils.main(new String[] { jar.getPath(), file.getPath() });
    try (JarFile jf = new JarFile(jar)) {
      // A single file's entry is its bare name, not its full path.
      assertNotNull(jf.getEntry(file.getName()));
    }
  }

  @Test
  public void unJarsNestedWarBelowTarget() throws Exception {
    File dir = new File(System.getProperty("java.io.tmpdir"), "unjar-" + System.nanoTime());
    dir.mkdirs();
    String warName = "web" + System.nanoTime();
    File ear = new File(dir, "app.ear");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(ear))) {
      out.putNextEntry(new ZipEntry(warName + ".war"));
      // The war is itself a zip, written through a second ZipOutputStream over the ear entry;
      // finish rather than close ends it while the ear stream stays open for closeEntry.
      ZipOutputStream war = new ZipOutputStream(out);
      war.putNextEntry(new ZipEntry("index.jsp"));
      war.write("hi".getBytes());
      war.finish();
      out.closeEntry();
    }
    File target = new File(dir, "out");
    try {
      JarUtils.unJar(ear, target, false);
      // The war's contents must land below target, in a directory named after the war without its
      // .war suffix.
      assertTrue(new File(target, warName + "/index.jsp").isFile());
    } finally {
      // Removes a copy that may have been written relative to the working directory, so a failing
      // run leaves no stray files; the nanoTime name keeps it from matching an existing one.
      new File(warName, "index.jsp").delete();
      new File(warName).delete();
    }
  }

  @Test
  public void resolvesOnlyEntriesBelowMappedDirectory() {
    Map map = new HashMap();
    map.put("/old", new File("/new"));
    String[] resolved = ManifestUtils.resolveClassPathEntries(new String[] { "/old/lib/a.jar", "/old2/b.jar" },
                                                              map, null);
    // /old2/b.jar shares the text /old but not the directory, so it is left as it is.
    assertArrayEquals(new String[] { "/new/lib/a.jar", "/old2/b.jar" }, resolved);
  }

  @Test
  public void miniRegexKeepsQuantifiedElementsApart() {
    assertTrue(new MiniRegex("a*b*").matches("aabb"));
    assertFalse(new MiniRegex("a*b*").matches("ba"));
    assertTrue(new MiniRegex("a+b+").matches("abb"));
    assertFalse(new MiniRegex("a+b+").matches("abab"));
    StringBuilder optional = new StringBuilder();
    // Seventy optional elements: three of them take an a and the rest match empty.
    for (int i = 0; i < 70; i++) optional.append("a?");
    assertTrue(new MiniRegex(optional.toString()).matches("aaa"));
  }
}
