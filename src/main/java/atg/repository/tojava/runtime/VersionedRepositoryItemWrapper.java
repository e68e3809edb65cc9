package atg.repository.tojava.runtime;

/**
 * This is an internal interface intended only for use by the wrapper classes in
 * method stubs.  It may change release-to-release.
 *
 * <p>This interface currently doesn't contain any methods.</p>
 */
public interface VersionedRepositoryItemWrapper 
  extends RepositoryItemWrapper
{

  /** Class Version string */
  public static String
    CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/VersionedRepositoryItemWrapper.java#2 $$Change: 651448 $";

  //-------------------------------------
}
