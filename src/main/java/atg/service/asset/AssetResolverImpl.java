package atg.service.asset;

import atg.adapter.component.ComponentRepository;
import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredRepository;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.nucleus.RegistryService;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AssetResolverImpl extends GenericService
				implements AssetResolver
{
  // -------------------------------------
	// public constants
	// -------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/asset/AssetResolverImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
	// member variables
	//-------------------------------------

  private HashMap mAssetSourceComponents = new HashMap();
  /**
   * Maps each component to its name, the inverse of mAssetSourceComponents. getAssetSourceName
   * reads only this map.
   */
  private HashMap mReverseAssetSourceComponents = new HashMap();
  /**
   * Filled only from VersionManager entries in assetSources. AssetUtils.getVersionManager uses
   * this list only when it holds exactly one entry.
   */
  private List mVersionManagers = new ArrayList(1);
  /**
   * Becomes true only at the very end of initialize. Every public lookup below checks it and
   * builds the maps on first use.
   */
  private volatile boolean mInitialized = false;

  //-------------------------------------
	// properties
	//-------------------------------------

	//-------------------------------------
	// property: assetSources
	private String[] mAssetSources = new String[0];

	public String[] getAssetSources() {
		return mAssetSources; }

	/**
	 * You should register your asset sources in your local configuration
	 * file like this:<br><pre>
	 *
   * assetSources=\
   * /atg/registry/RepositoryInspectorRepositories, \
	 * /atg/registry/VirtualFileSystems, \
	 * /atg/dynamo/content/preview/ContentTransferMgr/myVfs</pre>
   *
   * In the above example, we'll search through all the RepositoryInspector
   * repositories, all the default Virtual File Systems, and also through
   * the "myVfs" VirtualFileSystem, which we might have had to register
   * locally.  If you add items like the above, your Asset Sources will
   * automatically be configured in the Asset Resolver.<br>
   *
   * If at some point you need to add an additional asset source, but you don't
   * want to declare it in a RegistryClient registry somewhere, you can set
   * your asset source on your AssetResolver using the
   * <code>AdditionalAssetSources<code> property.
   *
	 * @param pAssetSources array of nucleus paths to your asset sources<br><br>
   *
	 */
	public void setAssetSources(String[] pAssetSources) {
		mAssetSources = pAssetSources; }

  
  // -------------------------------------
	// property: additionalAssetSources
	private String[] mAdditionalAssetSources = new String[0];

	public String[] getAdditionalAssetSources() {
		return mAdditionalAssetSources; }

	/**
	 * This is the list of Asset Sources which will get searched through
   * in addition to the ones listed in the assetSources property.<br>
   *
   * NOTE: this is intended to be an <I>additional</I> list of AssetSources.
   * Only repositories and virtual file systems are accepted here; they are
   * registered under their repository name or the last part of their VFS name.
   * The additional asset sources are only read if assetSources is not empty.<br><br>
   *
   * @param pAdditionalAssetSources array of nucleus paths to your asset sources<br><br>
   *
	 */
	public void setAdditionalAssetSources(String[] pAdditionalAssetSources) {
		mAdditionalAssetSources = pAdditionalAssetSources; }
  
  // -------------------------------------
  
  /**
   * Get all the Version Managers which were found in the
   * AssetSources property.
   */
  public Collection getVersionManagers() { return mVersionManagers; }

  // -------------------------------------
	// constructors
	// -------------------------------------

	public AssetResolverImpl() {
		super(); }

  // -------------------------------------
	// public methods
	// -------------------------------------

  /**
   * Resolves the asset behind the given URI, using '/' as the
   * delimiter of the URI parts.
   *
	 * @param the URI of the target object BLANK not allowed<br><br>
   *
	 * @returns a special wrapper object which refers to some kind
   * of Object.  Some object could either be the "real" object, or
   * some special representation thereof.  The wrapper will tell you
   * what kind of asset you're dealing with.<br><br>
   *
	 * @throws IllegalArgumentException if the passed in URI String
   * is <= 0 length, or it doesn't start with the correct portion of the
   * asset protocol<br><br>
   *
	 * @throws AssetResolverException if the repository lookup of the
   * item fails
   */
	public AssetWrapper resolveAsset(String pAssetURI)
	throws AssetResolverException
  {
    return resolveAsset(pAssetURI, '/'); }

  // -------------------------------------

  /**
   * Resolves the asset behind the given URI.  Versioned URIs are
   * fetched through the version manager; plain asset URIs are looked
   * up in the registered repository, virtual file system or Nucleus.
   *
	 * @param the URI of the target object BLANK not allowed<br><br>
   *
   * @param pIdSeparatorChar the char used to delimit the string uri
   * passed in.
   *
	 * @returns a special wrapper object which refers to some kind
   * of Object.  Some object could either be the "real" object, or
   * some special representation thereof.  The wrapper will tell you
   * what kind of asset you're dealing with.<br><br>
   *
	 * @throws IllegalArgumentException if the passed in URI String
   * is <= 0 length, or it doesn't start with the correct portion of the
   * asset protocol<br><br>
   *
	 * @throws AssetResolverException if the repository lookup of the
   * item fails
   */
	public AssetWrapper resolveAsset(String pAssetURI, char pIdSeparatorChar)
  throws AssetResolverException {
    if (!mInitialized) {
      initialize();
    }
		if ((null == pAssetURI) || (pAssetURI.trim().length() == 0) ||
    		(!pAssetURI.startsWith("atgasset:/") && !pAssetURI.startsWith("atgvm://"))) {
			throw new IllegalArgumentException(Resources.getString("AssetResolverImpl.1")
        + "atgasset:/");
    }
    boolean isVersioned = pAssetURI.startsWith("atgvm://");

    // if this is a versioned component, let the version manager fetch the asset version for us
    if (isVersioned) {
      // A failure here is only logged. The URI then reaches parseURI, which rejects anything not
      // starting with "atgasset:/", so a failed versioned lookup ends in IllegalArgumentException
      // rather than a null result.
      try {
        AssetVersion versionedasset = AssetUtils.getVersionManager().getAssetVersion(
              VersionManagerURI.getURI(pAssetURI, AssetUtils.getVersionManager()));
        return new VersionedRepositoryAssetWrapper(versionedasset);
      } catch (Exception e) {
        // log it and fall through to the plain asset lookup
        if (AssetUtils.getVersionManager().isLoggingError()) {
          AssetUtils.getVersionManager().logError(e);
        }
      }
    }

    // The parts are component name, item descriptor and the rest. See AssetUtils.parseURI for how
    // missing separators leave empty parts.
    String[] uri = AssetUtils.parseURI(pAssetURI, pIdSeparatorChar);
    String componentName = AssetUtils.getURIComponentName(uri);

    // this is the object which is managing the component in the URI
    Object component = mAssetSourceComponents.get(componentName);
    // An unknown source name yields null, not an exception, so resolveAssets stores null for it.
    if (component == null)
      return null;

    // The item is looked up by id and descriptor name. A missing item gives null, while a
    // repository failure is wrapped in AssetResolverException.
    if (component instanceof Repository) {
      try {
        RepositoryItem item = ((Repository)component).
          getItem(AssetUtils.getURIItemId(uri), AssetUtils.getURIItemDescriptorName(uri));
        if (item == null)
          return null;
        else
          return new RepositoryAssetWrapper(item, pAssetURI);
      } catch (RepositoryException e) {
        throw new AssetResolverException(e);
      }
    } else if (component instanceof VirtualFileSystem) {
      VirtualFile f = ((VirtualFileSystem)component).getFile(AssetUtils.getURIVirtualFile(uri));
      if (f == null)
        return null;
      else
        return new VirtualFileAssetWrapper(f, pAssetURI);
    } else if (component instanceof Nucleus) {
      // Nothing checks that the Nucleus path names an existing component. The wrapper is built
      // from the URI text alone.
      return new NucleusAssetWrapper(pAssetURI, AssetUtils.getURINucleusPath(uri));
    } else {
      // Any other registered type is logged and treated as unresolved.
      if (isLoggingWarning())
        logWarning(Resources.getString("AssetResolverImpl.2") + componentName +
          Resources.getString("AssetResolverImpl.3") +
          component.getClass().getName() + Resources.getString("AssetResolverImpl.4"));
    }

    return null;
  }

  // -------------------------------------

  /**
   * This is the same as calling resolveAssets with '/' as the
   * separator char.
   *
	 * @param pAssetURIs array of the URIs of the target objects BLANK not allowed<br><br>
   *
	 * @returns an array of special wrapper objects which refers to some kind
   * of Object.  Some object could either be the "real" object, or
   * some special representation thereof.  The wrapper will tell you
   * what kind of asset you're dealing with.  This array is 1-to-1
   * in order with the passed in array.  In other words, if you pass
   * in 40 URIs, you can expect to get 40 objects back in this array;
   * in the cases where an object couldn't be resolved, a null will be
   * inserted, so that the client will be able to tell at a glance
   * which ones were resolved with a single array access, rather than
   * having to iterate through possibly returned arrays of items.<br><br>
   *
	 * @throws IllegalArgumentException if the passed in array
   * is length <= 0; or only if the array itself is null.  No other
   * exceptions are thrown.
   */
	public AssetWrapper[] resolveAssets(String[] pAssetURIs) {
    return resolveAssets(pAssetURIs, '/'); }

  // -------------------------------------

  /**
   * Resolve multiple assets at once.
   *
	 * @param pAssetURIs array of the URIs of the target objects BLANK not allowed<br><br>
   *
   * @param pSeparatorChar the char used to delimit the string uri
   * passed in.
   *
	 * @returns an array of special wrapper objects which refers to some kind
   * of Object.  Some object could either be the "real" object, or
   * some special representation thereof.  The wrapper will tell you
   * what kind of asset you're dealing with.  This array is 1-to-1
   * in order with the passed in array.  In other words, if you pass
   * in 40 URIs, you can expect to get 40 objects back in this array;
   * in the cases where an object couldn't be resolved, a null will be
   * inserted, so that the client will be able to tell at a glance
   * which ones were resolved with a single array access, rather than
   * having to iterate through possibly returned arrays of items.<br><br>
   *
	 * @throws IllegalArgumentException if the passed in array
   * is length <= 0; or only if the array itself is null.  No other
   * exceptions are thrown.
   */
	public AssetWrapper[] resolveAssets(String[] pAssetURIs, char pSeparatorChar)
	{
    if (!mInitialized) {
      initialize();
    }
		if ((null == pAssetURIs) || (pAssetURIs.length == 0))
    {
			throw new IllegalArgumentException(Resources.getString("AssetResolverImpl.5"));
    }
    // One slot per input URI, in the same order, so callers can match results by index.
    AssetWrapper[] objects = new AssetWrapper[pAssetURIs.length];

    for (int i = 0; i < pAssetURIs.length; i++)
    {
      // Only IllegalArgumentException and AssetResolverException become a null slot and a warning.
      // Any other runtime exception stops the whole batch.
      try {
        objects[i] = resolveAsset(pAssetURIs[i], pSeparatorChar);
      } catch (IllegalArgumentException e) {
        objects[i] = null;
        if (isLoggingWarning())
          logWarning(e.getMessage());
      } catch (AssetResolverException e) {
        objects[i] = null;
        if (isLoggingWarning())
          logWarning(e.getCause().getMessage());
      }
    }
    return objects;
  }

  // -------------------------------------

  /**
   * Get the "friendly" name of the assetSource which has been registered.
   * For example if a Repository at nucleus path "/atg/my/MyRepository" is registered
   * as "pubnet", then calling this method with the Repository as the parameter will
   * return "pubnet".<br><br>
   *
   * This is useful when a client has an asset and wants to build an
   * "atgasset:/pubnet/some-descriptor/12345" to pass on to another process/system.
   * The name returned by this call is the assetSource name to use for that URI.
   *
   * @param pComponent the component which has already been registered in your
   * AssetSources or AdditionalAssetSources property.
   *
   * @return null if the component you asked for isn't registered.
   */
 	public String getAssetSourceName(Object pComponent) {
    if (!mInitialized) {
      initialize();
    }
    // Registration stores the file system inside a VirtualFileSystemWrapper, not the wrapper
    // itself. The lookup must unwrap the same way or it would miss.
    Object component = null;
    if (pComponent instanceof VirtualFileSystemWrapper)
      component = ((VirtualFileSystemWrapper)pComponent).getVirtualFileSystem();
    else
      component = pComponent;
    return (String)mReverseAssetSourceComponents.get(component); }

  // -------------------------------------

  /**
   * Get the underlying component object which has been registered at the given
   * name, if it exists.
   *
   * @param pName  the name of an asset source which has been
   * registered in this AssetResolver.
   *
   * @return either null if there is no such asset source component,
   * or a repository object, or a virtual file system object, or some other
   * object which was registered as part of the assetSources or additionalAssetSources.
   */
	public Object getAssetSourceComponent(String pName) {
    if (!mInitialized) {
      initialize();
    }
    return mAssetSourceComponents.get(pName); }

  // -------------------------------------

  /**
   * Registers a component under the given asset source name.
   */
	private void addAssetSourceComponent(String pKey, Object pValue) {
    // Unwrapped so both maps hold the underlying file system. getAssetSourceName unwraps its
    // argument to match.
    if (pValue instanceof VirtualFileSystemWrapper)
      pValue = ((VirtualFileSystemWrapper)pValue).getVirtualFileSystem();
    // The first component registered under a name wins. The only replacement allowed is a
    // GenericSecuredRepository whose getRepository() is the very GSARepository already registered
    // there. Every other duplicate is dropped and logged only at debug level.
    Object registeredValue = mAssetSourceComponents.get(pKey);
    // check for overlapping components
    if (registeredValue != null) {
      // if we have a match with a secured repository, treat it as an overwrite
      if (pValue instanceof GenericSecuredRepository && registeredValue instanceof GSARepository &&
         ((GenericSecuredRepository)pValue).getRepository() == registeredValue) {
        // The replaced repository keeps its entry in the reverse map, so both the secured and the
        // plain repository map back to this name.
        mAssetSourceComponents.put(pKey, pValue);
        mReverseAssetSourceComponents.put(pValue, pKey);
      } else if (isLoggingDebug()) {
        // otherwise abort
        logDebug(Resources.getString("AssetResolverImpl.6") + pKey);
      }
    } else {
      mAssetSourceComponents.put(pKey, pValue);
      mReverseAssetSourceComponents.put(pValue, pKey);
    }
  }

  // -------------------------------------

  /**
   * This is invoked at the first call against the AssetResolver,
   * so that thereafter we can access the correct information in our
   * registered AssetSources.
   */
	private synchronized void initialize() {
		// Called from every public lookup; returns at once after a complete run.
		if (mInitialized) {
			return;
    }
    // Kept false while building. The empty-assetSources return below leaves it false, so each
    // later call runs initialize again and logs the warning again. In that case neither the
    // additional sources nor "nucleus" are ever registered.
    mInitialized = false;
    mAssetSourceComponents.clear();
    mVersionManagers.clear();

    String[] assetSources = getAssetSources();
		if (assetSources == null || assetSources.length == 0) {
			if (isLoggingWarning())
				logWarning(Resources.getString("AssetResolverImpl.7"));
			return;
		}
		for (int i = 0; i < assetSources.length; i++)
		{
			// Each entry is a Nucleus path resolved through this service. A path that resolves to
			// nothing is logged and skipped.
			Object component = resolveName(assetSources[i]);
			if (component == null)
      {
        if (isLoggingWarning())
          logWarning(Resources.getString("AssetResolverImpl.8") +
            assetSources[i] + Resources.getString("AssetResolverImpl.9"));

      } else if (component instanceof RegistryService) {
				// Registry elements are taken by type. GSA, secured and component repositories
				// register under their repository name, and file systems under the last part of
				// their VFS name. Other element types are skipped without a warning.
				Enumeration e = ((RegistryService)component).listElements();
				while (e.hasMoreElements())
        {
					Object o = e.nextElement();
          if (o instanceof GSARepository) {
            addAssetSourceComponent(((GSARepository)o).getRepositoryName(), o);
          } else if (o instanceof GenericSecuredRepository) {
            addAssetSourceComponent(((GenericSecuredRepository)o).getRepositoryName(), o);
          } else if (o instanceof VirtualFileSystem) {
            // register under the last part of the VFSName
            String vfsName = ((VirtualFileSystem)o).getVFSName();
            // For example, a VFS name "/atg/content/myVfs" registers as "myVfs". A name without
            // '/' is used whole.
            if (vfsName.lastIndexOf('/') != -1)
              vfsName = vfsName.substring(vfsName.lastIndexOf('/') + 1);
            addAssetSourceComponent(vfsName, o);
          } else if (o instanceof ComponentRepository) {
            addAssetSourceComponent(((ComponentRepository)o).getRepositoryName(), o);
          }
				}
			} else if (component instanceof VersionManager) {
        // Versioned repositories and file systems are registered under the keys of the version
        // manager's maps, not under their own names. The map values are Nucleus paths.
        mVersionManagers.add(component);
        // add all the versioned repositories as asset sources
        Map map = ((VersionManager)component).getVersionedRepositories();
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {
          String key = (String)iter.next();
          Repository rep = (Repository)resolveName((String)map.get(key));
          // Only GSA and secured repositories are accepted here. Any other repository type is
          // logged and not registered.
          if (rep instanceof GSARepository) {
            addAssetSourceComponent(key, rep);
          } else if (rep instanceof GenericSecuredRepository) {
            addAssetSourceComponent(key, rep);
          } else {
            if (isLoggingWarning())
              logWarning(Resources.getString("AssetResolverImpl.10") +
                         (rep == null ? String.valueOf(map.get(key)) : rep.getClass().getName()));
          }
        }
        // add versioned virtual file systems too
        map = ((VersionManager)component).getVersionedVirtualFileSystems();
        iter = map.keySet().iterator();
        while (iter.hasNext()) {
          String key = (String)iter.next();
          // File systems are registered with no type check beyond the cast.
          VirtualFileSystem vfs = (VirtualFileSystem)resolveName((String)map.get(key));
          addAssetSourceComponent(key, vfs);
        }
      } else {
				if (isLoggingWarning())
					logWarning(assetSources[i] + Resources.getString("AssetResolverImpl.11"));
      }
    }
    // Read only when assetSources is non-empty, since the empty case returned above. Unlike
    // registry elements, a ComponentRepository is not accepted here, and a path that resolves to
    // nothing falls into the warning branch.
    String[] additionalReps = getAdditionalAssetSources();
    if (additionalReps != null) {
      for (int i = 0; i < additionalReps.length; i++) {
        Object o = resolveName(additionalReps[i]);
        if (o instanceof GSARepository) {
          addAssetSourceComponent(((GSARepository)o).getRepositoryName(), o);
        } else if (o instanceof GenericSecuredRepository) {
          addAssetSourceComponent(((GenericSecuredRepository)o).getRepositoryName(), o);
        } else if (o instanceof VirtualFileSystem) {
            // register under the last part of the VFSName
            String vfsName = ((VirtualFileSystem)o).getVFSName();
            if (vfsName.lastIndexOf('/') != -1)
              vfsName = vfsName.substring(vfsName.lastIndexOf('/') + 1);
            addAssetSourceComponent(vfsName, o);
				} else {
          if (isLoggingWarning())
            logWarning(additionalReps[i] + Resources.getString("AssetResolverImpl.12"));
        }
      }
    }
    // Registered last. If an earlier source already took the name "nucleus", the first-wins rule
    // keeps that one, and Nucleus paths then cannot be resolved through this resolver.
    addAssetSourceComponent("nucleus", Nucleus.getGlobalNucleus());

    // Set only after every source is registered.
    mInitialized = true;
  }

  public AssetInfo getAssetInfo(String pURI)
  {
    return getAssetInfo(pURI, '/');
  }

  public AssetInfo getAssetInfo(String pURI, char pSeparator)
  {
    // Builds the info from the URI text alone, without initializing or consulting the registered
    // sources.
    return new AssetInfoImpl(pURI, pSeparator);
  }

  /**
   * This servlet provides administrative interface to the AssetResolver.
   */
  @Override
  protected Servlet createAdminServlet() {
    return new AssetResolverAdminServlet(this, getNucleus());
  }

  // internal servlet class, prints the registered asset sources before the default admin page
  class AssetResolverAdminServlet extends ServiceAdminServlet {

    public AssetResolverAdminServlet(
        AssetResolver pAssetResolver,
        Nucleus pNucleus)
    {
      super(pAssetResolver, pNucleus);
    }

    @Override
    protected void printAdmin(HttpServletRequest pRequest,
                                HttpServletResponse pResponse,
                                ServletOutputStream pOut)
        throws ServletException, IOException
    {
      // createAdminServlet passes this resolver as the service, so the cast holds for servlets
      // built there.
      AssetResolverImpl ar = (AssetResolverImpl)mService;

      printAdminInfo(pRequest, pOut, ar);

      super.printAdmin(pRequest, pResponse, pOut);
    }

    protected void printAdminInfo(HttpServletRequest pRequest,
                                ServletOutputStream pOut, AssetResolverImpl pAssetResolver)
        throws ServletException, IOException
    {
      pOut.println("<h1>Registered Asset Sources</h1>");

      // The admin page does not trigger initialization. Before the first lookup it shows only a
      // notice.
      if (!pAssetResolver.mInitialized) {
        pOut.println(Resources.getString("AssetResolverImpl.13"));
      } else {
        pOut.println("<table frame=\"BORDER\">");
        pOut.println("<tr><th>Asset Source Name</th><th>Nucleus Path</th><th>Type</th></tr>");
        // HashMap order, so rows appear in no fixed order. Row classes alternate, starting with
        // "even".
        Iterator iter = pAssetResolver.mAssetSourceComponents.keySet().iterator();
        for (int i = 0; iter.hasNext(); i++) {
          String key = (String)iter.next();
          Object value = pAssetResolver.mAssetSourceComponents.get(key);
          pOut.println("<tr class=\"" + (((i % 2) == 1) ? "odd" : "even") + "\">");

          pOut.println("<td>" + key + "</td>");
          // Nucleus components show their absolute path; other values fall back to toString.
          if (value instanceof GenericService)
            pOut.println("<td>" + ((GenericService)value).getAbsoluteName() + "</td>");
          else
            pOut.println("<td>" + (value.toString() == null ? "Not a nucleus component" : value.toString()) + "</td>");
          pOut.println("<td>" + value.getClass().getName() + "</td></tr>");
        }
        pOut.println("</table>");
      }
    }
  }

}
