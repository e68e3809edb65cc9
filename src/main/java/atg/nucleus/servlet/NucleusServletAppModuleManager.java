package atg.nucleus.servlet;

import atg.applauncher.AppLauncherException;
import atg.applauncher.AppModule;
import atg.applauncher.AppModuleManager;
import atg.applauncher.AppUtils;
import atg.nucleus.DynamoEnv;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.Manifest;

import javax.servlet.ServletContext;

/**
 * Finds modules and their resources under /WEB-INF/ATG-INF of the web application through the
 * ServletContext. Manifests here are read-only.
 */
public class NucleusServletAppModuleManager extends AppModuleManager {

  // =======================================
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/servlet/NucleusServletAppModuleManager.java#2 $$Change: 651448 $";

  // -----------------------------------

  /** The URI of the ATG-INF in a J2EE web application. */
  public final static String DEFAULT_ROOT_URI = "/WEB-INF/ATG-INF";

  /** Default manifest file path. */
  public final static String DEFAULT_MANIFEST_PATH = "META-INF/MANIFEST.MF";

  /**
   * Default string for DynamoVersion
   **/
  public static final String UNKNOWN = "UNKNOWN";

  ServletContext mServletContext;

  // --------------------
  /** Creates an instance with the default manifest path. */
  public NucleusServletAppModuleManager(ServletContext pServletContext) {
    this(pServletContext, DEFAULT_MANIFEST_PATH);
  }

  /**
   * Creates an instance.
   */
  public NucleusServletAppModuleManager(ServletContext pServletContext,
      String pManifestPath) {
    mServletContext = pServletContext;
  }

  /**
   * Wraps an input stream to add newline at the end of the file. This is here
   * because the Manifest reader needs a line-ending at the end of the file.
   */
  static class NewlineAppendingInputStream extends BufferedInputStream {
    boolean mAddedNewline;

    NewlineAppendingInputStream(InputStream pIn) {
      super(pIn);
    }

    /**
     * Adds one '\n' at the first short read or end of stream. For example, with len 8192 and 10
     * bytes read, it writes '\n' at off+10 and returns 11. At end of stream it writes '\n' at off
     * and returns 1. Later reads behave normally.
     */
    public synchronized int read(byte[] b, int off, int len)
        throws IOException {
      int result = super.read(b, off, len);

      // The check result < len keeps the extra byte inside the caller's range.
      if (!mAddedNewline && result < len) {
        if (result == -1) {
          result = 0;
        }

        mAddedNewline = true;
        b[off + result++] = '\n';
      }

      return result;
    } // read()

  } // class NewlineAppendingInputStream

  public AppModule findModule(String pModuleName) throws AppLauncherException {

    // Module "a.b" maps to /WEB-INF/ATG-INF/a/b/META-INF/MANIFEST.MF.
    String modulePath = pModuleName.replace('.', '/');

    String webAppManifestUri = new StringBuilder().append(DEFAULT_ROOT_URI)
        .append("/").append(modulePath).append("/").
        append(DEFAULT_MANIFEST_PATH).toString();
    File manifestFile = getServletResourceAsFile(webAppManifestUri);

    if ((manifestFile != null) && (manifestFile.exists())) {
      InputStream fis;
      Manifest m;

      try {
        fis = new FileInputStream(manifestFile);

        // Do this so that EOL at end of file is not required.
        InputStream in = new NewlineAppendingInputStream(fis);

        try {
          m = new Manifest(in);
        } finally {
          // Closing the wrapper also closes the FileInputStream, even when Manifest parsing
          // throws.
          in.close();
        }

        return new AppModule(pModuleName, m);
      } catch (FileNotFoundException exc) {
        return null;
      } catch (IOException exc) {
        // Any other read or parse error is reported with the file name.
        throw new AppLauncherException("" + manifestFile + ": " + exc.toString());
      }
    }

    return null;
  } // findModule()

  public URL getResource(String pModuleName, String pResourceName) {
    return AppUtils.getFileURL(getResourceFile(pModuleName, pResourceName));
  }

  public void updateModule(String pModuleName, Manifest pManifest) throws IOException {

    // Always throws, because manifests cannot be written in this mode.
    throw new RuntimeException(
        "updateModule is not supported in NucleusServlet mode.");
  }

  public OutputStream getResourceOutputStream(String pModuleName, String pResourceName) throws IOException {

    return null;
  }

  public boolean resourceExists(String pModuleName, String pResourceName) {

    File resourceFile = getResourceFile(pModuleName, pResourceName);
    return resourceFile != null && resourceFile.exists();
  }

  public File getResourceFile(String pModuleName, String pResourceName) {

    // An absolute resource name is returned without reference to the module.
    File resourceFile = new File(pResourceName);

    if (resourceFile.isAbsolute()) {
      return resourceFile;
    }

    String modulePath = pModuleName.replace('.', '/');
    String webAppResourceUri = DEFAULT_ROOT_URI + "/" + modulePath + "/"
        + pResourceName;

    return getServletResourceAsFile(webAppResourceUri);
  } // getResourceFile()

  protected File getServletResourceAsFile(String pUri) {

    // getRealPath works for exploded deployments. Otherwise the resource URL is tried.
    if ((mServletContext.getRealPath(pUri)) != null) {
      return new File(mServletContext.getRealPath(pUri));
    }

    URL resourceUrl = null;

    try {
      resourceUrl = mServletContext.getResource(pUri);
    } catch (MalformedURLException malex) {
      mServletContext.log("Cannot locate resource " + pUri);
      return null;
    }

    // Only file: URLs, in any letter case, can become a File. Any other scheme gives null.
    if ((resourceUrl != null) && resourceUrl.toString().regionMatches(true, 0, "File:", 0, 5)) {
      return new File(resourceUrl.getFile());
    }

    // we really don't know how to deal with non-file resources
    return null;
  }

  /**
   * <p>
   * Return the atg.dynamo.versioninfo property, or UNKNOWN if it is not set.
   */
  public String getVersionInfo() {
    // Returns UNKNOWN when the property is not set.
    String versionInfo = DynamoEnv.getProperty("atg.dynamo.versioninfo");

    if (versionInfo != null) {
      return versionInfo;
    }

    return UNKNOWN;
  } // getVersionInfo()

} // class NucleusServletAppModuleManager
