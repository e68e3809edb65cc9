package atg.repository.xml;

import atg.adapter.xml.XMLDataStore;
import atg.nucleus.Nucleus;
import atg.repository.Repository;

import java.io.File;
import java.nio.file.Files;

/**
 * Test fixture: starts the program with the shipped config layer and the
 * repository test layer, whose /test/books/Repository is an XML file
 * repository over a temporary directory holding the given books
 * (file name, title, pages).
 */
public class Books
{
  public Nucleus mNucleus;
  public File mRoot;
  String mLicenseRead;

  public Books(String[][] pBooks) throws Exception {
    mRoot = Files.createTempDirectory("books").toFile();
    for (String[] b : pBooks)
      Files.write(new File(mRoot, b[0]).toPath(),
                  ("<item><title>" + b[1] + "</title><pages>" + b[2] + "</pages></item>").getBytes("UTF-8"));
    // the test accepts the licence agreement, as a run from the command line asks
    mLicenseRead = System.setProperty("atg.license.read", "true");
    String layer = new File(Books.class.getResource("/atg/repository/layer/Initial.properties").toURI()).getParent();
    mNucleus = Nucleus.startNucleus(new String[] {"src/main/config", layer});
    ((XMLDataStore) mNucleus.resolveName("/test/books/Store")).setRootPath(mRoot);
  }

  public Repository repository() {
    return (Repository) mNucleus.resolveName("/test/books/Repository");
  }

  public void stop() throws Exception {
    mNucleus.stopService();
    if (mLicenseRead == null)
      System.clearProperty("atg.license.read");
    else
      System.setProperty("atg.license.read", mLicenseRead);
  }
}
