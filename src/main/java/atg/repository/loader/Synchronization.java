package atg.repository.loader;

import java.io.File;

/**
 * Returns a synchronization token for a file.
 */
public interface Synchronization
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/Synchronization.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * Get a synchronization token for the given file.
   */
  long getSynchronization(File pFile);
  
}
