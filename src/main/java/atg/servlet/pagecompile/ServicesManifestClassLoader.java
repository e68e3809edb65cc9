/*
 * Loads classes and resources from an ordered array of virtual files, on top of a parent loader.
 * loadClass uses isChildFirst to choose whether its own files or the parent are tried first. Both
 * findClass and findResource look up entries through findEntry, so an entry in an earlier file
 * hides the same path in a later one. The files, the parent-first flag and the prefixes are set
 * through setters and read on every lookup.
 */
package atg.servlet.pagecompile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileOpener;

/**
 * A class loader over virtual files (jar contents or directories opened
 * through a VirtualFileOpener).  By default it asks its parent first;
 * with parentFirst false, or for classes under a childFirstPrefix, it
 * looks in its own files first.
 */
public class ServicesManifestClassLoader extends ClassLoader
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/ServicesManifestClassLoader.java#1 $$Change: 651448 $";

  static {
    // This makes getClassLoadingLock return a lock per class name, so loadClass threads that load
    // different names do not block each other.
    registerAsParallelCapable();
  }

  VirtualFileOpener mVirtualFileOpener;
  /**
   * Starts empty so that findEntry's loop works before setFiles is called; setFiles also turns
   * null into an empty array.
   */
  VirtualFile[] mFiles = new VirtualFile[0];
  boolean mParentFirst = true;
  String[] mChildFirstPrefixes;
  ApplicationLogging mLogger;

  public ServicesManifestClassLoader(ClassLoader pParent, VirtualFileOpener pVirtualFileOpener) {
    super(pParent);
    mVirtualFileOpener = pVirtualFileOpener;
  }

  public void setFiles(VirtualFile[] pFiles) { mFiles = (pFiles == null) ? new VirtualFile[0] : pFiles; }
  public VirtualFile[] getFiles() { return mFiles; }
  public void setParentFirst(boolean p) { mParentFirst = p; }
  public boolean isParentFirst() { return mParentFirst; }
  public void setChildFirstPrefixes(String[] p) { mChildFirstPrefixes = p; }
  public String[] getChildFirstPrefixes() { return mChildFirstPrefixes; }
  public void setLogger(ApplicationLogging pLogger) { mLogger = pLogger; }
  public VirtualFileOpener getVirtualFileOpener() { return mVirtualFileOpener; }

  /**
   * All names count as child-first when parentFirst is false; otherwise a name counts only if it
   * starts with a listed prefix, so the prefix "com.x." matches "com.x.Foo".
   */
  boolean isChildFirst(String pName) {
    if (!mParentFirst) return true;
    if (mChildFirstPrefixes != null)
      for (String p : mChildFirstPrefixes)
        if (pName.startsWith(p)) return true;
    return false;
  }

  /** The entry of the path in the first file that has it, or null */
  VirtualFile findEntry(String pPath) {
    for (VirtualFile f : mFiles) {
      VirtualFile c = f.getChild(pPath);
      if (c != null && c.exists() && c.isFile()) return c;
    }
    return null;
  }

  protected Class<?> loadClass(String pName, boolean pResolve) throws ClassNotFoundException {
    synchronized (getClassLoadingLock(pName)) {
      Class<?> c = findLoadedClass(pName);
      // A miss in the loader's own files is ignored here, so the lookup goes on to the parent.
      if (c == null && isChildFirst(pName)) {
        try {
          c = findClass(pName);
        }
        catch (ClassNotFoundException e) {
        }
      }
      if (c == null) {
        try {
          // With no parent, the system class loader is asked instead.
          c = getParent() == null ? findSystemClass(pName) : getParent().loadClass(pName);
        }
        catch (ClassNotFoundException e) {
          // If the parent fails, the loader's own files are tried; for a child-first name this
          // repeats the earlier miss, and this call's ClassNotFoundException is what reaches the
          // caller.
          c = findClass(pName);
        }
      }
      if (pResolve) resolveClass(c);
      return c;
    }
  }

  protected Class<?> findClass(String pName) throws ClassNotFoundException {
    // The binary name maps to an entry path, so "a.b.C" becomes "a/b/C.class".
    VirtualFile f = findEntry(pName.replace('.', '/') + ".class");
    if (f == null) throw new ClassNotFoundException(pName);
    try {
      InputStream in = f.getInputStream();
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The loop stops at the first read that returns zero or less, and the bytes read so far
        // become the class body.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        byte[] b = out.toByteArray();
        return defineClass(pName, b, 0, b.length);
      }
      finally {
        in.close();
      }
    }
    catch (IOException e) {
      if (mLogger != null && mLogger.isLoggingError())
        mLogger.logError("can't read class " + pName + " from " + f, e);
      // A read failure is reported as a missing class, with the IOException kept as its cause.
      throw new ClassNotFoundException(pName, e);
    }
  }

  protected URL findResource(String pName) {
    VirtualFile f = findEntry(pName);
    if (f == null) return null;
    try {
      // A malformed external form gives null, the same result as a missing entry.
      return new URL(f.toExternalForm());
    }
    catch (MalformedURLException e) {
      return null;
    }
  }
}
