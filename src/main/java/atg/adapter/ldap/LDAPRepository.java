/*
 * Maps the entries of an LDAP directory to repository items, with an entry's DN as the item id. At
 * startup doStartService links any item and query cache adapters to this repository and reads the
 * XML template; parseTemplate turns it into item descriptors and views, with createProperty
 * building each property descriptor. Every directory operation checks a context out with
 * obtainInitialContext and returns it with releaseInitialContext in a finally block. The
 * mCheckedOut map is shared by all threads and holds each checked-out context's pool entry between
 * those two calls. Reads confirm that an entry exists and return lazily typed directory items;
 * writes go through LDAPMutableItem wrappers and evict the item cache.
 */
package atg.adapter.ldap;

import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.cache.Cache;
import atg.service.resourcepool.JNDIInitialContextPool;
import atg.service.resourcepool.ResourceObject;
import atg.service.resourcepool.ResourcePoolException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A repository whose items are the entries of an LDAP directory. The
 * repository id of an item is the DN of its entry. Connections come from
 * a JNDIInitialContextPool; the item types, their attributes and the
 * search roots of their views come from an ldap-adapter-template XML
 * file (<code>definitionFile</code>).
 *
 */

public class LDAPRepository
extends RepositoryImpl
implements MutableRepository, XMLTemplateConstants
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPRepository.java#2 $$Change: 651448 $";

  //-------------------------------------
  // properties
  //-------------------------------------

  /** the pool of initial contexts */
  JNDIInitialContextPool mInitialContextPool;

  /**
   * The pool is read on every directory call, so it must be set before the first item is read or
   * written.
   */
  public JNDIInitialContextPool getInitialContextPool () { return mInitialContextPool; }
  public void setInitialContextPool (JNDIInitialContextPool pPool) { mInitialContextPool = pPool; }

  /** the contexts checked out of the pool, with their pool entries */
  Map mCheckedOut = new IdentityHashMap();

  /** the template file */
  String mDefinitionFile;

  public String getDefinitionFile () { return mDefinitionFile; }
  public void setDefinitionFile (String pDefinitionFile) { mDefinitionFile = pDefinitionFile; }

  /** if true, items keep the property values they read and write */
  boolean mCacheItemProperties = true;

  public boolean getCacheItemProperties () { return mCacheItemProperties; }
  public void setCacheItemProperties (boolean p) { mCacheItemProperties = p; }

  /** if true, reading one property of an item reads all of them */
  boolean mPrefetchItemProperties = true;

  public boolean getPrefetchItemProperties () { return mPrefetchItemProperties; }
  public void setPrefetchItemProperties (boolean p) { mPrefetchItemProperties = p; }

  /** if true, items are looked up in the item cache */
  boolean mCacheItems = false;

  /**
   * getItem consults the item cache only when this flag is true and a cache is set. updateItem and
   * removeItem evict from any set cache whatever this flag says.
   */
  public boolean getCacheItems () { return mCacheItems; }
  public void setCacheItems (boolean p) { mCacheItems = p; }

  /** the item cache (an LDAPItemCacheAdapter backs it) */
  Cache mItemCache;

  public Cache getItemCache () { return mItemCache; }
  public void setItemCache (Cache pCache) { mItemCache = pCache; }

  /** if true, search results are looked up in the query cache */
  boolean mCacheQueries = false;

  public boolean getCacheQueries () { return mCacheQueries; }
  public void setCacheQueries (boolean p) { mCacheQueries = p; }

  /** the query cache (an LDAPQueryCacheAdapter backs it) */
  Cache mQueryCache;

  public Cache getQueryCache () { return mQueryCache; }
  public void setQueryCache (Cache pCache) { mQueryCache = pCache; }

  /** the item type of getItem(String) */
  String mDefaultItemDescriptorName;

  /** counter for the ids of transient items */
  static long sTransientCount = 0;

  //-------------------------------------
  // initial contexts
  //-------------------------------------

  /**
   * Checks an initial context out of the pool.
   */
  public InitialDirContext obtainInitialContext ()
    throws RepositoryException
  {
    try {
      // The repository's absolute name is passed as the owner of the checked-out resource.
      ResourceObject ro = getInitialContextPool().checkOut(getAbsoluteName());
      if (ro == null)
        throw new RepositoryException(Utils.formatResourceString("cantGetInitialContext"));
      InitialDirContext ctx = (InitialDirContext) ro.getResource();
      // Several threads check contexts in and out at once, so the shared identity map is only
      // touched under its own lock.
      synchronized (mCheckedOut) {
        // The context is keyed by identity so that releaseInitialContext can find this pool entry
        // again from the bare context the caller holds.
        mCheckedOut.put(ctx, ro);
      }
      return ctx;
    }
    catch (ResourcePoolException e) {
      throw new RepositoryException(Utils.formatResourceString("cantGetInitialContext"), e);
    }
  }

  /**
   * Returns a context obtained from obtainInitialContext to the pool.
   */
  public void releaseInitialContext (InitialDirContext pContext)
    throws RepositoryException
  {
    ResourceObject ro;
    synchronized (mCheckedOut) {
      // A context that was never checked out here, or was already released, finds no entry and is
      // ignored. This makes a second release harmless.
      ro = (ResourceObject) mCheckedOut.remove(pContext);
    }
    if (ro == null)
      return;
    try {
      getInitialContextPool().checkIn(ro);
    }
    catch (ResourcePoolException e) {
      throw new RepositoryException(e.toString(), e);
    }
  }

  //-------------------------------------
  // directory entries
  //-------------------------------------

  /**
   * Returns the directory context of the entry with the given DN, or
   * null if there is no such entry.
   */
  public static DirContext getDirectoryItemContext (InitialDirContext pContext,
                                                    String pDN)
    throws RepositoryException
  {
    try {
      // The caller owns the returned context and must close it, as the callers here do with
      // closeEntryContext.
      Object o = pContext.lookup(pDN);
      // A name that resolves to an object other than a directory context is treated as if no entry
      // existed.
      return (o instanceof DirContext) ? (DirContext) o : null;
    }
    catch (NameNotFoundException e) {
      // A missing entry is an ordinary answer (null); any other naming failure becomes a
      // RepositoryException.
      return null;
    }
    catch (NamingException e) {
      throw new RepositoryException(Utils.formatResourceString("noDirectoryContext", pDN), e);
    }
  }

  /**
   * Returns the item for the entry with the given DN, typed by the item
   * descriptor whose object classes the entry has (the one with the most
   * object classes), or null if there is no such entry.
   */
  public static LDAPDirectoryItem getDirectoryItem (String pDN, LDAPRepository pRepository)
    throws RepositoryException
  {
    InitialDirContext ctx = pRepository.obtainInitialContext();
    DirContext entry = null;
    try {
      entry = getDirectoryItemContext(ctx, pDN);
      if (entry == null)
        return null;
      LDAPItemDescriptor best = null;
      String[] names = pRepository.getItemDescriptorNames();
      // Chooses the descriptor whose object classes the entry has the most of. A descriptor with
      // no object classes is kept only as a fallback, until any matching descriptor with classes
      // replaces it. For example, take an entry with classes top, person and inetOrgPerson, a
      // descriptor with none, one with top and person, and one with all three. The last one wins
      // (3 > 2). On equal counts the descriptor met first keeps the place.
      for (int i = 0; i < names.length; i++) {
        LDAPItemDescriptor desc = (LDAPItemDescriptor) pRepository.getItemDescriptor(names[i]);
        String[] classes = desc.getObjectClasses();
        if (classes == null || classes.length == 0) {
          if (best == null) best = desc;
          continue;
        }
        String attr = desc.getAttributeName(desc.getObjectClassesPropertyName());
        Attribute oc;
        try {
          // Only the object-class attribute is fetched, under its LDAP name, which may differ from
          // the property name.
          oc = entry.getAttributes("", new String[] { attr }).get(attr);
        }
        catch (NamingException e) {
          throw new RepositoryException(Utils.formatResourceString("cantGetAttributes", pDN,
                                                                   e.toString()), e);
        }
        if (oc != null && hasAll(oc, classes) &&
            (best == null || best.getObjectClasses() == null ||
             best.getObjectClasses().length < classes.length))
          best = desc;
      }
      return (best == null) ? null : new LDAPDirectoryItem(pDN, pRepository, best);
    }
    finally {
      // Runs on every path, including the early null return: the entry context is closed first,
      // then the pooled context goes back to the pool.
      closeEntryContext(entry);
      pRepository.releaseInitialContext(ctx);
    }
  }

  /** closes an entry context, if any, ignoring errors */
  static void closeEntryContext (DirContext pEntry)
  {
    if (pEntry == null)
      return;
    try {
      pEntry.close();
    }
    catch (NamingException e) {
    }
  }

  /** true if the attribute has every value, ignoring case */
  static boolean hasAll (Attribute pAttribute, String[] pValues)
    throws RepositoryException
  {
    for (int i = 0; i < pValues.length; i++) {
      boolean found = false;
      // Values are compared as strings without case, so an entry with TOP matches a template that
      // says top. If the attribute has no values, any non-empty list fails.
      for (int j = 0; !found && j < pAttribute.size(); j++) {
        try {
          found = pValues[i].equalsIgnoreCase(String.valueOf(pAttribute.get(j)));
        }
        catch (NamingException e) {
          throw new RepositoryException(e.toString(), e);
        }
      }
      if (!found) return false;
    }
    return true;
  }

  //-------------------------------------
  // Repository methods
  //-------------------------------------

  /**
   * Returns the named item descriptor, or null.
   */
  public RepositoryItemDescriptor getItemDescriptor (String pName)
  {
    // Unknown names give null here instead of an exception, so every caller that casts the result
    // must check it for null.
    try {
      return super.getItemDescriptor(pName);
    }
    catch (RepositoryException e) {
      return null;
    }
  }

  public RepositoryItem getItem (String pId) throws RepositoryException
  {
    return getItem(pId, mDefaultItemDescriptorName);
  }

  public RepositoryItem getItem (String pId, String pDescriptorName)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException(Utils.formatResourceString("nullIds"));
    // The DN is canonicalized before use, so the same entry written in different forms gives one
    // id and one cache key.
    String id = Utils.canonicalizeDN(pId);
    LDAPItemDescriptor desc = (LDAPItemDescriptor) getItemDescriptor(pDescriptorName);
    if (desc == null)
      throw new RepositoryException(Utils.formatResourceString("invalidItemDescriptor",
                                                               pDescriptorName));
    if (getCacheItems() && getItemCache() != null) {
      LDAPRepositoryItem item;
      try {
        item = (LDAPRepositoryItem) getItemCache().get(id);
      }
      catch (RepositoryException e) {
        throw e;
      }
      catch (Exception e) {
        throw new RepositoryException(e.toString(), e);
      }
      // A cache hit is returned only if it has the requested item type. A hit typed by another
      // descriptor falls through to a directory lookup and a new item of the requested type.
      if (item == null || item.getItemDescriptor() == desc)
        return item;
    }
    InitialDirContext ctx = obtainInitialContext();
    try {
      // This lookup only proves that the entry exists. The entry context is closed at once, and
      // the item reads its attributes later through its own contexts.
      DirContext entry = getDirectoryItemContext(ctx, id);
      if (entry == null)
        return null;
      closeEntryContext(entry);
    }
    finally {
      releaseInitialContext(ctx);
    }
    return new LDAPDirectoryItem(id, this, desc);
  }

  //-------------------------------------
  // MutableRepository methods
  //-------------------------------------

  public MutableRepositoryItem getItemForUpdate (String pId) throws RepositoryException
  {
    return getItemForUpdate(pId, mDefaultItemDescriptorName);
  }

  public MutableRepositoryItem getItemForUpdate (String pId, String pDescriptorName)
    throws RepositoryException
  {
    LDAPRepositoryItem item = (LDAPRepositoryItem) getItem(pId, pDescriptorName);
    // The mutable item wraps the read item; changes made to it reach the directory only through
    // updateItem or addItem.
    return (item == null) ? null : new LDAPMutableItem(item);
  }

  public MutableRepositoryItem[] getItemsForUpdate (String[] pIds) throws RepositoryException
  {
    return getItemsForUpdate(pIds, mDefaultItemDescriptorName);
  }

  public MutableRepositoryItem[] getItemsForUpdate (String[] pIds, String pDescriptorName)
    throws RepositoryException
  {
    MutableRepositoryItem[] items = new MutableRepositoryItem[pIds.length];
    // The result has one slot per id, in the same order; an id with no entry leaves null in its
    // slot.
    for (int i = 0; i < pIds.length; i++)
      items[i] = getItemForUpdate(pIds[i], pDescriptorName);
    return items;
  }

  public MutableRepositoryItem createItem (String pDescriptorName) throws RepositoryException
  {
    long n;
    // The counter is static, so ids stay unique across every repository instance in the JVM. For
    // example, two calls give transient:1 and transient:2 whichever repository makes them.
    synchronized (LDAPRepository.class) {
      n = ++sTransientCount;
    }
    return createItem("transient:" + n, pDescriptorName);
  }

  public MutableRepositoryItem createItem (String pId, String pDescriptorName)
    throws RepositoryException
  {
    LDAPItemDescriptor desc = (LDAPItemDescriptor) getItemDescriptor(pDescriptorName);
    if (desc == null)
      throw new RepositoryException(Utils.formatResourceString("invalidItemDescriptor",
                                                               pDescriptorName));
    // The item exists only in memory until addItem creates its entry; its transient id is not a
    // DN.
    return new LDAPMutableItem(new LDAPTransientItem(pId, this, desc));
  }

  /**
   * Creates the directory entry of a new item under the item type's
   * new-items parent DN, named by its RDN property.
   */
  public RepositoryItem addItem (MutableRepositoryItem pItem) throws RepositoryException
  {
    LDAPMutableItem mutable = (LDAPMutableItem) pItem;
    // Only items made by createItem can be added. A wrapper around an item that already has an
    // entry is refused.
    if (!(mutable.getSourceItem() instanceof LDAPTransientItem))
      throw new RepositoryException(Utils.formatResourceString("itemAlreadyAdded",
                                                               pItem.getRepositoryId()));
    LDAPTransientItem item = (LDAPTransientItem) mutable.getSourceItem();
    // The pending changes are copied into the transient item first, so that the RDN property below
    // is read with the value the caller set.
    item.update(mutable);
    LDAPItemDescriptor desc = (LDAPItemDescriptor) item.getItemDescriptor();
    String rdnProperty = desc.getNewItemsRDNProperty();
    Object rdnValue = (rdnProperty == null) ? null : item.getPropertyValue(rdnProperty);
    if (rdnValue == null || desc.getNewItemsParentDN() == null)
      throw new RepositoryException(Utils.formatResourceString("noNewItemDN",
                                                               desc.getItemDescriptorName()));
    // The new DN is the parent DN from the template plus an RDN made of the RDN property's LDAP
    // attribute name and its value. For example, a uid property set to jdoe gives an RDN on uid
    // with value jdoe under the configured parent.
    String dn = Utils.createDN(desc.getNewItemsParentDN(),
                               Utils.createRDN(desc.getAttributeName(rdnProperty),
                                               rdnValue.toString()));
    Attributes attributes = item.generateAttributes(dn);
    if (attributes == null)
      attributes = new javax.naming.directory.BasicAttributes();
    String ocName = desc.getAttributeName(desc.getObjectClassesPropertyName());
    // The descriptor's object classes are written only when the item's own attributes carry no
    // object-class attribute, so values set explicitly on the item take precedence.
    if (attributes.get(ocName) == null && desc.getObjectClasses() != null) {
      Attribute oc = new BasicAttribute(ocName);
      for (int i = 0; i < desc.getObjectClasses().length; i++)
        oc.add(desc.getObjectClasses()[i]);
      attributes.put(oc);
    }
    InitialDirContext ctx = obtainInitialContext();
    try {
      // createSubcontext returns a context for the new entry, which is closed right away as
      // nothing further is done with it.
      ctx.createSubcontext(dn, attributes).close();
    }
    catch (NamingException e) {
      throw new RepositoryException(Utils.formatResourceString("cantAddItem", dn, e.toString()), e);
    }
    finally {
      releaseInitialContext(ctx);
    }
    // The entry is read back by its DN, so the caller gets a directory item with the real id and
    // not the transient one.
    return getItem(dn, desc.getItemDescriptorName());
  }

  public RepositoryItem addItem (RepositoryItem pItem, String pDescriptorName)
    throws RepositoryException
  {
    // createItem throws on an unknown descriptor name, so the descriptor lookup on the next line
    // finds one.
    MutableRepositoryItem item = createItem(pDescriptorName);
    String[] names = getItemDescriptor(pDescriptorName).getPropertyNames();
    for (int i = 0; i < names.length; i++) {
      // Only properties of the target type are copied, and null values are skipped, so the new
      // item keeps its defaults for them.
      Object value = pItem.getPropertyValue(names[i]);
      if (value != null)
        item.setPropertyValue(names[i], value);
    }
    return addItem(item);
  }

  /**
   * Writes the changes of a mutable item to its entry.
   */
  public void updateItem (MutableRepositoryItem pItem) throws RepositoryException
  {
    LDAPMutableItem mutable = (LDAPMutableItem) pItem;
    // The source item writes the wrapper's changes to its entry.
    mutable.getSourceItem().update(mutable);
    // The cached copy is dropped so the next getItem reads the updated entry.
    if (getItemCache() != null)
      getItemCache().remove(pItem.getRepositoryId());
  }

  public void removeItem (String pId) throws RepositoryException
  {
    removeItem(pId, mDefaultItemDescriptorName);
  }

  /**
   * Removes the entry with the given DN.
   */
  public void removeItem (String pId, String pDescriptorName) throws RepositoryException
  {
    InitialDirContext ctx = obtainInitialContext();
    try {
      // The entry is deleted by the id as given; the cache eviction after it uses the canonical
      // form of the DN, the same key getItem stores under.
      ctx.destroySubcontext(pId);
    }
    catch (NamingException e) {
      throw new RepositoryException(Utils.formatResourceString("cantRemoveItem", pId,
                                                               e.toString()), e);
    }
    finally {
      releaseInitialContext(ctx);
    }
    if (getItemCache() != null)
      getItemCache().remove(Utils.canonicalizeDN(pId));
  }

  //-------------------------------------
  // GenericService
  //-------------------------------------

  /**
   * Reads the template and joins the caches.
   */
  public void doStartService () throws ServiceException
  {
    // The cache adapters are given this repository before the template is read, as they load items
    // and query results through it.
    if (getItemCache() != null &&
        getItemCache().getCacheAdapter() instanceof LDAPItemCacheAdapter)
      ((LDAPItemCacheAdapter) getItemCache().getCacheAdapter()).setRepository(this);
    if (getQueryCache() != null &&
        getQueryCache().getCacheAdapter() instanceof LDAPQueryCacheAdapter)
      ((LDAPQueryCacheAdapter) getQueryCache().getCacheAdapter()).setRepository(this);
    // With no definition file the service starts with no item descriptors or views, so getItem has
    // no default type.
    if (getDefinitionFile() == null)
      return;
    try {
      InputStream in;
      // A path on the file system is tried first; otherwise the name is looked up as a resource on
      // this class's classpath.
      File file = new File(getDefinitionFile());
      if (file.exists())
        in = new FileInputStream(file);
      else
        in = getClass().getResourceAsStream(getDefinitionFile());
      if (in == null)
        throw new ServiceException(Utils.formatResourceString("cantReadDefinitionFile",
                                                              getDefinitionFile()));
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new XMLErrorHandler(this));
        // Every external entity, such as a DTD named in the template, resolves to empty input, so
        // parsing never opens it.
        builder.setEntityResolver((pPublicId, pSystemId) ->
                                  new InputSource(new StringReader("")));
        parseTemplate(builder.parse(in).getDocumentElement());
      }
      finally {
        // The stream is closed whether parsing succeeds or fails.
        in.close();
      }
    }
    catch (ServiceException e) {
      // A ServiceException from the missing-file check is rethrown unchanged; any other failure is
      // wrapped with the file name.
      throw e;
    }
    catch (Exception e) {
      throw new ServiceException(Utils.formatResourceString("cantReadDefinitionFile",
                                                            getDefinitionFile()), e);
    }
  }

  //-------------------------------------
  // template
  //-------------------------------------

  /** the child elements of an element with the given tag */
  static Element[] children (Element pElement, String pTag)
  {
    java.util.List list = new java.util.ArrayList();
    NodeList nodes = pElement.getChildNodes();
    // Only direct children are returned, in document order; deeper elements with the same tag are
    // not included.
    for (int i = 0; i < nodes.getLength(); i++) {
      Node n = nodes.item(i);
      if (n instanceof Element && pTag.equals(((Element) n).getTagName()))
        list.add(n);
    }
    return (Element[]) list.toArray(new Element[list.size()]);
  }

  /** an attribute value, or null if empty */
  static String attr (Element pElement, String pName)
  {
    // getAttribute returns an empty string for an absent attribute, so absent and empty are both
    // turned into null here.
    return Utils.nonEmptyValue(pElement.getAttribute(pName));
  }

  /**
   * Builds the item descriptors and views of an ldap-adapter-template.
   */
  void parseTemplate (Element pRoot) throws RepositoryException
  {
    Element[] items = children(pRoot, TAG_ITEM_DESCRIPTOR);
    for (int i = 0; i < items.length; i++) {
      Element e = items[i];
      String name = attr(e, ATTR_NAME);
      // The parent must appear earlier in the template. An unknown or later parent gives null, and
      // the descriptor then starts with no inherited settings.
      LDAPItemDescriptor parent = (attr(e, ATTR_PARENT) == null) ? null :
        (LDAPItemDescriptor) getItemDescriptor(attr(e, ATTR_PARENT));
      // When group properties are configured, every item type gets the group-aware descriptor
      // class.
      LDAPItemDescriptor desc = (getGroupProperties() != null) ?
        new LDAPGroupAwareItemDescriptor(name, this, parent) :
        new LDAPItemDescriptor(name, this, parent);
      if (attr(e, ATTR_DISPLAY_PROPERTY) != null)
        desc.setItemDisplayNameProperty(attr(e, ATTR_DISPLAY_PROPERTY));

      Element[] ids = children(e, TAG_ID_ATTRIBUTE);
      // Only the first id-property element is used. Its name is lowercased by the setter, and the
      // lowercased name is then passed to createProperty.
      if (ids.length > 0) {
        desc.setIdPropertyName(attr(ids[0], ATTR_NAME));
        desc.setIdAttribute("true".equals(attr(ids[0], ATTR_IN_LDAP)));
        desc.addPropertyDescriptor(createProperty(ids[0], desc.getIdPropertyName()));
      }
      Element[] ocp = children(e, TAG_OBJECT_CLASSES_ATTRIBUTE);
      if (ocp.length > 0) {
        LDAPPropertyDescriptor pd = createProperty(ocp[0], null);
        // The object-class property is always multi-valued, whatever the element says, because an
        // entry can carry several classes.
        pd.setMultiValued(true);
        desc.setObjectClassesPropertyName(pd.getName());
        desc.addPropertyDescriptor(pd);
      }
      Element[] ocs = children(e, TAG_OBJECT_CLASS);
      if (ocs.length > 0) {
        String[] classes = new String[ocs.length];
        for (int j = 0; j < ocs.length; j++)
          classes[j] = ocs[j].getTextContent().trim();
        desc.setObjectClasses(classes);
      }
      Element[] props = children(e, TAG_ATTRIBUTE);
      for (int j = 0; j < props.length; j++)
        desc.addPropertyDescriptor(createProperty(props[j], null));
      Element[] newItems = children(e, TAG_NEW_ITEMS);
      if (newItems.length > 0) {
        desc.setNewItemsParentDN(attr(newItems[0], ATTR_PARENT_DN));
        desc.setNewItemsRDNProperty(attr(newItems[0], ATTR_RDN_ATTRIBUTE));
      }
      addItemDescriptor(desc);
      // The first item type in the template becomes the type used by the methods that take no
      // descriptor name.
      if (mDefaultItemDescriptorName == null)
        mDefaultItemDescriptorName = name;
    }

    Element[] views = children(pRoot, TAG_VIEW);
    for (int i = 0; i < views.length; i++) {
      Element e = views[i];
      Element[] types = children(e, TAG_ITEM_DESCRIPTOR);
      // A view takes its item type from a nested item-descriptor element if it has one, and
      // otherwise from its own name.
      String itemType = (types.length > 0) ? attr(types[0], ATTR_NAME) : attr(e, ATTR_NAME);
      LDAPItemDescriptor desc = (LDAPItemDescriptor) getItemDescriptor(itemType);
      if (desc == null)
        throw new RepositoryException(Utils.formatResourceString("invalidItemDescriptor",
                                                                 itemType));
      LDAPRepositoryView view = new LDAPRepositoryView(attr(e, ATTR_NAME), this, desc);
      Element[] roots = children(e, TAG_SEARCH_ROOT);
      for (int j = 0; j < roots.length; j++)
        view.addSearchRoot(attr(roots[j], ATTR_DN),
                           !"false".equals(attr(roots[j], ATTR_RECURSIVE)),
                           !"false".equals(attr(roots[j], ATTR_CHECK_CLASSES)));
      // Each descriptor points to a single view, so a later view over the same type replaces the
      // earlier one here, while both stay registered with addView.
      desc.setRepositoryView(view);
      addView(view);
      // The first view in the template becomes the default view.
      if (getDefaultViewName() == null)
        setDefaultViewName(view.getViewName());
    }
  }

  /**
   * Creates a property descriptor from a property, id-property or
   * object-classes-property element.
   */
  LDAPPropertyDescriptor createProperty (Element pElement, String pName)
    throws RepositoryException
  {
    String name = (pName != null) ? pName : attr(pElement, ATTR_NAME);
    String typeName = attr(pElement, ATTR_DATATYPE);
    // A property without a datatype is a string; a datatype name that is not known fails the whole
    // template load.
    Datatype type = Datatypes.DEFAULT_DATATYPES.getDatatype((typeName == null) ? DATATYPE_STRING
                                                             : typeName);
    if (type == null)
      throw new RepositoryException(Utils.formatResourceString("invalidDatatype", typeName, name));
    LDAPPropertyDescriptor pd =
      new LDAPPropertyDescriptor(name, type, "true".equals(attr(pElement, ATTR_MULTI)));
    pd.setName(name);
    String ldapName = attr(pElement, ATTR_LDAP_NAME);
    // Without an ldap-name the attribute has the property's own name.
    pd.setAttributeName((ldapName != null) ? ldapName : pd.getName());
    if (attr(pElement, ATTR_DISPLAY_NAME) != null)
      pd.setDisplayName(attr(pElement, ATTR_DISPLAY_NAME));
    if (attr(pElement, ATTR_DESCRIPTION) != null)
      pd.setShortDescription(attr(pElement, ATTR_DESCRIPTION));
    // required defaults to false, while readable, writable and queryable default to true: only an
    // explicit "true" or "false" changes them.
    pd.setRequired("true".equals(attr(pElement, ATTR_REQUIRED)));
    pd.setReadable(!"false".equals(attr(pElement, ATTR_READABLE)));
    pd.setWritable(!"false".equals(attr(pElement, ATTR_WRITABLE)));
    pd.setQueryable(!"false".equals(attr(pElement, ATTR_QUERYABLE)));
    if (attr(pElement, ATTR_DEFAULT) != null)
      pd.setDefaultValueString(attr(pElement, ATTR_DEFAULT));
    return pd;
  }

} //-- LDAPRepository
