package atg.repository;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.UnsyncCaseInsensitiveHashtable;
import atg.repository.query.CacheableQuery;
import atg.repository.query.IdQueryDependency;
import atg.repository.query.MatchId;
import atg.repository.query.QueryDependency;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

//--------------------------------------------------------------------------
/**
 * This is the default implementation of the {@link atg.repository.RepositoryItemDescriptor}
 * interface.
 * <p>
 * This class provides implementations for:
 * <ul>
 *   <li>Getting/setting the repository that contains this item descriptor.
 *   <li>Getting/setting the repository view that contains this item descriptor.
 *   <li>Getting the list of properties of a repository item descriptor.
 *   <li>Getting the metadata associated with a repository item descriptor and its
 *     properties.
 *   <li>Getting/setting the name of the repository item descriptor.
 *   <li>Adding/removing properties from the manufactured repository item descriptor.
 *   <li>Getting the property used as the display name of the items.
 * </ul>
 *
 * @beaninfo
 *   description: a repository item descriptor implementation
 **/

public class ItemDescriptorImpl
  implements RepositoryItemDescriptor {

  static final long serialVersionUID = 8533345803592121454L;

  //-----------------------------------
  /** Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/ItemDescriptorImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties

  //-----------------------------------
  /**
   * Table of property descriptors, keyed by property name.
   **/
  protected Dictionary mPropertyDescriptorTable =
    new UnsyncCaseInsensitiveHashtable ();

  //-----------------------------------
  /**
   * array of property names
   **/
  protected String[] mPropertyNames = null;

  //-----------------------------------
  /**
   * array of property descriptors
   **/
  protected DynamicPropertyDescriptor[] mPropertyDescriptors = null;

  //-----------------------------------
  private Object mPropertiesChangedLock = new Object();
  
  //-------------------------------------
  /**  Constructor **/

  public ItemDescriptorImpl () {
  }

  //-------------------------------------
  /** Constructor
   * @param pRepository the Repository that this item descriptor is a member of
   **/

  public ItemDescriptorImpl (Repository pRepository) {
    mRepository = pRepository;
    if (pRepository instanceof RepositoryImpl)
      mRepositoryImpl = (RepositoryImpl) pRepository;
  }

  //-------------------------------------
  // member variables

  //---------------------------------------------------------------------------
  // Property: beanDescriptor
  //--------------------------------------
  DynamicBeanDescriptor mBeanDescriptor = new DynamicBeanDescriptor ();

  /**
   * Sets the property beanDescriptor.
   * @param pBeanDescriptor the new value of beanDescriptor
   * @beaninfo description: the bean descriptor for this item descriptor
   **/
  public void setBeanDescriptor (DynamicBeanDescriptor pBeanDescriptor)
  {
    mBeanDescriptor = pBeanDescriptor;
  }

  /**
   * Returns the property beanDescriptor.
   * @return the value of the property beanDescriptor.
   **/
  public DynamicBeanDescriptor getBeanDescriptor ()
  {
    return mBeanDescriptor;
  }

  //---------------------------------------------------------------------------
  // Property: propertyDescriptors
  //--------------------------------------

  /**
   * Returns the set of property descriptors for this bean. This method
   * is declared in the DynamicBeanInfo interface.
   *
   * @return an array of DynamicPropertyDescriptors.
   **/
  public DynamicPropertyDescriptor[] getPropertyDescriptors ()
  {
    return mPropertyDescriptors;
  }

  //---------------------------------------------------------------------------
  // Property: propertyNames
  //--------------------------------------

  /**
   * Returns whether a property is of the current item descriptor.
   *
   * @param pPropertyName the name of the property that is a member of this
   * item descriptor
   * @return true if the property is a part of this item descriptor, false
   * otherwise
   **/
  public boolean hasProperty (String pPropertyName) {
    return getPropertyDescriptor (pPropertyName) != null;
  }

  //-------------------------------------
  /** 
   * This method returns a set of the property names for this item descriptor
   * as an array of Strings
   * @return a set of all of the property names available for this item
   * descriptor
   **/
  public String[] getPropertyNames () {
    return mPropertyNames;
  }

  //---------------------------------------------------------------------------
  // Property: propertyDescriptor
  //--------------------------------------

  /**
   * Returns the descriptor for the specified property, or null if the property is not found.
   *
   * @return the desired property descriptor, or null if the property is not found.
   **/
  public DynamicPropertyDescriptor getPropertyDescriptor (String pPropertyName) {
    return getRepositoryPropertyDescriptor (pPropertyName);
  }

  //-------------------------------------
  public RepositoryPropertyDescriptor getRepositoryPropertyDescriptor (String pPropertyName){
    // A null name is answered here, so the table is never queried with a null key.
    if (pPropertyName == null) return null;
    return (RepositoryPropertyDescriptor)mPropertyDescriptorTable.get (pPropertyName);
  }

  //-------------------------------------
  RepositoryPropertyDescriptor mContextMembershipProperty;
  
  //-------------------------------------
  public void setContextMembershipProperty(RepositoryPropertyDescriptor pContextMembershipProperty) {
    mContextMembershipProperty = pContextMembershipProperty;
  }

  //-------------------------------------
  public RepositoryPropertyDescriptor getContextMembershipProperty() {
    return mContextMembershipProperty;
  }

  //-------------------------------------
  public boolean isContextMembershipEnabled() {
    return (getContextMembershipProperty() != null);
  }

  //-------------------------------------
  /**
   * Tests whether the given object belongs to this data class. This is done
   * by testing that the item descriptor held by the RepositoryItem is
   * identical or equal to this data class.
   *
   * @param pObj an Object used to test for data class membership.
   * @return true if pObj belongs to this data class; false otherwise.
   **/
  public boolean isInstance (Object pObj) {
    // Anything that is not a RepositoryItem ends in the ClassCastException branch and counts as
    // not an instance.
    if (pObj == null) {
      return false;
    }
    try {
      RepositoryItem item = (RepositoryItem) pObj;
      RepositoryItemDescriptor descriptor = item.getItemDescriptor();
   
      // Identity test will be fastest
      if (descriptor == this)
        return true;
      // Test for data type equivalence
      if (! this.equals (descriptor))
        return false;
      return true;
    } // end try
    catch (RepositoryException exc) {
      // An item whose descriptor cannot be fetched is treated as not belonging to this one.
      return false;
    } catch (ClassCastException exc) {
      return false;
    }
  }
  
  //-------------------------------------
  /**
   * Returns true iff all instances of the supplied DynamicBeanInfo bean are also
   * instances of this DynamicBeanInfo bean. In the special case where this is
   * identical to the given pDynamicBeanInfo, returns true. The basic implementation
   * returns false in all other cases.
   *
   * @param pDynamicBeanInfo
   * @return true iff all instances of this bean are also instances of pDynamicBeanInfo.
   */
  public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo) {
    // Only identity counts here, even for descriptors that are equal by repository and name.
    return ( this == pDynamicBeanInfo );
  }
  
  //-------------------------------------
  // Property: hasCompositeKey
  //-------------------------------------
  /**
   * Item descriptor implementations do not support the use of a composite
   * key. Item descriptor implementations that do support composite keys 
   * need to override this method.
   */
  public boolean hasCompositeKey () {
    return false;
  }

  //-------------------------------------
  // Property: encodeCompositeId
  //-------------------------------------
  /**
   * This method takes the list of unencoded keys and generates the
   * single encoded composite id. It is only implemented by
   * item descriptors that use composite keys.
   *
   * @param pIdValues a list of unencoded composite key values
   * @return a single encoded composite key
   **/
  public String encodeCompositeKey (String[] pIdValues)
    throws RepositoryException {
    // Always throws here, matching hasCompositeKey returning false.
    throw new UnsupportedFeatureException ();
  }

  //---------------------------------------------------------------------------
  // Property: itemDescriptorName
  //--------------------------------------
  String mItemDescriptorName = null;

  /**
   * Sets the name of the item descriptor. This value cannot be null.
   *
   * @param pItemDescriptorName the name of the item descriptor
   * @beaninfo
   *   description: the name of this item descriptor
   **/

  public void setItemDescriptorName (String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }

  //-------------------------------------
  /**
   * Returns the name of the item descriptor. The name of the item descriptor
   * cannot be null.
   *
   * @return the name of the item descriptor
   **/

  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  //-------------------------------------
  // Property: addPropertyDescriptor
  //--------------------------------------
  /**
   * This method adds a manufactured property to the data class.
   *
   * @param pPropertyDescriptor the descriptor of the manufactured property
   * being added.
   **/
  public synchronized void addPropertyDescriptor (RepositoryPropertyDescriptor pPropertyDescriptor)
    throws RepositoryException {
  	if (pPropertyDescriptor == null)
      return;
    // A descriptor with a name already in the table replaces the earlier one.
    mPropertyDescriptorTable.put (pPropertyDescriptor.getName(), pPropertyDescriptor);
    // The arrays must be rebuilt after every table change, or getPropertyNames and
    // getPropertyDescriptors would disagree with hasProperty.
    updateDataStructures ();
  }

  //-------------------------------------
  // Property: updatePropertyDescriptor
  //--------------------------------------
  /**
   * Updating a manufactured property is not supported by this implementation;
   * an UnsupportedFeatureException is always thrown.
   *
   * @see #removePropertyDescriptor
   * @see #addPropertyDescriptor
   * @param pPropertyDescriptor the descriptor of the manufactured property
   * being updated.
   **/
  public void updatePropertyDescriptor (RepositoryPropertyDescriptor pPropertyDescriptor)
          throws RepositoryException {
    // Always throws. Replacing a property means removing it and adding it again.
    throw new UnsupportedFeatureException ();
  }

  //-------------------------------------
  // Property: removePropertyDescriptor
  //--------------------------------------
  /**
   * This method removes a manufactured property from the data class. A null
   * name is ignored.
   *
   * @param pPropertyName the name of the manufactured property being removed.
   **/
  public synchronized void removePropertyDescriptor(String pPropertyName)
    throws RepositoryException {
    if (pPropertyName == null)
      return;

    // Removing a name that is not present still rebuilds the arrays, which leaves them unchanged.
    mPropertyDescriptorTable.remove(pPropertyName);
    updateDataStructures();
  }

  //-------------------------------------
  // Property: itemDisplayNameProperty
  //--------------------------------------
  String mItemDisplayNameProperty;

  /**
   * This sets the name of the property to use as the item's display name.
   *
   * @param pItemDisplayNameProperty the name of the property to use as the
   * item's display name
   **/
  public void setItemDisplayNameProperty (String pItemDisplayNameProperty) {
    mItemDisplayNameProperty = pItemDisplayNameProperty;
  }

  //-------------------------------------
  /**
   * This method returns the name of the property to use as the item's display
   * name.
   *
   * @return the name of the property to use as the item's display name
   **/
  public String getItemDisplayNameProperty () {
    return mItemDisplayNameProperty;
  }

  public RepositoryPropertyDescriptor getDisplayNameProperty() {
    String propName = getItemDisplayNameProperty();
    if (propName == null) {
      return null;
    }
    DynamicPropertyDescriptor prop = getPropertyDescriptor(propName);
    // The instanceof test also rejects null, so only a found RepositoryPropertyDescriptor is
    // returned.
    if ((prop != null) && (prop instanceof RepositoryPropertyDescriptor)) {
      return (RepositoryPropertyDescriptor)prop;
    }
    return null;
  }
  
  //-------------------------------------
  public boolean equals (Object pObj) {
    if (pObj instanceof RepositoryItemDescriptor) {
      RepositoryItemDescriptor rid = (RepositoryItemDescriptor) pObj;
      if (this == rid)
        return true;

      // If the descriptors belong to the same repository, and have equal names,
      // then they are equals.
      Repository r = getRepository();
      // Equality needs the same non-null repository instance and equal names. Descriptors without
      // a repository equal only themselves.
      if ( (r != null) &&
           (r == rid.getRepository()) )
        {
          // This requires a non-null name on this descriptor.
          if (! getItemDescriptorName().equals(rid.getItemDescriptorName()) )
            return false;
          return true;
        }
      return false;
    }
    return false;
  }

  //-------------------------------------
  /**
   * Sets the a repository view that can be used to display all items of the
   * current item descriptor type.
   *
   * @param pRepositoryView a RepositoryView that can view this type of data
   * class.
   **/
  public void setRepositoryView(RepositoryView pRepositoryView) {
    mRepositoryView = pRepositoryView;
  }

  //--------------------------------------
  /**
   * Returns a repository view that contains all items in this type of data
   * class.
   **/

  RepositoryView mRepositoryView;
  public RepositoryView getRepositoryView () {
     return mRepositoryView;
  }

  //-------------------------------------
  /**
   * Returns a repository view that represents all the items in this data
   * class of the underlying repository type.
   * @return a RepositoryView of the particular implementation type
   **/
  public RepositoryView getRepositoryViewImpl() {
    return mRepositoryView;
  }

  // ----------------------------
  // Implementation Methods
  //-------------------------------------------------------------------------------
  protected synchronized void updateDataStructures () {
    // Fresh arrays are built on every call and never modified afterwards. A caller holding an
    // earlier array keeps a consistent but outdated snapshot.
    if (mPropertyDescriptorTable != null) {
      Enumeration properties = mPropertyDescriptorTable.elements();
      String[] nameArray;
      DynamicPropertyDescriptor[] descriptorArray;

      if (properties.hasMoreElements()) {
        Vector descriptorNames = new Vector ();
          Vector descriptors = new Vector ();
            // Names and descriptors are filled in the same pass, so index i of both arrays refers
            // to the same property. The order is the table's enumeration order.
            while (properties.hasMoreElements ()) {
              DynamicPropertyDescriptor property =
                (DynamicPropertyDescriptor) properties.nextElement();
              descriptors.addElement(property);
              descriptorNames.addElement(property.getName ());
            }

        // The two sizes are always equal, because each loop pass adds one element to each vector.
        int nameSize = descriptorNames.size ();
        int size = descriptors.size ();

        nameArray = new String[nameSize];
        descriptorArray = new DynamicPropertyDescriptor[size];

        descriptorNames.copyInto(nameArray);
        descriptors.copyInto(descriptorArray);

        mPropertyNames = nameArray;
        mPropertyDescriptors = descriptorArray;
        return;
      }
      else {
        // An empty table yields null rather than zero-length arrays. Callers of getPropertyNames
        // and getPropertyDescriptors must handle null, and hasAllProperties relies on it.
        mPropertyNames = null;
        mPropertyDescriptors = null;
        return;
      }
    }
    else {
      mPropertyNames = null;
      mPropertyDescriptors = null;
      return;
    }
  }
  //----------------------------
  // Helper Methods
  //----------------------------

  //-----------------------------------
  /**
   * This method is used to verify that pDescriptor possesses all of the given
   * properties. If pPropertyNames is null, pDescriptor must have no property
   * names either.
   **/

  boolean hasAllProperties (String [] pPropertyNames,
                            RepositoryItemDescriptor pDescriptor) {
    // When pPropertyNames is null, pDescriptor must itself report null names, which happens when
    // its table is empty. An empty array matches any non-null descriptor.
    if (pDescriptor == null)
      return false;
    if (pPropertyNames != null) {
      int len = pPropertyNames.length;
      for (int c = 0; c < len; ++c) {
        if (! pDescriptor.hasProperty (pPropertyNames[c]))
          return false;
      }
      return true;
    }
    else {
      if (pDescriptor.getPropertyNames() == null)
        return true;
      return false;
    }
  }

  /**
   * Only these four fields are written. The repository, the view, the context membership property,
   * the debug flag and the listeners are not written, so after reading, setRepository must be
   * called before equals can match anything but the same object.
   */
  private void writeObject (ObjectOutputStream pStream) 
    throws IOException {
    pStream.writeObject (mItemDescriptorName);
    pStream.writeObject (mItemDisplayNameProperty);
    // The write order must match the read order in readObject exactly.
    pStream.writeObject (mPropertyDescriptorTable);
    pStream.writeObject (mBeanDescriptor);
  }

  private void readObject (ObjectInputStream pStream)
    throws IOException, ClassNotFoundException {
    mItemDescriptorName = (String) pStream.readObject ();
    mItemDisplayNameProperty = (String) pStream.readObject ();
    // The stream must hold an UnsyncCaseInsensitiveHashtable here, or the cast throws
    // ClassCastException.
    mPropertyDescriptorTable = (UnsyncCaseInsensitiveHashtable) pStream.readObject (); 
    mBeanDescriptor = (DynamicBeanDescriptor) pStream.readObject ();
    mPropertiesChangedLock = new Object();
    // The name and descriptor arrays are not serialized. They are rebuilt from the table so the
    // getters agree with it.
    updateDataStructures ();
  }

  // ---------------------------
  // Repository Property
  // ---------------------------

  Repository mRepository;
  RepositoryImpl mRepositoryImpl;

  //-------------------------------------
  /**
   * Sets the repository for this item descriptor.
   *
   * @param pRepository the the primary repository for this item descriptor
   **/
  public void setRepository (Repository pRepository) {
    // The cached implementation is cleared when the new repository is not a RepositoryImpl, so
    // getRepositoryImpl never returns one from an earlier call.
    mRepository = pRepository;
    if (pRepository instanceof RepositoryImpl)
      mRepositoryImpl = (RepositoryImpl) pRepository;
    else
      mRepositoryImpl = null;
  }

  /**
   * Returns the Repository for which this is an item descriptor.
   * @beaninfo description: the repository that this item descriptor is a member of
   * @beaninfo expert: true
   * @return a Repository
   **/
  public final Repository getRepository () {
    return mRepository;
  }

  //---------------------------------------------------------------------------
  // Return the repository implementation object.  This method is final.
  //--------------------------------------
  public final RepositoryImpl getRepositoryImpl () {
     return mRepositoryImpl;
  }

  // ---------------------------
  // Descriptor Events
  // ---------------------------
  transient ArrayList mPropertiesChangedListeners = null;

  //-------------------------------------
  public void addPropertiesChangedListener (PropertiesChangedListener pListener) {
    synchronized (mPropertiesChangedLock) {
      if (mPropertiesChangedListeners == null)
        mPropertiesChangedListeners = new ArrayList ();
      // Duplicates are kept: a listener added twice is notified twice, and each remove takes out
      // one occurrence.
      mPropertiesChangedListeners.add (pListener);
    }
  }

  //-------------------------------------
  public void removePropertiesChangedListener (PropertiesChangedListener pListener) {
    synchronized (mPropertiesChangedLock) {
      if (mPropertiesChangedListeners == null)
        return;
      mPropertiesChangedListeners.remove (pListener);
      // The list goes back to null when it empties, so the senders' quick null check skips all
      // work when nobody listens.
      if (mPropertiesChangedListeners.size () == 0)
        mPropertiesChangedListeners = null;
    }
  }

  /**
   * This returns the live list, or null when there are no listeners. It is not a copy, and it is
   * read without the lock.
   */
  public List getPropertiesChangedListeners () {
    return mPropertiesChangedListeners;
  }

  //-------------------------------------
  public void sendPropertiesChangedEvent (RepositoryChangedItem pItem, int pType, 
                                          Map pProperties) {
    // This unlocked check only skips the work early. The test is repeated under the lock because
    // another thread may remove the last listener in between.
    if (mPropertiesChangedListeners == null) return;
    ArrayList l;

    synchronized (mPropertiesChangedLock) {
      if (mPropertiesChangedListeners == null)
        return;
      // The copy is taken under the lock and the listeners are called outside it. A listener may
      // then add or remove listeners during the callback without disturbing this loop, and those
      // changes apply from the next event onward.
      l = (ArrayList) mPropertiesChangedListeners.clone ();
    }

    // Translate NULL_OBJECT placeholders to real nulls for external event listeners.
    Map normalizedProperties = replaceNullObjectValuesFromMap(pProperties);

    PropertiesChangedEvent e = 
      new PropertiesChangedEvent (this, pItem, pType, normalizedProperties);

    int size = l.size ();

    for (int i = 0; i < size; ++i) {
      PropertiesChangedListener cl = (PropertiesChangedListener) l.get (i);
      // An exception thrown by one listener propagates to the caller, and the remaining listeners
      // in the copy are not notified.
      cl.propertiesChanged (e);
    }
  }
  
  //-------------------------------------
  public void sendPropertiesChangedEvent (String pId, int pType, 
                                          Map pProperties) {
    if (mPropertiesChangedListeners == null) return;
    ArrayList l;

    synchronized (mPropertiesChangedLock) {
      if (mPropertiesChangedListeners == null)
        return;
      l = (ArrayList) mPropertiesChangedListeners.clone ();
    }

    // Translate NULL_OBJECT placeholders to real nulls for external event listeners.
    Map normalizedProperties = replaceNullObjectValuesFromMap(pProperties);
    
    PropertiesChangedEvent e = 
      new PropertiesChangedEvent (this, pId, getItemDescriptorName(), pType, normalizedProperties);

    int size = l.size ();

    for (int i = 0; i < size; ++i) {
      PropertiesChangedListener cl = (PropertiesChangedListener) l.get (i);
      cl.propertiesChanged (e);
    }
  }

  //-------------------------------------
  // ---------------------------
  // Cache Controller Methods
  // ---------------------------

  //-------------------------------------
  /**
   * item descriptor implementations do not provide implementations for cache
   * methods.
   **/
  public void invalidateItemCache() { }
  /**
   * All cache operations are no-ops in this class.
   */
  public void invalidateItemCache (boolean pGlobal) { }

  public void invalidateCaches () {}
  public void invalidateCaches (boolean pGlobal) {}

  public void removeItemFromCache (String pId)
    throws RepositoryException {}

  public void removeItemFromCache (String pId, boolean pGlobal)
    throws RepositoryException {}
  
  public void removeItemFromCache (String pId, 
                                   boolean pGlobal, 
                                   boolean pRemoveTransientProperties)
    throws RepositoryException {}

  //-------------------------------------
  // ---------------------------
  // Dependency Methods
  // ---------------------------

  // Returns the dependencies of the given query. A CacheableQuery gets a
  // dependency (id-based for MatchId queries) that it can fill in through
  // addQueryDependencies; any other query gets a generic QueryDependency
  // on this item descriptor.
  //-------------------------------------
  public List getDependencies (Query pQuery) {
    // The returned list always has at least one entry, and the first one always depends on this
    // descriptor.
    List l = new ArrayList ();

    if (pQuery instanceof CacheableQuery) {
      QueryDependency qd = null;

      if (pQuery instanceof MatchId) {
        String [] ids = ((MatchId)pQuery).getIds();
        // A MatchId query gets a dependency on just the ids it asks for.
        qd = new IdQueryDependency (this, ids);
      } else {
        qd = new QueryDependency(this);
      }
      // The dependency starts with an empty property list that addQueryDependencies may fill.
      qd.setProperties(new ArrayList(7));
      l.add (qd);
      ((CacheableQuery)pQuery).addQueryDependencies(qd, l);
      return l;
    }

    // A query that is not cacheable gets only a generic dependency on this descriptor.
    l.add (new QueryDependency (this));
    return l;
  }

  //-------------------------------------
  // ---------------------------
  // support pseudo-Java 2 extended metadata
  // ---------------------------

  //-------------------------------------
  public void setValue (String pName, Object pValue) {
    getBeanDescriptor().setValue (pName, pValue);
  }

  //-------------------------------------
  public Object getValue (String pName) {
    return getBeanDescriptor().getValue (pName);
  }

  //-------------------------------------
  public String getPluralDisplayName () {
    // Lookup order: the localized resource first, then the literal plural name, then the bean
    // descriptor's display name. A missing resource key falls through to the next step.
    String str = (String)getValue ("plural-display-name-resource");
    ResourceBundle b;
    if (str != null) {
      b = getBeanDescriptor().getResourceBundle ();
      if (b != null) {
        try {
          return b.getString (str);
        } catch (MissingResourceException mre) {}
      }
    }
    
    str = (String) getValue ("plural-display-name");
    if (str != null) {
      return str;
    }
    
    return getBeanDescriptor().getDisplayName ();
  }

  boolean mLoggingDebug = false;
  public void setLoggingDebug (boolean pLoggingDebug) {
    mLoggingDebug = pLoggingDebug;
  }
  public boolean isLoggingDebug () {
    RepositoryImpl r = getRepositoryImpl();
    // Debug logging is on when either this descriptor's flag or its repository's flag is set.
    return mLoggingDebug ||
           ((r != null) && r.isLoggingDebug());
  }

  //-------------------------------------
  public int hashCode() {
    // Equal descriptors always have equal names, so hashing the name alone keeps hashCode
    // consistent with equals. Same-named descriptors from different repositories share a hash
    // without being equal. A non-null name is required.
    return getItemDescriptorName().hashCode();
  }
  
  private Map replaceNullObjectValuesFromMap(Map pProperties) {
    
    if (pProperties == null) return null;
    
    // When no value is the placeholder, the caller's map itself is passed on. Otherwise a new map
    // is built: {a=NULL_OBJECT, b=5} becomes {a=null, b=5}, and the original is left unchanged.
    if (!pProperties.containsValue(RepositoryItemImpl.NULL_OBJECT)) 
      return pProperties;
      
    Map ret = new HashMap(pProperties.size());
    for (Iterator entries = pProperties.entrySet().iterator(); entries.hasNext(); ) {
      Map.Entry entry = (Map.Entry) entries.next();
      Object newEntryKey = entry.getKey();
      Object newEntryValue = entry.getValue();
      // The comparison is by identity, so only the shared placeholder instance is replaced.
      if (newEntryValue == RepositoryItemImpl.NULL_OBJECT) {
        newEntryValue = null;
      }
      ret.put(newEntryKey, newEntryValue);
    } // end for-over-entries
    
    return ret;
  }
  
    
} // end of class
