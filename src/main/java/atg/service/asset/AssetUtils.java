package atg.service.asset;

import atg.beans.DynamicBeanDescriptor;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.PostShutdownAction;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.servlet.ServletUtil;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.vfs.VirtualFile;

import java.util.Collection;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static helpers that build and split asset URIs and locate the shared AssetResolver and
 * VersionManager.
 */
public class AssetUtils
{
  // -------------------------------------
	// public constants
	// -------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/asset/AssetUtils.java#2 $$Change: 651448 $";

  // -------------------------------------
  // private constants
	// -------------------------------------

  static final int COMPONENT_NAME = 0;
  /**
   * Indexes into the three-element array returned by parseURI.
   */
  static final int ITEM_DESCRIPTOR = 1;
  static final int ITEM_ID = 2;
  static final int MAX_URI_ARRAY_LENGTH = 3;

  // -------------------------------------
  // private class properties
  // -------------------------------------

  private static AssetResolverImpl sAssetResolver = null;

  /**
   * Lazily resolved from the global Nucleus and cached. The post-shutdown action clears the cache
   * so a restarted Nucleus gets a fresh lookup instead of the old instance. If resolveName returns
   * null, nothing is cached, so the next call resolves again and registers another action.
   */
  public static AssetResolverImpl getAssetResolver() {
    if (sAssetResolver == null) {
      Nucleus nucleus = Nucleus.getGlobalNucleus();
      sAssetResolver = (AssetResolverImpl)
        nucleus.resolveName("/atg/dynamo/service/AssetResolver");

      // forget the cached resolver once Nucleus has shut down
      nucleus.addPostShutdownAction(new PostShutdownAction() {
        public void performAction() { sAssetResolver = null; }});
    }
    return sAssetResolver;
  }

  // -------------------------------------
	// public methods
	// -------------------------------------

  public static String createAssetURI(Object pObject,
                                      RepositoryItem pRepositoryItem,
                                      VirtualFile pVirtualFile,
                                      String pComponentName,
                                      String pItemDescriptorName,
                                      String pItemId,
                                      String pVirtualFilePath)
  throws AssetResolverException {
    return createAssetURI(pObject, pRepositoryItem, pVirtualFile, pComponentName, pItemDescriptorName, pItemId, pVirtualFilePath, '/');
  }

  // -------------------------------------

  public static String createAssetURI(Object pAsset)
  throws AssetResolverException {
    // Only a RepositoryItem or VirtualFile can be used. Any other object falls through to the
    // parameter path, where the blank component name raises AssetResolverException.
    return createAssetURI(pAsset, (RepositoryItem)null, (VirtualFile)null, (String)null, (String)null, (String)null, (String)null);
  }

  // -------------------------------------

  /**
   * Given an asset source name and its object, plus
   * either a RepositoryItem (xor) a VirtualFileSystem,
   * robustly build an AssetURI string which can be
   * passed back into AssetResolver.resolveAsset.
   *
   * @param pObject the RepositoryItem or VirtualFile which you want to generate the URI for.<br/>
   *   Set to null if you wish to use <code>pRepositoryItem</code> or <code>pVirtualFile</code>.
   *
   * @param pRepositoryItem the object for use with RepositoryAssetWrapper<br/>
   *   Set to null if you wish to use <code>pObject</code> or <code>pVirtualFile</code>.
   *
   * @param pVirtualFile the object for use with VirtualFileAssetWrapper<br/>
   *   Set to null if you wish to use <code>pObject</code> or <code>pRepositoryItem</code>.
   *
   * @param pComponentName the name of the component, the following parameters depend on the value of this parameter<br/>
   * <ul><li><code>nucleus</code> then <code>pItemId</code> must point to a nucleus component, eg. '/atg/dynamo/service/AssetResolver'</li>
   * <li>some <i>repository</i> then <code>pItemDescriptorName</code> XOR <code>pVirtualFilePath</code> must be set</li>
   * <li>some <i>virtual file system</i> then <code>pVirtualFilePath</code> must be set</li></ul>
   * @param pItemDescriptorName cf. above<br/>
   * @param pItemId cf. above<br/>
   * @param pVirtualFilePath cf. above<br/>
   *
   * @param pSeparator the delimiter to use between the asset source name
   * and the rest of the object identifier...this is some simple sanity checking
   * so the user won't get an uri string with duplicate delimiters
   * into their resulting string.
   *
   * @return a correctly formed url which can be passed right into the
   * AssetResolver.resolveAsset method
   */
  public static String createAssetURI(Object pObject,
                                      RepositoryItem pRepositoryItem,
                                      VirtualFile pVirtualFile,
                                      String pComponentName,
                                      String pItemDescriptorName,
                                      String pItemId,
                                      String pVirtualFilePath,
                                      char pSeparator)
  throws AssetResolverException {

    String uri = null;

    // check for dedicated RepositoryItem/VirtualFile
    RepositoryItem item = pRepositoryItem;
    VirtualFile vFile = pVirtualFile;

    // take asset over other parameters
    if(pObject != null) {
      if(pObject instanceof RepositoryItem) {
        item = (RepositoryItem)pObject;
      }
      else if(pObject instanceof VirtualFile) {
        vFile = (VirtualFile)pObject;
      }
    }
    // asset has precedence
    if (item != null) {
      String name;
      // Also fills the shared static cache, the same as getAssetResolver.
      sAssetResolver = getAssetResolver();

      name = sAssetResolver.
        getAssetSourceName(item.getRepository());
      // An unregistered repository falls back to its own repository name. With '/' as separator
      // the result looks like "atgasset:/pubnet/some-descriptor/12345".
      if (StringUtils.isBlank(name)) {
        name = item.getRepository().getRepositoryName();
      }
      try {
        uri = "atgasset:/" + name +
              pSeparator + item.getItemDescriptor().getItemDescriptorName() +
              pSeparator + item.getRepositoryId();
      } catch (RepositoryException e) {
        throw new AssetResolverException(e);
      }
    }
    // no asset, but file
    else if (vFile != null) {
      String name;
      sAssetResolver = getAssetResolver();

      name = sAssetResolver.getAssetSourceName(vFile.getFileSystem());
      // Unlike repositories, a file system that is not registered has no fallback name and is an
      // error.
      if(name == null) {
        throw new AssetResolverException(Resources.getString("AssetUtils.2"));
      }
      String absPath = vFile.getAbsolutePath();
      // The separator is added only when the path lacks it. Name "myVfs" and path "/docs/a.txt"
      // give "atgasset:/myVfs/docs/a.txt".
      String separator = Character.toString(pSeparator);
      uri = "atgasset:/" + name +
              (absPath.startsWith(separator) ? "" : separator) +
              absPath;
    }
    // try to build by parameters
    else {
      if(StringUtils.isBlank(pComponentName)) {
        throw new AssetResolverException(Resources.getString("AssetUtils.5"));
      }
      uri = "atgasset:/" + pComponentName;
      // handle asset source name property accordingly
      if ("nucleus".equals(pComponentName)) {
        String separator = Character.toString(pSeparator);
        uri += separator + pItemId;
      }
      else if (!StringUtils.isBlank(pItemDescriptorName)) {
        uri += pSeparator + pItemDescriptorName + pSeparator;
        // A blank item id leaves a trailing separator, as in "atgasset:/pubnet/some-descriptor/".
        if(!StringUtils.isBlank(pItemId)) uri += pItemId;
      }
      else if (!StringUtils.isBlank(pVirtualFilePath)) {
        // Used only when no descriptor name is given. A leading separator is added if missing.
        uri += (pVirtualFilePath.startsWith(Character.toString(pSeparator)) ?
                  pVirtualFilePath :
                  (pSeparator + pVirtualFilePath));
      }
      else {
        throw new AssetResolverException(Resources.getString("AssetUtils.4"));
      }
    }

    return uri;
  }

  // -------------------------------------

  /**
   * Build a versioned asset manager URI from this item
   * @param pItem The RepositoryItem
   * @return The version manager URI representing this item
   */
  public static VersionManagerURI createVersionManagerURI(RepositoryItem pItem) throws RepositoryException {
    return createVersionManagerURI(getVersionManager(), pItem);
  }

  // -------------------------------------

  /**
   * Build a versioned asset manager URI from this item
   * @param pVersionManager The version manager managing this item, used to figure out the alias name to use
   * @param pItem The RepositoryItem
   * @return The version manager URI representing this item
   */
  public static VersionManagerURI createVersionManagerURI(VersionManager pVersionManager, RepositoryItem pItem)
    throws RepositoryException {
    // The repository must be a GenericService. Its absolute Nucleus path is what the version
    // manager maps to its own repository name.
    GenericService gs = (GenericService)pItem.getRepository();
    return VersionManagerURI.getURI(
      pVersionManager.getName(),
      pVersionManager.getRepositoryNameInVersionManager(gs.getAbsoluteName()),
      pItem.getItemDescriptor().getItemDescriptorName(),
      pItem.getRepositoryId());
  }

  // -------------------------------------

  /**
   * Retrieve the Version Manager.  If the AssetResolver knows exactly one
   * VersionManager, that one is used; otherwise the epub VersionManagerService
   * component is resolved.
   *
   * @throws RuntimeException if no VersionManager could be found
   */
  public static VersionManager getVersionManager() {
    // If the resolver knows exactly one version manager, that one is used. With none or several,
    // the fixed VersionManagerService path decides.
    Collection vms = getAssetResolver().getVersionManagers();
    VersionManager vm = null;
    if (vms.size() == 1) {
      vm = (VersionManager)vms.iterator().next();
    } else {
      vm = (VersionManager)getAssetResolver().resolveName("/atg/epub/version/VersionManagerService");
    }
    if (vm == null) {
      throw new RuntimeException(Resources.getString("CantResolveVersionManager"));
    }
    return vm;
  }

  // -------------------------------------

  public static String convertAssetUriToVMUri(String pAssetURI) {
    return convertAssetUriToVMUri(pAssetURI, '/');
  }

  // -------------------------------------

  public static String convertAssetUriToVMUri(String pAssetURI, char pSeparator) {
    // A blank URI or an unknown prefix gives null. A URI already in the target form comes back
    // unchanged. convertVMUriToAssetUri follows the same rule.
    if (StringUtils.isBlank(pAssetURI)) {
      return null;
    }
    if (pAssetURI.startsWith("atgvm://")) {
      return pAssetURI;
    }
    if (!pAssetURI.startsWith("atgasset:/")) {
      return null;
    }
            
    VersionManager vm = AssetUtils.getVersionManager();
    StringBuffer vmuri = new StringBuffer("atgvm://");
    vmuri.append(vm.getName());
    vmuri.append(VersionManagerURI.getPartSeparator());
    String[] uriArray = AssetUtils.parseURI(pAssetURI, pSeparator);
    vmuri.append(AssetUtils.getURIComponentName(uriArray));
    vmuri.append(VersionManagerURI.getPartSeparator());
    vmuri.append(AssetUtils.getURIItemDescriptorName(uriArray));
    vmuri.append(VersionManagerURI.getPartSeparator());
    vmuri.append(AssetUtils.getURIItemId(uriArray));
    
    return vmuri.toString();
  }

  // -------------------------------------

  public static String convertVMUriToAssetUri(String pVMURI) throws AssetResolverException {
    return convertVMUriToAssetUri(pVMURI, '/');
  }

  // -------------------------------------

  public static String convertVMUriToAssetUri(String pVMURI, char pSeparator) throws AssetResolverException {
    if (StringUtils.isBlank(pVMURI)) {
      return null;
    }
    if (pVMURI.startsWith("atgasset:/")) {
      return pVMURI;
    }
    if (!pVMURI.startsWith("atgvm://")) {
      return null;
    }

    VersionManager vm = AssetUtils.getVersionManager();
    VersionManagerURI vuri = VersionManagerURI.getURI(pVMURI, vm);

    // No object is passed, so this always takes the parameter path of createAssetURI. URI parts 1
    // and 2 become the source name and descriptor.
    return createAssetURI(
      null, null, null, vuri.getURIPart(1),
      vuri.getURIPart(2), vuri.getRepositoryID(), null, pSeparator);
  }

  // -------------------------------------

  /**
   * protected method to extract the component, item_descriptor, etc
   * parts from the obtained uri string
   */
  static String[] parseURI(String pAssetURI, char pIdSeparatorChar)
	{
		// Splits on the first two separators only. After the prefix, "pubnet/desc/12345" gives
		// "pubnet", "desc" and "12345", and "pubnet/a/b/c" keeps "b/c" as the id. "pubnet/desc"
		// gives "pubnet", "" and "desc". "pubnet" with no separator gives three empty parts, not the
		// component name.
		if (StringUtils.isBlank(pAssetURI) ||
			!pAssetURI.startsWith("atgasset:/"))
		{
			throw new IllegalArgumentException(Resources.getString("AssetUtils.6")
				+ "atgasset:/");
		}
    String uri = pAssetURI.substring(AssetResolver.PROTOCOL_PREFIX_LENGTH);
    String[] uriArray = new String[MAX_URI_ARRAY_LENGTH];
    // Parts default to "", so the getters below never return null.
    uriArray[0] = "";
    uriArray[1] = "";
    uriArray[2] = "";

    // component name, then item descriptor, then the rest as item id
    int index = uri.indexOf(pIdSeparatorChar);
    if (index >= 0) {
      uriArray[0] = uri.substring(0, index);
      uri = uri.substring(index + 1);
      index = uri.indexOf(pIdSeparatorChar);
      if (index >= 0) {
        uriArray[1] = uri.substring(0, index);
        uriArray[2] = uri.substring(index + 1);
      }
      else {
        uriArray[2] = uri;
      }
    }
    return uriArray;
  }

  // -------------------------------------

  static String getURIComponentName(String[] pURIArray) { return pURIArray[COMPONENT_NAME]; }
  static String getURIItemDescriptorName(String[] pURIArray) { return pURIArray[ITEM_DESCRIPTOR]; }
  static String getURIItemId(String[] pURIArray) { return pURIArray[ITEM_ID]; }
  /**
   * File paths and Nucleus paths share the item id slot, which holds the text after the second
   * separator.
   */
  static String getURIVirtualFile(String[] pURIArray) { return pURIArray[ITEM_ID]; }
  static String getURINucleusPath(String[] pURIArray) { return pURIArray[ITEM_ID]; }

  // -------------------------------------

  public static String getRepositoryItemDescriptorDisplayName(RepositoryItemDescriptor pItemDescriptor) {
    // we need a default
    String displayName = null;
    // The lookup order is the bundle entry named by displayNameResource in the user's locale, then
    // the bean descriptor's display name, then the item descriptor name. A missing bundle or key
    // is printed and skipped.
    DynamicBeanDescriptor beanDesc = pItemDescriptor.getBeanDescriptor();

    // load the resource bundle which contains the display names of the individual item descriptor
    String bundleName = (String) beanDesc.getValue("resourceBundle");
    ResourceBundle bundle = null;
    Locale locale = ServletUtil.getUserLocale();
    if(bundleName != null) {
      try {
        bundle = ResourceBundle.getBundle(bundleName, locale);
      }
      catch(MissingResourceException exc) {
        exc.printStackTrace();
      }
    }
    String displayNameResource = beanDesc.getDisplayNameResource();
    if(displayNameResource != null) {
      // we have to obtain the correct entry for the beanDescriptor's displayNameResource,
      // thus we have to carry out a ResourceBundle lookup
      if(bundle != null) {
        try {
          displayName = bundle.getString(displayNameResource);
        }
        catch(MissingResourceException exc) {
          exc.printStackTrace();
        }
      }
    }
    // fall back to the bean descriptor's display name, then to the item descriptor name
    if(displayName == null) {
      displayName = beanDesc.getDisplayName();
    }
    if(displayName == null) {
      displayName = pItemDescriptor.getItemDescriptorName();
    }
    return displayName;
  }

  // -------------------------------------

  /**
   * Looks up the asset source name of a registered component
   */
  public static String lookupAssetSourceName(Object pComponent) {
    // Returns null for an unregistered component. The first call initializes the resolver.
    return getAssetResolver().getAssetSourceName(pComponent);
  }
}
