/*
 * Records which item types, and which of their properties, are selected for each repository path,
 * and answers whether a given repository, item type and property is selected.
 * setRepositoryPathToSelectedItemTypes parses a map of path to specifier string into
 * SelectedItemType objects. verifyAndExpandSelectedItemTypes then schedules a Nucleus post-startup
 * pass that resolves each repository, records its name, copies selections down to subtypes and
 * also files each selection under the repository's canonical absolute path. The isPropertySelected
 * and isTypeSelected overloads reduce a path, a repository name or an item to that canonical path
 * and finish in innerIsPropertySelected, so lookups by path need the Nucleus stored during
 * verification.
 */
package atg.repository;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.PostStartupAction;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LoggingSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SelectedItemProperties
  extends LoggingSupport
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/SelectedItemProperties.java#2 $$Change: 651448 $";
  /**
   * Key is a repository path as configured, or its canonical absolute name once verification has
   * run. The inner map is keyed by item type name.
   */
  Map<String, Map<String, SelectedItemType>> mRepositoryPathToSelectedItemTypes;
  /**
   * Repository name to absolute path. It is filled only by the post-startup verification pass and
   * emptied by the setter, so lookups by name fail until verification has run.
   */
  Map<String, String> mNameToRepositoryPath;
  /**
   * Cache from a caller's path to its canonical path, filled lazily by isPropertySelected. It is
   * the only one of the three maps built as a ConcurrentHashMap.
   */
  Map<String, String> mRepositoryPathToCanonicalPath;
  /**
   * Null means no override. When set, it answers every lookup on a canonical path ending in
   * "-ver", whatever the type or property.
   */
  private Boolean mDashVerRepositoryOverride;
  /**
   * Sentinel property name passed by isTypeSelected when at least one selected property is enough.
   */
  protected static final String AT_LEAST_ONE_PROPERTY_SELECTED = "*.at.least.one.*";
  protected static final String ALL_PROPERTIES_SELECTED = "*.all.*";
  private Nucleus mNucleus;
  
  public Map<String, String> getNameToRepositoryPath()
  {
    return this.mNameToRepositoryPath;
  }
  
  public void setDashVerRepositoryOverride(Boolean pDashVerRepositoryOverride)
  {
    this.mDashVerRepositoryOverride = pDashVerRepositoryOverride;
  }
  
  public Boolean getDashVerRepositoryOverride()
  {
    return this.mDashVerRepositoryOverride;
  }
  
  public Nucleus getNucleus()
  {
    return this.mNucleus;
  }
  
  public String getAllowedRepositoryPathByName(String pRepositoryName)
  {
    return this.mNameToRepositoryPath.get(pRepositoryName);
  }
  
  public void setRepositoryPathToSelectedItemTypes(Map<String, String> pRepositoryPathToSelectedItemTypes)
  {
    // Both maps are emptied, so names learned by an earlier verification are lost until
    // verification runs again.
    this.mRepositoryPathToSelectedItemTypes.clear();
    this.mNameToRepositoryPath.clear();
    String[] itemDescSpecifiers;
    if (pRepositoryPathToSelectedItemTypes != null) {
      for (Map.Entry<String, String> entryCur : pRepositoryPathToSelectedItemTypes.entrySet())
      {
        // The value is a comma-separated list of specifiers, either "type" or "type=prop1,prop2".
        // Commas inside a specifier must be quoted in the outer value so that this split keeps the
        // specifier whole.
        itemDescSpecifiers = StringUtils.splitStringAtCharacterWithQuoting(entryCur.getValue(), ',');
        
        new HashSet<String>(Arrays.asList(itemDescSpecifiers));
        Map<String, SelectedItemType> mapSelectedItemTypes = new HashMap<String, SelectedItemType>();
        SelectedItemType iit;
        for (String strItemDescSpec : itemDescSpecifiers)
        {
          // For example "order=id,total" gives type "order" with properties id and total, while a
          // bare "user" leaves the property set null, which means all properties.
          int idxEquals = strItemDescSpec.indexOf("=");
          if (idxEquals == -1)
          {
            iit = new SelectedItemType(strItemDescSpec);
          }
          else
          {
            String strDescName = strItemDescSpec.substring(0, idxEquals);
            iit = new SelectedItemType(strDescName);
            String strPropNames = strItemDescSpec.substring(idxEquals + 1);
            String[] propNames = StringUtils.splitStringAtCharacter(strPropNames, ',');
            for (String strNameCur : propNames) {
              iit.addSelectedPropertyName(strNameCur);
            }
          }
          // A later specifier for the same type name replaces an earlier one instead of merging
          // with it.
          mapSelectedItemTypes.put(iit.getItemTypeName(), iit);
        }
        this.mRepositoryPathToSelectedItemTypes.put(entryCur.getKey(), mapSelectedItemTypes);
      }
    }
    return;
  }
  
  public Map<String, String> getRepositoryPathToSelectedItemTypes()
  {
    // Rebuilds the specifier strings from the parsed objects. The type order follows HashMap
    // iteration, not the order of the input.
    Map<String, String> mapFlattened = new HashMap();
    for (Map.Entry<String, Map<String, SelectedItemType>> entryCur : this.mRepositoryPathToSelectedItemTypes.entrySet())
    {
      ArrayList<String> selectedItemTypeStrings = new ArrayList();
      for (SelectedItemType itemTypeCur : entryCur.getValue().values()) {
        selectedItemTypeStrings.add(itemTypeCur.toString());
      }
      mapFlattened.put(entryCur.getKey(), StringUtils.joinStringsWithQuoting(selectedItemTypeStrings.toArray(new String[0]), ','));
    }
    return mapFlattened;
  }
  
  public Map<String, Map<String, SelectedItemType>> getRealRepositoryPathToSelectedItemTypes()
  {
    // Returns the live map, so changes made by callers affect later lookups.
    return this.mRepositoryPathToSelectedItemTypes;
  }
  
  public SelectedItemProperties(ApplicationLogging pLogger, Boolean pDashVerRepositoryOverride)
  {
    super(pLogger);
    
    this.mRepositoryPathToSelectedItemTypes = new HashMap();
    this.mNameToRepositoryPath = new HashMap();
    this.mRepositoryPathToCanonicalPath = new ConcurrentHashMap();
    this.mDashVerRepositoryOverride = pDashVerRepositoryOverride;
  }
  
  public void verifyAndExpandSelectedItemTypes(final Nucleus pNucleus)
  {
    // The Nucleus is stored at once, although the actual validation waits for the post-startup
    // action, when the repositories can be resolved.
    this.mNucleus = pNucleus;
    getNucleus().addPostStartupAction(new PostStartupAction()
    {
      public void performAction()
      {
        SelectedItemProperties.this.innerVerifyAndExpandSelectedItemTypes(pNucleus);
      }
    });
  }
  
  protected void innerVerifyAndExpandSelectedItemTypes(Nucleus pNucleus)
  {
    this.mNucleus = pNucleus;
    // Entries whose repository does not resolve are logged and left untouched, with no name
    // recorded and no subtype expansion.
    for (Map.Entry<String, Map<String, SelectedItemType>> entryCur : this.mRepositoryPathToSelectedItemTypes.entrySet())
    {
      String strRepositoryPath = entryCur.getKey();
      // Same map object as the stored value, so the puts below change the stored selection
      // directly.
      Map<String, SelectedItemType> typeToSelected = (Map)entryCur.getValue();
      Repository repository = (Repository)pNucleus.resolveName(strRepositoryPath, false);
      if (repository == null)
      {
        if (isLoggingWarning()) {
          logWarning("Did not find repository " + strRepositoryPath + " (doesn't exist, or not yet running), so can't validated selected item types (or their properties)");
        }
      }
      else
      {
        this.mNameToRepositoryPath.put(repository.getRepositoryName(), getAbsoluteNameOf(repository));
        
        // subtypes inherit the property selection of their selected parent type
        Collection<SelectedItemType> collSubSelectedItemTypes = new ArrayList();
        for (SelectedItemType selectedItemType : entryCur.getValue().values())
        {
          try
          {
            RepositoryItemDescriptor itemDesc = repository.getItemDescriptor(selectedItemType.getItemTypeName());
            if (itemDesc == null)
            {
              logWarning("Did not find item type " + selectedItemType.getItemTypeName() + " of repository " + strRepositoryPath);
            }
            else if ((itemDesc instanceof RepositoryItemDescriptorContainer))
            {
              RepositoryItemDescriptorContainer itemDescrProperties = (RepositoryItemDescriptorContainer)itemDesc;
              Collection<RepositoryItemDescriptor> collSubItemDescriptors = RepositoryUtils.getAllSubtypeItemDescriptors(itemDescrProperties);
              if (collSubItemDescriptors != null) {
                for (RepositoryItemDescriptor subItemDesc : collSubItemDescriptors)
                {
                  SelectedItemType subtypeSelected = new SelectedItemType(subItemDesc.getItemDescriptorName());
                  
                  // The parent's property set is copied, so a subtype never shares it, and a null
                  // (all properties) stays null.
                  subtypeSelected.setSelectedPropertyNames(selectedItemType.getSelectedPropertyNames());
                  collSubSelectedItemTypes.add(subtypeSelected);
                }
              }
            }
          }
          catch (RepositoryException e)
          {
            logError(e);
          }
        }
        for (SelectedItemType subSelectedItemType : collSubSelectedItemTypes)
        {
          // Merge rule: an unconfigured subtype takes the inherited selection, and if either side
          // selects all properties the result is all. Otherwise the sets are united, so an
          // existing "order=id" under a parent with total becomes id and total.
          SelectedItemType iitExisting = typeToSelected.get(subSelectedItemType.getItemTypeName());
          if (iitExisting == null) {
            typeToSelected.put(subSelectedItemType.getItemTypeName(), subSelectedItemType);
          } else if ((iitExisting.isSelectingAllProperties()) || (subSelectedItemType.isSelectingAllProperties())) {
            // Null clears the set, which isSelectingAllProperties reads as all properties.
            iitExisting.setSelectedPropertyNames(null);
          } else {
            for (String strPropertyName : subSelectedItemType.getSelectedPropertyNames()) {
              iitExisting.addSelectedPropertyName(strPropertyName);
            }
          }
        }
      }
    }
    // The entry set is copied because the loop adds keys to the same map. The original key is
    // kept, and the canonical key shares the same inner map object.
    List<Map.Entry<String, Map<String, SelectedItemType>>> entriesCopy = new ArrayList(this.mRepositoryPathToSelectedItemTypes.entrySet());
    for (Map.Entry<String, Map<String, SelectedItemType>> entryCur : entriesCopy)
    {
      Repository repoCur = (Repository)getNucleus().resolveName(entryCur.getKey(), false);
      if (repoCur != null)
      {
        String strCanonicalAbsoluteName = getAbsoluteNameOf(repoCur);
        if (!entryCur.getKey().equals(strCanonicalAbsoluteName)) {
          this.mRepositoryPathToSelectedItemTypes.put(strCanonicalAbsoluteName, (Map)entryCur.getValue());
        }
      }
    }
  }
  
  protected boolean innerIsPropertySelected(String pCanonicalRepositoryPath, String pItemType, String pPropertyName)
  {
    // Callers pass a canonical path, which is found here only after the post-startup pass has
    // added canonical keys.
    Map<String, SelectedItemType> selectedItemTypes = (Map)this.mRepositoryPathToSelectedItemTypes.get(pCanonicalRepositoryPath);
    boolean bSelected;
    // versioned ("-ver") repositories use the override when one is set
    if ((pCanonicalRepositoryPath.endsWith("-ver")) && (getDashVerRepositoryOverride() != null))
    {
      bSelected = getDashVerRepositoryOverride().booleanValue();
    }
    else
    {
      SelectedItemType iit = selectedItemTypes != null ? selectedItemTypes.get(pItemType) : null;
      // Not selected when the type is not configured. Otherwise it is selected when the type takes
      // all properties or names this one, including the sentinel names handled in
      // SelectedItemType.
      if ((iit == null) || ((!iit.isSelectingAllProperties()) && (!iit.isPropertyNameSelected(pPropertyName)))) {
        bSelected = false;
      } else {
        bSelected = true;
      }
    }
    return bSelected;
  }
  
  public boolean isPropertySelected(String pRepositoryPath, String pRepositoryName, String pItemType, String pPropertyName)
  {
    String strRepoPath = pRepositoryPath;
    // An explicit path takes precedence. A name is resolved only through the map learned during
    // verification, and an unknown name yields null, which the next call answers with false.
    if ((strRepoPath == null) && (pRepositoryName != null)) {
      strRepoPath = this.mNameToRepositoryPath.get(pRepositoryName);
    }
    return isPropertySelected(strRepoPath, pItemType, pPropertyName);
  }
  
  public boolean isTypeSelected(String pRepositoryPath, String pRepositoryName, String pItemType, boolean pRequireAllProperties)
  {
    // Sentinel names turn a type question into a property question. For a type configured as
    // "order=id", requiring all properties gives false and at least one gives true.
    return isPropertySelected(pRepositoryPath, pRepositoryName, pItemType, pRequireAllProperties ? "*.all.*" : "*.at.least.one.*");
  }
  
  public boolean isTypeSelected(String pRepositoryPath, String pItemType, boolean pRequireAllProperties)
  {
    return isPropertySelected(pRepositoryPath, pItemType, pRequireAllProperties ? "*.all.*" : "*.at.least.one.*");
  }
  
  public boolean isPropertySelected(String pRepositoryPath, String pItemType, String pPropertyName)
  {
    if (pRepositoryPath == null) {
      return false;
    }
    // Only successful resolutions are cached, so a path that does not resolve is looked up through
    // the Nucleus again on every call.
    String strCanonicalPath = this.mRepositoryPathToCanonicalPath.get(pRepositoryPath);
    if (strCanonicalPath == null)
    {
      // Resolving on a cache miss uses the Nucleus stored by verifyAndExpandSelectedItemTypes.
      Repository repository = (Repository)getNucleus().resolveName(pRepositoryPath, false);
      if (repository != null)
      {
        strCanonicalPath = getAbsoluteNameOf(repository);
        if (strCanonicalPath != null) {
          this.mRepositoryPathToCanonicalPath.put(pRepositoryPath, strCanonicalPath);
        }
      }
    }
    if (strCanonicalPath == null) {
      return false;
    }
    return innerIsPropertySelected(strCanonicalPath, pItemType, pPropertyName);
  }
  
  public boolean isPropertySelected(RepositoryItem pItem, String pPropertyName)
  {
    boolean bSelected;
    // With nothing configured, the item is not touched at all.
    if (this.mRepositoryPathToSelectedItemTypes.size() == 0)
    {
      bSelected = false;
    }
    else
    {
      Repository repo = pItem.getRepository();
      RepositoryItemDescriptor itemDesc = null;
      try
      {
        // A failure to get the descriptor is logged and then treated like a missing descriptor,
        // which means not selected.
        itemDesc = pItem.getItemDescriptor();
      }
      catch (RepositoryException e)
      {
        if (isLoggingError()) {
          logError(e);
        }
      }
      if ((repo == null) || (itemDesc == null))
      {
        bSelected = false;
      }
      else
      {
        String strPath = getAbsoluteNameOf(repo);
        if (strPath == null) {
          bSelected = false;
        } else {
          bSelected = innerIsPropertySelected(strPath, itemDesc.getItemDescriptorName(), pPropertyName);
        }
      }
    }
    if (bSelected) {
      // Debug output is written only for selected properties.
      vlogDebug("RepositoryPropertySensor ignoring {0}", new Object[] { pItem });
    }
    return bSelected;
  }
  
  protected String getAbsoluteNameOf(Object pObject)
  {
    String absoluteName;
    if (pObject == null)
    {
      absoluteName = null;
    }
    else
    {
      // A GenericService supplies its own absolute name. Any other object is looked up through the
      // stored Nucleus, and null input gives null.
      if ((pObject instanceof GenericService)) {
        absoluteName = ((GenericService)pObject).getAbsoluteName();
      } else {
        absoluteName = getNucleus().getAbsoluteNameOf(pObject);
      }
    }
    return absoluteName;
  }
  
  /**
   * A type name plus an optional set of property names, where a null or empty set means every
   * property is selected. Equality and hash code use the type name alone.
   */
  public static class SelectedItemType
  {
    String mItemTypeName;
    Collection<String> mSelectedPropertyNames;
    
    public SelectedItemType(String pItemTypeName)
    {
      this.mItemTypeName = pItemTypeName;
    }
    
    public String getItemTypeName()
    {
      return this.mItemTypeName;
    }
    
    public Collection<String> getSelectedPropertyNames()
    {
      return this.mSelectedPropertyNames;
    }
    
    public void setSelectedPropertyNames(Collection<String> pSelectedPropertyNames)
    {
      if (pSelectedPropertyNames == null) {
        this.mSelectedPropertyNames = null;
      } else {
        this.mSelectedPropertyNames = new HashSet(pSelectedPropertyNames);
      }
    }
    
    public void addSelectedPropertyName(String pPropertyName)
    {
      if (this.mSelectedPropertyNames == null) {
        // Adding a name to a type that selects all properties narrows it to just that name. The
        // subtype merge checks the all-properties case before it reaches this.
        this.mSelectedPropertyNames = new HashSet();
      }
      this.mSelectedPropertyNames.add(pPropertyName);
    }
    
    public boolean isSelectingAllProperties()
    {
      return (this.mSelectedPropertyNames == null) || (this.mSelectedPropertyNames.size() == 0);
    }
    
    public boolean isPropertyNameSelected(String pPropertyName)
    {
      boolean bSelected;
      if (isSelectingAllProperties())
      {
        bSelected = true;
      }
      else
      {
        // Reached only with a non-empty set, so "*.all.*" gives false here and "*.at.least.one.*"
        // gives true.
        if ("*.all.*".equals(pPropertyName))
        {
          bSelected = isSelectingAllProperties();
        }
        else
        {
          if ("*.at.least.one.*".equals(pPropertyName)) {
            bSelected = this.mSelectedPropertyNames.size() > 0;
          } else {
            bSelected = this.mSelectedPropertyNames.contains(pPropertyName);
          }
        }
      }
      return bSelected;
    }
    
    public int hashCode()
    {
      return this.mItemTypeName.hashCode();
    }
    
    public boolean equals(Object pObject)
    {
      if ((pObject instanceof SelectedItemType))
      {
        SelectedItemType iit = (SelectedItemType)pObject;
        if (this.mItemTypeName.equals(iit.mItemTypeName)) {
          return true;
        }
      }
      return false;
    }
    
    /**
     * A bare type name marks all properties, e.g. "user" or "user=login,email". Quoting of the inner commas
     * is left to the join in getRepositoryPathToSelectedItemTypes.
     */
    public String toString()
    {
      String strResult;
      if ((this.mSelectedPropertyNames == null) || (this.mSelectedPropertyNames.size() == 0))
      {
        strResult = this.mItemTypeName;
      }
      else
      {
        StringBuilder strbuf = new StringBuilder(this.mItemTypeName);
        strbuf.append("=");
        boolean bFirst = true;
        // Property names come out in HashSet iteration order.
        for (String strPropName : this.mSelectedPropertyNames)
        {
          if (bFirst) {
            bFirst = false;
          } else {
            strbuf.append(",");
          }
          strbuf.append(strPropName);
        }
        strResult = strbuf.toString();
      }
      return strResult;
    }
  }
}
