package atg.repository.loader;

import java.util.Properties;

//-------------------------------------------------------------------------

/**
 * Interface for processing a manifest file which describes a set
 * of additions, updates and removals against the ATG Data Anywhere
 * repository as a single unit.
 */
public interface ManifestProcessor {

  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ManifestProcessor.java#2 $$Change: 651448 $";

  /**
   * This method will process part or all of the Manifest file that
   * is passed to it. The id of the processing 'Batch' (or Job) is
   * then returned.
   */
  public JobId process (String addFileName,
                        String updateFile,
                        String deleteFile,
                        Properties properties);

}
