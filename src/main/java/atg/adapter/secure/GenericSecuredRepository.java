package atg.adapter.secure;

import atg.adapter.version.VersionRepository;
import atg.core.util.ResourceUtils;
import atg.nucleus.DynamoEnv;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.DisplayableRepository;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositorySecurityException;
import atg.repository.RepositoryView;
import atg.repository.RepositoryWrapper;
import atg.repository.SecuredRepository;
import atg.repository.SecuredRepositoryItemDescriptor;
import atg.security.AccessControlList;
import atg.security.AccessControlListTemplate;
import atg.security.AccessRight;
import atg.security.GenericSecuredContainer;
import atg.security.InvalidAccessControlListException;
import atg.security.InvalidAccessRightException;
import atg.security.InvalidPersonaException;
import atg.security.PermissionDeniedException;
import atg.security.SecurityConfiguration;
import atg.security.SecurityContext;
import atg.security.SecurityPolicy;
import atg.security.StandardAccessRights;
import atg.service.dynamo.LangLicense;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.transaction.TransactionManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class wraps a standard repository in order to provide AccessControlList-based
 * security.
 */

public class GenericSecuredRepository extends GenericService implements SecuredRepository, DisplayableRepository, RepositoryWrapper {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/GenericSecuredRepository.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------
  // class members
  //---------------------------------------------------------------------

  private static final ResourceBundle sResources = ResourceBundle.getBundle("atg.adapter.secure.Resources",
																	  LangLicense.getLicensedDefault());

  private static final String INSUFFICIENT_ITEMDESC_PRIVLEDGES =
    sResources.getString("insufficientItemDescPrivledges");

  static final String INSUFFICIENT_ITEM_PRIVLEDGES =
    sResources.getString("insufficientItemPrivledges");

  private static final String MISSING_CONFIGURATION =
    sResources.getString("missingConfiguration");

  private static final String MISSING_TOOLS =
    sResources.getString("missingTools");

  private static final String START_FAILED =
    sResources.getString("startFailed");

  private static final String NO_ELEMENTS =
    sResources.getString("noElements");

  private static final String INVALID_PERSONA =
    sResources.getString("invalidPersona");

  private static final String INVALID_ACCESS_RIGHT =
    sResources.getString("invalidAccessRight");

  private static final String INVALID_ACL =
    sResources.getString("invalidAcl");

  private static final String MISSING_ITEM_NAME =
    sResources.getString("missingItemName");

  private static final String BAD_ITEM_DESCRIPTOR =
    sResources.getString("badItemDescriptor");

  private static final String MISSING_PROPERTY_NAME =
    sResources.getString("missingPropertyName");

  private static final String BAD_PROPERTY =
    sResources.getString("badProperty");

  private static final String CANNOT_WRAP_VERSION_REPOSITORY =
    sResources.getString("cannotWrapVersionRepository");


  //---------------------------------------------------------------------
  // instance members
  //---------------------------------------------------------------------

  //-------------------------------------
  // properties
  //-------------------------------------

  private String mName;

  private XMLFile mXmlConfiguration;

  private XMLToolsFactory mXmlToolsFactory;

  //-------------------------------------
  // transient properties
  //-------------------------------------

  protected Repository mRepository;

  protected TransactionManager mTransactionManager;

  protected SecurityConfiguration mSecurityConfiguration;

  //-------------------------------------
  // other members
  //-------------------------------------

  private Map mViews = new HashMap(11);

  private Map mDescriptors = new HashMap(11);

  /**
   * A cache of the secured wrappers around repository items.
   */

  protected WeakItemCache mItemCache;

  /**
   * Maps repositories to secured repositories
   */

  private Map mSecuredRepositoryMap;

  /**
   * A place-holder for display name information
   */

  String mRepositoryDisplayNameResource;

  /**
   * Name to use for determining the ResourceBundle to use for getting translated
   * names.
   */

  String mComponentResourceBundleName;

  /**
   * ResourceBundle for getting translated names
   */

  ResourceBundle mComponentResourceBundle;

  //---------------------------------------------------------------------

  /**
   * Default constructor.
   */

  public GenericSecuredRepository() {
    mItemCache = new WeakItemCache();
    mSecuredRepositoryMap = new HashMap(11);
  }


  /**
   * Create a wrapper around a repository using the given security configuration.
   */

  public GenericSecuredRepository(Repository pRepository,
                                  SecurityConfiguration pConfiguration) {
    // Needed so the item cache and the repository map exist before the setters run.
    this();
    setRepository(pRepository);
    setSecurityConfiguration(pConfiguration);
  }


  /**
   * Get the default XMLFile containing security settings used for this
   * secured repository.
   */

  public XMLFile getConfigurationFile() {
    return mXmlConfiguration;
  }


  /**
   * Set the default XMLFile containing security settings used for this
   * secured repository.
   */

  public void setConfigurationFile(XMLFile pXmlConfiguration) {
    mXmlConfiguration = pXmlConfiguration;
  }


  /**
   * Get the default repository for this wrapper.
   */

  public Repository getRepository() {
    return mRepository;
  }


  /**
   * Get the wrapped repository for this wrapper.
   */

  public Repository getWrappedRepository() {
    return getRepository();
  }


  /**
   * Get all contained repositories for this wrapper.  If there is only one the
   * list should contain only it.
   */

  public Collection getWrappedRepositories() {
    // Always holds exactly one element, which is null if no repository has been set.
    List ret = new ArrayList(1);
    ret.add(getWrappedRepository());
    return ret;
  }


  /**
   * Set the default repository for this wrapper.
   */

  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }


  /**
   * Set the name of this repository.
   */

  public void setRepositoryName(String pName) {
    mName = pName;
  }


  /**
   * Set the default security configuration used for this
   * secured repository.
   */

  public void setSecurityConfiguration(SecurityConfiguration pSecurityConfiguration) {
    // A new SecurityConfiguration built from the argument is stored, not the argument itself.
    mSecurityConfiguration = new SecurityConfiguration(pSecurityConfiguration);
  }


  /**
   * Get the transaction manager used for this secured repository.
   */

  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }


  /**
   * Set the transaction manager used for this secured repository.
   */

  public void setTransactionManager(TransactionManager pManager) {
    mTransactionManager = pManager;
  }


  /**
   * Get the XMLToolsFactory used for this secured repository.
   */

  public XMLToolsFactory getXMLToolsFactory() {
    return mXmlToolsFactory;
  }


  /**
   * Set the XMLToolsFactory used for this secured repository.
   */

  public void setXMLToolsFactory(XMLToolsFactory pNewFactory) {
    mXmlToolsFactory = pNewFactory;
  }


  /**
   * Return the displayable name of this repository.
   */
  public String getRepositoryDisplayName() {
    // Falls back to the repository name when no bundle or resource name is set, or when the key is
    // missing from the bundle.
    if (mComponentResourceBundle != null &&
        mRepositoryDisplayNameResource != null) {
      try {
        return ResourceUtils.getMsgResource(mRepositoryDisplayNameResource,
                                            mComponentResourceBundleName,
                                            mComponentResourceBundle);
      } catch (MissingResourceException exc){
        return getRepositoryName();
      }
    } else {
      return getRepositoryName();
    }
  }
    

  /**
   * Set the displayable name of this repository.
   * This method may be used to get a localized string for the display name
   * by specifying the name of the resource to get the string from.
   */

  public void setRepositoryDisplayNameResource(String pRepositoryDisplayNameResource) {
    mRepositoryDisplayNameResource = pRepositoryDisplayNameResource;
  }

  /**
   * Get the name of the displayable name resource.
   * @return the name of the displayable name resource.
   */

  public String getRepositoryDisplayNameResource() {
    return mRepositoryDisplayNameResource;
  }
    
  
  /**
   * Set the component bundle name for this repository. This is used to load the
   * resource bundle for getting the translated names.
   */

  public void setComponentResourceBundleName(String pComponentResourceBundleName) {
    
    mComponentResourceBundleName = pComponentResourceBundleName;
    if (mComponentResourceBundleName != null) {
      // The bundle is loaded at once in the default locale. ResourceBundle.getBundle throws
      // MissingResourceException from this setter when the bundle cannot be found.
      mComponentResourceBundle = 
        ResourceBundle.getBundle(mComponentResourceBundleName, Locale.getDefault());
    } else {
      mComponentResourceBundle = null;
    }
  }



  /**
   * Get the name used for loading the ResourceBundle used for getting
   * user strings.
   * @return the name of the resource bundle used for getting the user strings.
   */
  public String getComponentResourceBundleName() {
    return mComponentResourceBundleName;
  }
    

  /**
   * Check to see if the current user has the right to perform the given operation
   * on items of the given item descriptor.
   * @throws RepositoryException if the user does not have access.
   */

  public void checkAccess(String pDescriptorName, AccessRight pRight) throws RepositoryException {
    if (!hasAccess(pDescriptorName, pRight))
      throw new RepositorySecurityException(new PermissionDeniedException(MessageFormat.format(INSUFFICIENT_ITEMDESC_PRIVLEDGES, new Object[] { pRight.getName(), pDescriptorName })));
  }


  /**
   * Check to see if the current user has the right to perform the given operation
   * on items of the given item descriptor.
   */

  public boolean hasAccess(String pDescriptorName, AccessRight pRight) throws RepositoryException {
    SecuredRepositoryItemDescriptor descriptor = (SecuredRepositoryItemDescriptor) mDescriptors.get(pDescriptorName);
    // A descriptor name with no entry in mDescriptors is granted every right. This covers names
    // whose wrapper failed to build, calls made before start, and calls made after a failed start
    // cleared the map.
    if (descriptor == null)
      return true;
    else
      try {
        return descriptor.hasAccess(pRight);
      } catch (atg.security.SecurityException e) {
        throw new RepositorySecurityException(e);
      }
  }


  /**
   * Check to see if the current user has the right to perform the given
   * operation on the given item.
   */

  protected void checkAccess(GenericSecuredRepositoryItem pItem, AccessRight pRight) throws RepositoryException {
    try {
      // A null item passes the check; only existing items are tested.
      if (pItem != null && !pItem.hasAccess(pRight))
        throw new RepositorySecurityException(new PermissionDeniedException(MessageFormat.format(INSUFFICIENT_ITEM_PRIVLEDGES, new Object[] { pRight.getName(), pItem.getItemDisplayName() })));
    } catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException(e);
    }
  }


  /**
   * Check to see if the current user has the right to perform the given
   * operation on the given item.
   */

  protected void checkAccess(String pId,
                             String pDescriptorName,
                             AccessRight pRight) throws RepositoryException {
    // An id that matches no item yields a null wrapper, and the item check then passes.
    checkAccess(getSecuredItem(mRepository.getItem(pId, pDescriptorName)), pRight);
  }


  /**
   * Get a secured wrapper around the given item.
   */

  GenericSecuredRepositoryItem getSecuredItem(RepositoryItem pItem) throws RepositoryException {
    if (pItem == null)
      return null;
    else {
      GenericSecuredRepositoryItem securedItem = null;
      try {
        if (PerformanceMonitor.isEnabled()) {
          PerformanceMonitor.startOperation("GSR.getSecuredItem()");
        }
        // The lookup runs under the cache lock. On a hit, the cached wrapper is refreshed with
        // the item just fetched, so it reflects the latest underlying item.
        synchronized (mItemCache) {
          securedItem = (GenericSecuredRepositoryItem) mItemCache.getItem(pItem);
          if (securedItem == null) {
            // On a miss, a new wrapper is built and stored while holding the cache lock.
            securedItem = new GenericSecuredRepositoryItem(this, pItem);
	    mItemCache.putItem(securedItem);
          } else {
	    securedItem.updateItem(pItem);
          }
        }
      } finally {
        if (PerformanceMonitor.isEnabled()) {
          PerformanceMonitor.endOperation();
        }
      }
      return securedItem;
    }
  }


  /**
   * Get the number of items in the item cache.
   */

  int getItemCacheCount() {
    return mItemCache.getEntryCount();
  }

  /**
   * Filter an array of items by the given access right
   */

  public RepositoryItem[] filterItems(RepositoryItem[] pItems, AccessRight pRight) {
    // A null input, an empty input, and an input where nothing passes all return null, not an
    // empty array. Elements whose check throws are logged and dropped, so the result is shorter
    // than the input and its positions do not line up with it.
    if (pItems == null)
      return null;
    ArrayList itemList = new ArrayList(pItems.length);
    for (int i = 0; i < pItems.length; i++)
      try {
        GenericSecuredRepositoryItem securedItem = getSecuredItem(pItems[i]);
        if (securedItem.hasAccess(pRight)) {
          itemList.add(securedItem);
        }
      } catch (RepositoryException e) {
        if (isLoggingError())
          logError(e);
      } catch (atg.security.SecurityException e) {
        if (isLoggingError())
          logError(e);
      }

    if (itemList.size() == 0)
      return null;

    return (RepositoryItem[]) itemList.toArray(new RepositoryItem[itemList.size()]);
  }


  /**
   * Return an unwrapped array.
   * Since it may contain RepositoryItems that must be unwrapped, this
   * method clones the original array.
   */

  public Object[] unwrapArray(Object[] pArray) {
    // The clone keeps the array's runtime component type, so a RepositoryItem[] stays a
    // RepositoryItem[] after unwrapping.
    Object[] newArray = pArray.clone();
    for (int i = 0; i < pArray.length; i++)
      newArray[i] = unwrapValue(pArray[i]);
    return newArray;
  }


  /**
   * Return the unwrapped List.
   * Since it may contain RepositoryItems that must be unwrapped, this
   * method copies the original List.
   */

  public List unwrapList(List pList) {
    // A SecuredList gives back its original list itself, not a copy, so changes to the result
    // reach the underlying data. Any other list is copied into an ArrayList, and the concrete list
    // type is lost.
    if (pList instanceof SecuredList)
      return ((SecuredList) pList).getOriginalList();
    else {
      List newList = new ArrayList(pList.size());
      for (Iterator elementIter = pList.iterator(); elementIter.hasNext(); ) {
        newList.add(unwrapValue(elementIter.next()));
      }
      return newList;
    }
  }


  /**
   * Return the unwrapped Map.
   * Since it may contain RepositoryItems that must be unwrapped, this
   * method copies the original Map.
   */

  public Map unwrapMap(Map pMap) {
    // As with lists, a SecuredMap returns its original map; other maps are copied into a HashMap.
    if (pMap instanceof SecuredMap)
      return ((SecuredMap) pMap).getOriginalMap();
    else {
      Map newMap = new HashMap();
      for (Iterator keyIter = pMap.keySet().iterator();
           keyIter.hasNext(); ) {
        Object key = keyIter.next();
        Object value = pMap.get(key);
        newMap.put(key, unwrapValue(value));
      }
      return newMap;
    }
  }


  /**
   * Return the unwrapped Set.
   * Since it may contain RepositoryItems that must be unwrapped, this method
   * copies the original Set.
   */

  public Set unwrapSet(Set pSet) {
    // A SecuredSet returns its original set; other sets are copied into a HashSet.
    if (pSet instanceof SecuredSet)
      return ((SecuredSet) pSet).getOriginalSet();
    else {
      Set newSet = new HashSet();
      for (Iterator elementIter = pSet.iterator(); elementIter.hasNext(); ) {
        newSet.add(unwrapValue(elementIter.next()));
      }
      return newSet;
    }
  }

  /**
   * Return the value in unwrapped form.
   */

  public Object unwrapValue(Object pValue) {
    // Unwrapping recurses into arrays, maps, lists and sets, so nested wrappers are replaced at
    // any depth. Values of any other type pass through unchanged.
    if (pValue instanceof GenericSecuredRepositoryItem)
      return ((GenericSecuredRepositoryItem) pValue).getOriginalRepositoryItem();
    else if (pValue instanceof Object[])
      return unwrapArray((Object[]) pValue);
    else if (pValue instanceof Map)
      return unwrapMap((Map) pValue);
    else if (pValue instanceof List)
      return unwrapList((List) pValue);
    else if (pValue instanceof Set)
      return unwrapSet((Set) pValue);
    else
      return pValue;
  }


  /**
   * Make a copy of an array that replaces all RepositoryItems with
   * GenericSecuredRepositoryItems.
   */

  private Object[] wrapArray(Object[] pArray, SecuredRepositoryProperty pProperty) {
    Object[] newArray = null;
    if (pArray != null && pArray.length > 0 &&
        pArray[0] instanceof RepositoryItem) {
      // The wrappers are RepositoryItems but may not match the original array's component type. A
      // clone keeping that type could reject them, so a fresh RepositoryItem[] is built instead.
      // For example, {itemA, itemB} becomes a RepositoryItem[2] holding wrappers, while String[]
      // {"a"} is cloned and stays a String[].
      newArray = new RepositoryItem[pArray.length];
    } else {
      newArray = pArray.clone();
    }
    for (int j = 0; j < pArray.length; j++) {
      newArray[j] = wrapValue(pArray[j], pProperty);
    }
    return newArray;
  }
  
  /**
   * Return the secured wrapper for a RepositoryItem, using the secured
   * repository that belongs to the item's repository. Items of repositories
   * without a known secured repository are returned unchanged.
   */

  private RepositoryItem wrapItem(RepositoryItem pItem) {
    Repository itemRepository = pItem.getRepository();
    try {
      // Items are compared by repository identity. Items of the wrapped repository use this cache;
      // items of other repositories use the secured repository registered for them in
      // mSecuredRepositoryMap, or are returned as they are.
      if (itemRepository == mRepository) {
        return getSecuredItem(pItem);
      }
      GenericSecuredRepository securedRepository =
        (GenericSecuredRepository) mSecuredRepositoryMap.get(itemRepository);
      if (securedRepository == null) {
        return pItem;
      } else {
        return securedRepository.getSecuredItem(pItem);
      }   
    } catch (RepositoryException e) {
      // A lookup failure is logged and turns into a null element, not an exception.
      if (isLoggingError())
        logError(e);
      return null;
    }
  }
    

  /**
   * Wrap a List so that its RepositoryItems are seen as
   * GenericSecuredRepositoryItems.
   */

  private List wrapList(List pList, SecuredRepositoryProperty pProperty) {
    // Collections are wrapped as live views rather than copies. unwrapList can hand back the
    // original list from such a view.
    return new SecuredList(this, pProperty, pList);
  }

  /**
   * Wrap a Map so that its RepositoryItems are seen as
   * GenericSecuredRepositoryItems.
   */

  private Map wrapMap(Map pMap, SecuredRepositoryProperty pProperty) {
    return new SecuredMap(this, pProperty, pMap);
  }

  /**
   * Wrap a Set so that its RepositoryItems are seen as
   * GenericSecuredRepositoryItems.
   */

  private Set wrapSet(Set pSet, SecuredRepositoryProperty pProperty) {
    return new SecuredSet(this, pProperty, pSet);
  }

  /**
   * Make a copy of a value that replaces a ReposityItem with a
   * GenericSecuredRepositoryItem.
   */

  Object wrapValue(Object pValue, SecuredRepositoryProperty pProperty) {
    // Null stays null. Items are wrapped, arrays are copied, and maps, lists and sets get live
    // secured views.
    if (pValue == null)
      return null;

    if (pValue instanceof RepositoryItem)
      return wrapItem((RepositoryItem) pValue);
    else if (pValue instanceof Object[])
      return wrapArray((Object[]) pValue, pProperty);
    else if (pValue instanceof Map)
      return wrapMap((Map) pValue, pProperty);
    else if (pValue instanceof List)
      return wrapList((List) pValue, pProperty);
    else if (pValue instanceof Set)
      return wrapSet((Set) pValue, pProperty);
    else
      return pValue;
  }


  /**
   * Parse the given string into an AccessControlList in the given security
   * context, logging any errors that occur, and returning an empty
   * AccessControlList if the string could not be parsed cleanly.
   */

  private AccessControlList parseAcl(String pAclString,
                                     SecurityContext context,
                                     String pDebugLocation) {
    // When database access is being avoided, no parsing happens and every ACL is empty.
    if (DynamoEnv.isAvoidingDatabaseAccess()) {
      return AccessControlList.EMPTY;
    }
    try {
      return AccessControlList.parse(pAclString, context);
    } catch (InvalidPersonaException e) {
      if (isLoggingError())
        logError(MessageFormat.format(INVALID_PERSONA, new Object[] { pDebugLocation, e.getMessage() }));
    } catch (InvalidAccessRightException e) {
      if (isLoggingError())
        logError(MessageFormat.format(INVALID_ACCESS_RIGHT, new Object[] { pDebugLocation, e.getMessage() }));
    } catch (InvalidAccessControlListException e) {
      if (isLoggingError())
        logError(MessageFormat.format(INVALID_ACL, new Object[] { pDebugLocation, e.getMessage() }));
    }

    // Reached only after the first parse failed and the error was logged. The result of the second
    // parse call, with the flag set, is returned. Only if that also fails is the empty ACL
    // returned.
    try {
      return AccessControlList.parse(pAclString, context, true);
    } catch (atg.security.SecurityException e) {
      if (isLoggingError())
        logError(MessageFormat.format(INVALID_ACL, new Object[] { pDebugLocation, e.toString() }), e);

      return AccessControlList.EMPTY;
    }
  }


  /**
   * Parse the given string into an AccessControlListTemplate in the given security
   * context, logging any errors that occur, and returning null if the string could not be parsed cleanly.
   */

  private AccessControlListTemplate parseTemplate(String pTemplateString,
                                                  SecurityContext pContext,
                                                  String pDebugLocation) {
    try {
      return AccessControlListTemplate.parse(pTemplateString, pContext);
    } catch (InvalidPersonaException e) {
      if (isLoggingError())
        logError(MessageFormat.format(INVALID_PERSONA, new Object[] { pDebugLocation, e.getMessage() }));
    } catch (InvalidAccessRightException e) {
      if (isLoggingError())
        logError(MessageFormat.format(INVALID_ACCESS_RIGHT, new Object[] { pDebugLocation, e.getMessage() }));
    } catch (InvalidAccessControlListException e) {
      if (isLoggingError())
        logError(MessageFormat.format(INVALID_ACL, new Object[] { pDebugLocation, e.getMessage() }));
    }

    // Same fallback as parseAcl, except that a second failure returns null, which is then passed
    // straight to the template setters.
    try {
      return AccessControlListTemplate.parse(pTemplateString, pContext, true);
    } catch (atg.security.SecurityException e) {
      if (isLoggingError())
        logError(MessageFormat.format(INVALID_ACL, new Object[] { pDebugLocation, e.toString() }), e);

      return null;
    }
  }


  /**
   * Configure the given SecuredRepositoryObjectDescriptor with the values of settings
   * in the given xml Element.
   */

  private void configureSecuredObjectDescriptor(SecuredRepositoryObjectDescriptor pDescriptor, Element pElement, String descriptorDebugLocation) {

    // Item-level ACLs are parsed in a child context that carries the item rights. The descriptor's
    // own ACL is parsed in the descriptor's context.
    SecurityContext itemContext =
      new SecurityContext(pDescriptor.getSecurityContext(),
                          GenericSecuredRepositoryItem.ITEM_RIGHTS,
                          GenericSecuredRepositoryItem.ITEM_RIGHTS_MAP,
                          null);

    // Unknown child tags are ignored. When a tag repeats, the later one overrides the earlier.
    for (Node node = pElement.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        Element attributeElement = (Element) node;
        String tagName = attributeElement.getTagName();
        String debugLocation = descriptorDebugLocation + ": " + tagName;
        if (tagName.equals("descriptor-acl")) {
          AccessControlList acl = parseAcl(attributeElement.getAttribute("value"), pDescriptor.getSecurityContext(), debugLocation);
          try {
            pDescriptor.unsecuredSetAccessControlList(acl);
          } catch (atg.security.SecurityException e) {
            if (isLoggingError())
              logError(e);
          }
        } else if (tagName.equals("acl-property")) {
          String propertyName = attributeElement.getAttribute("name");
          pDescriptor.setAccessControlListPropertyName(propertyName);
        } else if (tagName.equals("cache-lifetime")) {
          // A missing or non-numeric value throws NumberFormatException. doStartService catches
          // it, logs it and returns, which ends the whole configuration pass, including
          // inheritance.
          pDescriptor.setCacheLifetime(Integer.parseInt(attributeElement.getAttribute("value")));
        } else if (tagName.equals("default-acl")) {
          AccessControlList acl = parseAcl(attributeElement.getAttribute("value"), itemContext, debugLocation);
          pDescriptor.setDefaultAccessControlList(acl);
        } else if (tagName.equals("owner-property")) {
          String propertyName = attributeElement.getAttribute("name");
          pDescriptor.setOwnerPropertyName(propertyName);
        } else if (tagName.equals("creation-base-acl")) {
          AccessControlList acl = parseAcl(attributeElement.getAttribute("value"), itemContext, debugLocation);
          try {
            pDescriptor.unsecuredSetCreationAccessControlList(acl);
          } catch (atg.security.SecurityException e) {
            if (isLoggingError())
              logError(e);
          }
        } else if (tagName.equals("creation-owner-acl-template")) {
          AccessControlListTemplate template =
            parseTemplate(attributeElement.getAttribute("value"), itemContext, debugLocation);
          try {
            pDescriptor.unsecuredSetCreationOwnerAccessControlListTemplate(template);
          } catch (atg.security.SecurityException e) {
            if (isLoggingError())
              logError(e);
          }
        } else if (tagName.equals("creation-group-acl-template")) {
          AccessControlListTemplate template =
            parseTemplate(attributeElement.getAttribute("value"), itemContext, debugLocation);
          try {
            pDescriptor.unsecuredSetCreationSubPersonaAccessControlListTemplate(template);
          } catch (atg.security.SecurityException e) {
            if (isLoggingError())
              logError(e);
          }
        }
      }
    }
  }


  /**
   * Configure a secured property of the given item descriptor from the
   * given element.
   */

  private void configureProperty(GenericSecuredRepositoryItemDescriptor pItemDescriptor, Element pPropertyElement) {
    String descriptorName = pItemDescriptor.getItemDescriptorName();
    String propertyName = pPropertyElement.getAttribute("name");
    if (propertyName == null) {
      if (isLoggingError())
        logError(MessageFormat.format(MISSING_PROPERTY_NAME, new Object[] { descriptorName }));
      return;
    }
    String debugLocation = descriptorName + ": " + propertyName;
    SecuredRepositoryPropertyDescriptor propertyDescriptor = pItemDescriptor.getSecuredRepositoryPropertyDescriptor(propertyName);
    if (propertyDescriptor == null) {
      if (isLoggingError())
        logError(MessageFormat.format(BAD_PROPERTY, new Object[] { debugLocation }));
      return;
    }

    // The property is marked secured before its settings are applied.
    propertyDescriptor.setSecured(true);
    configureSecuredObjectDescriptor(propertyDescriptor, pPropertyElement, debugLocation);
    // The ACL property is hidden on the owning item descriptor, not on the property descriptor.
    if (propertyDescriptor.getAccessControlListPropertyName() != null)
      pItemDescriptor.hideProperty(propertyDescriptor.getAccessControlListPropertyName());
  }


  /**
   * Configure a GenericSecuredRepositoryItemDescriptor from the given element.
   */

  private void configureItemDescriptor(Element pItemElement) {
    String descriptorName = pItemElement.getAttribute("name");
    if (descriptorName == null) {
      if (isLoggingError())
        logError(MessageFormat.format(MISSING_ITEM_NAME, new Object[] { "item-descriptor" }));
      return;
    }

    GenericSecuredRepositoryItemDescriptor descriptor;
    try {
      // The cast relies on mDescriptors holding only GenericSecuredRepositoryItemDescriptor
      // values, which doStartService guarantees.
      descriptor = (GenericSecuredRepositoryItemDescriptor) getItemDescriptor(descriptorName);
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
      descriptor = null;
    }

    if (descriptor == null) {
      if (isLoggingError())
        logError(MessageFormat.format(BAD_ITEM_DESCRIPTOR, new Object[] { descriptorName }));
      return;
    }

    // Descriptor-level settings are applied before the property children, and the ACL and owner
    // properties are then hidden from the item descriptor.
    configureSecuredObjectDescriptor(descriptor, pItemElement, descriptorName);
    if (descriptor.getAccessControlListPropertyName() != null)
      descriptor.hideProperty(descriptor.getAccessControlListPropertyName());
    if (descriptor.getOwnerPropertyName() != null)
      descriptor.hideProperty(descriptor.getOwnerPropertyName());

    for (Node node = pItemElement.getFirstChild();
         node != null;
         node = node.getNextSibling()) {
      if (node instanceof Element) {
        Element childElement = (Element) node;
        String tagName = childElement.getTagName();
        if (tagName.equals("property"))
          configureProperty(descriptor, childElement);
      }
    }
  }


  /**
   * Configure GenericSecuredRepositoryItemDescriptors from the given element.
   */

  private void configureItemDescriptors(Element pElement) {
    for (Node node = pElement.getFirstChild();
         node != null;
         node = node.getNextSibling()) {
      if (node instanceof Element) {
        Element element = (Element) node;
        if (element.getTagName().equals("item-descriptor"))
          configureItemDescriptor(element);
      }
    }
  }


  /**
   * Configure inherited security values for this descriptor.
   */

  private void inheritContainerConfiguration(GenericSecuredContainer pContainer,
                                             GenericSecuredContainer pParent) {
    // Only non-null parent values are copied, and only where the container has no value yet.
    try {
      AccessControlList acl = pParent.unsecuredGetCreationAccessControlList();
      if (acl != null && pContainer.unsecuredGetCreationAccessControlList() == null)
        pContainer.unsecuredSetCreationAccessControlList(acl);
      AccessControlListTemplate template = pParent.unsecuredGetCreationOwnerAccessControlListTemplate();
      if (template != null && pContainer.unsecuredGetCreationOwnerAccessControlListTemplate() == null)
        pContainer.unsecuredSetCreationOwnerAccessControlListTemplate(template);
      template = pParent.unsecuredGetCreationSubPersonaAccessControlListTemplate();
      if (template != null && pContainer.unsecuredGetCreationSubPersonaAccessControlListTemplate() == null)
        pContainer.unsecuredSetCreationSubPersonaAccessControlListTemplate(template);
    } catch (atg.security.SecurityException e) {
      if (isLoggingError())
        logError(e);
    }
  }


  /**
   * Configure inherited security values for this descriptor.
   */

  private void inheritConfiguration(SecuredRepositoryObjectDescriptor pDesc,
                                    SecuredRepositoryObjectDescriptor pParent) {
    String aclProperty = pParent.getAccessControlListPropertyName();
    if (aclProperty != null && pDesc.getAccessControlListPropertyName() == null)
      pDesc.setAccessControlListPropertyName(aclProperty);
    String ownerProperty = pParent.getOwnerPropertyName();
    if (ownerProperty != null && pDesc.getOwnerPropertyName() == null)
      pDesc.setOwnerPropertyName(ownerProperty);
    inheritContainerConfiguration(pDesc, pParent);
  }


  /**
   * Get all parents of a given descriptor, from most immediate to most
   * distant. Returns null if there are no parents.
   */

  private GenericSecuredRepositoryItemDescriptor[] getItemDescriptorParents(GenericSecuredRepositoryItemDescriptor pDesc) {
    // The cast requires the parent chain to consist of secured wrappers. The loop ends only when a
    // descriptor has no parent.
    GenericSecuredRepositoryItemDescriptor parentDesc =
      (GenericSecuredRepositoryItemDescriptor) pDesc.getParentItemDescriptor();

    ArrayList parentList = new ArrayList(10);
    while (parentDesc != null) {
      parentList.add(parentDesc);
      parentDesc = (GenericSecuredRepositoryItemDescriptor) parentDesc.getParentItemDescriptor();
    }

    // If there are no parents, return null instead of a zero-length array.

    if (parentList.size() == 0)
      return null;

    return (GenericSecuredRepositoryItemDescriptor[]) parentList.toArray(new GenericSecuredRepositoryItemDescriptor[parentList.size()]);
  }


  /**
   * Get all parent properties of the given property, from most immediate to
   * most distant. Returns null if there are no parents.
   */

  private SecuredRepositoryPropertyDescriptor[] getPropertyDescriptorParents(GenericSecuredRepositoryItemDescriptor pDesc,
                                                                             String pPropertyName) {
    GenericSecuredRepositoryItemDescriptor[] parents = getItemDescriptorParents(pDesc);
    if (parents == null)
      return null;

    ArrayList parentPropertyList = new ArrayList(10);
    for (int i = 0; i < parents.length; i++) {
      // Parents that lack the property are skipped, so an index in the result does not match an
      // index in the parents array.
      SecuredRepositoryPropertyDescriptor propDesc =
        parents[i].getSecuredRepositoryPropertyDescriptor(pPropertyName);
      if (propDesc != null) {
        parentPropertyList.add(propDesc);
      }
    }

    // If there are no parents, return null instead of a zero-length array.

    if (parentPropertyList.size() == 0)
      return null;

    return (SecuredRepositoryPropertyDescriptor[]) parentPropertyList.toArray(new SecuredRepositoryPropertyDescriptor[parentPropertyList.size()]);
  }


  /**
   * Configure inherited configuration objects from parents.
   */

  private void configureInheritedConfiguration() {
    // Check each item descriptor

    for (Iterator descIter = mDescriptors.values().iterator();
         descIter.hasNext(); ) {

      // Parents are applied nearest first and a non-null parent value is used only where no value
      // is set yet. The descriptor's own XML value therefore wins, then the nearest ancestor that
      // sets one.
      GenericSecuredRepositoryItemDescriptor desc = (GenericSecuredRepositoryItemDescriptor) descIter.next();

      // For each descriptor, identify its parents

      GenericSecuredRepositoryItemDescriptor[] parents = getItemDescriptorParents(desc);
      if (parents == null)
        continue;

      // Inherit the settings of each parent descriptor

      for (int i = 0; i < parents.length; i++) {
        inheritConfiguration(desc, parents[i]);
      }

      // Do the same with all the properties

      String[] propertyNames = desc.getPropertyNames();
      for (int i = 0; i < propertyNames.length; i++) {
        SecuredRepositoryPropertyDescriptor prop = desc.getSecuredRepositoryPropertyDescriptor(propertyNames[i]);
        SecuredRepositoryPropertyDescriptor[] parentProps = getPropertyDescriptorParents(desc, propertyNames[i]);
        if (parentProps != null) {
          for (int j = 0; j < parentProps.length; j++) {
            inheritConfiguration(prop, parentProps[j]);
          }
        }
      }
    }
  }

  protected void checkForInvalidRepository()
       throws ServiceException
  {
    // Starting on top of a VersionRepository is refused with a ServiceException.
    if (getRepository() instanceof VersionRepository) {
      throw new ServiceException(CANNOT_WRAP_VERSION_REPOSITORY);
    }
  }

  /**
   * Start the repository.
   */

  @Override
  public void doStartService() throws ServiceException {

    // If the underlying repository is invalid, then abort service startup

    checkForInvalidRepository();

    // Build the list of item descriptors

    String[] names = mRepository.getItemDescriptorNames();
    for (int i = 0; i < names.length; i++) {
      String name = names[i];
      RepositoryItemDescriptor descriptor;
      try {
        descriptor = mRepository.getItemDescriptor(name);
        // A descriptor that cannot be fetched is logged and left out. hasAccess then allows every
        // right on it.
        mDescriptors.put(name, new GenericSecuredRepositoryItemDescriptor(this, descriptor));
      } catch (RepositoryException e) {
        if (isLoggingError())
          logError(e);
      }
    }

    // Initialize each item descriptor's property list

    for (Iterator descIter = mDescriptors.values().iterator(); descIter.hasNext(); ) {
      // This is a separate pass, so each call runs with every descriptor already in the map.
      GenericSecuredRepositoryItemDescriptor descriptor = (GenericSecuredRepositoryItemDescriptor) descIter.next();
      descriptor.initializePropertyDescriptors();
    }
    // Create the list of Views

    names = mRepository.getViewNames();
    for (int i = 0; i < names.length; i++) {
      String name = names[i];
      RepositoryView view;
      try {
        view = mRepository.getView(name);
        mViews.put(name, new GenericSecuredRepositoryView(this, view));
      } catch (RepositoryException e) {
        if (isLoggingError())
          logError(e);
      }
    }

    // There must be a non-null xml configration file and xml tools factory

    boolean failed = false;
    if (mXmlConfiguration == null) {
      if (isLoggingError())
        logError(MISSING_CONFIGURATION);
      failed = true;
    }

    if (mXmlToolsFactory == null) {
      if (isLoggingError())
        logError(MISSING_TOOLS);
      failed = true;
    }

    // Both checks run before returning, so every missing setting is logged. Clearing the maps
    // leaves the service running with no views or descriptors, where getView and getItemDescriptor
    // return null and hasAccess allows everything.
    if (failed) {
      if (isLoggingError())
        logError(START_FAILED);

      mViews.clear();
      mDescriptors.clear();
      return;
    }

    // Read through the initial settings file

    InputStream inStream = null;
    try {
      inStream = mXmlConfiguration.getAsStream();
      XMLToDOMParser parser =
        mXmlToolsFactory.createXMLToDOMParser();
      try {
        Document document = parser.parse(inStream, false, null);

        NodeList templateList = document.getElementsByTagName("secured-repository-template");
        if (templateList == null || templateList.getLength() == 0) {
          if (isLoggingWarning()) {
            logWarning(NO_ELEMENTS);
          }
          return;
        } else {
          int len = templateList.getLength();

          // Each template element is applied in document order, so a later one overrides settings
          // from an earlier one.
          for (int i = 0; i < len; i++) {
            Element configElement = (Element) templateList.item(i);
            configureItemDescriptors(configElement);
          }
        }
      } catch (Exception e) {
        if (isLoggingError())
          logError(e);
        return;
      }
    } catch (XMLFileException e) {
      if (isLoggingError())
        logError(e);
      return;
    } finally {
      // The stream is closed on every path, including the early returns, and a failure to close is
      // ignored.
      try {
        if (inStream != null)
          inStream.close();
      } catch (IOException e) {
      }
    }

    // Runs only after the XML pass has finished without an early return, so inherited values are
    // applied on top of the XML settings. A missing template element or a parse error skips
    // inheritance entirely.
    configureInheritedConfiguration();

    getAbsoluteName();
  }

  public String getRepositoryName() {
      return mName;
  }


  /**
   * Return the repository item with the given ID.
   */

  public RepositoryItem getItem(String pId) throws RepositoryException {
    // The default view name is used as the descriptor key here. If it matches no secured
    // descriptor, the check passes.
    checkAccess(getDefaultViewName(), StandardAccessRights.READ);
    RepositoryItem item = mRepository.getItem(pId);
    if (item == null)
      return null;
    else
      try {
        GenericSecuredRepositoryItem securedItem = getSecuredItem(item);
        // An item the caller may not LIST comes back as null, not as an error, so it looks the
        // same as an item that does not exist.
        if (!securedItem.hasAccess(StandardAccessRights.LIST))
          return null;
        else
          return securedItem;
      } catch (atg.security.SecurityException e) {
        throw new RepositorySecurityException(e);
      }
  }


  /**
   * Return the repository item with the given ID.
   */

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    checkAccess(pDescriptorName, StandardAccessRights.READ);
    RepositoryItem item = mRepository.getItem(pId, pDescriptorName);
    if (item == null)
      return null;
    else
      try {
        GenericSecuredRepositoryItem securedItem = getSecuredItem(item);
        if (!securedItem.hasAccess(StandardAccessRights.LIST))
          return null;
        else
          return securedItem;
      } catch (atg.security.SecurityException e) {
        throw new RepositorySecurityException(e);
      }
  }


  /**
   * Return multiple items.
   */

  public RepositoryItem[] getItems(String[] pIds) throws RepositoryException {
    checkAccess(getDefaultViewName(), StandardAccessRights.READ);
    RepositoryItem[] items = mRepository.getItems(pIds);
    if (items == null)
      return null;

    // The result can be null or shorter than pIds, and its positions do not follow pIds.
    return filterItems(items, StandardAccessRights.LIST);
  }


  /**
   * Return multiple items.
   */

  public RepositoryItem[] getItems(String[] pIds, String pDescriptorName) throws RepositoryException {
    checkAccess(pDescriptorName, StandardAccessRights.READ);
    RepositoryItem[] items = mRepository.getItems(pIds, pDescriptorName);
    if (items == null)
      return null;
    return filterItems(items, StandardAccessRights.LIST);
  }


  /**
   * Return the default view name.
   */

  public String getDefaultViewName() {
    return mRepository.getDefaultViewName();
  }


  /**
   * Return the list of view names.
   */

  public String[] getViewNames() {
    // Names come from the wrapped repository, so they can include views or descriptors for which
    // getView or getItemDescriptor return null.
    return mRepository.getViewNames();
  }


  /**
   * Return the view corresponding to the given name.
   */

  public RepositoryView getView(String pName) throws RepositoryException {
    // Views come only from the secured map. An unknown name, a view that failed to build, or a
    // failed start all give null.
    return (RepositoryView) mViews.get(pName);
  }


  /**
   * Return the view corresponding to the given item descriptor.
   */

  public RepositoryView getView(RepositoryItemDescriptor pDesc) throws RepositoryException {
    return getView(pDesc.getItemDescriptorName());
  }


  /**
   * Return the list of item descriptor names.
   */

  public String[] getItemDescriptorNames() {
    return mRepository.getItemDescriptorNames();
  }


  /**
   * Return the item descriptor with the given name.
   */

  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    return (RepositoryItemDescriptor) mDescriptors.get(pName);
  }


  /**
   * Return the descriptor corresponding to the given item descriptor.
   */

  public RepositoryItemDescriptor getItemDescriptor(RepositoryItemDescriptor pDesc) throws RepositoryException {
    return getItemDescriptor(pDesc.getItemDescriptorName());
  }


  /**
   * Return the policy used by items in this repository.
   */

  public SecurityPolicy getSecurityPolicy() {
    return mSecurityConfiguration.getSecurityPolicy();
  }


  /**
   * Return the security configuration used by items in this repository.
   */

  public SecurityConfiguration getSecurityConfiguration() {
    return mSecurityConfiguration;
  }

  // Factor used to multiply index by for end index

  int mQueryEndIndexFactor = 5;

  /**
   * Get the factor used to multiply index by for end index.
   */
  public int getQueryEndIndexFactor() {
    return mQueryEndIndexFactor;
  }

  /**
   * Set the factor used to multiply index by for end index.
   */
  public void setQueryEndIndexFactor(int pQueryEndIndexFactor) {
    mQueryEndIndexFactor = pQueryEndIndexFactor;
  }

  int mQueryMinimumQuerySize = 500;

  /**
   * Get minimum query size.
   */
  public int getQueryMinimumQuerySize() {
    return mQueryMinimumQuerySize ;
  }

  /**
   * Set minimum query size.
   */

  public void setQueryMinimumQuerySize(int pQueryMinimumQuerySize) {
    mQueryMinimumQuerySize = pQueryMinimumQuerySize;
  }
}
