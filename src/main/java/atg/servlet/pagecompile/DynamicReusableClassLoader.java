package atg.servlet.pagecompile;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileOpenerImpl;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

/**
  *  A subclass of ReusableClassLoader that adds reloading for 
  *  dynamically created classes in a prefix (e.g. atg._dynamic) or
  *  for a list of reloadable classes.
  */

public class DynamicReusableClassLoader extends ReusableClassLoader {
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/DynamicReusableClassLoader.java#2 $$Change: 651448 $";

  /** a Classes prefix (e.g. atg._dynamic) that we want the reusable
      class loader to reload from.  Null if we don't want to reload. */
  
  String mClassToBeLoaded = null;

  /** Constructor */
  
  public DynamicReusableClassLoader(ClassLoader pClassLoader, 
				    String pPrefix) {
    super (pClassLoader);
    mClassToBeLoaded = pPrefix;
  }

  /**
   * Load a class by delegating to the superclass.
   */

  protected Class loadClass(String pName, boolean pResolve)
    throws ClassNotFoundException {
    return super.loadClass(pName, pResolve);
  }

  /** A list of fully qualified classes that we wish to load reloadable from a class loader */
  
  List mReloadableClasses = null;

  /** The classes to be reloaded, as Strings, for fast easy of access
      in several functions */ 

  private String [] mReloadableClassesAsString = null;

  /** Sets the reloadable classes. */
  
  public void setReloadableClasses (List pList) {
    // A null list is ignored, so any earlier list stays in effect.
    if (pList == null)
      return;
    mReloadableClasses = pList;
    // The array is a copy taken here, so later changes to the list are not seen by
    // shouldLoadClass.
    mReloadableClassesAsString = (String [])mReloadableClasses.toArray(new String[0]);
  }

  /**
   * Gets the class root directory (or jar file) from which the named
   * class would be loaded, or null if it can't be determined.
   */

  public String getClassRootDirectory (String pClassName) {
    // Maps a class name to its resource path, e.g. "a.b.C" becomes "a/b/C.class".
    String classNamePath = pClassName.replace ('.', '/') + ".class";
    URL url = getClass().getClassLoader().getResource(classNamePath);
    if (url == null) 
      return null;
    String protocol = url.getProtocol();
    String fileName;
    try {
      fileName = URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      fileName = url.getFile();
    }
    if ("file".equals(protocol)) {
      // extract the class root.
      // A file URL path ends with the resource path, so everything before it is the class root,
      // e.g. "/x/classes/a/b/C.class" gives "/x/classes/".
      int startIndex = fileName.indexOf(classNamePath);
      return fileName.substring(0, startIndex);
    }
    if ("jar".equals(protocol)) {
      // For a jar URL such as "jar:file:/x/lib.jar!/a/b/C.class", getFile gives
      // "file:/x/lib.jar!/a/b/C.class", and the text between the first ':' and the '!' is
      // "/x/lib.jar".
      int endIndex = fileName.indexOf('!');
      int startIndex = fileName.indexOf(':');
      String rootPath = fileName.substring(startIndex+1, endIndex);
      return rootPath;
    }
    // Any other protocol yields no usable root.
    return null;
  }

  /**
   * A boolean function to decide whether a class should be loaded
   * by the dynamic reusable class loader, or whether the parent class
   * loader should be given priority.
   */
  
  private boolean shouldLoadClass(String pName) {
    // Matching is a plain string prefix test, so the prefix "p._d" also matches "p._dX", and each
    // list entry matches every class whose name starts with it.
    if (mClassToBeLoaded != null && pName.startsWith(mClassToBeLoaded)) 
      return true;
    if (mReloadableClassesAsString != null) {
      for (int i = 0; i < mReloadableClassesAsString.length; ++i) {
	if (pName.startsWith(mReloadableClassesAsString[i]))
	  return true;
      }
    }
    return false;
  }
  
  /**
   * Finds the class named <var>name</var>, loading it from the class
   * root directory it is found in.  Throws ClassNotFoundException for
   * classes that should not be loaded by this class loader.
   */
  protected Class findClass(String pName) throws ClassNotFoundException {
    // Names matching neither the prefix nor the list are refused without touching the file system.
    if (shouldLoadClass(pName) == false)
      throw new ClassNotFoundException(pName);
    try {
      String root = getClassRootDirectory(pName);
      if (root == null)
	throw new ClassNotFoundException(pName);
      File f = new File (root);
      VirtualFileOpenerImpl opener = new VirtualFileOpenerImpl(false);
      VirtualFile vf = opener.openVirtualFileFromFile(f);
      VirtualFile [] files = { vf};
      // The search files are replaced on every call, so the superclass looks only in the root just
      // found for this class.
      setFiles(files);
      return super.findClass(pName);
    }
    catch (IOException e) {
      // An I/O failure while opening the root is reported as ClassNotFoundException, with the
      // original exception kept as the cause.
      throw new ClassNotFoundException (e.getMessage(), e);
    }
  }

}
