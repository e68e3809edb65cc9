package atg.datamodel;

/**
 * Message texts of the data model (MessageFormat patterns).
 */
public interface Constants
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/datamodel/Constants.java#2 $$Change: 651448 $";

  /** {0}: name, {1}: class registered, {2}: class registering */
  public static final String DUPLICATE_HOMES_NAME =
    "A Homes registry named {0} is already registered ({1}); {2} cannot register under the same name";

  /** {0}: name, {1}: class of the home registered, {2}: class of the new home */
  public static final String DUPLICATE_HOME_NAME =
    "A home named {0} is already registered ({1}); a {2} cannot register under the same name";
}
