package atg.repository.tojava;

/**
 * The messages of the repository-to-Java generator (patterns taking the
 * names involved).
 */
public interface Constants
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/Constants.java#2 $$Change: 651448 $";

  /** argument: item descriptor name */
  public static final String CANT_FIND_ITEM_DESCRIPTOR = "No generated class is known for item descriptor {0}";
  /** argument: repository name */
  public static final String NO_SUCH_REPOSITORY = "No repository named {0} is configured";
  /** arguments: item descriptor name, repository name */
  public static final String NO_SUCH_ITEM_DESCRIPTOR = "No item descriptor {0} in repository {1}";
}
