package atg.adapter.faux;

import atg.beans.DynamicBeans;
import atg.core.util.UnsyncCaseInsensitiveHashtable;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * <p>This is a simple implementation of the RepositoryItem interface that holds
 * a copy of property values taken from another item or from a Map.</p>
 *
 * <p>This does not implement all the methods of the RepositoryItem interface.
 * It only stores the itemDescriptorName, the display name and the property name/values.</p>
 */
public class FauxRepositoryItem
  implements RepositoryItem, Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/faux/FauxRepositoryItem.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  /**
   * The item is Serializable; keep this value unchanged so that serialized forms stay compatible.
   */
  private static final long serialVersionUID = 2000586725475166052L;

  static final boolean kDebug = false;

  /**
   * The data contained by this item
   * 
   **/
  Dictionary mValues = new UnsyncCaseInsensitiveHashtable();

  /**
   * The display name
   * 
   **/
  String mItemDisplayName;

  /**
   * The name of the item descriptor
   * 
   **/
  String mItemDescriptorName;

  /**
   * Stored in place of null, because a java.util.Dictionary refuses null values. getPropertyValue
   * maps it back, so a null value and a missing key both read as null.
   */
  static final MyNullEnum NULL_VALUE = new MyNullEnum("null", 0);

  public static class MyNullEnum
    extends atg.core.util.Enum
  {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/faux/FauxRepositoryItem.java#2 $$Change: 651448 $";

    private static final long serialVersionUID = 1L;

    MyNullEnum(String pName, int pOrdinalValue) {
      super(pName, pOrdinalValue);
    }
  }
  /**
   * The item descriptor
   * 
   **/
  BeanInfoRepositoryItemDescriptor mRepositoryItemDescriptor;

  /**
   * Constructs a FauxRepositoryItem from an existing item.  This will
   * recursively deep copy this repository item.
   */
  public FauxRepositoryItem(RepositoryItem pItem)
    throws RepositoryException
  {
    // A depth of Integer.MAX_VALUE means no depth limit, and a null exclusion set excludes
    // nothing.
    this(pItem, null, Integer.MAX_VALUE, 0, null);
  }

  /**
   * Constructs a FauxRepositoryItem from an existing item.  This will
   * recursively deep copy this repository item to the specified max deep copy depth.
   */
  public FauxRepositoryItem(RepositoryItem pItem, int pMaxCopyDepth, Set pItemDescriptorNamesToExclude)
    throws RepositoryException
  {
    this(pItem, null, pMaxCopyDepth, 0, pItemDescriptorNamesToExclude);
  }

  /**
   * Constructs a new FauxRepositoryItem from a Map of values.  This creates a shallow
   * copy of the map.
   */
  public FauxRepositoryItem(Map pValues)
  {
    // A copy from a Map has no real descriptor or display name, so both are set to "none". Values
    // are shared, not copied.
    mItemDisplayName    = "none";
    mItemDescriptorName = "none";

    mValues = new UnsyncCaseInsensitiveHashtable();

    for( Iterator iterEntries = pValues.entrySet().iterator(); iterEntries.hasNext();) {
      Map.Entry entryCur = (Map.Entry)iterEntries.next();

      if( entryCur.getValue() == null ) {
        mValues.put(entryCur.getKey(), NULL_VALUE);
        continue;
      }

      mValues.put(entryCur.getKey(), entryCur.getValue());

    }
  }

  /**
   * Constructs a this object from an existing RepositoryItem.
   * 
   * @param pItem The RepositoryItem to deep copy.
   * @param pIdentityHashToNewObject The map of identity hash to new objects already created
   * @param pCurrentDepth The current depth of deep copy
   * 
   **/
  FauxRepositoryItem( RepositoryItem pItem,
                      Map pIdentityHashToNewObject,
                      int pMaxCopyDepth,
                      int pCurrentDepth,
                      Set pItemDescriptorNamesToExclude
                      )
    throws RepositoryException
  {
    // These fields must be set before the property loop, because createFauxObjectFromValue reads
    // both of them.
    mItemDescriptorNamesToExclude = pItemDescriptorNamesToExclude;

    mMaxCopyDepth = pMaxCopyDepth;

    mItemDisplayName = pItem.getItemDisplayName();
    mItemDescriptorName = pItem.getItemDescriptor().getItemDescriptorName();

    String [] propNames = pItem.getItemDescriptor().getPropertyNames();

    if( pIdentityHashToNewObject == null )
      pIdentityHashToNewObject = new HashMap();

    // Registering this item before its properties are copied lets a cycle back to pItem resolve to
    // this copy instead of recursing without end.
    pIdentityHashToNewObject.put(Long.valueOf(System.identityHashCode(pItem)), this);

    for (int i = 0; i < propNames.length; i++) {
      Object objValue =
        createFauxObjectFromValue(pItem.getPropertyValue(propNames[i]), pIdentityHashToNewObject, pCurrentDepth + 1);

      // Null comes back for null values, for values past the depth limit and for excluded items;
      // all are stored as NULL_VALUE.
      if( objValue == null ) {
        mValues.put(propNames[i], NULL_VALUE);
        continue;
      }

      mValues.put(propNames[i], objValue);
    }
  }

  /**
   * Values of exactly these classes are shared as they are and are kept at any depth.
   */
  static final Map sMapImmutableTypes = createMapOfImmutableTypes();

  /**
   * Creates the map of immutable types
   * 
   **/
  @SuppressWarnings("unchecked")
  static Map createMapOfImmutableTypes() {
    Map mapNew = new HashMap();

    mapNew.put(Character.class, Boolean.TRUE);
    mapNew.put(Boolean.class,   Boolean.TRUE);
    mapNew.put(Integer.class,   Boolean.TRUE);
    mapNew.put(Byte.class,      Boolean.TRUE);
    mapNew.put(Short.class,     Boolean.TRUE);
    mapNew.put(Long.class,      Boolean.TRUE);
    mapNew.put(Float.class,     Boolean.TRUE);
    mapNew.put(Double.class,    Boolean.TRUE);
    mapNew.put(String.class,    Boolean.TRUE);

    return mapNew;
  }

  int mMaxCopyDepth;
  Set mItemDescriptorNamesToExclude;

  /**
   * Matches "repositoryName.itemDescriptorName". For example, "catalog.sku" excludes sku items
   * from the repository named catalog. Items with a null repository, repository name or descriptor
   * are never excluded.
   */
  protected boolean shouldExcludeItem(RepositoryItem item)
  {
    if( mItemDescriptorNamesToExclude != null ) {

      try {

        if( item.getRepository() != null &&
          item.getRepository().getRepositoryName() != null &&
          item.getItemDescriptor() != null)
        {

          String strRepoAndType =
            item.getRepository().getRepositoryName() +
            "." +
            item.getItemDescriptor().getItemDescriptorName();

          if(mItemDescriptorNamesToExclude.contains(strRepoAndType)) {

            return true;

          }

        }

      } catch( RepositoryException e ) {
        // items whose descriptor cannot be read are not excluded
      }

    }

    return false;
  }

  /**
   * Creates a new faux object from a value passed into this method.
   * 
   * @param pValue The value to deep copy
   * @param pIdentityHashToNewObject The existing map of deep copied objects
   * @param pCurrentDepth The current depth of to-be-copied objects
   **/
  @SuppressWarnings("unchecked")
  Object createFauxObjectFromValue(Object pValue, Map pIdentityHashToNewObject, int pCurrentDepth)
    throws RepositoryException
  {
    if( pValue == null )
      return null;

    Object newValue = null;

    // handle the simple cases
    if( null != sMapImmutableTypes.get(pValue.getClass()) ) {
      newValue = pValue;
    } else {
      // stop once pMaxCopyDepth is reached
      if( pCurrentDepth >= mMaxCopyDepth )
        return null;

      // if we've already created an object for this pValue then return that one
      if(null == (newValue = pIdentityHashToNewObject.get(Long.valueOf(System.identityHashCode(pValue))))) {

        if(pValue instanceof RepositoryItem) {

          RepositoryItem item = (RepositoryItem)pValue;
          
          // An excluded item becomes null; it is not shared by reference.
          if(shouldExcludeItem(item)) {
            newValue = null;
          } else {
            newValue =
              new FauxRepositoryItem( (RepositoryItem) pValue,
                                      pIdentityHashToNewObject,
                                      mMaxCopyDepth,
                                      pCurrentDepth,
                                      mItemDescriptorNamesToExclude
                                      );
          }

          // create a copy of the list using createFauxObjectFromValue for each item
        } else if(pValue instanceof List) {

          List oldList = (List) pValue;
          int size = oldList.size();

          ArrayList newList =
            new ArrayList(size);

          // Each container is registered before its elements are copied, so a container that
          // contains itself maps to its own copy.
          pIdentityHashToNewObject.put(Long.valueOf(System.identityHashCode(oldList)), newList);

          for (int i = 0; i < size; i++) {
            Object objNew = oldList.get(i);

            newList.add(createFauxObjectFromValue(objNew, pIdentityHashToNewObject, pCurrentDepth + 1));
          }

          newValue = newList;

          // create a copy of the map using createFauxObjectFromValue for each item
        } else if(pValue instanceof Map) {
          Map oldMap = (Map) pValue;
          // Only values are deep copied; keys are kept as they are. Any Map becomes a HashMap, Set
          // a HashSet and List an ArrayList, so source order or sorting is lost for maps and sets.
          Map newMap = new HashMap();

          pIdentityHashToNewObject.put(Long.valueOf(System.identityHashCode(oldMap)), newMap);

          for( Iterator iterEntries = oldMap.entrySet().iterator(); iterEntries.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterEntries.next();

            newMap.put(
              entry.getKey(),
              createFauxObjectFromValue(
                entry.getValue(),
                pIdentityHashToNewObject,
                pCurrentDepth + 1));
          }

          newValue = newMap;

          // create a copy of the set using createFauxObjectFromValue for each item
        } else if(pValue instanceof Set) {
          Set oldSet = (Set) pValue;
          // Distinct elements whose copies are equal, such as several that become null, collapse
          // into one, so the copy can be smaller.
          Set newSet = new HashSet();

          pIdentityHashToNewObject.put(Long.valueOf(System.identityHashCode(oldSet)), newSet);

          for( Iterator iterValues = oldSet.iterator(); iterValues.hasNext();) {

            newSet.add(
              createFauxObjectFromValue(
                iterValues.next(),
                pIdentityHashToNewObject,
                pCurrentDepth + 1));

          }
          
          newValue = newSet;

          // handle copying arrays using createFauxObjectFromValue for each item
        } else if(pValue.getClass().isArray()) {


          Class classComponent = pValue.getClass().getComponentType();
          int len = Array.getLength(pValue);

          // The copy keeps the source component type. Primitive elements are boxed by Array.get
          // and unboxed again by Array.set.
          Object newArray = Array.newInstance(classComponent, len);
          pIdentityHashToNewObject.put(Long.valueOf(System.identityHashCode(pValue)), newArray);

          for( int i = 0; i < len; i++ ) {
            Object objSourceCur = Array.get(pValue, i);

            Array.set(newArray, i, createFauxObjectFromValue(objSourceCur, pIdentityHashToNewObject, pCurrentDepth + 1));
          }
          			
          newValue = newArray; 
        } else if(pValue instanceof Timestamp) {
          // Timestamp must be tested before java.sql.Date and java.util.Date because it extends
          // java.util.Date. new Timestamp(long) keeps only milliseconds, so finer nanoseconds are
          // lost.
          newValue = new Timestamp(((Timestamp)pValue).getTime());
        } else if(pValue instanceof Date) {
          newValue = new Date(((Date)pValue).getTime());
        } else if(pValue instanceof java.util.Date) {
          newValue = new java.util.Date(((java.util.Date)pValue).getTime());
        } else { // unknown type, shared as is
          // Any other mutable object is shared with the source by reference.
          newValue = pValue;
        }
      }
    }

    return newValue;
  }


  /**
   * @see RepositoryItem#getRepositoryId
   */
  @Override
  public String getRepositoryId()
  {
    return null;
  }

  /**
   * @see RepositoryItem#getPropertyValue
   */
  @Override
  public Object getPropertyValue(String pPropertyName)
  {
    Object objResult = mValues.get(pPropertyName);

    if( objResult == NULL_VALUE )
      objResult = null;

    return objResult;
  }

  @Override
  public Repository getRepository()
  {
    return null;
  }

  @Override
  public synchronized RepositoryItemDescriptor getItemDescriptor()
    throws RepositoryException
  {
    if(mRepositoryItemDescriptor == null)
      try {
        // Built lazily from the stored values on first call. The method is synchronized so only
        // one descriptor is created.
        mRepositoryItemDescriptor = new BeanInfoRepositoryItemDescriptor(DynamicBeans.getBeanInfo(mValues), mItemDescriptorName);
      } catch( IntrospectionException e ) {
        throw new RepositoryException(e);
      }

    return mRepositoryItemDescriptor;
  }

  @Override
  public boolean isTransient()
  {
    // Always transient, since the item belongs to no repository.
    return true;
  }

  /**
   * @see RepositoryItem#getItemDisplayName
   */
  @Override
  public String getItemDisplayName()
  {
    return mItemDisplayName;
  }

  @Override
  public Collection<String> getContextMemberships() throws RepositoryException
  {
    return Collections.emptyList();
  }

}
