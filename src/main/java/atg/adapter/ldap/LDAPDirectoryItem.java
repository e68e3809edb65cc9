package atg.adapter.ldap;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryUtils;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;

/**
 * Implementation of atg.repository.MutableRepositoryItem for use by
 * LDAPRepository.
 * <P>
 * This is the top-level item class in LDAPRepository item classes.
 *
 */

public class LDAPDirectoryItem
extends LDAPRepositoryItem
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPDirectoryItem.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Property attribute values, cached locally
   */
  Hashtable mPropertyCache = null;

  //-------------------------------------
  /**
   * If true, data is cached locally when it's read and written
   */
  public boolean getCacheProperties ()
  {
    // Both settings are read from the repository on every call, so a change there affects the next
    // property access.
    LDAPRepository repository = (LDAPRepository) getRepository();
    return repository.getCacheItemProperties();
  }


  //-------------------------------------
  /**
   * If true, reading one property reads all of them
   */
  public boolean getPrefetchProperties ()
  {
    LDAPRepository repository = (LDAPRepository) getRepository();
    return repository.getPrefetchItemProperties();
  }


  //-------------------------------------
  /**
   * Caches the specified property value in consideration of our settings.
   * This method actually does the work of adding a value to the cache.
   * The appropriate settings must be in place before this method may be called.
   */
  synchronized void cachePropertyValue (String pPropertyName,
                                        Object pPropertyValue)
  {
    // Created on first use; every caller holds this item's lock, since the method is synchronized.
    if (mPropertyCache == null)
      mPropertyCache = new Hashtable();

    // Hashtable cannot store null, and a missing key means "not cached". A value read as null is
    // therefore stored as "__NULL__" so it is not fetched again, and getPropertyValue maps the
    // marker back to null.
    mPropertyCache.put(pPropertyName,
                       (pPropertyValue == null) ? "__NULL__" : pPropertyValue);

  } //-- LDAPDirectoryItem.cachePropertyValue()


  //-------------------------------------
  /**
   * Clears the cached property values.
   */
  public synchronized void clearPropertyCache ()
  {
    if (isLoggingDebug()) {
      logDebug(toString() + ": clearing property cache");
    }

    if (mPropertyCache != null)
      mPropertyCache.clear();

  } //-- LDAPDirectoryItem.clearPropertyCache()


  //-------------------------------------
  // MutableRepositoryItem methods
  //-------------------------------------

  /**
   * We never represent transient items (those that aren't backed by
   * data in the repository), so this always returns false.
   * @return false always
   */
  public boolean isTransient ()
  {
    return false;
  }


  /**
   * Returns true if the specified property has a value.
   */
  public boolean hasPropertyValue (String pPropertyName)
  {
    // This goes through getPropertyValue, so it may read the directory and fill the cache. A
    // property whose value is null counts as absent.
    return (getPropertyValue(pPropertyName) != null);
  }


  /**
   * See if this property exists on this item. If not
   * then try the group item descriptor associated with this item.
   * This gives us the ability to have properties of both
   * types of items to be accessed from the same interface.
   * @param PropertyName the property name
   * @return property value
   */
  public Object getPropertyValue (String pPropertyName)
  {
    if (isLoggingDebug()) {
      logDebug(toString() + ": getPropertyValue(" + pPropertyName + ")");
    }

    if (pPropertyName == null) {
      if (isLoggingError()) {
        logError(Utils.formatResourceString("nullPropertyName"));
      }
      return null;
    }

    // notify itemValueListener interface
    RepositoryUtils.notifyGetPropertyValue(pPropertyName, this);

    // Cache keys and descriptor names are compared against this lowercased form.
    String propertyName = StringUtils.toLowerCase(pPropertyName);

    // try the group property descriptor
    Boolean groupMember = getGroupPropertyValue(propertyName);
    // A non-null group answer wins over both the cache and the directory.
    if (groupMember != null)
      return groupMember;

    // read value from cache if we have one
    boolean cacheProperties = getCacheProperties();

    // The cache is used only while caching is on. Entries stored earlier are ignored, not cleared,
    // when it is off.
    if (cacheProperties &&
        (mPropertyCache != null)) {
      Object cachedValue = mPropertyCache.get(propertyName);
      if (cachedValue != null) {
        Object value = ((cachedValue.equals("__NULL__")) ? null : cachedValue);

        if (isLoggingDebug()) {
          logDebug(toString() + ": getPropertyValue(" + pPropertyName + ") returning cached value " + value);
        }
        return value;
      }
    }

    // handle the "id" property specially
    LDAPItemDescriptor descriptor = (LDAPItemDescriptor) getItemDescriptor();
    // The id property is never read from the directory; its value is always the repository id.
    if (propertyName.equals(descriptor.getIdPropertyName())) {
      // cache full reponsoitory id
      if (cacheProperties)
        cachePropertyValue(propertyName, getRepositoryId());
      return getRepositoryId();
    }

    LDAPRepository repository = (LDAPRepository) getRepository();
    InitialDirContext initialContext = null;
    DirContext dirContext = null;

    // The context obtained here is released in the finally block on every path, including the
    // early returns.
    try {
      initialContext = repository.obtainInitialContext();
      dirContext =
        LDAPRepository.getDirectoryItemContext(initialContext, getRepositoryId());

      // An item whose entry cannot be resolved is logged and yields null instead of an exception.
      if (dirContext == null) {
        if (isLoggingError())
          logError(Utils.formatResourceString("noDirectoryContext",
                                              getRepositoryId()));
        return null;
      }

      // if we're not prefetching, then just get the attribute
      // corresponding to this property
      boolean prefetchProperties = (cacheProperties && getPrefetchProperties());

      // Prefetch applies only when caching is on, because otherwise every value fetched besides
      // the requested one would be thrown away.
      if (!prefetchProperties) {
        String attributeName = descriptor.getAttributeName(propertyName);
        String[] attributeNames = new String[1];
        attributeNames[0] = attributeName;
        Attributes attributes = null;

        if (isLoggingDebug()) {
          logDebug(toString() + ": getPropertyValue(" + pPropertyName + ") getting attribute " + attributeName);
        }

        try {
          // "" names the item's own entry relative to dirContext; only the one mapped attribute is
          // requested.
          attributes = dirContext.getAttributes("", attributeNames);
        }
        catch (NamingException e) {
          if (isLoggingError()) {
            logError(Utils.formatResourceString("cantGetAttribute",
                                                attributeName,
                                                toString(),
                                                e.toString()));
          }
          return null;
        }

        Attribute attribute = attributes.get(attributeName);
        Object value;

        try {
          value = descriptor.getPropertyValue(propertyName, attribute);
        }
        catch (RepositoryException e) {
          if (isLoggingError()) {
            logError(Utils.formatResourceString("cantGetAttributeValue",
                                                propertyName,
                                                toString(),
                                                e.toString()));
          }
          return null;
        }

        if (cacheProperties) {
          cachePropertyValue(propertyName,
                             ((value == null) ? "__NULL__" : value));
        }

        if (isLoggingDebug()) {
          logDebug(toString() + ": getPropertyValue(" + pPropertyName + ") returning " + value);
        }

        return value;
      }

      // if we get to this point, then we're prefetching: read all the
      // attributes and return the one corresponding to this property

      // make arrays of property names and attribute names
      DynamicPropertyDescriptor[] properties =
        descriptor.getPropertyDescriptors();
      Vector pnames = new Vector(); /* property names */
      Vector anames = new Vector(); /* corresponding attribute names */
      int propertyIndex = -1;
      int len = 0;

      // Only LDAPPropertyDescriptor entries are fetched. propertyIndex is a position in this
      // filtered list, not in properties.
      for (int i = 0; i < properties.length; i++) {
        if (properties[i] instanceof LDAPPropertyDescriptor) {
          String pname = properties[i].getName();
          String aname = descriptor.getAttributeName(pname);

          // This matches only if descriptor names are lowercase, since propertyName was lowercased
          // above.
          if (propertyName.equals(pname))
            propertyIndex = len;

          pnames.addElement(pname);
          anames.addElement(aname);
          len++;
        }
      }

      String[] propertyNames = new String[len];
      pnames.copyInto(propertyNames);
      String[] attributeNames = new String[len];
      anames.copyInto(attributeNames);

      // A name with no LDAP property descriptor is reported invalid only after the arrays are
      // built, and no directory read is made.
      if (propertyIndex == -1) {
        if (isLoggingError()) {
          logError(Utils.formatResourceString("invalidPropertyName",
                                              pPropertyName));
        }
        return null;
      }

      Attributes attributes = null;

      if (isLoggingDebug()) {
        logDebug(toString() + ": getPropertyValue(" + pPropertyName + ") getting all attributes");
      }

      try {
        attributes = dirContext.getAttributes("", attributeNames);
      }
      catch (NamingException e) {
        // couldn't read attributes
        if (isLoggingError()) {
          logError(Utils.formatResourceString("cantGetAttributes",
                                              toString(),
                                              e.toString()));
        }
        return null;
      }

      Object propertyValue = null;

      // One failed conversion makes the whole call return null, even for another property. Values
      // cached earlier in the loop stay cached.
      for (int i = 0; i < attributeNames.length; i++) {
        Attribute attribute = attributes.get(attributeNames[i]);
        Object value = null;

        try {
          value = descriptor.getPropertyValue(propertyNames[i], attribute);
        }
        catch (RepositoryException e) {
          if (isLoggingError()) {
            logError(Utils.formatResourceString("cantGetAttributeValue",
                                                propertyNames[i],
                                                toString(),
                                                e.toString()));
          }
          return null;
        }

        // As in the non-prefetch path, the id property takes the repository id rather than the
        // directory value.
        if (propertyNames[i].equals(descriptor.getIdPropertyName()))
          value = getRepositoryId();

        if (i == propertyIndex)
          propertyValue = value;

        // Every fetched value is cached, nulls included, so later reads of any property hit the
        // cache.
        cachePropertyValue(propertyNames[i], value);
      }

      if (isLoggingDebug()) {
        logDebug(toString() + ": getPropertyValue(" + pPropertyName + ") returning " + propertyValue);
      }
      return propertyValue;
    }
    catch (RepositoryException e) {
      if (isLoggingError()) {
        logError(e.toString());
      }
      return null;
    }
    finally {
      LDAPRepository.closeEntryContext(dirContext);
      // A release failure is logged, not thrown, so it never replaces the value being returned.
      if (initialContext != null) {
        try {
          repository.releaseInitialContext(initialContext);
        }
        catch (RepositoryException e) {
          if (isLoggingError()) {
            logError(e.toString());
          }
        }
      }
    }

  } //-- LDAPDirectoryItem.getPropertyValue()


  //-------------------------------------
  /**
   * Writes the property changes of pMutableItem to the directory and
   * caches the new values.
   */
  void update (LDAPMutableItem pMutableItem)
    throws RepositoryException
  {
    if (isLoggingDebug()) {
      logDebug(toString() + ": update(" + pMutableItem.toString() + ")");
    }

    // Keys are property names and values must be non-null; "__NULL__" marks a property to be
    // removed.
    Hashtable propertyChanges = pMutableItem.getPropertyChanges();

    if (propertyChanges == null)
      return;

    LDAPItemDescriptor descriptor =
      (LDAPItemDescriptor) getItemDescriptor();

    // build attribute modifications for the properties that have changed
    Enumeration propertyNames = propertyChanges.keys();
    Vector modifications = null;

    while (propertyNames.hasMoreElements()) {
      String propertyName = (String) propertyNames.nextElement();
      String attributeName = descriptor.getAttributeName(propertyName);
      Object propertyValue = propertyChanges.get(propertyName);

      ModificationItem modification = null;
      // The current value, from the cache or the directory, decides between ADD and REPLACE. For a
      // removal it decides whether any modification is sent at all.
      boolean hasAttribute = hasPropertyValue(propertyName);

      if (propertyValue.equals("__NULL__")) {
        // if attribute exists, remove it
        if (hasAttribute) {
          if (isLoggingDebug()) {
            logDebug(toString() + ": update(" + pMutableItem.toString() + ") removing attribute " + attributeName);
          }
          Attribute attribute = new BasicAttribute(attributeName);
          modification = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
                                               attribute);
        }
      }
      else {
        Attribute attribute =
          descriptor.createAttribute(propertyName, propertyValue);

        if (isLoggingDebug()) {
          logDebug(toString() + ": update(" + pMutableItem.toString() + ") " +
                   ((hasAttribute) ? "replacing" : "adding") + " attribute " +
                   attributeName);
        }
        modification = new ModificationItem(
                                            (hasAttribute) ?
                                             DirContext.REPLACE_ATTRIBUTE :
                                             DirContext.ADD_ATTRIBUTE,
                                             attribute);
      }

      // if a modification was defined above (see previous paragraph)
      // add to list of modifications to an item
      if (modification != null) {
        if (modifications == null)
          modifications = new Vector();

        modifications.addElement(modification);
      }

    } //-- for-each-property

    // Reached when every change removed a property that had no value, so no directory call is
    // made.
    if (modifications == null)
      return;  // no changes, we're done.

    // convert list of modifications to an array
    ModificationItem[] modificationItems =
      new ModificationItem[modifications.size()];
    modifications.copyInto(modificationItems);

    // get LDAP connection and do the modification
    LDAPRepository repository = (LDAPRepository) getRepository();
    InitialDirContext initialContext = null;
    DirContext dirContext = null;

    try {
      initialContext = repository.obtainInitialContext();
      dirContext =
        LDAPRepository.getDirectoryItemContext(initialContext, getRepositoryId());

      if (dirContext == null)
        throw new RepositoryException(Utils.formatResourceString
                                      ("noDirectoryContext",
                                       getRepositoryId()));

      // synchronized: to protect mPropertyCache
      synchronized (this) {
        // run the update
        try {
          // All changes go out in one modifyAttributes call. The cache is updated only after it
          // succeeds; on failure the cache is untouched and RepositoryException is thrown.
          dirContext.modifyAttributes("", modificationItems);
        }
        catch (NamingException e) {
          throw new RepositoryException
            (Utils.formatResourceString("cantSetAttributes", toString()),
             e);
        }

        // cache the property values of the updated values
        propertyNames = propertyChanges.keys();

        // The new values are cached whether or not caching is enabled. Removed properties are
        // cached as the marker and read back as null.
        while (propertyNames.hasMoreElements()) {
          String propertyName = (String) propertyNames.nextElement();
          Object propertyValue = propertyChanges.get(propertyName);
          cachePropertyValue(propertyName, propertyValue);
        }
      } // -- synchronized(this)
    }
    finally {
      LDAPRepository.closeEntryContext(dirContext);
      if (initialContext != null) {
        // Unlike in getPropertyValue, a release failure here propagates to the caller.
        repository.releaseInitialContext(initialContext);
      }
    }

  } //-- LDAPDirectoryItem.update()


  //-------------------------------------
  // RepositoryItem methods
  //-------------------------------------

  /**
   * Returns a collection of Context objects, each of which represents a context
   * in which is a member of this item. Not implemented.
   * @return the context memberships of this item
   * @exception RepositoryException n/a
   */
  public Collection<String> getContextMemberships ()
    throws RepositoryException
  {
    // XXX - implement
    throw new javax.help.UnsupportedOperationException("no implemented.");
  }


  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates a new LDAPDirectoryItem for the Repository pRepository and ItemDescriptor pItemDescriptor with RepositoryId pRepositoryId
   */
  public LDAPDirectoryItem (String pRepositoryId,
                            LDAPRepository pRepository,
                            LDAPItemDescriptor pItemDescriptor)
  {
    super(pRepositoryId, pRepository, pItemDescriptor);

  } //-- LDAPDirectoryItem.<init>()

} //-- LDAPDirectoryItem
