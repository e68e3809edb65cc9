package atg.repository.loader;

import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.xml.XMLSchemaConstants;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The repository loader command line loads a directory of item
 * documents into the repository named by its file mapping.
 */
public class RepositoryLoaderCmdLineTest
{
  File mHome, mDir;
  String mOldHome, mOldRead;
  StringWriter mOut = new StringWriter();

  @Before
  public void setUp() throws Exception {
    mHome = Files.createTempDirectory("dynhome").toFile();
    mDir = Files.createTempDirectory("import").toFile();
    mOldHome = System.setProperty("atg.dynamo.home", mHome.getPath());
    // the licence agreement is accepted for the run, as on the command line
    mOldRead = System.setProperty("atg.license.read", "true");
  }

  @After
  public void tearDown() throws Exception {
    if (Nucleus.getGlobalNucleus() != null) Nucleus.getGlobalNucleus().stopService();
    if (mOldHome == null) System.clearProperty("atg.dynamo.home"); else System.setProperty("atg.dynamo.home", mOldHome);
    if (mOldRead == null) System.clearProperty("atg.license.read"); else System.setProperty("atg.license.read", mOldRead);
  }

  /** Runs the loader command line on the import directory, from src/main/config and the test layer */
  int load(String pMode, String pFileMapping, String pFolderMapping) throws Exception {
    String layer = new File(getClass().getResource("/atg/repository/layer/Initial.properties").toURI()).getParent();
    return new RepositoryLoaderCmdLine().runLoader(new String[] {
      "-initialService", "/Initial", "-dir", mDir.getPath(), pMode,
      "-filemapping", pFileMapping, "-foldermapping", pFolderMapping,
      "-configPath", "src/main/config" + File.pathSeparator + layer}, new PrintWriter(mOut, true));
  }

  @Test
  public void loadsDirectoryOfFiles() throws Exception {
    new File(mHome, "data").mkdir();
    String ns = XMLSchemaConstants.NAMESPACE_PREFIX + "books";
    // a folder of documents loads as well (the folder itself holds no item)
    new File(mDir, "more").mkdir();
    for (String[] b : new String[][] {{"/l1.xml", "Kim"}, {"/l2.xml", "Nana"}, {"/more/l3.xml", "Emma"}})
      Files.write(new File(mDir, b[0].substring(1)).toPath(),
                  ("<book xmlns=\"" + ns + "\" repositoryId=\"" + b[0].replace("/more", "") + "\"><title>" + b[1] +
                   "</title><pages>10</pages></book>").getBytes("UTF-8"));
    // the layer's store keeps its files below the dynamo home
    File books = new File(mHome, "target/repository-test/books");
    assertEquals(mOut.toString(), 0, load("-add", "/test/loader/BookMapping", "/test/loader/FolderMapping"));
    Repository repo = (Repository) Nucleus.getGlobalNucleus().resolveName("/test/books/Repository");
    assertEquals("Kim", repo.getItem("/l1.xml", "book").getPropertyValue("title"));
    assertEquals("Nana", repo.getItem("/l2.xml", "book").getPropertyValue("title"));
    assertTrue(new File(books, "l2.xml").exists());
    assertEquals("Emma", repo.getItem("/l3.xml", "book").getPropertyValue("title"));
    assertEquals(0, errors());
  }

  @Test(timeout = 20000)
  public void cancelledJobIsNotWaitedFor() throws Exception {
    // a queue without threads keeps its job queued until it is cancelled
    JobQueue queue = new JobQueue(0, new atg.nucleus.GenericService());
    ArrayBackedJob job = new ArrayBackedJob(new JobId(1), (TypeMapper) null, null, null, null, 1, null, null,
                                            false, OperationType.ADD, new File[0], false);
    queue.addRequest(job);
    assertTrue(queue.cancel(job.getID()));
    queue.waitForAll();
    assertEquals(JobStatus.CANCELLED, job.getStatus());
  }

  /** a monitor scheduler over the import directory whose manifest folder is missing, so each update fails */
  FileSystemMonitorScheduler monitorScheduler(atg.service.scheduler.Scheduler pScheduler) throws Exception {
    FileSystemMonitorService monitor = new FileSystemMonitorService();
    monitor.setRootPath(mDir);
    monitor.setCreateManifestMode(true);
    monitor.setManifestFile(new File(mDir, "missing/manifest.xml"));
    FileSystemMonitorScheduler fss = new FileSystemMonitorScheduler();
    fss.setEnabled(true);
    fss.setFileSystemManager(monitor);
    fss.setFileSystemMonitor(monitor);
    fss.setLastScannedStorage(new File(mHome, "lastScanned.txt"));
    fss.setScheduler(pScheduler);
    fss.setSchedule(new atg.service.scheduler.PeriodicSchedule(60000));
    fss.doStartService();
    return fss;
  }

  @Test
  public void aFailedScheduledUpdateKeepsTheLastScanTime() throws Exception {
    FileSystemMonitorScheduler fss = monitorScheduler(null);
    fss.getFileSystemMonitor().setLastScanned(1000);
    fss.performScheduledTask(null, null);
    assertEquals(1000, fss.getFileSystemMonitor().getLastScanned());
    assertEquals(0, new File(mHome, "lastScanned.txt").length());
  }

  @Test
  public void aStoppedMonitorSchedulerLeavesTheScheduler() throws Exception {
    atg.service.scheduler.Scheduler scheduler = new atg.service.scheduler.Scheduler();
    FileSystemMonitorScheduler fss = monitorScheduler(scheduler);
    fss.doStopService();
    assertEquals(0, scheduler.getScheduledJobs().length);
    fss.doStartService();
    assertEquals(1, scheduler.getScheduledJobs().length);
    fss.doStopService();
  }

  /** the number of errors of the loader's jobs */
  static int errors() {
    int errors = 0;
    for (Object job : ((LoaderManager) Nucleus.getGlobalNucleus().resolveName("/atg/dynamo/service/loader/LoaderManager")).getJobs())
      errors += ((Job) job).getErrorListSize();
    return errors;
  }

  /** the sorted values of a property (or the ids) of all items of a type */
  static java.util.List<String> values(Repository pRepository, String pType, String pProperty) throws Exception {
    java.util.List<String> values = new java.util.ArrayList<String>();
    atg.repository.RepositoryItem[] items =
      atg.repository.rql.RqlStatement.parseRqlStatement("ALL").executeQuery(pRepository.getView(pType), null);
    for (int i = 0; items != null && i < items.length; i++)
      values.add(pProperty == null ? items[i].getRepositoryId() : (String) items[i].getPropertyValue(pProperty));
    java.util.Collections.sort(values);
    return values;
  }

  @Test
  public void loadsPlainFilesAndFolders() throws Exception {
    // a dynamo home without its data directory yet
    new File(mDir, "sub").mkdir();
    for (String f : new String[] {"a.txt", "b.txt", "sub/c.txt"})
      Files.write(new File(mDir, f).toPath(), f.getBytes("UTF-8"));
    // the tables of the repository, in the shipped data source's in-process database
    sql("CREATE TABLE ldtest_folder (id VARCHAR(254) PRIMARY KEY)",
        "CREATE TABLE ldtest_file (id VARCHAR(40) PRIMARY KEY, path VARCHAR(254))");
    assertEquals(mOut.toString(), 0, load("-add", "/test/loader/FileMapping", "/test/loader/PlainFolderMapping"));
    Repository repo = (Repository) Nucleus.getGlobalNucleus().resolveName("/test/files/Repository");
    String sep = File.separator;
    assertEquals(java.util.Arrays.asList(sep + "a.txt", sep + "b.txt", sep + "sub" + sep + "c.txt"),
                 values(repo, "file", "path"));
    assertEquals(java.util.Arrays.asList(sep + "sub"), values(repo, "folder", null));
    assertEquals(0, errors());
    Nucleus.getGlobalNucleus().stopService();
    // a mapping that names no component stops the loader before it loads anything
    assertEquals(1, load("-add", "/test/loader/NoMapping", "/test/loader/PlainFolderMapping"));
  }

  /** runs the statements in the shipped data source's in-process database */
  static void sql(String... pStatements) throws Exception {
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:atg", "SA", "");
         java.sql.Statement st = c.createStatement()) {
      for (String stmt : pStatements)
        st.execute(stmt);
    }
  }

  @Test
  public void loadsContentAndFolderItems() throws Exception {
    new File(mDir, "sub").mkdir();
    for (String f : new String[] {"a.txt", "sub/c.txt"})
      Files.write(new File(mDir, f).toPath(), ("text of " + f).getBytes("UTF-8"));
    // the tables of the template's content and folder types, and the root folder of the content
    sql("CREATE TABLE ldtest_cfolder (id VARCHAR(254) PRIMARY KEY, parent VARCHAR(254))",
        "CREATE TABLE ldtest_document (id VARCHAR(40) PRIMARY KEY, folder VARCHAR(254), name VARCHAR(254), " +
        "path VARCHAR(254), body VARCHAR(1000), length BIGINT)",
        "INSERT INTO ldtest_cfolder (id) VALUES ('/')");
    String mapping = "/test/loader/DocumentMapping", folders = "/test/loader/ContentFolderMapping";
    assertEquals(mOut.toString(), 0, load("-add", mapping, folders));
    assertEquals(0, errors());
    atg.repository.content.ContentRepository repo =
      (atg.repository.content.ContentRepository) Nucleus.getGlobalNucleus().resolveName("/test/content/Repository");
    atg.repository.content.ContentRepositoryFolder sub = repo.getFolderByPath("/sub");
    // folders link to their parent folder, and folders list their sub-folders and content items
    assertEquals(java.util.Arrays.asList("/sub"), java.util.Arrays.asList(repo.getRootFolder().getChildFolderPaths()));
    assertEquals(java.util.Arrays.asList("/sub/c.txt"), java.util.Arrays.asList(sub.getChildContentPaths()));
    atg.repository.content.ContentRepositoryItem c = repo.getItemByPath("/sub/c.txt");
    assertEquals("text of sub/c.txt", new String(c.getContentByKey(null).readAllBytes(), "UTF-8"));
    assertEquals(17, c.getContentLength(null));
    assertEquals("/a.txt", repo.getItemByPath("/a.txt").getItemPath());
    // an update changes the content item of a file, found by its path, and adds none
    Nucleus.getGlobalNucleus().stopService();
    Files.write(new File(mDir, "sub/c.txt").toPath(), "new text".getBytes("UTF-8"));
    assertEquals(mOut.toString(), 0, load("-update", mapping, folders));
    repo = (atg.repository.content.ContentRepository) Nucleus.getGlobalNucleus().resolveName("/test/content/Repository");
    assertEquals("new text", new String(repo.getItemByPath("/sub/c.txt").getContentByKey(null).readAllBytes(), "UTF-8"));
    assertEquals(java.util.Arrays.asList("/a.txt", "/sub/c.txt"), values(repo, "document", "path"));
  }
}
