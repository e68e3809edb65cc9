package atg.service.dynamo.admincontext;

import atg.nucleus.GenericService;

/**
 * This class provides a base implementation of AdminContextProvider with a settable display name that falls back to the ID.
 * 
 */
public abstract class AdminContextProviderImpl extends GenericService implements AdminContextProvider {

  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/admincontext/AdminContextProviderImpl.java#2 $$Change: 651448 $";

  /**
   * Optional. When unset, getDisplayName returns getId, so a null ID with no display name gives a
   * null name, which the form handler's display name sort cannot compare.
   */
  private String mDisplayName;

  /**
   * Gets the ID of this AdminContextProvider.
   * 
   * @return The ID.
   */
  public abstract String getId();

  /**
   * Sets the displayable name of this AdminContextProvider.
   * 
   * @param pDisplayName
   *          The displayable name.
   */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  @Override
  public String getDisplayName() {
    if (mDisplayName != null) {
      return mDisplayName;
    }

    return getId();
  }

  @Override
  public abstract ContextOption[] getAvailableOptions() throws AdminContextException;

  @Override
  public abstract ContextOption getContextOptionById(String pId) throws AdminContextException;

  @Override
  public abstract void pushContext(String pId) throws AdminContextException;

  @Override
  public abstract void popContext(String pId) throws AdminContextException;

  /**
   * Stores the ID and display name exactly as given, with no null checks.
   */
  public static class ContextOptionImpl implements ContextOption {

    String mId;

    String mDisplayName;

    public ContextOptionImpl(String pId, String pDisplayName) {
      mId = pId;
      mDisplayName = pDisplayName;
    }

    @Override
    public String getId() {
      return mId;
    }

    @Override
    public String getDisplayName() {
      return mDisplayName;
    }
  }
}
