package atg.repository.nucleus;

//--------------------------------------------------------------------------
/**
 * This maps a repository to another name.
 */
public class RepositoryNameAlias
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryNameAlias.java#2 $$Change: 651448 $";

  //------------------------------------
  // Properties
  //------------------------------------
  
  //------------
  //property: aliasedRepositoryName
  private String mAliasedRepositoryName;

  /**
   * Set the name of the repository as it's registered in /atg/registry/Initial
   * @beaninfo description: the name of the repository as it's registered in 
   *   /atg/registry/Initial
   */
  public void setAliasedRepositoryName (String pAliasedRepositoryName) {
    // The name is stored as given. Nothing here checks that a repository is registered under it.
    mAliasedRepositoryName = pAliasedRepositoryName;
  }

  /**
   * Get the name of the repository as it's registered in /atg/registry/Initial
   */
  public String getAliasedRepositoryName () {
    return mAliasedRepositoryName;
  }

  
  //---------------------------------------
  //property: Alias
  private String mAlias;

  /**
   * Set the name of the alias as it's registered in RepositoryDefinitions
   * @beaninfo description: the name of the alias as it's registered in
   *   RepositoryDefinitions
   */
  public void setAlias (String pAlias) {
    // The alias is stored as given. Nothing here checks that it is unique or differs from the
    // aliased name.
    mAlias = pAlias;
  }

  /**
   * Get the name of the alias as it's registered in RepositoryDefinitions
   */
  public String getAlias () {
    return mAlias;
  }

} // end of class
