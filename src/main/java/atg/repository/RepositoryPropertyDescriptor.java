package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describes one property of a repository item descriptor. Besides the
 * bean-level description (name, type, flags) it is the hook through which
 * item values are read and written: <code>getPropertyValue(item, value)</code>
 * and <code>setPropertyValue(item, value)</code>. Subclasses registered
 * under a type name (<code>property-type="..."</code> in a definition file)
 * compute or redirect values.
 */
public class RepositoryPropertyDescriptor extends DynamicPropertyDescriptor
  implements Cloneable
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryPropertyDescriptor.java#2 $$Change: 651448 $";

  static final long serialVersionUID = 4862210930547126317L;

  //-------------------------------------
  // The property-type registry
  //-------------------------------------

  /** type name -> property descriptor class */
  static final Map<String, Class> sPropertyDescriptorClasses = new HashMap<String, Class>();

  /**
   * The classes that register themselves in their static initialisers.
   * They are loaded before the first lookup, so that their type names
   * resolve.
   */
  static final String[] PLUGIN_CLASSES = {
    "atg.repository.MimeTyperPropertyDescriptor",
    "atg.repository.GroupMembersPropertyDescriptor",
    "atg.repository.ReferencedValuePropertyDescriptor",
    "atg.repository.linked.RepositoryLinkPropertyDescriptor",
    "atg.repository.DistinguishedNamePropertyDescriptor",
    "atg.repository.RelativeDistinguishedNamePropertyDescriptor",
    "atg.repository.dp.TimestampWithTimeZonePropertyDescriptor"
  };

  static boolean sPluginsLoaded;

  //-------------------------------------
  /**
   * Registers a property descriptor class under a type name.
   */
  public static void registerPropertyDescriptorClass(String pTypeName, Class pClass) {
    synchronized (sPropertyDescriptorClasses) {
      sPropertyDescriptorClasses.put(pTypeName, pClass);
    }
  }

  //-------------------------------------
  /**
   * Returns the property descriptor class registered under the type name,
   * or null if there is none.
   */
  public static Class getPropertyDescriptorClass(String pTypeName) {
    loadPlugins();
    synchronized (sPropertyDescriptorClasses) {
      return sPropertyDescriptorClasses.get(pTypeName);
    }
  }

  //-------------------------------------
  /** the registered type names */
  public static Set<String> getPropertyDescriptorTypeNames() {
    loadPlugins();
    synchronized (sPropertyDescriptorClasses) {
      return new java.util.TreeSet<String>(sPropertyDescriptorClasses.keySet());
    }
  }

  static synchronized void loadPlugins() {
    if (sPluginsLoaded)
      return;
    sPluginsLoaded = true;
    for (String name : PLUGIN_CLASSES) {
      try {
        Class.forName(name, true, RepositoryPropertyDescriptor.class.getClassLoader());
      }
      catch (Throwable t) {
        // a plug-in that cannot load (its own dependencies absent) is not registered
      }
    }
  }

  //-------------------------------------
  // Member variables
  //-------------------------------------

  Class mPropertyType;
  Class mComponentPropertyType;
  transient RepositoryItemDescriptor mItemDescriptor;
  transient RepositoryItemDescriptor mPropertyItemDescriptor;
  transient RepositoryItemDescriptor mComponentItemDescriptor;

  boolean mQueryable = true;
  boolean mWritable = true;
  boolean mReadable = true;
  boolean mRequired;
  boolean mCacheable = true;
  boolean mDerived;
  boolean mIdProperty;
  boolean mPersistent = true;
  boolean mInherited;
  boolean mCascadeInsert;
  boolean mCascadeUpdate;
  boolean mCascadeDelete;
  Object mDefaultValue;
  String mTypeName;

  /** true if the property holds a collection or a map */
  protected boolean mCollectionOrMap;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  public RepositoryPropertyDescriptor() {
    super();
  }

  public RepositoryPropertyDescriptor(String pPropertyName) {
    super();
    setName(pPropertyName);
  }

  public RepositoryPropertyDescriptor(String pPropertyName, Class pPropertyType,
                                      String pShortDescription) {
    super();
    setName(pPropertyName);
    setPropertyType(pPropertyType);
    setShortDescription(pShortDescription);
  }

  //-------------------------------------
  // Value hooks
  //-------------------------------------

  /**
   * Returns the value of this property of the item. pValue is the value
   * the item holds for it (null if it holds none); this base returns it,
   * taking the null marker for null.
   */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    if (pValue == RepositoryItemImpl.NULL_OBJECT)
      return null;
    return pValue;
  }

  /**
   * Stores the value of this property in the item.
   */
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    pItem.setPropertyValue(this, pValue);
  }

  /**
   * Sets the value on an item or, for other beans, the bean property of
   * this descriptor's name.
   */
  public void setPropertyValue(Object pBean, Object pValue) {
    if (pBean instanceof RepositoryItemImpl) {
      setPropertyValue((RepositoryItemImpl) pBean, pValue);
      return;
    }
    try {
      atg.beans.DynamicBeans.setPropertyValue(pBean, getName(), pValue);
    }
    catch (atg.beans.PropertyNotFoundException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  //-------------------------------------
  /**
   * True if the value may be stored: null unless required, or an instance
   * of the property type.
   */
  public boolean isValidValue(Object pValue) {
    if (pValue == null || pValue == RepositoryItemImpl.NULL_OBJECT)
      return !isRequired();
    Class type = getPropertyType();
    if (type == null)
      return true;
    if (type.isPrimitive())
      type = wrapperClass(type);
    return type.isInstance(pValue);
  }

  static Class wrapperClass(Class pPrimitive) {
    if (pPrimitive == Integer.TYPE) return Integer.class;
    if (pPrimitive == Long.TYPE) return Long.class;
    if (pPrimitive == Boolean.TYPE) return Boolean.class;
    if (pPrimitive == Double.TYPE) return Double.class;
    if (pPrimitive == Float.TYPE) return Float.class;
    if (pPrimitive == Short.TYPE) return Short.class;
    if (pPrimitive == Byte.TYPE) return Byte.class;
    if (pPrimitive == Character.TYPE) return Character.class;
    return pPrimitive;
  }

  //-------------------------------------
  /**
   * The type name this descriptor class is registered under, or the
   * "typeName" attribute if one was given.
   */
  public String getTypeName() {
    if (mTypeName != null)
      return mTypeName;
    Object v = getValue("typeName");
    return v == null ? null : v.toString();
  }

  //-------------------------------------
  // Types
  //-------------------------------------

  public Class getPropertyType() { return mPropertyType; }

  public void setPropertyType(Class pPropertyType) {
    mPropertyType = pPropertyType;
    mCollectionOrMap = pPropertyType != null &&
      (Collection.class.isAssignableFrom(pPropertyType) ||
       Map.class.isAssignableFrom(pPropertyType) ||
       pPropertyType.isArray());
  }

  /** the type of the elements of a multi-valued property */
  public Class getComponentPropertyType() { return mComponentPropertyType; }
  public void setComponentPropertyType(Class pType) { mComponentPropertyType = pType; }

  /** the item descriptor of the item this property refers to, if any */
  public RepositoryItemDescriptor getPropertyItemDescriptor() { return mPropertyItemDescriptor; }
  public void setPropertyItemDescriptor(RepositoryItemDescriptor pDesc) { mPropertyItemDescriptor = pDesc; }

  /** the item descriptor of the elements of a multi-valued reference */
  public RepositoryItemDescriptor getComponentItemDescriptor() { return mComponentItemDescriptor; }
  public void setComponentItemDescriptor(RepositoryItemDescriptor pDesc) { mComponentItemDescriptor = pDesc; }

  /** the item descriptor this property belongs to */
  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public void setItemDescriptor(RepositoryItemDescriptor pDesc) { mItemDescriptor = pDesc; }

  //-------------------------------------
  // Flags
  //-------------------------------------

  public boolean isQueryable() { return mQueryable; }
  public void setQueryable(boolean p) { mQueryable = p; }

  public boolean isWritable() { return mWritable; }
  public void setWritable(boolean p) { mWritable = p; }

  public boolean isReadable() { return mReadable; }
  public void setReadable(boolean p) { mReadable = p; }

  public boolean isRequired() { return mRequired; }
  public void setRequired(boolean p) { mRequired = p; }

  public boolean isCacheable() { return mCacheable; }
  public void setCacheable(boolean p) { mCacheable = p; }

  public boolean isDerived() { return mDerived; }
  public void setDerived(boolean p) { mDerived = p; }

  public boolean isIdProperty() { return mIdProperty; }
  public void setIdProperty(boolean p) { mIdProperty = p; }

  public boolean isPersistent() { return mPersistent; }
  public void setPersistent(boolean p) { mPersistent = p; }

  public boolean isInherited() { return mInherited; }
  public void setInherited(boolean p) { mInherited = p; }

  /** true if the property holds a collection, a map or an array */
  public boolean isCollectionOrMap() { return mCollectionOrMap; }

  /** true if the property holds several values */
  public boolean isMultiValued() {
    Class t = getPropertyType();
    return t != null && (t.isArray() || Collection.class.isAssignableFrom(t) ||
                         Map.class.isAssignableFrom(t));
  }

  /**
   * True if values of the other property can be values of this one: its
   * type (and element type) is assignable to this one's.
   */
  public boolean isAssignableFrom(RepositoryPropertyDescriptor pOther) {
    Class t = getPropertyType();
    Class o = pOther.getPropertyType();
    if (t != null && o != null && !wrapperClass(t).isAssignableFrom(wrapperClass(o)))
      return false;
    Class ct = getComponentPropertyType();
    Class co = pOther.getComponentPropertyType();
    return ct == null || co == null || ct.isAssignableFrom(co);
  }

  boolean mLoggingDebug;

  /** whether the descriptor logs debug messages */
  public boolean isLoggingDebug() { return mLoggingDebug; }
  public void setLoggingDebug(boolean pLoggingDebug) { mLoggingDebug = pLoggingDebug; }

  //-------------------------------------
  /**
   * The bean info of the property's values: the item descriptor of the
   * items it refers to, else that of its type.
   */
  public atg.beans.DynamicBeanInfo getPropertyBeanInfo() throws java.beans.IntrospectionException {
    if (getPropertyItemDescriptor() != null)
      return getPropertyItemDescriptor();
    if (getComponentItemDescriptor() != null)
      return getComponentItemDescriptor();
    return atg.beans.DynamicBeans.getBeanInfoFromType(getPropertyType());
  }

  //-------------------------------------
  // Cascades
  //-------------------------------------

  public boolean getCascadeInsert() { return mCascadeInsert; }
  public void setCascadeInsert(boolean p) { mCascadeInsert = p; }
  public boolean getCascadeUpdate() { return mCascadeUpdate; }
  public void setCascadeUpdate(boolean p) { mCascadeUpdate = p; }
  public boolean getCascadeDelete() { return mCascadeDelete; }
  public void setCascadeDelete(boolean p) { mCascadeDelete = p; }

  //-------------------------------------
  // Defaults
  //-------------------------------------

  public Object getDefaultValue() { return mDefaultValue; }
  public void setDefaultValue(Object pDefaultValue) { mDefaultValue = pDefaultValue; }

  /**
   * The default value, wrapped so that callers cannot change a shared
   * collection default.
   */
  public Object getUnmodifiableDefaultValue() {
    Object v = getDefaultValue();
    if (v instanceof List)
      return Collections.unmodifiableList((List) v);
    if (v instanceof Set)
      return Collections.unmodifiableSet((Set) v);
    if (v instanceof Map)
      return Collections.unmodifiableMap((Map) v);
    return v;
  }

  //-------------------------------------
  /**
   * Sets a named attribute of the descriptor (from the definition file).
   * The "typeName" attribute overrides getTypeName.
   */
  public void setValue(String pAttributeName, Object pValue) {
    super.setValue(pAttributeName, pValue);
    if ("typeName".equals(pAttributeName))
      mTypeName = pValue == null ? null : pValue.toString();
  }

  //-------------------------------------
  public String toString() {
    return getClass().getName() + "[" + getName() + "]";
  }

  //-------------------------------------
  // property: versionable
  //-------------------------------------

  boolean mVersionable = true;

  /** Whether a change to this property makes a new version of a versioned item */
  public boolean isVersionable() { return mVersionable; }
  public void setVersionable(boolean pVersionable) { mVersionable = pVersionable; }

  /** A copy of this descriptor, as a subtype inherits it */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
