package atg.repository;

public interface ProxyableRepository 
{
  /**
   * This is the version number of this class.  Use this to confirm that this
   * is the version you think it is.
   */
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/ProxyableRepository.java#2 $$Change: 651448 $";

  /**
   * Declared without a throws clause, so implementations cannot throw checked exceptions here.
   */
  Repository getExposedRepository();
}
