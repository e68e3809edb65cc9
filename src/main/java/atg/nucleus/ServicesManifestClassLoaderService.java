package atg.nucleus;

import atg.servlet.pagecompile.ServicesManifestClassLoader;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileOpener;
import atg.vfs.VirtualFileOpenerImpl;

import java.io.File;
import java.io.IOException;

/**
 * This service is a ClassLoaderService that
 * creates a ServicesManifestClassLoader based on its class path files (specified
 * using the classpathFiles property) and its parent ClassLoader
 * (determined by the parentClassLoaderService property).
 *
 * 
 */
public class ServicesManifestClassLoaderService
  extends ClassLoaderService
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ServicesManifestClassLoaderService.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------
  /**
   * The opener used to create the class loader's <code>VirtualFile</code>s.
   */
  VirtualFileOpenerImpl mVirtualFileOpener;

  //-------------------------------------
  /**
   * Property: classpathFiles
   *
   * <p>ServicesManifestClassLoader source files.
   **/

  File[] mClasspathFiles;

  //-----------------------------------------------------------------------
  /**
   *
   * flag whether or not files should be parent-first searched
   **/
  boolean mParentFirst = true;

  public void setParentFirst (boolean pParentFirst)
  {
    mParentFirst = pParentFirst;
  }

  public boolean isParentFirst ()
  {
    return mParentFirst;
  }

  /**
   * String containing prefixes, or null.
   **/
  String[] mChildFirstPrefixes;

  /**
   * Set the child-first prefixes (see getChildFirstPrefixes() for details).
   */
  public void setChildFirstPrefixes(String[] pChildFirstPrefixes)
  {
    // Trim and remove leading "/"s
    if (pChildFirstPrefixes != null)
    {
      // Works on a copy, so the caller's array is left unchanged. Entries must not be null. Each
      // is trimmed and one leading "/" removed: " /a/b " becomes "a/b".
      String copy[] = new String[pChildFirstPrefixes.length];
      for (int i=0; i<pChildFirstPrefixes.length; i++)
      {
        copy[i] = pChildFirstPrefixes[i].trim();
        if (copy[i].startsWith("/"))
          copy[i] = copy[i].substring(1);
        else
          copy[i] = copy[i];
      }
      pChildFirstPrefixes = copy;
    }
    mChildFirstPrefixes = pChildFirstPrefixes;
  }

  /**
   * The child-first prefixes passed to the class loader, or null.
   **/
  public String[] getChildFirstPrefixes()
  {
    return mChildFirstPrefixes;
  }

  //-----------------------------------------------------------------------
  /**
   *
   * The classpath elements with regard to which to resolve classes
   **/
  public void setClasspathFiles (File [] pClasspathFiles)
  {
    mClasspathFiles = pClasspathFiles;
  }
  public File[] getClasspathFiles () {
    return mClasspathFiles;
  }

  /**
   * Method called when this service is started.
   */
  public void doStartService() throws ServiceException {
    // createClassLoader dereferences this opener, so it must exist before anything calls it.
    mVirtualFileOpener = new VirtualFileOpenerImpl(true);
    super.doStartService();
  }

  /**
   * Method called when this service is stopped.
   */
  public void doStopService() throws ServiceException {
    // Stopping the superclass first means the loader is shut down before the files it reads are
    // closed.
    super.doStopService();
    mVirtualFileOpener.closeAll(true);
  }

  /**
   * Creates and returns a ServicesManifestClassLoader based on this service's
   * class path files and parent class loader service.
   */
  protected ClassLoader createClassLoader () throws ServiceException 
  {
    // A null array fails the start; an empty array is accepted.
    if (mClasspathFiles == null)
      throw new ServiceException ("Cannot start a FileClassLoaderService without first configuring property classpathFiles");

    ClassLoader parentClassLoader = null;
    // Without a parent class loader service, the Nucleus class loader is the parent.
    if (mParentClassLoaderService == null)
    {
      parentClassLoader = getNucleus().getClassLoader();
    }
    else
    {
      parentClassLoader = mParentClassLoaderService.getClassLoader();
    }

    VirtualFile[] vfiles = new VirtualFile[mClasspathFiles.length];
    for ( int i = 0; i < vfiles.length; i++ ) {
      try {
        // One unopenable file aborts creation with the IOException as cause. Files opened earlier
        // stay open in the opener until stop.
        vfiles[i] = mVirtualFileOpener.openVirtualFileFromFile(mClasspathFiles[i]);
      } catch (IOException e) {
        throw new ServiceException("Could not create VirtualFile for file " +
                                   mClasspathFiles[i] + ".", e);
      }
    }

    // The loader shares this service's opener, so closeAll at stop closes its files as well.
    ServicesManifestClassLoader clNew = new ClassLoaderServiceOwnedServicesManifestClassLoader(parentClassLoader, mVirtualFileOpener);
    clNew.setLogger(this);
    clNew.setFiles(vfiles);
    clNew.setParentFirst(isParentFirst());
    // Prefixes are passed only when configured; otherwise the loader keeps its own setting.
    if (getChildFirstPrefixes() != null) {
      clNew.setChildFirstPrefixes(getChildFirstPrefixes());
    }

    return clNew;
  }

  /**
   * A ServicesManifestClassLoader that also implements the
   * ClassLoaderServiceOwnedClassLoader interface.
   */
  public class ClassLoaderServiceOwnedServicesManifestClassLoader
    extends ServicesManifestClassLoader
    implements ClassLoaderServiceOwnedClassLoader
  {
    /**
     * Constructs a ClassLoaderServiceOwnedServicesManifestClassLoader
     * with the given class loader as its parent.
     *
     * @param pParent the parent of the new class loader
     */
    public ClassLoaderServiceOwnedServicesManifestClassLoader(
        ClassLoader pParent, VirtualFileOpener pVirtualFileOpener) {
      super(pParent, pVirtualFileOpener);
    }

    /**
     * Returns the ClassLoaderService that created this
     * ClassLoaderServiceOwnedServicesManifestClassLoader.
     *
     * @return this class loader's ClassLoaderService
     */
    public ClassLoaderService getClassLoaderService()
    {
      // The enclosing service instance, which lets a class loader be traced back to the service
      // that owns it.
      return ServicesManifestClassLoaderService.this;
    }
  }
}
