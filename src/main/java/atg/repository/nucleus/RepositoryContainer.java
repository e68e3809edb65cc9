package atg.repository.nucleus;

import atg.nucleus.ConfigurationState;

import java.io.Serializable;

/**
 * The RepositoryContainer interface specifies the functionality common to
 * components that can list the names of repositories and their repository
 * views.
 */

public interface RepositoryContainer {

  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryContainer.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Get the base component path for items within a repository container
   * @param pRepositoryName The name of a repository to find
   * @return The component path to the repository.  If the repository
   *         does not belong to this container, null is returned
   */

  public String getContextPath (String pRepositoryName);

  //-------------------------------------
  /**
   * List user friendly entries for the repositories in this container.
   * @param pSearchPrefix A repository/repository view prefix to search.
   *        This parameter can be null, in which case all entries are returned
   *        the formats available are:
   *          "" => restart search from scratch
   *          "repository" => list repository names starting with "repository"
   *          "repository/" => list all views for "repository"
   *          "repository/view" => list all views starting with view in "repository"
   * @return An array of the entries in the repository meeting the name
   *         criteria.  The array is null if no entries are found.
   */

  public Entry[] listEntries (String pSearchPrefix);

  //-------------------------------------
  /**
   * Lists the repositories that reside within a given component path.  This is a convenience
   * method, which is functionaly similar to ContextResolver#listNames, but
   * returns only names that are (or will be) repositories in the container.
   * @param pContext A component path to search.  <VAR>pContext</VAR> can be either an absolute 
   *                 component path, or a relative path similar to the path used for File.
   *                 If <VAR>pContext</VAR> is null, return all the repositories in this
   *                 container
   * return An array of repository names for repositories that reside within the supplied context.
   *                 null is returned if no repository can be found.
   * @see atg.naming.ContextResolver#listNames
   */

  public String[] listContents (String pContext);

  //-------------------------------------
  /**
   * Lists the contents of a repository.  This is functionally similar
   * to listContents, but instead of returning strings, it returns
   * repository views starting with at least <VAR>pRepositoryPrefix</VAR>.  The
   * boolean parameter tells the container to search the name space of
   * any children of the repository container.  The <VAR>pRepositoryPrefix</VAR>
   * parameter can end in "/" in which cause all views matching the
   * repository name are returned.
   * @param pRepositoryPrefix The repository to search, or the partial name
   *                 of a repository to search.  If this value is null,
   *                 then all the repositories are searched.
   * @param pViewNamePrefix The view name to search with, or the partial name
   *                 of a repository view (prefix match).
   * @param pRecursive If false, then only search this repository,
   *                 if true, include any repository containers below
   *                 this container.
   * @return A list of <EM>absolute component paths</EM> to the repositories
   *                 found in this path.
   */

  public String[] listViewContents (String pRepositoryPrefix,
                                    String pViewNamePrefix,
                                    boolean pRecursive);
  

  //-------------------------------------
  /**
   * Lists the repositories ant their views that reside within or below
   * a given component path.  This is a functionally similar to listContents, but
   * returns repository names, views names and absolute component paths within a Entry object,
   * which makes this method usefull to GUI tools that want to display almost all of the
   * information about a repository.
   * @param pContext A component path to search.  <VAR>pContext</VAR> can be either an absolute 
   *                 component path, or a relative path similar to the path used for File.
   *                 If <VAR>pContext</VAR> is null, return all the repositories in this
   *                 container
   * @param pViews The view name to search with.
   * @param pRecursion If true, then include all the repositories that reside 
   *                 in this pContext and any repositories in any of its
   *                 child contexts.
   *                 If false, then only return any repositories that reside
   *                 within this pContext.
   * return An array of repository names for repositories that reside within the supplied context.
   *                 null is returned if no repository can be found.
   * @see atg.naming.ContextResolver#listNames
   */
  
  public Entry[] listViewEntries (String pContext, String pViews, boolean pRecursion);
  
  //-------------------------------------
  /**
   * List the names of repositories that reside within a container.  The names that are
   * returned from this call work with ComponentResolver.  The names of repositories
   * are referenced absolutely to the container, not any name that is convenient
   * to physical placement.
   * @return An array of repository names found within this container.
   */

  public String[] listRepositoryNames();

  /**
   * The same signature is declared on RepositoryGroupContainer.
   */
  public String getDefaultRepositoryName();

  //---------------------------------------------------------------------------
  /**
   * A user friendly entry describing a repository view in a container.
   */
  public static class Entry implements Serializable
  {
    /**
     * getRepositoryName returns repName, while getAbsoluteName and toString use path.
     */
    String repName;
    String viewName;
    String name;
    String path;
    /**
     * Entry is Serializable, so a non-null state must also be serializable or writing the entry
     * fails with NotSerializableException.
     */
    ConfigurationState state;
    
    /**
     * The constructor is package-private, so only classes in this package create entries. No
     * argument is checked: any field may be null, and toString then prints "null".
     */
    Entry (String pRepName,
           String pViewName,
           String pName,
           String pPath,
           ConfigurationState pState)
    {
      repName = pRepName;
      viewName = pViewName;
      name = pName;
      path = pPath;
      state = pState;
    }

    //-----------------------------------
    /**
     * Returns the absolute name of the repository.
     */

    public String getRepositoryName () { return(repName); }

    //-----------------------------------
    /**
     * Returns the view name for the repository.
     */

    public String getViewName() { return(viewName); }

    //-----------------------------------
    /**
     * Returns the name of the repository or container (without any parent path).
     */

    public String getName() { return(name); }

    //-----------------------------------
    /**
     * Returns the absolute name of the repository.
     */

    public String getAbsoluteName() { return(path); }

    //-----------------------------------
    /**
     * Returns the state of the configuration associated with this repository
     */

    public ConfigurationState getConfigurationState () { return(state); }

    //-----------------------------------
    /**
     * Returns a string describing this entry.
     */

    public String toString () { return("[Entry: " + path + "(" + repName + "/" + viewName + ")]"); }
  }  
}
