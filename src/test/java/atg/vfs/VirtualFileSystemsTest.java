package atg.vfs;

import static org.junit.Assert.*;

import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.repository.content.ContentRepository;
import atg.vfs.file.LocalFileSystem;
import atg.vfs.file.LocalFileSystemFactory;
import atg.vfs.journal.Journal;
import atg.vfs.journal.JournalException;
import atg.vfs.journal.JournalingFileSystem;
import atg.vfs.journal.JournalingFileSystemService;
import atg.vfs.mem.MemFileSystem;
import atg.vfs.mem.MemPotentialVirtualFile;
import atg.vfs.mem.MemVirtualFileLink;
import atg.vfs.remote.RemoteFileSystem;
import atg.vfs.repository.JSPFileVFSService;
import atg.vfs.zip.ZipFileSystem;
import atg.vfs.zip.ZipFileSystemFactory;
import atg.vfs.zipout.ZipOutFileSystem;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Files go from a local file system to a memory one and into a zip archive (ZipOutFileSystem
 * main), are read back through ZipFileSystem, and a journaling file system's journal replays the
 * changes made through it; a remote file system reads a served file.
 */
public class VirtualFileSystemsTest {

  static void write(File pFile, String pContent) throws Exception {
    pFile.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(pFile)) {
      out.write(pContent.getBytes("UTF-8"));
    }
  }

  @Test
  public void copyLocalMemoryZip() throws Exception {
    File dir = Files.createTempDirectory("vfs").toFile();
    File src = new File(dir, "src");
    write(new File(src, "a.txt"), "alpha");
    write(new File(src, "sub/b.txt"), "beta");

    VirtualFileSystem local = new LocalFileSystem(src);
    MemFileSystem mem = new MemFileSystem("copy");
    VirtualFileUtils.copyDirectory(local.getFile("/"), mem.getFile("/"));
    assertEquals("beta", new String(VirtualFileUtils.readBytes(mem.getFile("sub/b.txt")), "UTF-8"));

    File zip = new File(dir, "out.zip");
    ZipOutFileSystem.main(new String[] { src.getPath(), zip.getPath() });
    ZipFileSystem zfs = new ZipFileSystem(zip);
    try {
      assertEquals("alpha", new String(VirtualFileUtils.readBytes(zfs.getFile("a.txt")), "UTF-8"));
      assertTrue(zfs.getFile("sub").isDirectory());
      assertEquals("b.txt", zfs.getFile("sub").list()[0]);
      assertEquals(new File(src, "a.txt").lastModified() / 2000, zfs.getFile("a.txt").lastModified() / 2000);
    } finally {
      zfs.close();
    }
  }

  // An entry's stream closed after the archive was closed, and a second close, do nothing.
  @Test
  public void zipOutClosedWithOpenEntry() throws Exception {
    File zip = new File(Files.createTempDirectory("vfs").toFile(), "open.zip");
    ZipOutFileSystem zos = new ZipOutFileSystem(zip);
    OutputStream out = zos.getFile("a.txt").getOutputStream();
    out.write("alpha".getBytes("UTF-8"));
    zos.close();
    out.close();
    zos.close();
    ZipFileSystem zfs = new ZipFileSystem(zip);
    try {
      assertEquals("alpha", new String(VirtualFileUtils.readBytes(zfs.getFile("a.txt")), "UTF-8"));
    } finally {
      zfs.close();
    }
  }

  // A remote file system, as another VM gets it (its RMI stubs), reads a file of the served one.
  @Test
  public void remoteFileSystemReadsServedFile() throws Exception {
    File dir = Files.createTempDirectory("remote").toFile();
    write(new File(dir, "a.txt"), "alpha");
    System.setProperty("java.rmi.server.hostname", "localhost");
    VirtualFileSystem remote =
      new MarshalledObject<VirtualFileSystem>(new RemoteFileSystem(new LocalFileSystem(dir))).get();
    assertEquals("alpha", new String(VirtualFileUtils.readBytes(remote.getFile("a.txt")), "UTF-8"));
  }

  @Test
  public void journalReplaysChanges() throws Exception {
    File dir = Files.createTempDirectory("journal").toFile();
    File root = new File(dir, "vfs");
    root.mkdirs();
    File journalDir = new File(dir, "j");
    journalDir.mkdirs();
    JournalingFileSystem jfs = new JournalingFileSystem(new LocalFileSystem(root), journalDir);
    jfs.setJournalFileContent(true);
    jfs.open();
    try (OutputStream out = jfs.getFile("x/one.txt").getOutputStream()) {
      out.write('1');
    }
    assertTrue(jfs.getFile("x/one.txt").delete());
    jfs.close();

    Journal journal = new Journal(journalDir);
    List ops = new ArrayList();
    for (Iterator i = journal.getEntryIterator(); i.hasNext();) {
      Journal.Entry e = (Journal.Entry)i.next();
      if (e.getVirtualPath().getPath("/").equals("x/one.txt"))
        ops.add(Byte.valueOf(e.getOperation()));
    }
    assertEquals(Byte.valueOf(Journal.Entry.OP_ADD), ops.get(0));
    assertEquals(Byte.valueOf(Journal.Entry.OP_DELETE), ops.get(ops.size() - 1));
  }

  @Test
  public void checksumCacheWritesBehindAtTheThreshold() throws Exception {
    File file = new File(Files.createTempDirectory("sums").toFile(), "sums.txt");
    ChecksumCache cache = new ChecksumCache(file, new ApplicationLoggingImpl(), 2, 100, null, null);
    cache.put("/a.txt", new ChecksumCacheData(1L, 2L, 3L));
    cache.put("/b.txt", new ChecksumCacheData(4L, 5L, 6L));
    ChecksumCache reread = new ChecksumCache(file, new ApplicationLoggingImpl(), 2, 100, null, null);
    assertEquals(new ChecksumCacheData(4L, 5L, 6L), reread.get("/b.txt"));
  }

  // A file: URI with an absolute path roots the file system at that path.
  @Test
  public void fileUriKeepsAbsolutePath() throws Exception {
    File dir = Files.createTempDirectory("fileuri").toFile();
    write(new File(dir, "a.txt"), "alpha");
    VirtualFileSystem vfs = new LocalFileSystemFactory().getVirtualFileSystem("file:" + dir.getAbsolutePath(), null);
    assertEquals("alpha", new String(VirtualFileUtils.readBytes(vfs.getFile("a.txt")), "UTF-8"));
  }

  // A zip: URI with an absolute path opens that archive.
  @Test
  public void zipUriKeepsAbsolutePath() throws Exception {
    File dir = Files.createTempDirectory("zipuri").toFile();
    File src = new File(dir, "src");
    write(new File(src, "a.txt"), "alpha");
    File zip = new File(dir, "out.zip");
    ZipOutFileSystem.main(new String[] { src.getPath(), zip.getPath() });
    ZipFileSystem zfs = (ZipFileSystem)new ZipFileSystemFactory().getVirtualFileSystem("zip:" + zip.getAbsolutePath(), null);
    try {
      assertEquals("alpha", new String(VirtualFileUtils.readBytes(zfs.getFile("a.txt")), "UTF-8"));
    } finally {
      zfs.close();
    }
  }

  // A deleted directory of a memory file system can be made again.
  @Test
  public void memDirectoryMadeAgainAfterDelete() throws Exception {
    MemFileSystem mem = new MemFileSystem("dirs");
    assertTrue(mem.getFile("d").mkdir());
    assertTrue(mem.getFile("d").delete());
    assertTrue(mem.getFile("d").mkdir());
    assertTrue(mem.getFile("d").isDirectory());
  }

  // A file two levels below a memory link is read from the link's target.
  @Test
  public void memLinkResolvesDeeperLevels() throws Exception {
    File dir = Files.createTempDirectory("memlink").toFile();
    write(new File(dir, "sub/deeper/f.txt"), "hello");
    MemFileSystem mem = new MemFileSystem("links");
    ((MemPotentialVirtualFile)mem.getFile("lnk")).linkTo(new LocalFileSystem(dir).getFile("/"));
    assertEquals("hello", new String(VirtualFileUtils.readBytes(mem.getFile("lnk/sub/deeper/f.txt")), "UTF-8"));
    assertFalse(mem.getFile("lnk/none/f.txt").exists());
    // a link with no target gives the path a missing file there would give
    VirtualFile none = mem.getFile("lnk/none");
    assertEquals(none.toExternalForm(), new MemVirtualFileLink(null, mem, none.getVirtualPath()).toExternalForm());
  }

  // The JSP file service's allowed paths keep its file system from reading items outside them.
  @Test
  public void jspFileServiceKeepsToAllowedPaths() throws Exception {
    final List paths = new ArrayList();
    JSPFileVFSService service = new JSPFileVFSService();
    service.setContentRepository((ContentRepository)Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] { ContentRepository.class }, (proxy, method, args) -> {
        if (method.getName().equals("getItemByPath")) paths.add(args[0]);
        return null;
      }));
    service.setAllowedPathsRegularExpression("/pub/.*");
    service.doStartService();
    service.getVirtualFileSystem().getFile("pub/a.jsp");
    service.getVirtualFileSystem().getFile("secret/b.jsp");
    assertEquals(Arrays.asList("/pub/a.jsp"), paths);
  }

  // createNewFile on a file that exists journals no add, so a rollback would not remove the file.
  @Test
  public void createNewFileOnExistingFileIsNotJournaled() throws Exception {
    File dir = Files.createTempDirectory("journal").toFile();
    File root = new File(dir, "vfs");
    write(new File(root, "old.txt"), "kept");
    File journalDir = new File(dir, "j");
    JournalingFileSystem jfs = new JournalingFileSystem(new LocalFileSystem(root), journalDir);
    jfs.open();
    assertFalse(jfs.getFile("old.txt").createNewFile());
    jfs.close();

    Journal journal = new Journal(journalDir);
    journal.open();
    assertEquals(0, journal.getCount());
    journal.close();
  }

  // A journal that does not open fails the journaling service's start.
  @Test(expected = ServiceException.class)
  public void journalServiceFailsToStartWhenJournalDoesNotOpen() throws Exception {
    File dir = Files.createTempDirectory("journal").toFile();
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, Journal.INDEX_FILE_NAME)))) {
      out.writeLong(5);
      out.writeLong(0);
    }
    JournalingFileSystemService service = new JournalingFileSystemService();
    service.setVirtualFileSystem(new LocalFileSystem(Files.createTempDirectory("vfs").toFile()));
    service.setJournalDirectory(dir);
    service.doStartService();
  }

  // An index whose header does not match its entries fails to open and leaves the journal closed.
  @Test
  public void journalStaysClosedWhenIndexDoesNotValidate() throws Exception {
    File dir = Files.createTempDirectory("journal").toFile();
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, Journal.INDEX_FILE_NAME)))) {
      out.writeLong(5);
      out.writeLong(0);
    }
    Journal journal = new Journal(dir);
    try {
      journal.open();
      fail("opened");
    } catch (JournalException expected) {
    }
    assertFalse(journal.isOpen());
  }
}
