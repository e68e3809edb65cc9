package atg.service.configuration;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.nucleus.naming.ComponentName;
import atg.servlet.pagecompile.ServicesManifestClassLoader;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileOpenerImpl;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Servlet;
import javax.servlet.jsp.PageContext;

/**
 * Provides services for configuring the DSP Tag Libraries
 */
public class DspTagLibConfiguration
  extends GenericService
{

  //---------------------------------------------------------------------------
  // Constants and variables

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/DspTagLibConfiguration.java#2 $$Change: 651448 $";

  /**
   * Attribute name for the last updated output of a request URI.
   */
  public static final String DSP_LAST_UPDATED_OUTPUT_FOR_REQUEST_URI = "atg.taglib.dspjsp.PageTag.currentOutputForRequestUri";

  /**
   * Nucleus name of the DspTagLibConfiguration component
   */
  public static final ComponentName TAG_NAME_ENCODER_SERVICE_NAME = ComponentName
    .getComponentName("/atg/dynamo/servlet/pagecompile/TagNameEncoderService");
  

  /**
   * Singleton instance of DspTagLibConfiguration, we look this up only once.
   */
  static volatile DspTagLibConfiguration sDspTagLibConfiguration;

  /**
   * Resolve only attempt once.
   */
  static volatile boolean sResolvedDspTagLibConfiguration;

  //---------------------------------------------------------------------------
  // Methods

  /**
   * Bundle Support additional class path jars and folders
   */
  File[] mBundleSupportClasspathFiles;

  /**
   * Bundle Support additional class path jars and folders. If set, the values
   * are interpreted as java.io.File paths. Each file should be a jar or zip
   * archive to add to the class path, or a directory which will be added to the
   * class path. These classes will be used to populate the Bundle Support class
   * loader.
   */
  public void setBundleSupportClasspathFiles(File[] pBundleSupportClasspathFiles) {
    mBundleSupportClasspathFiles = pBundleSupportClasspathFiles;
  }

  /**
   * Bundle Support additional class path jars and folders. If set, the values
   * are interpreted as java.io.File paths. Each file should be a jar or zip
   * archive to add to the class path, or a directory which will be added to the
   * class path. These classes will be used to populate the Bundle Support class
   * loader.
   */
  public File[] getBundleSupportClasspathFiles() {
    return mBundleSupportClasspathFiles;
  }

  /**
   * Returns the additional classpath files as VirtualFile instances that refer
   * to the same Java files that the File implementations pointed to. This will
   * return a copy of the array.
   * 
   * @throws ServiceException
   *           If one of the File instances cannot be converted to a Virtual
   *           File.
   */
  public VirtualFile[] getBundleSupportClasspathVirtualFiles()
    throws ServiceException {
    File[] files = getBundleSupportClasspathFiles();
    // Null and empty both yield an empty array, never null.
    if (null == files || files.length == 0)
      return new VirtualFile[0];

    VirtualFile[] vfiles = new VirtualFile[files.length];
    for (int i = 0; i < vfiles.length; i++)
      try {
        // This needs mVirtualFileOpener, which exists only after doStartService. The first file
        // that cannot be opened aborts the whole conversion. Two files in give two VirtualFiles
        // out, in the same order.
        vfiles[i] = mVirtualFileOpener.openVirtualFileFromFile(files[i]);
      }
      catch (IOException e) {
        throw new ServiceException("Could not create VirtualFile for file "
          + files[i] + ".", e);
      }
    return vfiles;
  }

  /**
   * Sets the child-first prefixes, trimmed and with a leading "/" removed.
   */
  public void setBundleSupportChildFirstPrefixes(String[] pBundleSupportChildFirstPrefixes) {
    if (pBundleSupportChildFirstPrefixes != null) {
      String[] copy = new String[pBundleSupportChildFirstPrefixes.length];
      for (int i = 0; i < pBundleSupportChildFirstPrefixes.length; i++) {
        // Every element must be non-null. For example, "/atg/taglib " is stored as "atg/taglib". A
        // null array is stored as null.
        copy[i] = pBundleSupportChildFirstPrefixes[i].trim();
        if (copy[i].startsWith("/"))
          copy[i] = copy[i].substring(1);
        else
          copy[i] = copy[i];
      }
      // The caller's array is left unchanged, and the copy is what gets stored.
      pBundleSupportChildFirstPrefixes = copy;
    }
    mBundleSupportChildFirstPrefixes = pBundleSupportChildFirstPrefixes;
  }

  /**
   * See setBundleSupportChildFirstPrefixes
   */
  public String[] getBundleSupportChildFirstPrefixes() {
    return mBundleSupportChildFirstPrefixes;
  }

  String[] mBundleSupportChildFirstPrefixes;

  //-------------------------------------
  /**
   * VirtualFileOpener created when the service starts.
   */
  VirtualFileOpenerImpl mVirtualFileOpener;

  @Override
  public void doStartService() throws ServiceException {
    // Because the opener is created here, classpath conversion and bundle class loaders work only
    // after the service has started.
    mVirtualFileOpener = new VirtualFileOpenerImpl(true);
    super.doStartService();
  }

  /**
   * Bundle Support class loaders, cached by parent class loader. Each loader refers to its
   * parent, so the loaders are held weakly too, else no key could ever be cleared.
   */
  private static final WeakHashMap<ClassLoader, WeakReference<ServicesManifestClassLoader>> sClassLoaderToLayeredBundleLoader = new WeakHashMap<ClassLoader, WeakReference<ServicesManifestClassLoader>>();

  /**
   * Returns a ServicesManifestClassLoader that knows how to load classes from
   * the bundle support class path. One class loader is created per parent
   * class loader and reused afterwards.
   * 
   * @param pParentClassLoader
   *          The class loader that should be used as the parent for the
   *          returned class loader. If null, this class's class loader is used.
   * @return the Bundle Support class loader for the given parent class
   *         loader.
   */
  public ClassLoader createBundleSupportClassLoader(ClassLoader pParentClassLoader)
    throws ServiceException {

    // A null parent falls back to this class's loader and so shares that loader's cache entry.
    if (pParentClassLoader == null)
      pParentClassLoader = this.getClass().getClassLoader();

    ServicesManifestClassLoader clResult = null;
    // The cache is static and shared by all instances. The lock makes lookup and creation atomic,
    // so each parent gets exactly one loader while that loader is in use. Keys and loaders are held
    // weakly, so an entry disappears once its parent loader is collected.
    synchronized (sClassLoaderToLayeredBundleLoader) {
      WeakReference<ServicesManifestClassLoader> ref = sClassLoaderToLayeredBundleLoader.get(pParentClassLoader);
      clResult = (ref == null) ? null : ref.get();
      if (clResult == null) {
        clResult = new ServicesManifestClassLoader(pParentClassLoader,
          mVirtualFileOpener);
        clResult.setLogger(this);
        // Files and prefixes are read only when a loader is first created, so later changes to
        // this component never reach cached loaders. If conversion throws, nothing is cached and
        // the next call tries again.
        clResult.setFiles(getBundleSupportClasspathVirtualFiles());
        if (getBundleSupportChildFirstPrefixes() != null)
          clResult.setChildFirstPrefixes(getBundleSupportChildFirstPrefixes());
        sClassLoaderToLayeredBundleLoader.put(pParentClassLoader, new WeakReference<ServicesManifestClassLoader>(clResult));
      }
    }
    return clResult;
  }

  //---------------------------------------------------------------------------
  // Page Tag Related APIs

  /**
   * Defines a listener for the beginning and ending of each dspjsp page request
   */
  public static interface PageTagListener
  {
    /**
     * Invoked when the page tag begins
     * @param pContext - the JSP Page Context 
     */
    public void beginPageTag(PageContext pContext);

    /**
     * Invoked when the page tag ends
     * @param pContext - the JSP Page Context 
     */
    public void endPageTag(PageContext pContext);
  };

  /**
   * Static, so every instance registers into and notifies from the same list. The copy-on-write
   * list lets notification iterate over a snapshot, so listeners may be added or removed while a
   * notification is running.
   */
  private static final List<PageTagListener> mPageTagListeners = new CopyOnWriteArrayList<PageTagListener>();

  /**
   * Gets the list of registered page tag listeners.
   * @return an array of the registered page tag listeners
   */
  public synchronized PageTagListener[] getPageTagListeners() {
    return mPageTagListeners.toArray(new PageTagListener[0]);
  }

  /**
   * Sets the page tag listeners.
   * @param pPageTagListeners - array of page tag listeners to register
   */
  public synchronized void setPageTagListeners(PageTagListener[] pPageTagListeners) {
    // This replaces the listeners rather than merging with them. A null array leaves no listeners.
    // A listener that appears twice in the array is registered once, in array order.
    mPageTagListeners.clear();
    if (pPageTagListeners != null)
      for (PageTagListener listenerCur : pPageTagListeners)
        addPageTagListener(listenerCur);
  }

  /**
   * Adds a page tag listener.
   * @param pPageTagListener  a page tag listener to register
   */
  public synchronized void addPageTagListener(PageTagListener pPageTagListener) {
    // The check and the add both happen under the instance lock, so this method never adds the
    // same listener twice.
    if (!mPageTagListeners.contains(pPageTagListener))
      mPageTagListeners.add(pPageTagListener);
  }

  /**
   * Removes a page tag listener.
   * @param pPageTagListener  a page tag listener to unregister
   * @return true if the list contained the specified element
   */
  public synchronized boolean removePageTagListener(PageTagListener pPageTagListener) {
    return mPageTagListeners.remove(pPageTagListener);
  }

  /**
   * Notifies the registered page tag listeners that a page tag is beginning.
   * @param pContext - the JSP Page Context 
   */
  public void beginPageTag(PageContext pContext) {
    // Listeners are called in registration order. An exception from one listener stops the rest
    // and reaches the caller.
    if (!mPageTagListeners.isEmpty()) {
      for (PageTagListener listenerCur : mPageTagListeners)
        listenerCur.beginPageTag(pContext);
    }
  }

  /**
   * Notifies the registered page tag listeners that a page tag is ending.
   * @param pContext - the JSP Page Context 
   */
  public void endPageTag(PageContext pContext) {
    if (!mPageTagListeners.isEmpty()) {
      for (PageTagListener listenerCur : mPageTagListeners)
        listenerCur.endPageTag(pContext);
    }
  }

  //---------------------------------------------------------------------------
  // Droplet Tag Related APIs

  /**
   * Defines a listener for the beginning and ending of each droplet tag.
   */
  public static interface DropletTagListener
  {
    /**
     * Method that is invoked when the droplet tag begins.
     * @param pContext - the JSP Page Context 
     * @param pServlet - the servlet/droplet
     * @param bUsingBufferedBodyContent - true if ServletOutputStream is used
     */
    public void beginDropletTag(PageContext pContext, Servlet pServlet,
      boolean bUsingBufferedBodyContent);

    /**
     * Method that is invoked when the droplet tag ends.
     * @param pContext - the JSP Page Context 
     * @param pServlet - the servlet/droplet
     */
    public void endDropletTag(PageContext pContext, Servlet pServlet);
  };

  /**
   * The same sharing and snapshot iteration rules apply as for the page tag listener list.
   */
  private static final List<DropletTagListener> mDropletTagListeners = new java.util.concurrent.CopyOnWriteArrayList<DropletTagListener>();

  /**
   * Gets the registered droplet tag listeners.
   * @return an array of the registered droplet tag listeners
   */
  public synchronized DropletTagListener[] getDropletTagListeners() {
    return mDropletTagListeners.toArray(new DropletTagListener[0]);
  }

  /**
   * Sets the droplet tag listeners.
   * @param pDropletTagListeners - array of droplet tag listeners to register
   */
  public synchronized void setDropletTagListeners(DropletTagListener[] pDropletTagListeners) {
    mDropletTagListeners.clear();
    if (pDropletTagListeners != null)
      for (DropletTagListener listenerCur : pDropletTagListeners)
        addDropletTagListener(listenerCur);
  }

  /**
   * Adds a droplet tag listener.
   * @param pDropletTagListener  a droplet tag listener to register
   */
  public synchronized void addDropletTagListener(DropletTagListener pDropletTagListener) {
    if (!mDropletTagListeners.contains(pDropletTagListener))
      mDropletTagListeners.add(pDropletTagListener);
  }

  /**
   * Remove a droplet tag listener.
   * @param pDropletTagListener  a droplet tag listener to unregister
   * @return true if the list contained the specified element
   */
  public boolean removeDropletTagListener(DropletTagListener pDropletTagListener) {
    return mDropletTagListeners.remove(pDropletTagListener);
  }

  /**
   * Notifies the registered droplet tag listeners that the droplet tag is beginning.
   * @param pContext - the JSP Page Context 
   * @param pServlet - the servlet/droplet
   * @param bUsingBufferedBodyContent - true if ServletOutputStream is used
   */
  public void beginDropletTag(PageContext pContext, Servlet pServlet,
    boolean bUsingBufferedBodyContent) {
    if (!mDropletTagListeners.isEmpty()) {
      for (DropletTagListener listenerCur : mDropletTagListeners)
        listenerCur.beginDropletTag(pContext, pServlet, bUsingBufferedBodyContent);
    }
  }

  /**
   * Notifies the registered droplet tag listeners that the droplet tag is ending.
   * @param pContext - the JSP Page Context 
   * @param pServlet - the servlet/droplet
   */
  public void endDropletTag(PageContext pContext, Servlet pServlet) {
    if (!mDropletTagListeners.isEmpty()) {
      for (DropletTagListener listenerCur : mDropletTagListeners)
        listenerCur.endDropletTag(pContext, pServlet);
    }
  }

  //---------------------------------------------------------------------------
  // Configuration Instance

  /**
   * Gets the current DspTagLibConfiguration service instance as configured in
   * nucleus.
   * 
   * @return the current DspTagLibConfiguration service instance - may be null
   *         if the Nucleus service is not running.
   */
  public static DspTagLibConfiguration getInstance() {
    // Once a global Nucleus exists, only one lookup is ever attempted, and if it returns null this
    // method keeps returning null. Before Nucleus exists the flag stays false, so a later call
    // tries again.
    if (sDspTagLibConfiguration == null && !sResolvedDspTagLibConfiguration
      && Nucleus.getGlobalNucleus() != null) {
      synchronized (DspTagLibConfiguration.class) {
        if (!sResolvedDspTagLibConfiguration) {
          // The component at TAG_NAME_ENCODER_SERVICE_NAME must be a DspTagLibConfiguration, or this
          // cast throws.
          sDspTagLibConfiguration = (DspTagLibConfiguration) Nucleus
            .getGlobalNucleus().resolveName(TAG_NAME_ENCODER_SERVICE_NAME);
          sResolvedDspTagLibConfiguration = true;
        }
      }
    }
    return sDspTagLibConfiguration;
  }
}
