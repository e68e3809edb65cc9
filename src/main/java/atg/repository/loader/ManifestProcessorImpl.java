package atg.repository.loader;

import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

//-------------------------------------------------------------------------

/**
 * Placeholder implementation of the ManifestProcessor interface. It
 * does not process anything yet.
 * 
 * <b>TO BE IMPLEMENTED BY DEVELOPER.</b>
 */
public class ManifestProcessorImpl implements ManifestProcessor {

  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ManifestProcessorImpl.java#2 $$Change: 651448 $";

  static final String MY_RESOURCE_NAME = "atg.repository.loader.Resources";
  /**
   * A missing bundle throws MissingResourceException during class initialization.
   */
  static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle (MY_RESOURCE_NAME, Locale.getDefault());

  /**
   * LoaderManager object that will be used for invoking jobs on the
   * correct objects in the correct queues.
   */
  LoaderManager mLoaderManager;
  public void setLoaderManager( LoaderManager pLoaderManager ) { mLoaderManager = pLoaderManager; }
  public LoaderManager getLoaderManager() { return mLoaderManager; }


  /**
   * Placeholder: processes nothing and always returns the same fixed
   * job id.
   */
  public JobId process (String addFileName,
                        String updateFile,
                        String deleteFile,
                        Properties properties) {
    // Every call returns a new JobId built from the same fixed string. None of the arguments or
    // mLoaderManager are read, so the returned ids never distinguish one call from another.
    return new JobId("42");
  }

}
