package atg.versionmanager.util;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>This class implements a Map view of an item descriptor in a
 * repository (such as ATG Repository).  It can be useful to regard a
 * collection of repository items as a map.</p>
 *
 * <p>The RepositoryItemMap allows an item descriptor to be used as if it
 * were a regular Map.  <B>This class is not finished yet</B>, but serves
 * other purposes for now.</p>
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/util/RepositoryItemMap.java#2 $
 **/
 
public class RepositoryItemMap
  implements Map
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/util/RepositoryItemMap.java#2 $$Change: 651448 $";
 
  //-------------------------------------
  // member variables
  //-------------------------------------

  /**
   * The name of the item descriptor of the items.
   **/
  private String m_repositoryItemType;

  /**
   * The repository that stores the items.
   **/
  private MutableRepository m_repository;

  /**
   * The repository item descriptor for this collection of items.
   **/
  private RepositoryItemDescriptor m_itemDescriptor;

  /**
   * The name of the primary key property for the items in
   * this collection.
   **/
  private String m_keyProperty = "id";
  
  //-------------------------------------
  // constructor(s)
  //-------------------------------------

  public RepositoryItemMap(MutableRepository repository,
                           String itemDescriptor)
  {
    // Both fields are set before the lookup because the lookup reads m_repository. An unknown
    // descriptor name throws IllegalArgumentException; so does a failed lookup, after logging.
    m_repositoryItemType = itemDescriptor;
    m_repository = repository;

    // try to get the repository item descriptor
    try
    {
      m_itemDescriptor = m_repository.getItemDescriptor(m_repositoryItemType);
      if (m_itemDescriptor == null)
        throw new IllegalArgumentException(m_repositoryItemType);
    }
    catch (RepositoryException e)
    {
      // Errors go to the repository's own log when it is a GenericService with error logging on,
      // and to standard error otherwise. Every method here reports repository errors this way.
      if ( (m_repository instanceof GenericService) &&
           ( ((GenericService)m_repository).
             isLoggingError() ) )
        ((GenericService)m_repository).logError(e);
      else
        e.printStackTrace();
      throw new IllegalArgumentException(m_repositoryItemType, e);
    }
  }
    
  public RepositoryItemMap(MutableRepository repository,
                           String itemDescriptor,
                           String keyProperty)
  {
    // The key property is set after the delegated constructor, so the descriptor lookup never
    // depends on it. Without this constructor the key property stays "id".
    this(repository, itemDescriptor);
    m_keyProperty = keyProperty;
  }

  //-------------------------------------
  // method: size
  //-------------------------------------

  /**
   * Returns the number of items in this collection.
   **/
  public int size()
  {
    // The items are counted by the repository with an unconstrained count query, and none are
    // fetched.
    RepositoryView userView = m_itemDescriptor.getRepositoryView();
    QueryBuilder qb = userView.getQueryBuilder();

    try
    {
      Query queryAll = qb.createUnconstrainedQuery();

      int itemCount = userView.executeCountQuery(queryAll);

      return itemCount;
    }
    catch (RepositoryException re)
    {
      if ( (m_repository instanceof GenericService) &&
           ((GenericService)m_repository).
           isLoggingError() )
        ((GenericService)m_repository).logError(re);
      else
        re.printStackTrace();
      // A repository failure reports 0 items, so isEmpty then answers true.
      return 0;
    }
  }

  //-------------------------------------
  // method: isEmpty
  //-------------------------------------

  /**
   * Returns true if there are no items in this collection.
   **/
  public boolean isEmpty()
  {
    // Each call runs a full count query.
    return (size() <= 0);
  }

  //-------------------------------------
  // method: containsKey
  //-------------------------------------

  /**
   * <P>Returns true if there is an item in this collection containing
   * a property value matching the specified Key object.</P>
   *
   * <P>The key can be a String representing an item property value or a
   * RepositoryItem object itself.<P>
   *
   * <P><B>WARNING</B> RepositoryItems passed in as the key must have
   * keyProperty set to the same value as the one used
   * when the RepositoryItemMap object was created.<P>
   **/
  public boolean containsKey(Object key)
  {
    // Only String and RepositoryItem keys are accepted. Any other key, null included, throws
    // UnsupportedOperationException.
    if ( (!(key instanceof String))&&(!(key instanceof RepositoryItem)))
    {
      throw new UnsupportedOperationException ();
    }
    String keyAsString;
    if (key instanceof RepositoryItem) {
      // An item key is matched by its repository id against m_keyProperty. This only finds the
      // item when the key property holds the repository id, as the default "id" does.
      keyAsString = ((RepositoryItem)key).getRepositoryId();
    } else {
      keyAsString = (String)key;
    }
    RepositoryView userView = m_itemDescriptor.getRepositoryView();
    QueryBuilder qb = userView.getQueryBuilder();

    try
    {
      QueryExpression keyProperty = qb.createPropertyQueryExpression(m_keyProperty);
      QueryExpression findKey = qb.createConstantQueryExpression(keyAsString); 
      // Uses the same comparison operator code as get, so containsKey and get match keys the same
      // way.
      Query queryAll = qb.createComparisonQuery(keyProperty,findKey,QueryBuilder.EQUALS);

      RepositoryItem [] items = userView.executeQuery(queryAll);

      // One match or several both count as present. A null result counts as absent.
      if ( (items != null) && (items.length > 0) )
        return true;
      else
        return false;
    }
    catch (RepositoryException re)
    {
      if ( (m_repository instanceof GenericService) &&
           ((GenericService)m_repository).
           isLoggingError() )
        ((GenericService)m_repository).logError(re);
      else
        re.printStackTrace();
      
      // A repository failure is reported as absent, not thrown.
      return false;
    }
  }

  //-------------------------------------
  // method: containsValue
  //-------------------------------------

  /**
   * <P>Returns true if there is an item in this collection matching the
   * value specified. In the current implementation value must be a RepositoryItem</P>
   *
   * @param value Value must be a RepositoryItem.
   * @return boolean true if there is an RepositoryItem containing the repository id
   *                 specified by RepositoryItem.getRepositoryId of the RepositoryItem 
   *                 specified in value
   * <P><B>WARNING</B> RepositoryItems passed in as the key must have
   * keyProperty set to the same value as the one used
   * when the RepositoryItemMap object was created.<P>
   **/
  public boolean containsValue(Object value)
  {
    if (!(value instanceof RepositoryItem)){
      throw new UnsupportedOperationException ();
    }
    RepositoryItem aRepositoryItem = (RepositoryItem)value;
    // The value is looked up by its repository id through containsKey, so the same key-property
    // rule applies.
    return (containsKey(aRepositoryItem.getRepositoryId()));
  }

  //-------------------------------------
  // method: get
  //-------------------------------------

  /**
   * Retrieves and returns the item with the specified key, or null
   * if the value cannot be found.
   **/
  public Object get(Object key)
  {
    RepositoryView userView = m_itemDescriptor.getRepositoryView();
    QueryBuilder qb = userView.getQueryBuilder();

    try
    {
      QueryExpression keyProperty = qb.createPropertyQueryExpression(m_keyProperty);
      // Unlike containsKey, the key goes into the query as given, with no type check.
      QueryExpression findKey = qb.createConstantQueryExpression(key); 
      Query queryAll = qb.createComparisonQuery(keyProperty,findKey,QueryBuilder.EQUALS);

      // Zero matches and several matches both give null below. A key property that is not unique
      // therefore looks the same as a missing key.
      RepositoryItem [] items = userView.executeQuery(queryAll);

      // there should only be one RepositoryItem returned, though.
      if ( (items == null) || (items.length != 1) )
        return null;
      
      return items[0];
    }
    catch (RepositoryException re)
    {
      if ( (m_repository instanceof GenericService) &&
           ((GenericService)m_repository).
           isLoggingError() )

        ((GenericService)m_repository).logError(re);
      else
        re.printStackTrace();
      
      return null;
    }
    
  }

  //-------------------------------------
  // method: put
  //-------------------------------------

  /**
   * Adds the specified value, which must be a mutable RepositoryItem,
   * to the repository. The key is ignored.
   *
   * <P>Returns the item added to the repository, or null if adding it
   * failed.
   **/
  public Object put(Object key, Object value)
  {
    // The key is ignored. A RepositoryItem that is not a MutableRepositoryItem passes this test
    // and then fails the cast with ClassCastException.
    if (value instanceof RepositoryItem){
      MutableRepository aMutableRepository = m_repository;
      try{
        // Returns the item handed back by addItem, not necessarily the value passed in.
        return (aMutableRepository.addItem((MutableRepositoryItem)value));
      }
      catch (RepositoryException re){
        if ( (m_repository instanceof GenericService) &&
            ((GenericService)m_repository).
             isLoggingError() )
          ((GenericService)m_repository).logError(re);
        else
          re.printStackTrace();
      }
    }else{
      throw new UnsupportedOperationException ();
    }
    // Reached only when addItem failed and the error was logged.
    return null;
  }

  //-------------------------------------
  // method: remove
  //-------------------------------------

  /**
   * <P>Removes the mapping for this key from this map if present
   * (optional operation).</P>
   *
   * <P>Returns previous value associated with specified key, or
   * null if there was no mapping for key. A null return can also
   * indicate that the map previously associated null with the
   * specified key if the implementation supports null values.</P>
   **/
  public Object remove(Object key)
  {
    // The lookup goes through get, so a key that matches zero items or several items removes
    // nothing and returns null.
    RepositoryItem item = (RepositoryItem)get(key);
    if (item == null)
      return null;
    MutableRepository aMutableRepository = m_repository;
    try{
      // Removal is by repository id and this map's item descriptor name, not by the key property.
      aMutableRepository.removeItem(item.getRepositoryId(),m_repositoryItemType);
    }
    catch (RepositoryException re){
      if ( (m_repository instanceof GenericService) &&
          ((GenericService)m_repository).
          isLoggingError() )
        ((GenericService)m_repository).logError(re);
      else
        re.printStackTrace();
    }
    // The item is returned even if removeItem failed; that failure is only logged.
    return item;
  }


  //-------------------------------------
  // method: putAll
  //-------------------------------------
  
  /**
   * <P>Not supported; always throws UnsupportedOperationException.</P>
   **/
  public void putAll(Map t)
  {
    throw new UnsupportedOperationException();
  }


  //-------------------------------------
  // method: clear
  //-------------------------------------
  
  public void clear()
  {
    throw new UnsupportedOperationException();
  }

  //-------------------------------------
  // method: keySet
  //-------------------------------------

  /**
   * Not implemented yet; always returns null.
   **/
  public Set keySet()
  {
    RepositoryView userView = m_itemDescriptor.getRepositoryView();
    QueryBuilder qb = userView.getQueryBuilder();

    try
    {
      Query queryAll = qb.createUnconstrainedQuery();

      RepositoryItem [] items = userView.executeQuery(queryAll);

      int i;
      Set theSet = new HashSet();

      for (i = 0; (items != null) && (i < items.length); i++)
      {
        theSet.add(items[i].getPropertyValue(m_keyProperty));
      }
    }

    catch (RepositoryException re)
    {
      if ( (m_repository instanceof GenericService) &&
           ((GenericService)m_repository).
           isLoggingError() )
        
        ((GenericService)m_repository).logError(re);
      else
        re.printStackTrace();
    }

    // temporary return while still under construction
    return null;
  }

  //-------------------------------------
  // method: values
  //-------------------------------------

  /**
   * Returns a collection of the items of this map's item descriptor,
   * backed by the repository.
   **/
  public Collection values()
  {
    // later, we may return an unmodifiable collection
    // here, which is backed by the repository.
    return new RepositoryItemCollection(m_repository,m_repositoryItemType);
  }

  //-------------------------------------
  // method: entrySet
  //-------------------------------------

  /**
   * Returns a new set holding one entry per item, keyed by the
   * item's repository id.
   **/
  public Set entrySet()
  {
    // The entries are built at call time from every item of the descriptor. The returned set is a
    // copy, and changing it does not touch the repository.
    Collection values = values();
    Set entrySet = new HashSet();
    Iterator iter = values.iterator();
    while (iter.hasNext()){
      entrySet.add(new RepositoryItemEntry((RepositoryItem)iter.next()));
    }
    return entrySet;
  }
  
  /**
   * Entries keep Object identity for equals and hashCode, so the set never merges two entries that
   * hold the same item. getKey is the repository id, not the m_keyProperty value.
   */
  class RepositoryItemEntry implements Map.Entry {

    RepositoryItem m_item;

    RepositoryItemEntry(RepositoryItem item){
      m_item = item;
    }

    /**
     * Returns the key corresponding to this entry 
     **/
    public java.lang.Object getKey(){
      return m_item.getRepositoryId();
    }

    /**
     * Returns the value corresponding to this entry
     **/
    public java.lang.Object getValue(){
      return m_item;
    }

    /**
     * Throws UnsupportedOperationException
     **/
    public java.lang.Object setValue(java.lang.Object obj){
      // Entries are read-only.
      throw new UnsupportedOperationException ();
    }
  }
}
