package atg.repository.nucleus;

import atg.core.util.EmptyEnumeration;
import atg.nucleus.ConfigurationEvent;
import atg.repository.Repository;
import atg.repository.RepositoryItemGroup;
import atg.repository.groups.GroupProperties;
import atg.vfs.VirtualFileSystem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Extends <i>RepositoryContainerService</i> by adding group management. This
 * subclass of <i>RepositoryContainer</i> contains additional methods to support
 * ATG repository groups.
 * This is useful when configuring multiple <i>Repository</i> objects that share
 * the same properties.
 * <p>
 *
 * When you add a RepositoryGroupContainer instance to a Nucleus tree, Nucleus
 * populates it with configuration information about ATG
 * <i>ItemRepository</i> groups, as well as information about
 * <i>Repository</i> instances. When Nucleus adds an instance of this
 * class (or subclass) to the tree, it resolves all of the children under the
 * secondary resource root directory which represent groups and switches.
 * Nucleus creates a <i>GroupProperties</i> instance for each
 * <i>Repository</i> that it finds, associates the <i>Repository</i>s and group
 * name with the <i>GroupProperties</i> instance, and stores that information in
 * a HashMap (mGroupPropertiesDict).
 * <p>
 *
 * Nucleus updates this dictionary whenever an ATG repository group
 * is updated or added. It also periodically reloads the
 * ATG repository configuration information, via the
 * <i>refreshService</i> method.
 * <p>
 *
 * When you use this service to get a group and switch, don't depend
 * on Nucleus updating the returned <i>RepositoryItemGroup</i> and
 * <i>RepositoryItemSwitch</i> instances, because Nucleus replaces them
 * periodically. If you need to maintain a reference to a <i>RepositoryItemGroup</i>
 * or <i>RepositoryItemSwitch</i>, call the repository's get<i>Group/Switch</i>
 * names method to compare them.
 * <p>
 *
 * Add this component to Nucleus by adding an instance of this class to an
 * available directory of the Nucleus tree.
 *
 * @beaninfo
 *	attribute: recursive false;
 *		   componentClassFilter atg.repository.nucleus.RepositoryGroupContainer;
 *		   componentDefaultClass atg.repository.nucleus.RepositoryGroupContainerService;
 *		   componentPackageFilter atg.repository;
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryGroupContainerService.java#2 $$Change: 651448 $
 */
public class RepositoryGroupContainerService
  extends RepositoryContainerService implements RepositoryGroupContainer
{
  //-------------------------------------
  // CLASS METHOD

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryGroupContainerService.java#2 $$Change: 651448 $";

  //-------------------------------------
  // MEMBERS

  private HashMap mGroupPropertiesDict = new HashMap();

  //-------------------------------------
  /**    
   * Repository name aliases
   */
  private RepositoryNameAlias[] mRepositoryAliases = null;
  private Map<String, List<String>> mRepositoryAliasMap = null;
  public void setRepositoryAliases(RepositoryNameAlias[] pRepositoryAliases) {
    mRepositoryAliases = pRepositoryAliases;
    buildAliasMap();
  }
  
  /**    
   * Repository name aliases
   */
  public RepositoryNameAlias[] getRepositoryAliases() {
    return(mRepositoryAliases);
  }


   //-------------------------------------
    /**
     * This is the groups file system being monitored.
     **/
    private VirtualFileSystem mGroupFileSystem = null;

    /**
     * Returns the virtual file system that contains the group configuration.
     **/
    public VirtualFileSystem getGroupFileSystem() { return mGroupFileSystem; }

    /**
     * Set the virtual file system to monitor in order to track group configuration changes.
     **/
    public void setGroupFileSystem(VirtualFileSystem pGroupFileSystem) { mGroupFileSystem = pGroupFileSystem; }

    //---------------------------------------------------------------------------
    static { RepositorySetup.initialize(); }

  //-------------------------------------
  /**
   * Whether or not to process configuration events coming from merging deployments
   * when versioning is used.
   * @beaninfo
   *   description: Whether or not to process deployment events from merging.
   *        expert: true
   */
  private boolean mProcessEventsFromDeployment = false;
  public boolean getProcessEventsFromDeployment() { return mProcessEventsFromDeployment; }
  public void setProcessEventsFromDeployment(boolean pProcessEventsFromDeployment) {
    mProcessEventsFromDeployment = pProcessEventsFromDeployment;
  }

  //-------------------------------------
  /**
   * This routine returns an array of group names for a given rep.
   *
   * @param pRepositoryName is the name of the repository
   */
  @Override
  public synchronized String[] listContents(String pRepositoryName)
  {
    // Returns an empty array, never null, when the repository has no group properties. Unlike
    // getGroupProperties, this lookup does not add an entry for an unknown name.
    String[] contentNames = null;
    GroupProperties groupProperties =
      (GroupProperties)mGroupPropertiesDict.get(pRepositoryName);
    if (groupProperties != null)
    {
      Enumeration names = groupProperties.getGroupNames();
      Vector v = new Vector();
      while (names.hasMoreElements())
      {
        v.addElement(names.nextElement());
      }
      contentNames = new String[v.size()];
      v.copyInto(contentNames);
    }
    if (contentNames != null)
      return contentNames;
    return new String[0];
  }

  //-------------------------------------
  // PROPERTIES
  //-------------------------------------
  //-------------------------------------
  /**
   * Builds the map from repository names to their aliases.
   */
  private synchronized void buildAliasMap () {
    // A null alias array drops the whole map, so updates no longer reach any alias.
    if(mRepositoryAliases == null){
      if(mRepositoryAliasMap != null){
        mRepositoryAliasMap.clear();
      }
      mRepositoryAliasMap = null;
      return;
  }
    if(mRepositoryAliasMap == null){
      mRepositoryAliasMap = new HashMap<String, List<String>> ();
    }
    // Several aliases may name the same repository; each one is appended to that repository's
    // list.
    for(RepositoryNameAlias rna : mRepositoryAliases){
      String repName = rna.getAliasedRepositoryName();
      String alias = rna.getAlias();
      List<String> aliases = mRepositoryAliasMap.get(repName);
      if(aliases == null){
        aliases = new ArrayList<String>();
        mRepositoryAliasMap.put(repName, aliases);
      }
      aliases.add(alias);
    }
  }
  
  /**
   * returns the group properties 
   * @param repositoryName 
   * @return The GroupProperties
   */    
  public synchronized GroupProperties getGroupProperties(String repositoryName)
  {
    // An unknown repository name gets a new, empty GroupProperties that stays stored, so this
    // never returns null and every lookup of a new name grows the map.
    GroupProperties gp = (GroupProperties)mGroupPropertiesDict.get(repositoryName);
    if (gp == null) {
      gp = new GroupProperties();
      mGroupPropertiesDict.put(repositoryName, gp);
    }
    return gp;
  }

  //-------------------------------------
  // METHODS
  //-------------------------------------
  
  //-------------------------------------
  /**
   * Returns the <i>RepositoryItemGroup</i> instance under the specified
   * <i>Repository</i>, with the specified name.  Returns null if
   * no matches are found.
   *
   * @param repositoryName The <i>Repository</i> name.
   * @param groupName The group name.
   * @return The <i>RepositoryItemGroup</i> instance found under the
   * specified <i>Repository</i> instance, with the specified name,
   * or null if no match is found.
   **/
  public RepositoryItemGroup getGroup(String repositoryName, String groupName)
  {
    GroupProperties gp = getGroupProperties(repositoryName);
    if (gp != null)
      return gp.getGroup(groupName);
    return null;
  }

  //-------------------------------------
  /**
   * Returns an enumeration containing all <i>RepositoryItemGroup</i>s
   * under the specified <i>Repository</i>.  Returns an empty enumeration
   * if nothing is found.
   *
   * @param repositoryName The repository name.
   * @return An enumeration containing all <i>RepositoryItemGroup</i>s
   * under the specified <i>Repository</i> instance.
   **/
  public Enumeration getGroups(String repositoryName)
  {
    GroupProperties gp = getGroupProperties(repositoryName);
    if (gp != null)
      return gp.getGroups();
    return new EmptyEnumeration();
  }

  //-------------------------------------
  /**
   * Returns an enumeration containing all <i>RepositoryItemGroup</i> names
   * under the specified <i>Repository</i>.  Returns an empty enumeration
   * if nothing is found.
   *
   * @param repositoryName The repository name.
   * @return An enumeration containing all group names under the
   * specified <i>Repository</i> instance.
   **/
  public Enumeration getGroupNames(String repositoryName)
  {
    GroupProperties gp = getGroupProperties(repositoryName);
    if (gp != null)
      return gp.getGroupNames();
    return new EmptyEnumeration();
  }

  //-------------------------------------
  /**
   * Returns an array of <i>RepositoryItemGroup</i> instances found under this
   * <i>Repository</i>.
   *
   **/  
  protected synchronized RepositoryItemGroup[] findGroups(String pRepositoryName)
  {
    // Entries come from the container's contents for this repository. A repository without entries
    // yields an empty array, not null.
    Entry[] entries = (Entry[]) mContentsDict.get(pRepositoryName);
    if (entries == null) {
      return new RepositoryItemGroup[0];
    }
    Vector v = new Vector();

    for(int i=0; i<entries.length; i++) {
      if(isLoggingDebug())
        logDebug("resolving group " + pRepositoryName + '/' + entries[i].getName());
      Object obj = resolveName(entries[i].getAbsoluteName(), true);

      // Entries that resolve to null or to something other than a RepositoryItemGroup are left out
      // of the result and only logged.
      if (obj instanceof RepositoryItemGroup) {
        v.addElement(obj);
        if(isLoggingDebug())
          logDebug("Found group " 
                   + ((RepositoryItemGroup)obj).getGroupName()
                   + " for repository "
                   + pRepositoryName);
      } else if(isLoggingDebug()) {
        if(obj != null){
          logDebug("Found unexpected instance of " 
            + obj.getClass().getName()) ;
        } else{
          logDebug("Found null");
        }
      }
    }
    RepositoryItemGroup[] groups = new RepositoryItemGroup[v.size()];
    v.copyInto(groups);
    return(groups);
  }

  //-------------------------------------
  /* Replaces the groups stored for the repository and its aliases.
   */
  protected synchronized void updateGroupInfo(String pRepositoryName, RepositoryItemGroup[] pGroups)
  {
    if(isLoggingDebug()) {
      logDebug("Updating group info for rep: " + pRepositoryName);
    }
    // A non-null array replaces the groups inside the existing GroupProperties instead of storing
    // a new one, so callers already holding that instance see the new groups. A null array removes
    // the repository's entry altogether.
    if (pGroups != null) {
      GroupProperties gp = (GroupProperties)mGroupPropertiesDict.get(pRepositoryName);
      if (gp != null) {
        gp.removeAllGroups();
        gp.addGroups(pGroups);
      }
      else {
        mGroupPropertiesDict.put(pRepositoryName, new GroupProperties(pGroups));
      }
    }
    else {
      mGroupPropertiesDict.remove(pRepositoryName);
    }
    //Apply these to all aliases for this repository
    if(mRepositoryAliasMap != null && mRepositoryAliasMap.get(pRepositoryName) != null){
      for(String alias : mRepositoryAliasMap.get(pRepositoryName)){
        updateGroupInfo(alias, pGroups);
      }
    }  
  }

  //-------------------------------------
  /** This routine is used by the refresh thread.
   */
  @Override
  public synchronized void refreshService()
  {
  
    // Runs before the names and contents are read below, so groups are resolved from the
    // container's refreshed entries. The whole refresh holds this object's lock, the same one the
    // group updates use.
    super.refreshService();
    String[] repositoryNames = listRepositoryNames();

    if(repositoryNames != null){
      int num = repositoryNames.length;
      for (int c = 0; c < num; c++) {
        if(isLoggingDebug())
          logDebug("Finding groups for Repository " + repositoryNames[c]);
        RepositoryItemGroup[] groups = findGroups(repositoryNames[c]);
        if(isLoggingDebug()) {
          if (groups != null) {
            logDebug("found " + groups.length + " groups for Repository " + repositoryNames[c]);
          }
          else {
            logDebug("found 0 groups for Repository " + repositoryNames[c]);
          }
        }

        updateGroupInfo(repositoryNames[c], groups);
      }
    }    
  }

  //-------------------------------------
  /* This routine is used by the input,
   * I need to make sure that both the group and the repository
   * for the group exists in a mapping
   */
  public synchronized void updateGroup(String pRepositoryPath, String pGroupName,
                          String pGroupPath)
  {
    Object obj = resolveName(pRepositoryPath, true);
    String reposName = obj instanceof Repository 
                       ? ((Repository)obj).getRepositoryName()
                       : null ;

    // A path that does not resolve to a Repository is logged and ignored; nothing is added or
    // removed.
    if (reposName == null) {
      if (isLoggingError())
        logError(pRepositoryPath + " is not a valid repository target");
      return;
    }
    GroupProperties gp = (GroupProperties)
      mGroupPropertiesDict.get(reposName);

    obj = resolveName(pGroupPath, true);

    // A group path that no longer resolves is a deletion. It is applied only when the repository
    // already has group properties.
    if (obj == null) {
      // No obj, that means we need to delete
      if (gp != null) {
        deleteConfiguration(pGroupPath);
        if(isLoggingDebug())
          logDebug("Deleted group " + pGroupName + " for repository "
                   + reposName);
      }
    }
    else {
      if (obj instanceof RepositoryItemGroup) {
        RepositoryItemGroup group = (RepositoryItemGroup) obj;
        // Makes sure the repository has an entry in the dictionary before the configuration is
        // applied.
        if (gp == null) {
          gp = new GroupProperties();
          mGroupPropertiesDict.put(reposName, gp);
        }        
        updateConfiguration(pGroupPath);
        if(isLoggingDebug()) {
          logDebug("Updated group " + pGroupName + " for repository "
                   + reposName);
        }
      }
      else if(isLoggingDebug()) {
        logDebug("Found unexpected instance of " 
                 + obj.getClass().getName()) ;
      }
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Returns true if a configuration event coming from merging deployments
   * should be processed.
   *
   * @param e - The received configuration event.
   *
   */
  private boolean ProcessConfigurationEvent(ConfigurationEvent e)
  {
    // Without a group file system every event is handled. Once one is set, an event is handled
    // only if processEventsFromDeployment is true and the event comes from a deployment.
    boolean ret = (getGroupFileSystem() == null ||
                   (getProcessEventsFromDeployment() && 
                    e.getFromDeployment()));
    return(ret);
  }
    
  //---------------------------------------------------------------------------
  /**
   * Allow this object to skip deployment configuration deleted event.
   *
   * @param e - The received configuration event.
   *
   */
  @Override
  public void configurationDeleted(ConfigurationEvent e)
  {
    if(ProcessConfigurationEvent(e)) {
      if (isLoggingDebug())
        logDebug("Processing configurationDeleted event");
      super.configurationDeleted(e);
    }
    else if (isLoggingDebug())
      logDebug("Skipping configurationDeleted event");
  }

  //---------------------------------------------------------------------------
  /**
   * Allow this object to skip deployment configuration updated event.
   *
   * @param e - The received configuration event.
   *
   */
  @Override
  public void configurationUpdated(ConfigurationEvent e)
  {
    if(ProcessConfigurationEvent(e)) {
      if (isLoggingDebug())
        logDebug("Processing configurationUpdated event");
      super.configurationUpdated(e);
    }
    else if (isLoggingDebug())
      logDebug("Skipping configurationUpdated event");
  }

  //---------------------------------------------------------------------------
  /**
   * Removes the entry at the given path and its group from the repository
   * and its aliases.
   */
  @Override
  public synchronized RepositoryContainer.Entry
  deleteConfiguration(String pConfigurationPath)
  {
    RepositoryContainer.Entry entry = super.deleteConfiguration(pConfigurationPath);
    if(isLoggingDebug()){
      logDebug("Deleting config: " + pConfigurationPath);
      if(entry == null){
        logDebug("No entry found for group at: " + pConfigurationPath);
      }
    }
    // If the superclass finds no entry for the path, the group dictionary is left unchanged.
    if (entry == null){
      return null;
    }

    GroupProperties gp;

    gp = (GroupProperties)mGroupPropertiesDict.get(entry.getRepositoryName());
    if (gp != null) {
      if(isLoggingDebug()){
        logDebug("Removing repository group: " + entry.getRepositoryName() + ":" + entry.getName());
      }
      // The group is removed by the entry's name, both from the repository and from each of its
      // aliases that has group properties.
      gp.removeGroup(entry.getName());
    }
    
    if(mRepositoryAliasMap != null && mRepositoryAliasMap.get(entry.getRepositoryName()) != null){
      for(String alias : mRepositoryAliasMap.get(entry.getRepositoryName())){
        gp = (GroupProperties)mGroupPropertiesDict.get(alias);
        if (gp != null) {
          if(isLoggingDebug()){
            logDebug("Removing repository group: " + alias + ":" + entry.getName());
          }
          gp.removeGroup(entry.getName());
        }
      }
    }    

    return entry;
  }

   //---------------------------------------------------------------------------
  /**
   * Updates the entry at the given path and adds its group to the repository
   * and its aliases.
   */
  @Override
  public synchronized RepositoryContainer.Entry
  updateConfiguration(String pConfigurationPath)
  {
    RepositoryContainer.Entry entry = super.updateConfiguration(pConfigurationPath);
    if(isLoggingDebug()){
      logDebug("Updating config: " + pConfigurationPath);
      if(entry == null){
        logDebug("No entry found for group at: " + pConfigurationPath);
      }
    }
    
    if (entry == null){
      return null;
    }

    Object obj;
    GroupProperties gp;

    gp = (GroupProperties)mGroupPropertiesDict.get(entry.getRepositoryName());
    // The repository and each alias get a GroupProperties even when the path does not resolve to a
    // group, so later lookups find an entry.
    if (gp == null ) {
      // If individual items are created that are to be part of this group all 
      // mGroupPropertiesDict is populated going forward
      gp = new GroupProperties();
      mGroupPropertiesDict.put(entry.getRepositoryName(), gp);
    } 

    obj = resolveName(pConfigurationPath, true);

    // Only a resolved RepositoryItemGroup is added; the same instance is shared by the repository
    // and all of its aliases.
    if (obj instanceof RepositoryItemGroup){
      if(isLoggingDebug()){
        logDebug("Adding group: " + entry.getRepositoryName() + ":" + pConfigurationPath.substring(pConfigurationPath.lastIndexOf("/")+1));
      }
      gp.addGroup((RepositoryItemGroup) obj);
    }

    if(mRepositoryAliasMap != null && mRepositoryAliasMap.get(entry.getRepositoryName()) != null){
      for(String alias : mRepositoryAliasMap.get(entry.getRepositoryName())){
        gp = (GroupProperties)mGroupPropertiesDict.get(alias);
        if (gp == null ) {
          gp = new GroupProperties();
          mGroupPropertiesDict.put(alias, gp);
        }
        if (obj instanceof RepositoryItemGroup){
          if(isLoggingDebug()){
            logDebug("Adding group: " + alias + ":" + pConfigurationPath.substring(pConfigurationPath.lastIndexOf("/")+1));
          }
          gp.addGroup((RepositoryItemGroup) obj);
        }
      }
    }
    
    return entry;
  }


  //-------------------------------
  /**
   * Returns a HashMap that contains
   * a <b>copy</b> of the groups associated with each repository in this
   * container.  This method gets a snapshot of the container's state at
   * the time of the method call.
   * The HashMap has repository names mapped to GroupProperties objects
   * which in turn contain the repository's groups.
   *
   * @see GroupProperties
   *
   * @return A HashMap of repository names mapped to GroupProperties objects.
   **/
  public synchronized HashMap getGroupPropertiesDict ()
  {
    // Only the map is new. Its GroupProperties values are the same instances held here, so later
    // changes to their groups show through the returned map.
    return new HashMap(mGroupPropertiesDict);
  }

}
