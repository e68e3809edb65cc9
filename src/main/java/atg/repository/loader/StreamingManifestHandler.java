package atg.repository.loader;

/**
 * Handler for a streamed manifest.
 */
public interface StreamingManifestHandler
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/StreamingManifestHandler.java#2 $$Change: 651448 $";

  //-------------------------------------

  int getManifestSize();
 
}
