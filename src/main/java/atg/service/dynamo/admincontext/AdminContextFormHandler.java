/*
 * Form handler for choosing one context option per admin context provider and saving those choices
 * in the session holder. getProviderAndCurrentContexts builds, once per handler instance, a
 * ProviderAndCurrentContext for each provider, sorted by display name. Each one wraps the
 * provider's options in SelectedContextOption objects, marked from the holder's stored selection.
 * Setting an option's selected flag keeps its owner's selected ID and option in step.
 * handleSetContexts copies each owner's selection into the holder, but only if those objects were
 * built earlier on this instance, and handleClearAll empties the holder; both then redirect to the
 * success or failure URL.
 */
package atg.service.dynamo.admincontext;

import atg.droplet.GenericFormHandler;
import atg.service.dynamo.admincontext.AdminContextManager.SessionAdminContextHolder;
import atg.service.dynamo.admincontext.AdminContextProvider.ContextOption;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;

public class AdminContextFormHandler extends GenericFormHandler {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/admincontext/AdminContextFormHandler.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Inner classes
  //-------------------------------------

  public class SelectedContextOption implements ContextOption {

    ContextOption mWrapped;

    boolean mSelected;

    /**
     * Owner whose selected ID and option this flag must stay consistent with.
     */
    ProviderAndCurrentContext mProviderAndCurrentContext;

    SelectedContextOption(ContextOption pWrapped, boolean pSelected, ProviderAndCurrentContext pProviderAndCurrentContext) {
      mWrapped = pWrapped;
      mSelected = pSelected;
      mProviderAndCurrentContext = pProviderAndCurrentContext;
    }

    public boolean isSelected() {
      return mSelected;
    }

    /**
     * Selecting an option that is not yet the owner's selected ID makes it the owner's selection,
     * and deselecting the current one clears it. Example: A is selected and B.setSelected(true)
     * runs. The owner's ID becomes B's, the owner calls A.setSelected(false), and the equality
     * checks stop those mutual calls from going further.
     */
    public void setSelected(boolean pSelected) {
      mSelected = pSelected;
      boolean bPreviouslySelected = getId().equals(mProviderAndCurrentContext.getSelectedContextId());
      if (pSelected && !bPreviouslySelected) {
        mProviderAndCurrentContext.setSelectedContextId(getId());
      } else if (!pSelected && bPreviouslySelected) {
        mProviderAndCurrentContext.setSelectedContextId(null);
      }
    }

    @Override
    public String getId() {
      return mWrapped.getId();
    }

    @Override
    public String getDisplayName() {
      return mWrapped.getDisplayName();
    }


    public ContextOption getWrapped() {
      return mWrapped;
    }
  }

  /**
   * Holds one provider, the selected context ID and the wrapped options; mSelectedContextOption is
   * the wrapper whose ID equals mSelectedContextId, or null when none matches.
   */
  public class ProviderAndCurrentContext {

    AdminContextProvider mProvider;

    String mSelectedContextId;

    SelectedContextOption[] mOptions;

    SelectedContextOption mSelectedContextOption;

    /**
     * Lookup used by setSelectedContextId; if two options share an ID, the one added later
     * replaces the earlier one here.
     */
    Map<String, SelectedContextOption> mIdToContextOption = new HashMap<String, SelectedContextOption>();

    /**
     * A null pSelectedContextId leaves every option unselected. An error from getAvailableOptions
     * propagates out of the constructor.
     */
    public ProviderAndCurrentContext(AdminContextProvider pProvider, String pSelectedContextId) throws AdminContextException {
      mProvider = pProvider;
      mSelectedContextId = pSelectedContextId;

      ArrayList<SelectedContextOption> listOptions = new ArrayList<SelectedContextOption>();

      for (ContextOption optionCur : pProvider.getAvailableOptions()) {
        boolean bSelected = (pSelectedContextId == null ? false : pSelectedContextId.equals(optionCur.getId()));
        SelectedContextOption optionNew = new SelectedContextOption(optionCur, bSelected, this);
        listOptions.add(optionNew);
        mIdToContextOption.put(optionNew.getId(), optionNew);
        if (bSelected) {
          mSelectedContextOption = optionNew;
        }
      }

      mOptions = listOptions.toArray(new SelectedContextOption[0]);

      // Sorts the display order by display name, with null entries last; the ID map was filled
      // before this, so sorting does not affect it.
      Arrays.sort(mOptions, new Comparator<ContextOption>() {
        @Override
        public int compare(ContextOption pOption1, ContextOption pOption2) {
          if (pOption1 == pOption2) {
            return 0;
          }
          if (pOption1 == null) {
            return 1;
          }
          if (pOption2 == null) {
            return -1;
          }

          return pOption1.getDisplayName().compareTo(pOption2.getDisplayName());
        }
      });
    }

    public AdminContextProvider getProvider() {
      return mProvider;
    }

    public SelectedContextOption[] getOptions() {
      return mOptions;
    }

    public SelectedContextOption getSelectedContextOption() {
      return mSelectedContextOption;
    }

    public String getSelectedContextId() {
      return mSelectedContextId;
    }

    public void setSelectedContextId(String pSelectedContextId) {
      // A submitted value of the text "null" is treated as no selection.
      if ("null".equals(pSelectedContextId)) {
        pSelectedContextId = null;
      }

      mSelectedContextId = pSelectedContextId;

      // Clears the old option's flag before replacing it, so it is not left marked after the owner
      // moves to another ID.
      if (mSelectedContextOption != null
          && (mSelectedContextId == null || !mSelectedContextId.equals(mSelectedContextOption.getId()))) {
        mSelectedContextOption.setSelected(false);
      }

      if (mSelectedContextId == null) {
        mSelectedContextOption = null;
      } else {
        // An ID with no matching option keeps mSelectedContextId set but leaves
        // mSelectedContextOption null.
        mSelectedContextOption = mIdToContextOption.get(pSelectedContextId);
        if (mSelectedContextOption != null && !mSelectedContextOption.isSelected()) {
          mSelectedContextOption.setSelected(true);
        }
      }
    }
  }

  //-------------------------------------
  // Properties
  //-------------------------------------

  ProviderAndCurrentContext[] mProviderAndCurrentContexts;

  //-------------------------------------
  /** AdminContextManager */
  private AdminContextManager mAdminContextManager;

  /**
   * @param pAdminContextManager
   *          the adminContextManager to set
   **/
  public void setAdminContextManager(AdminContextManager pAdminContextManager) {
    this.mAdminContextManager = pAdminContextManager;
  }

  /**
   * @return the adminContextManager
   **/
  public AdminContextManager getAdminContextManager() {
    return mAdminContextManager;
  }

  //-------------------------------------
  /** SuccessURL */
  private String mSuccessURL;

  /**
   * @param pSuccessURL
   *          the successURL to set
   **/
  public void setSuccessURL(String pSuccessURL) {
    this.mSuccessURL = pSuccessURL;
  }

  /**
   * @return the successURL
   **/
  public String getSuccessURL() {
    return mSuccessURL;
  }

  //-------------------------------------
  /** FailureURL */
  private String mFailureURL;

  /**
   * @param pFailureURL
   *          the failureURL to set
   **/
  public void setFailureURL(String pFailureURL) {
    this.mFailureURL = pFailureURL;
  }

  /**
   * @return the failureURL
   **/
  public String getFailureURL() {
    return mFailureURL;
  }

  //-------------------------------------
  // Constructors
  //-------------------------------------

  public AdminContextFormHandler() {
  }

  //-------------------------------------
  // Property implementations
  //-------------------------------------

  public String getClearAll() {
    return null;
  }

  /**
   * Input is ignored; handleClearAll does the work.
   */
  public void setClearAll(String pIgnored) {
  }

  /**
   * Looks up the holder without creating one, so a session that has no holder yet is left as it
   * is.
   */
  public boolean handleClearAll(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    SessionAdminContextHolder holder = getAdminContextManager().getSessionAdminContextHolder(pRequest, false);
    if (holder != null) {
      holder.clearSelectedProviderContextIds();
    }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  //-------------------------------------

  public String getSetContexts() {
    return null;
  }

  public void setSetContexts(String pSetContexts) {
  }

  public boolean handleSetContexts(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {

    // If getProviderAndCurrentContexts never ran on this instance, nothing is stored, but the
    // redirect still happens.
    if (mProviderAndCurrentContexts != null) {
      // Creates the holder if needed, because the selections must be stored somewhere.
      SessionAdminContextHolder holder = getAdminContextManager().getSessionAdminContextHolder(pRequest, true);

      for (ProviderAndCurrentContext paccCur : mProviderAndCurrentContexts) {
        // No matching option, whether the ID is null or unknown, passes null, and the holder then
        // removes that provider's entry.
        if (paccCur.getSelectedContextOption() == null) {
          holder.setSelectedProviderContextId(paccCur.getProvider().getId(), null);
        } else {
          holder.setSelectedProviderContextId(paccCur.getProvider().getId(), paccCur.getSelectedContextId());
        }
      }
    }

    return checkFormRedirect(getSuccessURL(), getFailureURL(), pRequest, pResponse);
  }

  //-------------------------------------

  public ProviderAndCurrentContext[] getProviderAndCurrentContexts() throws AdminContextException {
    // Caches the built array. When the manager has no providers, null is cached, so the build is
    // tried again on the next call.
    if (mProviderAndCurrentContexts == null) {
      AdminContextManager mgr = getAdminContextManager();
      AdminContextProvider[] providers = mgr.getAdminContextProviders();
      ProviderAndCurrentContext[] result = null;

      if (providers != null) {

        // Sort a copy so the manager's own array is left in its original order.
        providers = Arrays.copyOf(providers, providers.length);

        // Sort the providers by display name.
        Arrays.sort(providers, new Comparator<AdminContextProvider>() {
          @Override
          public int compare(AdminContextProvider pProvider1, AdminContextProvider pProvider2) {
            if (pProvider1 == pProvider2) {
              return 0;
            }
            if (pProvider1 == null) {
              return 1;
            }
            if (pProvider2 == null) {
              return -1;
            }

            return pProvider1.getDisplayName().compareTo(pProvider2.getDisplayName());
          }
        });
        ArrayList<ProviderAndCurrentContext> listResult = new ArrayList<ProviderAndCurrentContext>();
        // This method has no request parameter, so it takes the current request; create is false
        // so that reading does not create a holder.
        SessionAdminContextHolder holder = getAdminContextManager().getSessionAdminContextHolder(ServletUtil.getCurrentRequest(), false);

        for (AdminContextProvider provider : providers) {
          String strSelected = null;
          if (holder != null) {
            strSelected = holder.getSelectedProviderContextId(provider.getId());
          }

          // Every provider gets an entry, even without a selected context ID, so that
          // each one appears in the displayed list of contexts that can be set.
          listResult.add(new ProviderAndCurrentContext(provider, strSelected));
        }

        // The result stays in display-name order, matching the sorted copy of providers.
        result = listResult.toArray(new ProviderAndCurrentContext[0]);
      }

      mProviderAndCurrentContexts = result;
    }

    return mProviderAndCurrentContexts;
  }

}
