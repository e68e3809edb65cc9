package atg.repository.dp;

/**
 * A service that gives the key (for instance the current locale) by which
 * a derivation picks among several properties.
 */
public interface RepositoryKeyService
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/RepositoryKeyService.java#2 $$Change: 651448 $";

  /** the current key */
  public Object getRepositoryKey();
}
