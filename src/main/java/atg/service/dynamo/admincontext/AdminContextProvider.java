package atg.service.dynamo.admincontext;

/**
 * This interface is implemented by classes that can push and pop contexts. The push operation changes the context to the one
 * represented by the selected option, and the pop operation reverses what is done by the push.
 * 
 */
public interface AdminContextProvider {

  //-------------------------------------
  /** Class version string */
  String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/admincontext/AdminContextProvider.java#2 $$Change: 651448 $";

  /** ID of the AdminContextProvider to tie it with a project */
  String PROJECT_PROVIDER_ID = "project";

  //-------------------------------------
  // Inner classes
  //-------------------------------------

  /**
   * Interface for a context option.
   * 
   */
  public interface ContextOption {

    /**
     * Gets the ID used to identify the current option.
     * 
     * @return The ID.
     */
    String getId();

    /**
     * Gets the description of the option to show to the user.
     * 
     * @return The description.
     */
    String getDisplayName();
  }

  //-------------------------------------
  // Public methods
  //-------------------------------------

  /**
   * Gets the ID of this context provider. This ID needs to be unique among providers.
   * 
   * @return The ID.
   */
  String getId();

  //-------------------------------------

  /**
   * Gets the displayable name of this context provider. This name is meant to be be displayed to the user. This need not be unique
   * among providers.
   * 
   * @return The displayable name.
   */
  String getDisplayName();

  //-------------------------------------

  /**
   * Gets the options available for the context.
   * 
   * @return The context options available.
   * @throws AdminContextException
   *           If an error occurs.
   */
  ContextOption[] getAvailableOptions() throws AdminContextException;

  //-------------------------------------

  /**
   * Gets the context option with the given ID.
   * 
   * @param pId
   *          -- The ID.
   * @return The context option or null if it is not found.
   * @throws AdminContextException
   *           If an error occurs.
   */
  ContextOption getContextOptionById(String pId) throws AdminContextException;

  //-------------------------------------

  /**
   * Changes the context to the one represented by the option with the given ID.
   * 
   * @param pId
   *          -- The ID of the context.
   * @throws AdminContextException
   *           If an error occurs.
   */
  void pushContext(String pId) throws AdminContextException;

  //-------------------------------------

  /**
   * Removes the option previously added by pushContext().
   * 
   * @param pId
   *          -- The ID of the context.
   * @throws AdminContextException
   *           If an error occurs.
   */
  void popContext(String pId) throws AdminContextException;

}
