package atg.repository;

/**
 * A container of repository ViewS
 * Items within the container can be accessed by their name.
 **/

public interface RepositoryViewContainer {
/**
 * Views are looked up by name, and getViewNames lists the names that getView is meant to accept.
 */
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryViewContainer.java#2 $$Change: 651448 $";

  /**
   * Returns the repository view specified with the given name.
   **/
  public RepositoryView getView(String pViewName)
    throws RepositoryException;

  /**
   * Returns the names of all the repository views.
   **/
  public String[] getViewNames();
}
