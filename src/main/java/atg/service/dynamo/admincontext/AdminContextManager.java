package atg.service.dynamo.admincontext;

import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;
import atg.service.dynamo.admincontext.AdminContextProvider.ContextOption;
import atg.servlet.DynamoHttpServletRequest;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps provider IDs to providers. Pushes the contexts chosen in the session holder and pops them
 * again, always by provider ID.
 */
public class AdminContextManager extends GenericService {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/admincontext/AdminContextManager.java#2 $$Change: 651448 $";

  /** A resource bundle containing the localized messages of this package. */
  private static ResourceBundle sAdminResourceBundle = ResourceBundle.getBundle("atg.service.dynamo.admincontext.Resources",
      LangLicense.getLicensedDefault());

  //-------------------------------------
  // Inner classes
  //-------------------------------------

  /**
   * This class provides the "session" in which the selected contexts go in.
   */
  public static class SessionAdminContextHolder {

    //-------------------------------------
    // Properties
    //-------------------------------------

    //-------------------------------------
    /**
     * A map that keeps track of the selected context for a particular provider.
     */
    private Map<String, String> mProviderIdToContextId = new ConcurrentHashMap<String, String>();

    //-------------------------------------
    // Constructors
    //-------------------------------------

    public SessionAdminContextHolder() {
    }

    //-------------------------------------
    // Property implementations
    //-------------------------------------

    public Map<String, String> getProviderIdToContextId() {
      // This is the live map, not a copy. ConcurrentHashMap allows no null keys or values, which
      // is why setSelectedProviderContextId removes the entry on a null context ID.
      return mProviderIdToContextId;
    }

    public Map<String, String> copyProviderIdToContextId() {
      // Locking the map serializes copy, clear and set, which all lock it. Single get calls take
      // no lock and rely on ConcurrentHashMap.
      synchronized (getProviderIdToContextId()) {
        return new HashMap<String, String>(getProviderIdToContextId());
      }
    }

    public void clearSelectedProviderContextIds() {
      synchronized (getProviderIdToContextId()) {
        getProviderIdToContextId().clear();
      }
    }

    public void setSelectedProviderContextId(String pProviderId, String pContextId) {
      synchronized (getProviderIdToContextId()) {
        if (pContextId == null) {
          getProviderIdToContextId().remove(pProviderId);
        } else {
          getProviderIdToContextId().put(pProviderId, pContextId);
        }
      }
    }

    public String getSelectedProviderContextId(String pProviderId) {
      return getProviderIdToContextId().get(pProviderId);
    }
  }

  //-------------------------------------
  // Properties
  //-------------------------------------

  //-------------------------------------
  /**
   * A map of provider ID to AdminContextProviders. Used to quickly access AdminContextProviders by ID.
   */
  Map<String, AdminContextProvider> mIdToContextProvider = new HashMap<String, AdminContextProvider>();

  //-------------------------------------
  /**
   * AdminContextProviders
   */
  private AdminContextProvider[] mAdminContextProviders;

  /**
   * @param pAdminContextProviders
   *          the adminContextProviders to set
   **/
  public void setAdminContextProviders(AdminContextProvider[] pAdminContextProviders) {
    // The ID map is rebuilt from scratch. Null entries stay in the array but not in the map, and
    // with duplicate IDs the later provider wins.
    mAdminContextProviders = pAdminContextProviders;
    mIdToContextProvider.clear();
    if (pAdminContextProviders != null) {
      for (AdminContextProvider provider : pAdminContextProviders) {
        if (provider != null) {
          mIdToContextProvider.put(provider.getId(), provider);
        }
      }
    }
  }

  /**
   * @return the adminContextProviders
   **/
  public AdminContextProvider[] getAdminContextProviders() {
    return mAdminContextProviders;
  }

  //-------------------------------------
  /** SessionAdminContextHolderPath */
  private String mSessionAdminContextHolderPath;

  static final String DEFAULT_SESSION_ADMIN_CONTEXT_HOLDER_PATH = "/atg/dynamo/admin/context/SessionAdminContextHolder";

  /**
   * @param pSessionAdminContextHolderPath
   *          the sessionAdminContextHolderPath to set
   **/
  public void setSessionAdminContextHolderPath(String pSessionAdminContextHolderPath) {
    mSessionAdminContextHolderPath = pSessionAdminContextHolderPath;
  }

  /**
   * @return the sessionAdminContextHolderPath
   **/
  public String getSessionAdminContextHolderPath() {
    return mSessionAdminContextHolderPath;
  }

  //-------------------------------------
  // Public methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns the SessionAdminContextHolder for the given request. If the holder does not already exist and pCreate is true, then
   * one is created.
   * 
   * @param pRequest
   *          -- The request
   * @param pCreate
   *          -- Whether to create a holder if it does not already exist.
   * @return SessionAdminContextHolder object or null if pCreate is false and the holder does not already exist.
   */
  public SessionAdminContextHolder getSessionAdminContextHolder(DynamoHttpServletRequest pRequest, boolean pCreate) {

    // Resolved by component path. With pCreate false this returns null when no holder exists yet.
    SessionAdminContextHolder holder = (SessionAdminContextHolder) pRequest.resolveName(getSessionAdminContextHolderPath(), pCreate);
    vlogDebug("holder from {0} = {1}", getSessionAdminContextHolderPath(), holder);

    return holder;
  }

  public void clearAllSessionAdminContexts(DynamoHttpServletRequest pRequest) {
    SessionAdminContextHolder holder = getSessionAdminContextHolder(pRequest, false);
    if (holder != null) {
      holder.clearSelectedProviderContextIds();
    }
  }

  //-------------------------------------
  /**
   * Gets the context provider with the given ID.
   * 
   * @param pId
   *          -- The ID.
   * @return The provider.
   */
  public AdminContextProvider getAdminContextProviderById(String pId) {
    return mIdToContextProvider.get(pId);
  }

  //-------------------------------------

  /**
   * Push the current selections within the AdminContextProviders passed in.
   * 
   * @param pRequest
   *          -- The request
   * @param pComponentPath
   *          -- The path of the component being pushed with the current contexts. It is used in the debug message when a provider
   *          is disabled.
   * @param pDisabler
   *          -- A DisableAdminContext used to determine which providers are disabled.
   * @return Map of provider ID to context ID that was pushed. Null if there are no selected contexts.
   * @throws AdminContextException
   *           If an error occurs.
   */
  public Map<String, String> pushContexts(DynamoHttpServletRequest pRequest, String pComponentPath, DisableAdminContext pDisabler)
      throws AdminContextException {
    // Null, rather than an empty map, means nothing was pushed. popContexts accepts null.
    SessionAdminContextHolder contextHolder = getSessionAdminContextHolder(pRequest, false);
    if (contextHolder == null || contextHolder.getProviderIdToContextId().size() == 0) {
      return null;
    }

    Map<String, String> mapProviderIdToContextId = contextHolder.getProviderIdToContextId();
    Map<String, String> mapPushed = new HashMap<String, String>();
    // If anything other than a provider's AdminContextException escapes the loop, the finally
    // block pops what was already pushed, so no push is left half applied.
    boolean bFinished = false;

    try {
      for (Entry<String, String> entryCur : mapProviderIdToContextId.entrySet()) {
        AdminContextProvider provider = getAdminContextProviderById(entryCur.getKey());

        if (provider == null) {
          vlogWarning("Failed to find provider with ID {0.key}, ignoring.", entryCur);
          continue;
        }

        // A null disabler means every provider is pushed.
        if (pDisabler == null || !pDisabler.isDisabled(provider)) {
          try {
            provider.pushContext(entryCur.getValue());
            // Recorded only after a successful push, so a rollback pops exactly what went on. A
            // failed provider is logged and skipped, so the result can hold fewer entries than the
            // session.
            mapPushed.put(entryCur.getKey(), entryCur.getValue());
          } catch (AdminContextException e) {
            vlogWarning("Failed to push context {0.value} for provider {1.displayName), ignoring.", entryCur, provider);
          }
        } else {
          vlogDebug("Provider {0.displayName} disabled of component {1}", provider, pComponentPath);
          // Continue on to the next provider
        }
      }

      bFinished = true;
    } finally {
      if (!bFinished) {
        popContexts(pRequest, mapPushed);
      }
    }

    return mapPushed;
  }

  //-------------------------------------

  /**
   * Undoes a previous push contexts operation by popping the contexts previously pushed.
   * 
   * @param pRequest
   *          -- The request
   * @param pProviderToContext
   *          -- The map of provider ID to context ID previously pushed.
   * @throws AdminContextException
   *           If an error occurs. If multiple errors occur, the first RuntimeException is thrown, otherwise the first
   *           AdminContextException.
   */
  public void popContexts(DynamoHttpServletRequest pRequest, Map<String, String> pProviderToContext) throws AdminContextException {
    if (pProviderToContext != null) {
      RuntimeException reFirst = null;
      AdminContextException aceFirst = null;

      // Every provider is popped even if an earlier one fails, and the first RuntimeException is
      // thrown ahead of the first AdminContextException. Order follows map iteration, not
      // necessarily the reverse of the push.
      for (Entry<String, String> entryCur : pProviderToContext.entrySet()) {
        AdminContextProvider provider = getAdminContextProviderById(entryCur.getKey());
        if (provider == null) {
          vlogWarning("Failed to find provider with ID {0.key}.", entryCur);
        } else {
          try {
            provider.popContext(entryCur.getValue());
          } catch (ThreadDeath e) {
            throw e;
          } catch (RuntimeException e) {
            if (reFirst == null) {
              reFirst = e;
            }
          } catch (AdminContextException e) {
            if (aceFirst == null) {
              aceFirst = e;
            }
          }
        }
      }

      if (reFirst != null) {
        throw reFirst;
      }
      if (aceFirst != null) {
        throw aceFirst;
      }
    }
  }

  //-------------------------------------
  /**
   * Gets descriptions to use to notify the user of what options are active as a result of the context settings.
   * 
   * @param pRequest
   *          -- The request to use.
   * @param pDisabler
   *          -- A DisableAdminContext used to determine which providers are disabled.
   * @return Comma separated list of option descriptions.
   */
  public String getOptionDescriptions(DynamoHttpServletRequest pRequest, DisableAdminContext pDisabler) {
    SessionAdminContextHolder holder = getSessionAdminContextHolder(pRequest, false);
    if (holder == null) {
      return null;
    }

    // Iterate over a copy so concurrent changes to the session map do not affect the loop.
    Map<String, String> mapProviderIdToContextId = holder.copyProviderIdToContextId();
    if (mapProviderIdToContextId == null) {
      return null;
    }

    StringBuilder strbuf = new StringBuilder();

    for (Entry<String, String> entryCur : mapProviderIdToContextId.entrySet()) {
      String strDescription = getOptionDescription(entryCur.getKey(), entryCur.getValue(), pDisabler);
      if (strDescription != null) {
        // Descriptions "A" and "B" give "A, B". An empty map gives "" rather than null.
        if (strbuf.length() != 0) {
          strbuf.append(", ");
        }

        strbuf.append(strDescription);
      }
    }

    return strbuf.toString();
  }

  //-------------------------------------
  /**
   * Gets the description to use to notify the user of what options are active as a result of the context settings for a particular
   * provider.
   * 
   * @param pProviderId
   *          -- The ID of the provider.
   * @param pContextId
   *          -- The option that has been set.
   * @param pDisabler
   *          -- A DisableAdminContext used to determine which providers are disabled.
   * @return Description of the option that has been set.
   */
  public String getOptionDescription(String pProviderId, String pContextId, DisableAdminContext pDisabler) {
    // A provider with no selection contributes no text.
    if (pContextId == null) {
      return null;
    }

    AdminContextProvider provider = getAdminContextProviderById(pProviderId);
    if (provider == null) {
      vlogWarning("Failed to find provider with ID {0}.", pProviderId);
      return getResourceString("AdminContextManager.unknownProvider", pProviderId, pContextId);
    }

    // Built as the provider display name, a colon, the option display name, then the disabled text
    // when the disabler excludes the provider.
    StringBuilder strbuf = new StringBuilder(provider.getDisplayName());
    strbuf.append(":");

    ContextOption option = null;
    // A lookup failure is logged, and the entry is shown as an unknown context instead of being
    // dropped.
    try {
      option = provider.getContextOptionById(pContextId);
    } catch (AdminContextException e) {
      if (isLoggingError()) {
        logError(e);
      }
    }

    if (option == null) {
      strbuf.append(getResourceString("AdminContextManager.unknownContext", pContextId));
    } else {
      strbuf.append(option.getDisplayName());
    }

    if (pDisabler != null && pDisabler.isDisabled(provider)) {
      strbuf.append(getResourceString("AdminContextManager.disabled"));
    }
    return strbuf.toString();
  }
  
  //-------------------------------------
  /**
   * Gets a message from the resource bundle, formatted with the given arguments.
   *  
   * @param pPattern The message pattern.
   * @param pPatternArgs The message arguments.
   * @return the formatted message
   */
  public String getResourceString(String pPattern, Object... pPatternArgs) {
    String formattedString = ""; //$NON-NLS-1$
    // A call with only a key passes an empty array, not null, so it still goes through
    // MessageFormat, and quotes and braces in the pattern are interpreted. An unknown key throws
    // MissingResourceException.
    if (pPatternArgs == null) {
      formattedString = sAdminResourceBundle.getString(pPattern);
    } else {
      formattedString = MessageFormat.format(sAdminResourceBundle.getString(pPattern), pPatternArgs);
    }

    return formattedString;
  }

}
