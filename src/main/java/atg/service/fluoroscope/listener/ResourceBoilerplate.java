package atg.service.fluoroscope.listener;

import atg.core.io.FileUtils;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LoggingSupport;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * Text loaded from one or more classpath resources and concatenated. Unless always-reload is on,
 * it is cached behind a soft reference.
 */
public class ResourceBoilerplate extends LoggingSupport {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/ResourceBoilerplate.java#2 $$Change: 651448 $";

  /**
   * Sequence of content path(s) to retrieve this boilerplate content.<p>
   *
   * This is generally a classpath resource location, but can be anything as long as it can be passed to {@link #getResourceAsString(String)}
   */
  String[] mContentPath;

  /**
   * Reference to the content last retrieved from ({@link #mContentPath}).  The
   * last retrieved content should be reference by this soft reference,
   * so that the memory can be reclaimed if needed (it can just be retrieved again
   * if needed).<p>
   */
  SoftReference<String> mContentReference;

  /**
   * Flag indicating whether the content should be reloaded every time
   *
   * Defaults to <code>false</code>
   */
  private boolean mAlwaysReload;

  /**
   * @param pAlwaysReload the new always reload flag value
   */
  public void setAlwaysReload (boolean pAlwaysReload) {
    mAlwaysReload = pAlwaysReload;

    if (pAlwaysReload) {
      // Dropping the cached copy makes a switch to always-reload take effect on the next
      // getContent call.
      mContentReference = null;
    }
  }

  /**
   * @return the always reload flag value
   */
  public boolean isAlwaysReload () {
    return (mAlwaysReload);
  }

  /**
   * @param pContentPath the new content path to set for the boilerplate
   * @see #getContentPath()
   */
  public void setContentPath(String[] pContentPath) {
    mContentPath = pContentPath;
    mContentReference = null;
  }

  /**
   * @return the sequence of content path(s) to retrieve this boilerplate content.<p>
   */
  public String[] getContentPath() {
    return (mContentPath);
  }

  /**
   * @param pLogging the logging for this class
   */
  public ResourceBoilerplate (ApplicationLogging pLogging) {
    this(pLogging, null);
  }

  /**
   * @param pLogging the logging for this class
   * @param pInitialPath the initial path for the boilerplate content, can be set later
   */
  public ResourceBoilerplate (ApplicationLogging pLogging, String[] pInitialPath) {
    super(pLogging);
    setContentPath(pInitialPath);
  }
  /**
   * @return the boilerplate content, concatenated from all content paths.<p>
   * @throws IOException if a resource cannot be read
   */
  public synchronized String getContent() throws IOException {
    // The soft reference may have been cleared by the garbage collector, which forces a reload.
    // Synchronization lets concurrent callers share a single load.
    String strBoilerplate = (mContentReference != null ? mContentReference.get() : (String) null);

    if (strBoilerplate == null) {
      // If we have no reference, or have indicated that we should
      // always reload / not maintain the reference, reload here
      StringBuilder strbuf = new StringBuilder();

      // Null paths and missing resources are skipped. If none are found, the empty string is
      // cached like any other content until it is reloaded.
      if (getContentPath() != null) {
        for (String strPathCur : getContentPath()) {

          if (strPathCur != null) {
            // Trimming lets configured paths with surrounding whitespace still resolve.
            String strFound = getResourceAsString(strPathCur.trim());
            if (strFound != null) {
              strbuf.append(strFound);
            }
          }
        }
      }

      strBoilerplate = strbuf.toString();

      // With always-reload on, no reference is kept, so every call rereads the resources.
      if (!isAlwaysReload()) {
        mContentReference = new SoftReference<String>(strBoilerplate);
      }
    }

    return (strBoilerplate);
  }

  /**
   * @param pResourceName the resource name to retrieve
   * @return the html boilerplate in the resource, or null if the resource wasn't found
   * @throws IOException if the resource cannot be read
   */
  protected String getResourceAsString(String pResourceName) throws IOException {
    // The names are ClassLoader resource names, relative to the classpath root and without a
    // leading '/'.
    InputStream istrm = getClass().getClassLoader().getResourceAsStream(pResourceName);
    if (istrm == null) {
      vlogWarning("Unable to find boilerplate at {0} in classpath", pResourceName);
      return (null);
    }

    try {
      return (FileUtils.readInputString(istrm, "utf-8"));
    }
    finally {
      // The stream is closed in finally, so it is released even when reading fails.
      istrm.close();
    }
  }
}
