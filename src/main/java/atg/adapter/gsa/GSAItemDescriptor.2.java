package atg.adapter.gsa;

import atg.adapter.gsa.event.GSAEvent;
import atg.adapter.gsa.xml.TemplateParser;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.jdbc.ResultSetGetter;
import atg.core.util.UnsyncCaseInsensitiveHashtable;
import atg.nucleus.DynamoEnv;
import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.groups.GroupProperties;
import atg.repository.groups.GroupProperty;
import atg.service.lockmanager.ClientLockManager;

import java.beans.PropertyEditor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Item-descriptor of a GSA repository. Descriptors form a super type tree: each node records its
 * sub types, the sub type values of its subtree, the tables that hold its data, the types of its
 * id columns and its cache mode.
 */
public class GSAItemDescriptor
    extends ItemDescriptorImpl
    implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable, ContentPropertyItemDescriptor
{
  GSAItemDescriptor mParentDescriptor;
  DynamicPropertyDescriptor[] mGSAPropertyDescriptors;
  String[] mGSAPropertyNames = null;
  RepositoryItemDescriptor mGroupItemDescriptor;
  int mGroupPropertyCount = 0;
  boolean mPropertiesHaveChanged = true;
  Dictionary mGSAPropertyDescriptorTable = new UnsyncCaseInsensitiveHashtable();
  GSAItemDescriptor mSuperTypeDescriptor;
  
  /**
   * Merges this descriptor's own properties with the repository's group properties. The work is
   * skipped unless propertiesHaveChanged() reports a change.
   */
  synchronized void rebuildPropertyDescriptors() {
    if (!propertiesHaveChanged()) return;
    mPropertiesHaveChanged=true;
    List propertyList = new ArrayList();
    List propertyNames = new ArrayList();
    
    Dictionary np = new UnsyncCaseInsensitiveHashtable();
    DynamicPropertyDescriptor [] ps = super.getPropertyDescriptors();
    if (ps != null) {
      for (int i=0; i < ps.length; i++) {
        propertyList.add(ps[i]);
        propertyNames.add(ps[i].getName());
        np.put(ps[i].getName(), ps[i]);
      }
    }
    // A group property is added only when its group names no repository view, or names this
    // descriptor or one of its super types.
    if (getRepositoryImpl() != null && 
        getRepositoryImpl().getGroupProperties() != null){
      mGroupItemDescriptor = getRepositoryImpl().getGroupProperties().getItemDescriptor();
      if (mGroupItemDescriptor != null){
        DynamicPropertyDescriptor [] gps = mGroupItemDescriptor.getPropertyDescriptors();
        // The count and the group item-descriptor are kept so that propertiesHaveChanged() can
        // tell when the repository's group properties differ from those merged here.
        mGroupPropertyCount = gps.length;
        for (int i=0; i < gps.length; i++){
          String viewName = ((GroupProperty)gps[i]).getGroup().getRepositoryViewName();
          if ((viewName == null) || isSubTypeOf(viewName)){
            propertyList.add(gps[i]);
            propertyNames.add(gps[i].getName());
            np.put(gps[i].getName(), gps[i]);
          }
        }
      }
    }
    mGSAPropertyDescriptors = (DynamicPropertyDescriptor[]) propertyList.toArray(new RepositoryPropertyDescriptor[propertyList.size()]);
    mGSAPropertyNames = (String[]) propertyNames.toArray(new String[propertyNames.size()]);   

    GSAPropertyDescriptor[] defaultProps = computeDefaultProperties();
    setDefaultProperties(defaultProps);
    
    // The lookup table is replaced in one step at the end, so it never holds a partly built set of
    // properties.
    mGSAPropertyDescriptorTable = np;
    mPropertiesHaveChanged=false;
  }
  DynamicPropertyDescriptor [] getNonGroupPropertyDescriptors() {
    return super.getPropertyDescriptors();
  }
  DynamicPropertyDescriptor getNonGroupPropertyDescriptor(String pName){
    return super.getPropertyDescriptor(pName);
  }

  protected boolean repositoryGroupCachesDisabled(){
    if(getRepositoryImpl() == null)
      return false;

    boolean disabled = getRepositoryImpl().isDisableRepositoryGroupsCache();
    return disabled;
  }
  
  /**
   * When the repository's group cache is disabled this always reports a change, so the descriptors
   * are rebuilt on every call to rebuildPropertyDescriptors().
   */
  boolean propertiesHaveChanged(){
    if (repositoryGroupCachesDisabled())
      return true;
    GroupProperties p = null;
    if (getRepositoryImpl() != null)
      p = getRepositoryImpl().getGroupProperties();
    if (p == null)
      return mGSAPropertyDescriptors == null || mPropertiesHaveChanged;
    if (p.getNumGroupProperties() != mGroupPropertyCount){
      return true;
    }
    // This is an identity comparison, so a new group item-descriptor object triggers a rebuild
    // even if its properties are equal.
    return ((mGroupItemDescriptor != p.getItemDescriptor()) || 
      (mGSAPropertyDescriptors == null) || mPropertiesHaveChanged);
  }
  void markPropertiesChanged(){
    mPropertiesHaveChanged = true;
  }

  /**
   * Registers this descriptor, and its sub type value if it has one, with the new super type. This
   * also sets the parent descriptor.
   */
  public synchronized void setSuperTypeDescriptor(GSAItemDescriptor pSuperTypeDescriptor) {
    setParentDescriptor(pSuperTypeDescriptor);
    mSuperTypeDescriptor = pSuperTypeDescriptor;
    if (pSuperTypeDescriptor != null) {
      pSuperTypeDescriptor.addSubTypeDescriptor(this);
      if (getSubTypeValue() != null) {
        mSuperTypeDescriptor.addSubTypeValue(getSubTypeValue());
      }
    }
  }

  public synchronized GSAItemDescriptor getSuperTypeDescriptor() {
    return mSuperTypeDescriptor;
  }

  boolean isSubTypeOf(String pItemDescName){
    if (getItemDescriptorName().equals(pItemDescName)) return true;
    if (mSuperTypeDescriptor != null) return mSuperTypeDescriptor.isSubTypeOf(pItemDescName);
    return false;
  }
  public GSAItemDescriptor getBaseDescriptor() {
    if (getParentDescriptor() == null) return this;
    return getParentDescriptor().getBaseDescriptor();
  }

  /**
   * The root is the topmost ancestor. A descriptor without a super type returns null, not itself.
   */
  public GSAItemDescriptor getRootDescriptor() {
    // Walk up the super type chain; a descriptor without a super type has no root.
    if (mSuperTypeDescriptor != null){
      if (mSuperTypeDescriptor.getRootDescriptor() != null){
        return mSuperTypeDescriptor.getRootDescriptor();
      }
      return mSuperTypeDescriptor;
    }
    else 
      return null;
  }
  GSAItemDescriptor [] mSubTypeDescriptors = new GSAItemDescriptor[0];
  Map mTypeDescriptorMap;
  public GSAItemDescriptor[] getSubTypeDescriptors() {
    return mSubTypeDescriptors;
  }

  /**
   * The array is copied with one extra slot rather than grown in place. The call is then passed up
   * the chain, so every ancestor lists all of its descendants and not just its direct children.
   */
  synchronized void addSubTypeDescriptor(GSAItemDescriptor pSubType) {
    GSAItemDescriptor [] nds = new GSAItemDescriptor[mSubTypeDescriptors.length +1];
    int i;
    for (i=0; i < nds.length -1; i++) {
      nds[i] = mSubTypeDescriptors[i];
    }
    nds[i] = pSubType;
    mSubTypeDescriptors = nds;
    if (getSuperTypeDescriptor() != null) {
      getSuperTypeDescriptor().addSubTypeDescriptor(pSubType);
    }
  }

  public void setTypeDescriptorMap(Map pTypeDescriptorMap){
    mTypeDescriptorMap = pTypeDescriptorMap;
  }

  /**
   * The whole tree shares the root's map, which is keyed by sub type value. A descriptor without a
   * super type uses its own map.
   */
  public Map getTypeDescriptorMap(){
    GSAItemDescriptor root = getRootDescriptor();
    if (root != null){
      return root.getTypeDescriptorMap();
    }
    return mTypeDescriptorMap;
  }
  /**
   * Returns the descriptor that was mapped before. When two descriptors use the same value, the
   * later one replaces the earlier.
   */
  public synchronized GSAItemDescriptor addTypeDescriptorEntry(Object pKey, GSAItemDescriptor pValue) {
    if (mTypeDescriptorMap == null) {
      mTypeDescriptorMap = new HashMap(17);
    }
    return (GSAItemDescriptor)mTypeDescriptorMap.put(pKey, pValue);
  }
  
  Object mSubTypeValue=null;
  String mSubTypeValueString;

  /**
   * Records the value in this descriptor's set and in its direct super type's set, and maps the
   * value to this descriptor in the root's type map.
   */
  public synchronized void setSubTypeValue(Object pSubTypeValue) {
    mSubTypeValue = pSubTypeValue;
    addSubTypeValue(pSubTypeValue);
    if(mSuperTypeDescriptor != null) {
      mSuperTypeDescriptor.addSubTypeValue(pSubTypeValue);
    }
    if (getRootDescriptor() != null) {
      getRootDescriptor().addTypeDescriptorEntry(pSubTypeValue, this);
    }
  }

  /**
   * Returns the sub type value that marks items of this item-descriptor.
   */
  public synchronized Object getSubTypeValue() {
    return mSubTypeValue;
  }

  /**
   * A non-null string is converted through the property editor of the root's sub type property, so
   * that property must be set first. For example, "2" becomes an Integer when that property is an
   * int.
   */
  public void setSubTypeValueString(String pSubTypeValueString) {
    mSubTypeValueString = pSubTypeValueString;
    if(mSubTypeValueString==null){
      setSubTypeValue(null);
    }else{
      PropertyEditor p = getSubTypeProperty().createPropertyEditor();
      p.setAsText(pSubTypeValueString);
      setSubTypeValue(p.getValue());
    }
  }

  public String getSubTypeValueString() {
    return mSubTypeValueString;
  }

  /**
   * Those parts of the subtype tree you are responsible for.
   */
  transient Set mSubTypeValues = new HashSet();
  transient boolean mIsTreePopulated=false;
  
  /**
   * Returns all those values for this node, as well as those down the subtree.
   */
  public Set getSubTypeValues(){
    // The union over the subtree is built on the first call and reused afterwards. It also
    // replaces this node's own set, so later calls to addSubTypeValue add to the union.
    if (!mIsTreePopulated){
      Set subTypeTreeValues = new HashSet();
      getAllSubTypeValuesInTree(this, subTypeTreeValues);
      mSubTypeValues = subTypeTreeValues;
      mIsTreePopulated = true;
    }
    return mSubTypeValues;
  }
  
  /**
   * Ancestors list every descendant, so a subtree can be visited more than once. The set keeps
   * each value only once.
   */
  private void getAllSubTypeValuesInTree(GSAItemDescriptor pGSAItemDescriptor, Set pSubTypeTreeValues){
    for (Iterator iterator = pGSAItemDescriptor.mSubTypeValues.iterator(); iterator.hasNext();) {
      pSubTypeTreeValues.add(iterator.next());
    }
    if(pGSAItemDescriptor.getSubTypeDescriptors() != null){
      GSAItemDescriptor[] gsaID = pGSAItemDescriptor.getSubTypeDescriptors();
      for (int i = 0; i < gsaID.length; i++) {
        getAllSubTypeValuesInTree(gsaID[i], pSubTypeTreeValues);
      }
    }
  }
  
  /**
   * Adds a subtype-value to the ones this descriptor holds.
   */
  void addSubTypeValue(Object pValue) {
    mSubTypeValues.add(pValue);
  }

  /**
   * This is an array that defines what tables contain data for items with this
   * Descriptor.
   */
  transient Table[] mTables = new Table[0];
  transient Table mPrimaryTable;
  public final Table[] getTables() {
    return mTables;
  }

  /**
   * Adds a table to this item-descriptor and makes the repository check its
   * tables again.
   */

  public synchronized void addTable(final Table pTable) {
    // The array is copied rather than changed in place, so an array already returned by
    // getTables() stays unchanged.
    Table[] t = new Table[mTables.length + 1];
    for (int i=0; i < mTables.length; i++) {
      t[i] = mTables[i];
    }
    t[mTables.length] = pTable;
    mTables = t;
    // Setting the time to -1 makes the repository check its tables again. This needs a repository
    // to be set.
    getGSARepository().mLastCheckTablesTime = -1;
  }

  /**
   * This sets the primary table, from which the id property, the id types and
   * the id getters are taken.
   */

  public void setPrimaryTable(Table pPrimaryTable) {
    mPrimaryTable = pPrimaryTable;
    if (mPrimaryTable != null) {
      mIdProperty = mPrimaryTable.getIdProperty();
      int idColCount = mPrimaryTable.getIdColumnCount();
      mIdTypes = new Class[idColCount];
      mIdGetters = new ResultSetGetter[idColCount];
      // If the id property gives one data type per id column, those types are used. Otherwise
      // every column defaults to String and is then refined from the table's properties.
      if (mIdProperty != null && mIdProperty.getDataTypes() != null && mIdProperty.getDataTypes().length == idColCount) {
        for (int i=0; i < idColCount; i++) {
          mIdTypes[i] = GSAPropertyDescriptor.getDataTypeClass(mIdProperty.getDataTypes()[i]);
          mIdGetters[i] = ResultSetGetter.getGetter(mIdTypes[i]);
        }
      } else {
        Arrays.fill(mIdTypes, String.class);
        Arrays.fill(mIdGetters, ResultSetGetter.getGetter(String.class));

        // fill in the id types and getters from the primary table's
        // properties that map to id columns
        GSAPropertyDescriptor [] props = mPrimaryTable.getPropertyDescriptors();
        for (int i=0; i < props.length; i++) {
          // The version history id property and properties that refer to other items or components
          // are skipped, so they never decide an id column's type.
          if (getVersionDescriptorWrapper() != null && props[i].equals(getVersionDescriptorWrapper().getHistoryIdProperty())) {
            continue;
          }

          if (props[i].getPropertyItemDescriptor() != null || props[i].getComponentItemDescriptor() != null) {
            continue;
          }
          // Entry j gives the id column that the property's j-th data type maps to, and a negative
          // entry maps to no id column. For example, {1} types the second id column from the
          // property's first data type.
          int [] idparts = props[i].getIdPartIndices();
          if (idparts != null) {
            for (int j=0; j < idparts.length; j++) {
              int part = idparts[j];
              if (part >= 0) {
                mIdTypes[part] =  GSAPropertyDescriptor.getDataTypeClass(props[i].getDataTypes()[j]);
                mIdGetters[part] = ResultSetGetter.getGetter(mIdTypes[part]);
              }
            }
          }
        }
      }
    }
  }
  public Table getPrimaryTable() {
    return mPrimaryTable;
  }

  GSAPropertyDescriptor mIdProperty = null;
  public GSAPropertyDescriptor getIdProperty(){
    return mIdProperty;
  }

  transient ResultSetGetter[] mIdGetters = null;
  public ResultSetGetter[] getIdGetters() {
    return mIdGetters;
  }

  /**
   * Before a primary table is set, the id is taken to be a single String column.
   */
  Class[] mIdTypes = {String.class};
  public Class[] getIdTypes() {
    return mIdTypes;
  }

  Map mChildItemDescriptors = new HashMap();
  void addItemDescriptor(RepositoryItemDescriptor pItemDescriptor)
  {
    mChildItemDescriptors.put(pItemDescriptor.getItemDescriptorName(), pItemDescriptor);
  }
  /**
   * An unknown name returns null rather than throwing.
   */
  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException
  {
    return (RepositoryItemDescriptor)mChildItemDescriptors.get(pName);
  }
  public String[] getItemDescriptorNames()
  {
    return (String[])mChildItemDescriptors.keySet().toArray(new String[0]);
  }

  GSAPropertyDescriptor mSubTypeProperty;

  /**
   * sets the subType property; this is only needed for root
   * ItemDescriptors.
   */
  public void setSubTypeProperty(GSAPropertyDescriptor pSubTypeProperty) {
    mSubTypeProperty = pSubTypeProperty;
  }
  /**
   * Non-root descriptors always use the root's sub type property. getErrorCode() reports one that
   * is set on a non-root type.
   */
  public GSAPropertyDescriptor getSubTypeProperty() {
    if(getRootDescriptor() != null) {
      return getRootDescriptor().getSubTypeProperty();
    }
    return mSubTypeProperty;
  }
  
  public boolean getDefaultItemDescriptor(){

    if (getGSARepository() == null)
      return false;
    return (getGSARepository().getDefaultItemDescriptor() == this);
  }

  public boolean isDefaultItemDescriptor(){
    return getDefaultItemDescriptor();
  }

  /**
   * A defined set of text search properties; may be null.
   */
  GSAPropertyDescriptor [] mDefaultTextSearchProperties;
  public void setDefaultTextSearchProperties(GSAPropertyDescriptor[] pDefaultTextSearchProperties) {
    mDefaultTextSearchProperties = pDefaultTextSearchProperties;
  }
  public GSAPropertyDescriptor[] getDefaultTextSearchProperties() {
    return mDefaultTextSearchProperties;
  }

  @Override
  public String getItemDisplayNameProperty(){
    // When this descriptor names no display property, the value is taken from the nearest parent
    // that names one.
    if (super.getItemDisplayNameProperty() != null){
      return super.getItemDisplayNameProperty();
    }
    if (mParentDescriptor != null){
      return mParentDescriptor.getItemDisplayNameProperty();
    }
    return null;
  }

  /**
   * This is used to choose a cache type for the individual repository item
   */
  String mCacheMode = "simple";

  public static final String CACHE_MODE_DISABLED="disabled"; 
  public static final String CACHE_MODE_SIMPLE="simple"; 
  public static final String CACHE_MODE_DISTRIBUTED="distributed"; 
  public static final String CACHE_MODE_DISTRIBUTED_JMS="distributedJMS"; 
  public static final String CACHE_MODE_DISTRIBUTED_HYBRID="distributedHybrid"; 
  public static final String CACHE_MODE_LOCKED="locked";

  /**
   * The hybrid flag is recomputed lazily after each change of cache mode.
   */
  public void setCacheMode(String pCacheMode) {
    mCacheMode = pCacheMode;
    updateCacheModes();
    mDistributedHybridCacheModeCalculated = false;
  }
  public String getCacheMode() {
    return mCacheMode;
  }

  boolean mLockedCacheMode = false;
  boolean mDisabledCacheMode = false;
  boolean mSimpleCacheMode = true;
  boolean mDistributedCacheMode = false;
  boolean mDistributedJMSCacheMode = false;
  boolean mDistributedHybridCacheMode = false;
  transient boolean mDistributedHybridCacheModeCalculated = false;

  public boolean isDisabledCacheMode() {
    return mDisabledCacheMode;
  }

  public boolean isSimpleCacheMode() {
    return mSimpleCacheMode;
  }

  public boolean isDistributedCacheMode() {
    return mDistributedCacheMode;
  }

  public boolean isDistributedJMSCacheMode() {
    return mDistributedJMSCacheMode;
  }
  
  /**
   * Returns whether this item-descriptor, or the item-descriptor of its item
   * cache, uses the distributed hybrid cache mode. The result is computed once
   * and kept until the cache mode is set again.
   */
  public boolean isDistributedHybridCacheMode(){
    if (!mDistributedHybridCacheModeCalculated){
      if (!mDistributedHybridCacheMode){
        GSAItemDescriptor baseItemDescriptor = getItemCache().getItemDescriptor();
        // A descriptor also counts as hybrid when the descriptor that owns its item cache is
        // hybrid.
        if (baseItemDescriptor != this && baseItemDescriptor.isDistributedHybridCacheMode()){
          mDistributedHybridCacheMode = true;
        }
      }
      mDistributedHybridCacheModeCalculated = true;
    }
    return mDistributedHybridCacheMode;
  }

  public boolean isSuperTypeDistributedCacheMode() {
    if (mSuperTypeDescriptor != null){
      return mSuperTypeDescriptor.isDistributedCacheMode();
    }
    return false;
  }

  public boolean isLockedCacheMode() {
    return mLockedCacheMode;
  }

  /**
   * The isolation level for this item-descriptor.
   **/
  int mIsolationLevel = 0;
  public void setIsolationLevel(int pIsolationLevel){
    mIsolationLevel = pIsolationLevel;
  }
  public int getIsolationLevel(){
    return mIsolationLevel;
  }

  /**
   * This method checks to see that the item-descriptor has a
   * valid set of properties, and returns an error code if it
   * doesn't.
   */
  public String getErrorCode() {
    // The checks run in order and the first failure is returned. Null means the descriptor is
    // valid.
    if (getPrimaryTable() == null && getTables().length > 0) {
      return "NO_PRIMARY_TABLE";
    }
    if (getRootDescriptor() != null && mSubTypeProperty != null) {
      return "SUB_TYPE_PROPERTY_ON_NON_ROOT_TYPE";
    }

    if (isContent() && (getContentProperty() == null || getFolderIdProperty() == null ||
        (!getUseIdForPath() && getContentNameProperty() == null && getContentPathProperty() == null))) {
      return "CONTENT_PROPERTIES_NOT_DEFINED";
    }

    if (isFolder() && (getFolderIdProperty()  == null ||
      (!getUseIdForPath() && getContentNameProperty() == null && getContentPathProperty() == null))) {
      return "FOLDER_PROPERTIES_NOT_DEFINED";
    }

    // The version property must be numeric, for example Integer or Long.
    if (getVersionProperty() != null && 
        ! Number.class.isAssignableFrom(getVersionProperty().getPropertyType())) {
      return "ERR_VERSION_PROPERTY_INVALID_TYPE";
    }
    return null;
  }

  public ClientLockManager getLockManager(){
    return getGSARepository().getLockManager();
  }

  /**
   * This XML template defines the subscriber item-descriptor.
   */
  String subscriberXML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><!DOCTYPE gsa-template SYSTEM \"dynamosystemresource:/atg/dtds/gsa/gsa_1.0.dtd\">" + 
       "<gsa-template>" + 
       "   <item-descriptor name=\"das_gsa_subscriber\"" + 
       "                    query-cache-size=\"1000\">" + 
       "      <table name=\"das_gsa_subscriber\"" + 
       "             type=\"primary\" id-column-name=\"id\">" + 
       "         <property name=\"id\" data-type=\"int\"/>" + 
       "         <property name=\"address\"" + 
       "                   data-type=\"string\"/>" + 
       "         <property name=\"port\"" + 
       "                   data-type=\"int\"/>" + 
       "         <property name=\"itemdescriptor\"" + 
       "                   data-type=\"string\"/>" + 
       "         <property name=\"repository\"" + 
       "                   data-type=\"string\"/>" + 
       "     </table>" + 
       "  </item-descriptor>" + 
       "</gsa-template>";
  public String getSubscriberXML() {
    return subscriberXML;
  }
  GSAItemDescriptor getSubscriberItemDescriptor(){
    // Returns null without building anything while database access is avoided.
    if (DynamoEnv.isAvoidingDatabaseAccess()) return null;
    getGSARepository().getEventServer();

    GSARepository r = getGSARepository().getSubscriberRepository();
    // Locking the subscriber repository lets only one thread build the descriptor. Threads that
    // arrive later find it through getSubscriberItemDescriptor() and return early.
    synchronized (r){

      r.getEventServer();

      GSAItemDescriptor desc = r.getSubscriberItemDescriptor();
      if (desc != null) return desc;
     
      ByteArrayInputStream in = new ByteArrayInputStream(subscriberXML.getBytes());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintWriter pw = new PrintWriter(out);
      String errors = null;
  
      try {
        desc = (GSAItemDescriptor) r.getItemDescriptor("das_gsa_subscriber");
        if (desc != null) {
          if (isLoggingWarning()) {
            logWarning("Found pre-defined item descriptor 'das_gsa_subscriber', which is only supported for UnitTests.");
          }
        } else {
          TemplateParser.addToTemplate(in, null,  r.getXMLToDOMParser(), r,
            3, pw);
          desc = (GSAItemDescriptor) r.getItemDescriptor("das_gsa_subscriber");
        }
        // The result is stored on the repository before the null check, so a missing descriptor is
        // stored as null.
        r.setSubscriberItemDescriptor(desc);
        if (desc == null) {
          if (r.isLoggingError()) {
            r.logError("Can't find item-descriptor: das_gsa_subscriber");
          }
          return null;
        }
        // The subscriber descriptor is always forced to distributed caching before the event is
        // sent and before it subscribes.
        desc.setCacheMode(CACHE_MODE_DISTRIBUTED);
        desc.sendEventToSubscribers(new GSAEvent(3, new Object[0]));
        desc.subscribe();
        return desc;
      } catch (IOException exc) {
        errors = exc.toString();
      } catch (RepositoryException exc) {
        errors = exc.toString();
      }
      
      // IO and repository failures are only logged, and the method returns null.
      if (errors != null) {
        if (r.isLoggingError()) {
          r.logError(errors);
        }
      }
    }
    return null;
  }
  boolean mSubscribed = false;
}
