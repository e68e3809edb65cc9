package atg.servlet.pagecompile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import atg.vfs.VirtualFile;

/**
 * A class loader that loads classes from a list of class roots (virtual
 * directories), ahead of its parent. A new loader is made to load new
 * versions of the same classes.
 */
public class ReusableClassLoader extends ClassLoader
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/ReusableClassLoader.java#1 $$Change: 651448 $";

  /** The class roots searched for class files */
  VirtualFile[] mFiles;

  public ReusableClassLoader(ClassLoader pParent) {
    super(pParent);
  }

  public void setFiles(VirtualFile[] pFiles) {
    mFiles = pFiles;
  }

  public VirtualFile[] getFiles() {
    return mFiles;
  }

  //-------------------------------------
  /** If true, classes are looked for in the parent before the files (by default the files come first) */
  boolean mParentFirst = false;

  public void setParentFirst(boolean pParentFirst) {
    mParentFirst = pParentFirst;
  }

  /**
   * Loads a class this loader has loaded or finds, else asks the parent
   * (with parentFirst, the parent is asked first).
   */
  protected synchronized Class loadClass(String pName, boolean pResolve)
    throws ClassNotFoundException
  {
    Class c = findLoadedClass(pName);
    if (c == null && mParentFirst) {
      try {
        return super.loadClass(pName, pResolve);
      }
      catch (ClassNotFoundException exc) {
        // then from the files
      }
    }
    if (c == null) {
      try {
        c = findClass(pName);
      }
      catch (ClassNotFoundException exc) {
        // then from the parent
      }
    }
    if (c == null) return super.loadClass(pName, pResolve);
    if (pResolve) resolveClass(c);
    return c;
  }

  /**
   * Defines the class from the first class root that holds its class
   * file; throws ClassNotFoundException if none does.
   */
  protected Class findClass(String pName) throws ClassNotFoundException
  {
    String path = pName.replace('.', '/') + ".class";
    for (int i = 0; mFiles != null && i < mFiles.length; i++) {
      VirtualFile f = mFiles[i].getChild(path);
      if (f == null || !f.exists()) continue;
      try {
        InputStream in = f.getInputStream();
        try {
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          byte[] buf = new byte[4096];
          int n;
          while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
          return defineClass(pName, bytes.toByteArray(), 0, bytes.size());
        }
        finally {
          in.close();
        }
      }
      catch (IOException exc) {
        throw new ClassNotFoundException(pName, exc);
      }
    }
    throw new ClassNotFoundException(pName);
  }
}
