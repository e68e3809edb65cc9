package atg.repository.loader;

import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.xml.XMLSchemaConstants;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * E9: the repository loader command line loads a directory of item
 * documents into the repository named by its file mapping.
 */
public class RepositoryLoaderCmdLineTest
{
  @Test
  public void loadsDirectoryOfFiles() throws Exception {
    File home = Files.createTempDirectory("dynhome").toFile();
    new File(home, "data").mkdir();
    File dir = Files.createTempDirectory("import").toFile();
    String ns = XMLSchemaConstants.NAMESPACE_PREFIX + "books";
    for (String[] b : new String[][] {{"/l1.xml", "Kim"}, {"/l2.xml", "Nana"}})
      Files.write(new File(dir, b[0].substring(1)).toPath(),
                  ("<book xmlns=\"" + ns + "\" repositoryId=\"" + b[0] + "\"><title>" + b[1] +
                   "</title><pages>10</pages></book>").getBytes("UTF-8"));
    // the layer's store keeps its files below the dynamo home
    File books = new File(home, "target/repository-test/books");

    String layer = new File(getClass().getResource("/atg/repository/layer/Initial.properties").toURI()).getParent();
    String oldHome = System.setProperty("atg.dynamo.home", home.getPath());
    // the licence agreement is accepted for the run, as on the command line
    String oldRead = System.setProperty("atg.license.read", "true");
    StringWriter out = new StringWriter();
    try {
      int rc = new RepositoryLoaderCmdLine().runLoader(new String[] {
        "-initialService", "/Initial", "-dir", dir.getPath(), "-add",
        "-filemapping", "/test/loader/BookMapping", "-foldermapping", "/test/loader/FolderMapping",
        "-configPath", "src/main/config" + File.pathSeparator + layer}, new PrintWriter(out, true));
      assertEquals(out.toString(), 0, rc);
      Repository repo = (Repository) Nucleus.getGlobalNucleus().resolveName("/test/books/Repository");
      assertEquals("Kim", repo.getItem("/l1.xml", "book").getPropertyValue("title"));
      assertEquals("Nana", repo.getItem("/l2.xml", "book").getPropertyValue("title"));
      assertTrue(new File(books, "l2.xml").exists());
    }
    finally {
      Nucleus.getGlobalNucleus().stopService();
      if (oldHome == null) System.clearProperty("atg.dynamo.home"); else System.setProperty("atg.dynamo.home", oldHome);
      if (oldRead == null) System.clearProperty("atg.license.read"); else System.setProperty("atg.license.read", oldRead);
    }
  }
}
