package atg.nucleus;

import atg.vfs.VirtualFile;

import java.util.Hashtable;

/**
 * A JavaConfigurationClassLoaders object maintains a set of 
 * JavaConfigurationClassLoader objects for a given set of directories.
 * Each unique directory will have exactly one class loader
 * allocated for it.
 **/

public class JavaConfigurationClassLoaders
{
  /**
   * This constant is used for tracking revisions.
   * <br>Value is: <code>
   * $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/JavaConfigurationClassLoaders.java#2 $$Change: 651448 $
   * </code></br>
   */

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/JavaConfigurationClassLoaders.java#2 $$Change: 651448 $";

  // local variables
  Hashtable mClassLoaders = new Hashtable ();

  //-------------------------------------
  /**
   * Creates a new JavaConfigurationClassLoaders
   **/
  public JavaConfigurationClassLoaders ()
  {
  }

  //-------------------------------------
  synchronized public JavaConfigurationClassLoader getJavaConfigurationClassLoader (VirtualFile pDirectory, String pClassName, long pLastModifiedTime)
  {
    // There is one loader per directory, keyed by the VirtualFile.
    JavaConfigurationClassLoader ret = (JavaConfigurationClassLoader)mClassLoaders.get (pDirectory);

    // see if we need to create a new one
    if (ret != null) {
      // A class newer on disk than the loaded one forces a new loader. Example: loaded at 1000 and
      // passed 2000 gives a new loader, while 0 or -1 on either side keeps the old one.
      long l = ret.getClassModificationTime (pClassName);
      // if both modification times are valid and the value passed in
      // is newer than the one of the loaded class
      if ( (l > 0) && 
           (pLastModifiedTime > 0) && 
           (pLastModifiedTime > l)) {
        // then we have to throw away the old one
        ret = null;
      }
    }

    if (ret == null) {
      ret = new JavaConfigurationClassLoader (pDirectory);
      // Replaces the old loader in the table, and classes already loaded from it remain reachable
      // only through existing references.
      mClassLoaders.put (pDirectory, ret);
    }

    return ret;
  }
}
