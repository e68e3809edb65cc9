package atg.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static helpers over repositories: property access callbacks, item
 * cloning, finding and removing references to an item, and item
 * descriptor trees.
 */
public class RepositoryUtils
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryUtils.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Told of every read and write of an item property made through
   * RepositoryItemImpl.
   */
  public static interface RepositoryPropertyCallback
  {
    public void setPropertyValue(String pName, MutableRepositoryItem pItem, Object pValue);
    public void getPropertyValue(String pName, RepositoryItem pItem);
  }

  static final List<RepositoryPropertyCallback> sCallbacks =
    new CopyOnWriteArrayList<RepositoryPropertyCallback>();

  //-------------------------------------
  public static void addRepositoryPropertyCallback(RepositoryPropertyCallback pCallback) {
    if (pCallback != null && !sCallbacks.contains(pCallback))
      sCallbacks.add(pCallback);
  }

  public static void removeRepositoryPropertyCallback(RepositoryPropertyCallback pCallback) {
    sCallbacks.remove(pCallback);
  }

  //-------------------------------------
  /** Tells the callbacks that a property is being read. */
  public static void notifyGetPropertyValue(String pPropertyName, RepositoryItem pItem) {
    if (sCallbacks.isEmpty())
      return;
    for (RepositoryPropertyCallback c : sCallbacks)
      c.getPropertyValue(pPropertyName, pItem);
  }

  /** Tells the callbacks that a property is being written. */
  public static void notifySetPropertyValue(String pPropertyName, MutableRepositoryItem pItem,
                                            Object pValue) {
    if (sCallbacks.isEmpty())
      return;
    for (RepositoryPropertyCallback c : sCallbacks)
      c.setPropertyValue(pPropertyName, pItem, pValue);
  }

  //-------------------------------------
  // Cloning
  //-------------------------------------

  /**
   * Clones an item into its own repository.
   * @see #cloneItem(RepositoryItem, boolean, Map, Map, MutableRepository, String)
   */
  public static MutableRepositoryItem cloneItem(RepositoryItem pItem, boolean pDeepCopy,
                                                Map pPropExceptions, Map pExcludedProperties,
                                                String pId)
    throws RepositoryException
  {
    return cloneItem(pItem, pDeepCopy, pPropExceptions, pExcludedProperties, null, pId);
  }

  /**
   * Creates a copy of an item and adds it to the destination repository.
   *
   * @param pItem the item to copy
   * @param pDeepCopy if true, referenced items of the same repository are
   *   copied as well; otherwise the copy refers to the same items
   * @param pPropExceptions property names whose copy mode is the opposite
   *   of pDeepCopy (may be null)
   * @param pExcludedProperties item descriptor name -> set of property
   *   names that are not copied (may be null)
   * @param pDestRepository where the copy is added; null means the item's
   *   own repository
   * @param pId the id of the copy, or null to have one generated
   * @return the added copy
   */
  public static MutableRepositoryItem cloneItem(RepositoryItem pItem, boolean pDeepCopy,
                                                Map pPropExceptions, Map pExcludedProperties,
                                                MutableRepository pDestRepository, String pId)
    throws RepositoryException
  {
    return cloneItem(pItem, pDeepCopy, pPropExceptions, pExcludedProperties, pDestRepository,
                     pId, new HashMap<RepositoryItem, RepositoryItem>());
  }

  static MutableRepositoryItem cloneItem(RepositoryItem pItem, boolean pDeepCopy,
                                         Map pPropExceptions, Map pExcludedProperties,
                                         MutableRepository pDest, String pId,
                                         Map<RepositoryItem, RepositoryItem> pDone)
    throws RepositoryException
  {
    if (pItem == null)
      return null;
    Repository source = pItem.getRepository();
    MutableRepository dest = pDest != null ? pDest : (MutableRepository) source;
    RepositoryItemDescriptor desc = pItem.getItemDescriptor();
    String type = desc.getItemDescriptorName();
    MutableRepositoryItem copy = pId == null ? dest.createItem(type) : dest.createItem(pId, type);
    pDone.put(pItem, copy);

    Set excluded = pExcludedProperties == null ? null : (Set) pExcludedProperties.get(type);
    Object[] pds = desc.getPropertyDescriptors();
    for (int i = 0; pds != null && i < pds.length; i++) {
      if (!(pds[i] instanceof RepositoryPropertyDescriptor))
        continue;
      RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor) pds[i];
      String name = pd.getName();
      if (excluded != null && excluded.contains(name))
        continue;
      if (!pd.isWritable() || pd.isDerived() || pd.isIdProperty() || !pd.isPersistent())
        continue;
      boolean deep = pDeepCopy;
      if (pPropExceptions != null && pPropExceptions.containsKey(name))
        deep = !deep;
      Object value = pItem.getPropertyValue(name);
      if (value == null)
        continue;
      copy.setPropertyValue(name, copyValue(value, deep, source, pPropExceptions,
                                            pExcludedProperties, pDest, pDone));
    }
    dest.addItem(copy);
    return copy;
  }

  static Object copyValue(Object pValue, boolean pDeep, Repository pSource, Map pPropExceptions,
                          Map pExcluded, MutableRepository pDest,
                          Map<RepositoryItem, RepositoryItem> pDone)
    throws RepositoryException
  {
    if (pValue instanceof RepositoryItem) {
      RepositoryItem ref = (RepositoryItem) pValue;
      if (!pDeep || ref.getRepository() != pSource)
        return ref;
      RepositoryItem done = pDone.get(ref);
      if (done != null)
        return done;
      return cloneItem(ref, true, pPropExceptions, pExcluded, pDest, null, pDone);
    }
    if (pValue instanceof List) {
      List out = new ArrayList();
      for (Object o : (List) pValue)
        out.add(copyValue(o, pDeep, pSource, pPropExceptions, pExcluded, pDest, pDone));
      return out;
    }
    if (pValue instanceof Set) {
      Set out = new LinkedHashSet();
      for (Object o : (Set) pValue)
        out.add(copyValue(o, pDeep, pSource, pPropExceptions, pExcluded, pDest, pDone));
      return out;
    }
    if (pValue instanceof Map) {
      Map out = new HashMap();
      for (Iterator it = ((Map) pValue).entrySet().iterator(); it.hasNext(); ) {
        Map.Entry e = (Map.Entry) it.next();
        out.put(e.getKey(), copyValue(e.getValue(), pDeep, pSource, pPropExceptions,
                                      pExcluded, pDest, pDone));
      }
      return out;
    }
    if (pValue instanceof Object[])
      return ((Object[]) pValue).clone();
    return pValue;
  }

  //-------------------------------------
  // References
  //-------------------------------------

  /**
   * Returns the items of the item's repository that refer to it through
   * some property.
   */
  public static List getItemsWithReference(RepositoryItem pItem) throws RepositoryException {
    return findReferences(pItem, false, false);
  }

  /**
   * Returns the items that refer to the item through a required property:
   * those that cannot lose the reference.
   */
  public static List getItemsWithRequiredReference(RepositoryItem pItem) throws RepositoryException {
    return findReferences(pItem, true, false);
  }

  /**
   * Removes every reference to the item from the other items of its
   * repository: single references are set to null, the item is taken out
   * of collections and maps.
   */
  public static void removeReferencesToItem(RepositoryItem pItem) throws RepositoryException {
    if (pItem == null)
      return;
    findReferences(pItem, false, true);
  }

  static boolean refersTo(RepositoryPropertyDescriptor pProperty, RepositoryItemDescriptor pType) {
    RepositoryItemDescriptor target = pProperty.getPropertyItemDescriptor();
    if (target == null)
      target = pProperty.getComponentItemDescriptor();
    if (target == null)
      return false;
    for (RepositoryItemDescriptor d = pType; d != null; d = getParentItemDescriptor(d)) {
      if (d == target || d.getItemDescriptorName().equals(target.getItemDescriptorName()))
        return true;
    }
    return false;
  }

  static List findReferences(RepositoryItem pItem, boolean pRequiredOnly, boolean pRemove)
    throws RepositoryException
  {
    List result = new ArrayList();
    Repository repository = pItem.getRepository();
    RepositoryItemDescriptor itemType = pItem.getItemDescriptor();
    String[] names = repository.getItemDescriptorNames();
    for (int n = 0; names != null && n < names.length; n++) {
      RepositoryItemDescriptor desc = repository.getItemDescriptor(names[n]);
      Object[] pds = desc.getPropertyDescriptors();
      for (int i = 0; pds != null && i < pds.length; i++) {
        if (!(pds[i] instanceof RepositoryPropertyDescriptor))
          continue;
        RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor) pds[i];
        if (pd.isDerived() || !pd.isQueryable() || !refersTo(pd, itemType))
          continue;
        if (pRequiredOnly && !pd.isRequired())
          continue;
        RepositoryView view = desc.getRepositoryView();
        QueryBuilder qb = view.getQueryBuilder();
        QueryExpression prop = qb.createPropertyQueryExpression(pd.getName());
        QueryExpression value = qb.createConstantQueryExpression(pItem);
        Query q = pd.isMultiValued() && !Map.class.isAssignableFrom(pd.getPropertyType()) ?
          qb.createIncludesQuery(prop, value) :
          qb.createComparisonQuery(prop, value, QueryBuilder.EQUALS);
        RepositoryItem[] found = view.executeQuery(q);
        for (int j = 0; found != null && j < found.length; j++) {
          if (!result.contains(found[j]))
            result.add(found[j]);
          if (pRemove)
            removeReference((MutableRepository) repository, found[j], pd, pItem);
        }
      }
    }
    return result;
  }

  static void removeReference(MutableRepository pRepository, RepositoryItem pReferrer,
                              RepositoryPropertyDescriptor pProperty, RepositoryItem pItem)
    throws RepositoryException
  {
    MutableRepositoryItem m = pReferrer instanceof MutableRepositoryItem ?
      (MutableRepositoryItem) pReferrer :
      pRepository.getItemForUpdate(pReferrer.getRepositoryId(),
                                   pReferrer.getItemDescriptor().getItemDescriptorName());
    String name = pProperty.getName();
    Object value = m.getPropertyValue(name);
    if (value instanceof Collection) {
      Collection c = (Collection) value;
      while (c.remove(pItem))
        ;
      m.setPropertyValue(name, c);
    }
    else if (value instanceof Map) {
      Map map = (Map) value;
      map.values().removeIf(v -> pItem.equals(v));
      m.setPropertyValue(name, map);
    }
    else if (pItem.equals(value)) {
      m.setPropertyValue(name, null);
    }
    else
      return;
    pRepository.updateItem(m);
  }

  //-------------------------------------
  // Misc
  //-------------------------------------

  /**
   * A URI naming the item: repository name, item descriptor name and id,
   * separated by slashes.
   */
  public static String getUriForRepositoryItem(RepositoryItem pItem) throws RepositoryException {
    return pItem.getRepository().getRepositoryName() + "/" +
      pItem.getItemDescriptor().getItemDescriptorName() + "/" + pItem.getRepositoryId();
  }

  /**
   * All item descriptors below the given one, children before
   * grandchildren.
   */
  public static Collection<RepositoryItemDescriptor> getAllSubtypeItemDescriptors(
    RepositoryItemDescriptorContainer pContainer)
  {
    Collection<RepositoryItemDescriptor> result = new ArrayList<RepositoryItemDescriptor>();
    List<RepositoryItemDescriptorContainer> todo = new ArrayList<RepositoryItemDescriptorContainer>();
    todo.add(pContainer);
    Set seen = new HashSet();
    while (!todo.isEmpty()) {
      RepositoryItemDescriptorContainer c = todo.remove(0);
      String[] names = c.getItemDescriptorNames();
      for (int i = 0; names != null && i < names.length; i++) {
        RepositoryItemDescriptor d;
        try {
          d = c.getItemDescriptor(names[i]);
        }
        catch (RepositoryException e) {
          continue;
        }
        if (d == null || !seen.add(d))
          continue;
        result.add(d);
        if (d instanceof RepositoryItemDescriptorContainer)
          todo.add((RepositoryItemDescriptorContainer) d);
      }
    }
    return result;
  }

  /** The item descriptor the given one extends, or null. */
  public static RepositoryItemDescriptor getParentItemDescriptor(RepositoryItemDescriptor pDesc) {
    if (pDesc instanceof RepositoryItemDescriptorContainer)
      return ((RepositoryItemDescriptorContainer) pDesc).getParentItemDescriptor();
    return null;
  }
}
