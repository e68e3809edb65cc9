package atg.adapter.integrations;

import atg.adapter.integrations.configuration.GetItemCommandDeclaration;
import atg.adapter.integrations.configuration.IntegrationRepositoryConfiguration;
import atg.adapter.integrations.configuration.IntegrationRepositoryConfigurationTagProcessor;
import atg.adapter.integrations.configuration.ItemDescriptorDeclaration;
import atg.integrations.Command;
import atg.integrations.CommandInvocationException;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.databinding.MappingTools;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A repository over a remote system that is reached through commands
 * (atg.integrations.Command): get-item, query, update, add and remove item.
 * The items read from the remote system are kept in a local repository,
 * which serves them until their local value times out.
 * <p>
 * The item descriptors come from the definition file (an
 * integration-repository-template); each takes the properties of the
 * local repository's item descriptor of the same name.
 */
public class IntegrationRepository extends RepositoryImpl implements MutableRepository {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/IntegrationRepository.java#2 $$Change: 651448 $";

  /** The value of the state property of integration data that is in line with the remote system */
  public static final String OK_VALUE = "OK";

  //-------------------------------------
  private Repository mLocalRepository;

  public void setLocalRepository(Repository pLocalRepository) { mLocalRepository = pLocalRepository; }

  /** The repository that holds the items of the remote system */
  public Repository getLocalRepository() { return mLocalRepository; }

  public MutableRepository getLocalMutableRepository() { return (MutableRepository) mLocalRepository; }

  //-------------------------------------
  private String mDefinitionFile;

  public void setDefinitionFile(String pDefinitionFile) { mDefinitionFile = pDefinitionFile; }

  /** The definition file: a file name, or a resource on the class path */
  public String getDefinitionFile() { return mDefinitionFile; }

  //-------------------------------------
  private Map mCommands = new HashMap();

  public void setCommands(Map pCommands) { mCommands = pCommands; }

  /** Commands by the names the definition file gives; other names are resolved in Nucleus */
  public Map getCommands() { return mCommands; }

  //-------------------------------------
  private IntegrationRepositoryTools mIntegrationRepositoryTools = new IntegrationRepositoryTools();

  public void setIntegrationRepositoryTools(IntegrationRepositoryTools pTools) { mIntegrationRepositoryTools = pTools; }
  public IntegrationRepositoryTools getIntegrationRepositoryTools() { return mIntegrationRepositoryTools; }

  //-------------------------------------
  private MappingTools mMappingTools;

  public void setMappingTools(MappingTools pMappingTools) { mMappingTools = pMappingTools; }
  public MappingTools getMappingTools() { return mMappingTools; }

  //-------------------------------------
  private PersistentCacheManager mPersistentCacheManager = new PersistentCacheManager();

  public void setPersistentCacheManager(PersistentCacheManager pManager) { mPersistentCacheManager = pManager; }
  public PersistentCacheManager getPersistentCacheManager() { return mPersistentCacheManager; }

  //-------------------------------------
  private boolean mSendScenarioEvents;

  public void setSendScenarioEvents(boolean pSendScenarioEvents) { mSendScenarioEvents = pSendScenarioEvents; }

  /** True if the repository sends messages (such as external id changes) */
  public boolean isSendScenarioEvents() { return mSendScenarioEvents; }

  //-------------------------------------
  public void doStartService() throws ServiceException {
    try {
      initialize();
    }
    catch (Exception e) {
      throw new ServiceException(e);
    }
  }

  /** Reads the definition file and creates its item descriptors */
  public void initialize() throws Exception {
    if (mDefinitionFile == null) return;
    InputStream in = getClass().getClassLoader().getResourceAsStream(
      mDefinitionFile.startsWith("/") ? mDefinitionFile.substring(1) : mDefinitionFile);
    if (in == null) in = new FileInputStream(mDefinitionFile);
    IntegrationRepositoryConfiguration config;
    try {
      config = (IntegrationRepositoryConfiguration)
        IntegrationRepositoryConfigurationTagProcessor.SINGLETON.parse(in);
    }
    finally {
      in.close();
    }
    ItemDescriptorDeclaration[] decls = config.getItemDescriptors();
    for (int i = 0; decls != null && i < decls.length; i++) {
      ItemDescriptorDeclaration d = decls[i];
      IntegrationRepositoryItemDescriptor desc =
        new IntegrationRepositoryItemDescriptor(this, mLocalRepository.getItemDescriptor(d.getName()));
      desc.setItemDescriptorName(d.getName());
      desc.setExternalIdProperty(d.getExternalIdProperty());
      desc.setUseExternalId(d.isUseExternalId());
      desc.setLocalValueTimeout(d.getLocalValueTimeout());
      desc.setAllowLocalOperation(d.isAllowLocalOperation());
      desc.setReadOnlyStates(d.getReadOnlyStatesArray());
      IntegrationRepositoryView view = null;
      if (d.getQueryCommand() != null) {
        desc.setQueryCommand(createCommandDescriptor(d.getQueryCommand().getCommand()));
        // queries run the query command through the declared view class; without one
        // they run against the local repository
        if (d.getQueryCommand().getViewClass() != null)
          view = (IntegrationRepositoryView) Class.forName(d.getQueryCommand().getViewClass())
            .getDeclaredConstructor().newInstance();
      }
      GetItemCommandDeclaration get = d.getGetItemCommand();
      if (get != null) {
        desc.setGetItemCommand(createCommandDescriptor(get.getCommand()));
        desc.setUseLocalOnFailure(get.isUseLocalOnFailure());
      }
      if (d.getUpdateItemCommand() != null)
        desc.setUpdateItemCommand(createCommandDescriptor(d.getUpdateItemCommand().getCommand()));
      if (d.getAddItemCommand() != null)
        desc.setAddItemCommand(createCommandDescriptor(d.getAddItemCommand().getCommand()));
      if (d.getRemoveItemCommand() != null)
        desc.setRemoveItemCommand(createCommandDescriptor(d.getRemoveItemCommand().getCommand()));
      addIntegrationItemDescriptor(desc, view);
    }
  }

  IntegrationRepositoryCommandDescriptor createCommandDescriptor(String pName)
    throws RepositoryException {
    if (pName == null) return null;
    Object command = mCommands == null ? null : mCommands.get(pName);
    if (command == null) command = resolveName(pName);
    if (!(command instanceof Command))
      throw new RepositoryException("no command " + pName);
    return new IntegrationRepositoryCommandDescriptor((Command) command);
  }

  /**
   * Adds an item descriptor: it gets the repository's tools and cache
   * manager where it has none, its properties, and its view: pView, which
   * runs the query command, or (if null) a view over the local repository's
   * view.
   */
  public void addIntegrationItemDescriptor(IntegrationRepositoryItemDescriptor pDesc,
                                          IntegrationRepositoryView pView)
    throws RepositoryException {
    if (pDesc.getIntegrationRepositoryTools() == null)
      pDesc.setIntegrationRepositoryTools(mIntegrationRepositoryTools);
    if (pDesc.getPersistentCacheManager() == null)
      pDesc.setPersistentCacheManager(mPersistentCacheManager);
    pDesc.createPropertyDescriptors();
    addItemDescriptor(pDesc);
    RepositoryView view;
    if (pView != null) {
      pView.setRepository(this);
      pView.setItemDescriptor(pDesc);
      pView.setViewName(pDesc.getItemDescriptorName());
      view = pView;
    }
    else
      view = new LocalRepositoryViewWrapper(this, mLocalRepository.getView(pDesc.getItemDescriptorName()));
    pDesc.setRepositoryView(view);
    addView(view);
    if (getDefaultViewName() == null) setDefaultViewName(pDesc.getItemDescriptorName());
    pDesc.initializePropertyDescriptors();
  }

  public boolean hasItemDescriptor(String pName) {
    try {
      return getItemDescriptor(pName) != null;
    }
    catch (RepositoryException e) {
      return false;
    }
  }

  //-------------------------------------
  // Items
  //-------------------------------------

  public RepositoryItem getItem(String pId) throws RepositoryException {
    return getItem(pId, getDefaultViewName());
  }

  /**
   * Returns the item: the local one while its value has not timed out,
   * otherwise the one the get-item command reads (stored in the local
   * repository). If the command fails, the local item is returned when the
   * descriptor allows it (useLocalOnFailure).
   */
  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    IntegrationRepositoryItemDescriptor desc =
      (IntegrationRepositoryItemDescriptor) getItemDescriptor(pDescriptorName);
    if (desc == null) throw new RepositoryException("no item descriptor " + pDescriptorName);
    MutableRepositoryItem local = getLocalMutableRepository().getItemForUpdate(pId, pDescriptorName);
    if (desc.getGetItemCommand() == null ||
        (local != null && !mPersistentCacheManager.isExpired(pId, desc)))
      return local == null ? null : new IntegrationRepositoryItem(desc, local);
    RepositoryItem remote;
    try {
      remote = desc.getRemoteItem(pId, local);
    }
    catch (CommandInvocationException e) {
      if (isLoggingWarning()) logWarning(e);
      if (!desc.isUseLocalOnFailure()) throw new RepositoryException(e);
      remote = local;
    }
    return remote == null ? null : getIntegrationRepositoryItem(remote);
  }

  /** Wraps an item of the local repository into an item of this repository */
  public RepositoryItem getIntegrationRepositoryItem(RepositoryItem pLocalItem)
    throws RepositoryException {
    if (pLocalItem == null || pLocalItem instanceof IntegrationRepositoryItem) return pLocalItem;
    String name = pLocalItem.getItemDescriptor().getItemDescriptorName();
    if (!hasItemDescriptor(name) || !(pLocalItem instanceof MutableRepositoryItem))
      return pLocalItem;
    return new IntegrationRepositoryItem((IntegrationRepositoryItemDescriptor) getItemDescriptor(name),
                                         (MutableRepositoryItem) pLocalItem);
  }

  /**
   * Wraps local items (alone, in arrays, lists or sets) into items of this
   * repository; other values are returned as they are.
   */
  public Object wrapValue(Object pValue) {
    try {
      if (pValue instanceof RepositoryItem)
        return getIntegrationRepositoryItem((RepositoryItem) pValue);
      if (pValue instanceof RepositoryItem[]) {
        RepositoryItem[] items = (RepositoryItem[]) pValue;
        RepositoryItem[] ret = new RepositoryItem[items.length];
        for (int i = 0; i < items.length; i++) ret[i] = getIntegrationRepositoryItem(items[i]);
        return ret;
      }
      if (pValue instanceof Collection) {
        Collection ret = pValue instanceof Set ? (Collection) new HashSet() : new ArrayList();
        for (Object o : (Collection) pValue) ret.add(wrapValue(o));
        return ret;
      }
    }
    catch (RepositoryException e) {
      if (isLoggingError()) logError(e);
    }
    return pValue;
  }

  //-------------------------------------
  // Changes: run the descriptor's command, then keep the local item in line
  //-------------------------------------

  IntegrationRepositoryItemDescriptor getIntegrationItemDescriptor(String pName)
    throws RepositoryException {
    RepositoryItemDescriptor desc = getItemDescriptor(pName);
    if (!(desc instanceof IntegrationRepositoryItemDescriptor))
      throw new RepositoryException("no item descriptor " + pName);
    return (IntegrationRepositoryItemDescriptor) desc;
  }

  static MutableRepositoryItem localItem(RepositoryItem pItem) {
    return pItem instanceof IntegrationRepositoryItem ?
      ((IntegrationRepositoryItem) pItem).getLocalMutableRepositoryItem() : (MutableRepositoryItem) pItem;
  }

  public MutableRepositoryItem getItemForUpdate(String pId) throws RepositoryException {
    return (MutableRepositoryItem) getItem(pId);
  }

  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName)
    throws RepositoryException {
    return (MutableRepositoryItem) getItem(pId, pDescriptorName);
  }

  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds) throws RepositoryException {
    return getItemsForUpdate(pIds, getDefaultViewName());
  }

  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds, String pDescriptorName)
    throws RepositoryException {
    if (pIds == null) return null;
    MutableRepositoryItem[] ret = new MutableRepositoryItem[pIds.length];
    for (int i = 0; i < pIds.length; i++) ret[i] = getItemForUpdate(pIds[i], pDescriptorName);
    return ret;
  }

  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    return new IntegrationRepositoryItem(getIntegrationItemDescriptor(pDescriptorName),
                                         getLocalMutableRepository().createItem(pDescriptorName));
  }

  public MutableRepositoryItem createItem(String pId, String pDescriptorName)
    throws RepositoryException {
    return new IntegrationRepositoryItem(getIntegrationItemDescriptor(pDescriptorName),
                                         getLocalMutableRepository().createItem(pId, pDescriptorName));
  }

  /** Runs the add-item command and adds the item to the local repository */
  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    IntegrationRepositoryItemDescriptor desc =
      getIntegrationItemDescriptor(pItem.getItemDescriptor().getItemDescriptorName());
    RepositoryItem added;
    try {
      added = desc.addRemoteItem(pItem);
    }
    catch (CommandInvocationException e) {
      throw new RepositoryException(e);
    }
    MutableRepositoryItem local = localItem(added == null ? pItem : added);
    if (local.isTransient())
      local = (MutableRepositoryItem) getLocalMutableRepository().addItem(local);
    else
      getLocalMutableRepository().updateItem(local);
    if (pItem instanceof IntegrationRepositoryItem)
      ((IntegrationRepositoryItem) pItem).clearChangedProperties();
    return getIntegrationRepositoryItem(local);
  }

  public RepositoryItem addItem(RepositoryItem pItem, String pDescriptorName)
    throws RepositoryException {
    return addItem((MutableRepositoryItem) pItem);
  }

  /** Runs the update-item command with the changed properties and updates the local item */
  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    IntegrationRepositoryItemDescriptor desc =
      getIntegrationItemDescriptor(pItem.getItemDescriptor().getItemDescriptorName());
    try {
      desc.updateRemoteItem(pItem);
    }
    catch (CommandInvocationException e) {
      throw new RepositoryException(e);
    }
    getLocalMutableRepository().updateItem(localItem(pItem));
    if (pItem instanceof IntegrationRepositoryItem)
      ((IntegrationRepositoryItem) pItem).clearChangedProperties();
  }

  public void removeItem(String pId) throws RepositoryException {
    removeItem(pId, getDefaultViewName());
  }

  /** Runs the remove-item command and removes the local item */
  public void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    IntegrationRepositoryItemDescriptor desc = getIntegrationItemDescriptor(pDescriptorName);
    try {
      desc.removeRemoteItem(pId);
    }
    catch (CommandInvocationException e) {
      throw new RepositoryException(e);
    }
    if (getLocalRepository().getItem(pId, pDescriptorName) != null)
      getLocalMutableRepository().removeItem(pId, pDescriptorName);
  }
}
