package atg.repository.nucleus;

import atg.repository.RepositoryItemGroup;
import atg.repository.groups.GroupProperties;

import java.util.Enumeration;

/**
 * This is essentially an adapter to a RepositoryContainer, with methods
 * for looking up groups.
 */

public interface RepositoryGroupContainer {

  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryGroupContainer.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Get the group properties for a particular cursor (could be a group name or a cursor name if the
   * cursor does not contain a group type or member).
   */

  public GroupProperties getGroupProperties (String pGroupPath);
  
  //-------------------------------------
  /**
   * Get an group from the repository, this can be default group for the view or a named
   * group with in the view.
   */

  public RepositoryItemGroup getGroup (String pViewName, String pGroupName);

  //-------------------------------------
  /**
   * List the groups for a particular view within a repository.
   */

  public Enumeration getGroups (String pViewName);

  //-------------------------------------
  /**
   * List the names of groups for a particular view within a repository.
   */

  public Enumeration getGroupNames (String pViewName);

  //-------------------------------------
  /**
   * Get the default repository.
   */

  public String getDefaultRepositoryName ();

}
