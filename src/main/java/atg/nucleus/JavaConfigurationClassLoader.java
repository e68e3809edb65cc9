package atg.nucleus;

import atg.vfs.VirtualFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * A JavaConfigurationClassLoader is a class loader used with
 * compiled Java configuration classes.  These class loaders
 * are created by JavaConfigurationClassLoaders.  
 **/

public class JavaConfigurationClassLoader extends ClassLoader
{
  /**
   * This constant is used for tracking revisions.
   * <br>Value is: <code>
   * $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/JavaConfigurationClassLoader.java#2 $$Change: 651448 $
   * </code></br>
   */

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/JavaConfigurationClassLoader.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  ClassLoader mLoader;
  /**
   * Caches the classes this loader defined, keyed by name. The Hashtable lets the unlocked lookup
   * in loadClass read it safely.
   */
  Dictionary mClasses = new Hashtable ();
  /**
   * Holds each class file's timestamp at define time, which JavaConfigurationClassLoaders compares
   * to decide when a new loader is needed.
   */
  Dictionary mLastModTimes = new Hashtable ();
  VirtualFile mClassDir;

  //-------------------------------------
  /**
   * Creates a new ClassLoader used for loading classes created by
   * a Java configuration
   * @param pClassDir class directory
   **/  
  public JavaConfigurationClassLoader (VirtualFile pClassDir)
  {
    super ();
    // Delegation goes to the loader of this class and not to the default parent.
    mLoader = getClass ().getClassLoader ();
    mClassDir = pClassDir;
  }

  //-------------------------------------
  public boolean isClassLoaded (String pName)
  {
    return (mClasses.get (pName) != null);
  }

  //-------------------------------------
  public long getClassModificationTime (String pName)
  {
    Long l = (Long)mLastModTimes.get (pName);
    // -1 means this loader did not define the class.
    if (l == null) return -1;
    return l.longValue ();
  }

  //-------------------------------------
  /**
   * Unqualified class names are searched in the class directory first.
   **/
  
  protected Class loadClass(String pName, boolean pResolve)
    throws ClassNotFoundException
  {
    // first see if class is already loaded
    Class ret = (Class)mClasses.get (pName);
    // This is the unlocked fast path. The recheck under the lock keeps a name from being defined
    // twice, which defineClass would reject.
    if (ret != null) return ret;

    // if not, then do it now

    synchronized (this) {

      // maybe someone else loaded it while we were waiting
      ret = (Class)mClasses.get (pName);
      if (ret != null) return ret;

      // Only names without a package are looked for in the class directory, and qualified names
      // always go to the fallback loaders.
      if (pName.indexOf ('.') < 0) {
        VirtualFile f = mClassDir.getChild (pName + ".class");
        if (f.isFile () && f.canRead ()) {
          try {
            byte[] classBytes = readFileBytes (f);
            ret = defineClass (pName, classBytes, 0, classBytes.length);
            mClasses.put (pName, ret);
            mLastModTimes.put (pName, new Long(f.lastModified ()));
            if (pResolve) resolveClass (ret);
            return ret;
          }
          catch (IOException e) {
            throw new ClassNotFoundException ("Can't read class file: " + f);
          }
        }
        // else fall through to our parent
      }

      if (mLoader != null)
        return mLoader.loadClass (pName);
      return findSystemClass (pName);
    }
  }

  //-------------------------------------
  /**
   * Utility method.  Returns the bytes in a file.  If the file cannot
   * be read or does not exist, an exception is thrown
   */

  public static byte[] readFileBytes (VirtualFile pFile)
    throws IOException
  {
    InputStream fin = null;
    try {
      fin = pFile.getInputStream ();
      // The buffer is sized from the reported length, which must fit in an int.
      byte[] ret = new byte[(int)pFile.length ()];

      // read the file into ret
      int numToRead = ret.length;
      while (numToRead > 0) {
	// read may return fewer bytes than asked, so the loop runs until the buffer is full. A -1
	// before that means the file is shorter than its reported length.
	int numRead = fin.read (ret, ret.length - numToRead, numToRead);
	if (numRead < 0)
	  throw new IOException ("Premature end of file in: " + pFile);
	numToRead -= numRead;
      }

      return ret;
    }
    catch (IOException e) {
      throw e;
    }
    finally {
      try {
	// Close errors are ignored so they cannot replace the result or the exception from reading.
	if (fin != null) fin.close ();
      } catch (IOException exc) {}
    }
  }
}
