package atg.vfs.mem;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileUtils;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFileSystem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * A set of tests for MemVirtualFile
 */

public class
Tests
{
  //-----------------------------------
  /// Class Version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/mem/Tests.java#2 $$Change: 651448 $";


  //-------------------------------------
  // this is a two-dimensional array.  the first part is the path, the
  // second is 'file', 'dir' or 'link' and means the entry should be a file,
  // directory or link.  If a 3rd element is present, it is how to create the entry:
  // "fs"    = via getFile
  // anything else = via the parent's getChild; for a link it is also the
  // path of the link target on the root file system
  final static String STRING_DATA[][] = {
    {"foo", "dir", "fs"},
    {"top1", "file"},
    {"foo/bar", "dir"},
    {"foo/bar/bar1", "file"},
    {"foo/bar/baz", "dir"},
    {"foo/bar/baz1", "file"},
    {"foo/foo1", "dir"},
    {"foo/bar/qux", "file"},
    {"foo/foo2", "dir"},
    {"top2", "file"},
    {"foo/bar/baz2", "file"},
    {"foo/bar/baz3", "link", "/tmp"},
  };


  // keep references to root
  static VirtualFileSystem sRootVFS;


  /**
   * Creates a file, dir or link.
   * @param pVFS - VirtualFileSystem
   * @param pEntryArray - Entry to create
   * @exception IOException
   */
  static VirtualFile
  createEntry(VirtualFileSystem pVFS, String pEntryArray[])
    throws IOException
  {
    String strPath = pEntryArray[0];
    String strType = pEntryArray[1];
    VirtualFile vfResult = null;
    System.out.println("Test: creating entry " + strPath);

    // see what kind of file/dir to create
    boolean bIsDir = "dir".equals(strType);
    boolean bIsLink = "link".equals(strType);

    // Determine whether to use file system or create path and get.
    String strHow = pEntryArray.length < 3 ? null : pEntryArray[2];
    // Entries with no third element also go through getFile. Only a third element other than "fs"
    // uses the parent's getChild.
    if (strHow == null || strHow.equals("fs")) {
      vfResult = pVFS.getFile(strPath);
      System.out.println("Test: pVFS.getFile() returned " + vfResult);
    }
    else {
      // For example, "foo/bar/baz3" gives the parent "foo/bar" and the name "baz3", so the parent
      // must already have been created by an earlier entry.
      VirtualPath vp = new VirtualPath(strPath, "/");
      VirtualPath vpParent = vp.getParent();

      // vpParent could be null if root (i.e replacing "/" file system)
      if (vpParent != null) {
        VirtualFile vfParent = pVFS.getFile(vpParent);
        vfResult = vfParent.getChild(vp.getName());
        System.out.println("Test: vfParent.getChild() returned " + vfResult);
      }
      else {
        vfResult = pVFS.getFile(strPath);
        System.out.println("Test: pVFS.getFile() returned " + vfResult);
      }
    }

    System.out.println("Test: vfResult = " + vfResult);
    // A null result skips both creation and the existence check, and null is returned.
    if (vfResult != null) {
      System.out.println("Test: vfResult.getClass() " + vfResult.getClass());

      if (bIsDir) {
        System.out.println("Test: " + strPath + " creating directory");
        System.out.println("Test: vfResult.getClass() = " +
                           vfResult.getClass());
        System.out.println("Test: vfResult.exists() = " +
                           vfResult.exists());
        vfResult.mkdir();
      }
      else
      if (bIsLink) {
        // For a link, the third element is a path on the local root file system, here "/tmp".
        // Whether the link exists then depends on that local path existing.
        VirtualFile vfTarget = getRootFileSystem().getFile(strHow);
        ((MemVirtualFile) vfResult).linkTo(vfTarget);
      }
      else {

        // write contents of each file
        System.out.println ("Test: " + strPath + " creating file");
        // The content written is "content of " plus the path, for example "content of top1".
        // testEntry later expects exactly this text.
        OutputStream ostrm = vfResult.getOutputStream();
        ostrm.write(("content of " + strPath).getBytes());
        ostrm.close();
      }

      if (!vfResult.exists())
        throw new RuntimeException (strPath + " should exist");
    }
    System.out.println("createEntry returning " + vfResult);
    return vfResult;
  }


  /**
   * main testing procedure.
   */
  public static void
  test(VirtualFileSystem pVFS, int pTestWhen)
    throws IOException
  {
    // pTestWhen 0 means a fresh file system where no entry may exist yet. Any other value skips
    // that check.
    int max = STRING_DATA.length;

    // verify all entries do not exist when testing 'before'
    if (pTestWhen == 0)
      for (int i = 0; i < max; i++)
        testEntry(pVFS, STRING_DATA[i], false);

    // create all entries
    for (int i = 0; i < max; i++) {
      // Each entry is checked right after it is created and again once all are created. Later
      // creations must therefore leave earlier entries intact, and parents must come before their
      // children in STRING_DATA.
      createEntry(pVFS, STRING_DATA[i]);
      testEntry(pVFS, STRING_DATA[i], true);
    }

    // verify all entries exist
    for (int i = 0; i < max; i++)
      testEntry(pVFS, STRING_DATA[i], true);

  }


  /**
   * Checks that an entry exists or not and, if it exists, that it has the
   * expected type and content.
   */
  public static void
  testEntry(VirtualFileSystem pVFS, String pEntryArray[], boolean bExists)
    throws IOException
  {
    String strPath = pEntryArray[0];
    String strType = pEntryArray[1];
    VirtualFile vfCur = pVFS.getFile(strPath);
    System.out.println ("testing entry " + strPath);

    if (!bExists) {
      if (vfCur.exists())
        throw new RuntimeException(strPath + " should not exist");
    } else {
      if (!vfCur.exists())
        throw new RuntimeException(strPath + " should exist");

      // make sure directories and files are of proper type
      if (strType.equals("dir")) {
        if (!vfCur.isDirectory())
          throw new RuntimeException(strPath + " should be a directory");
      } else if (strType.equals("file")) {
        if (vfCur.isDirectory())
          throw new RuntimeException(strPath + " should NOT be a directory");

        // Both the written bytes and this decoding use the platform default charset, so the
        // strings match.
        if (!(("content of " + strPath).equals(
          new String(VirtualFileUtils.readBytes(vfCur)))))
          throw new RuntimeException(strPath + " has incorrect content");
      }
    }
  }


  /**
   * returns the root file system, i.e. file system of "/".
   */
  static synchronized VirtualFileSystem
  getRootFileSystem() {
    // One LocalFileSystem rooted at "/" is created on first use and shared by every link target.
    if (sRootVFS == null) {
      sRootVFS = new LocalFileSystem(new File("/"));
    }
    return sRootVFS;
  }


  //------------------------------------------------------------------------
  // main test procedure

  public static void
  main(String[] pArgs)
    throws IOException
  {
    // create a directory, make sure it came out ok.
    MemFileSystem fsMem = new MemFileSystem("Test");
    // This extra directory is not in STRING_DATA, so it also shows up in the tree printed after
    // test().
    VirtualFile vfFooDir = fsMem.getFile("fooDir");
    vfFooDir.mkdir();
    System.out.println("vfFooDir = " + vfFooDir);
    System.out.println("vfFooDir.isDir() = " + vfFooDir.isDirectory());

    // create new files and test them
    test(fsMem, 1);

    // print tree
    Enumeration enumFiles = VirtualFileUtils.find(fsMem.getFile("/"));
    int i;
    for (i = 0; enumFiles.hasMoreElements(); i++) {
      VirtualFile vfCur = (VirtualFile) enumFiles.nextElement();
      System.out.println ("#" + i + ": " + vfCur);
    }

    ////// Now, assume nothing exists, test all, create all,
    ////// and test them again
    fsMem = new MemFileSystem("before");

    // create and add entries to tree
    test(fsMem, 0);

    // print the entire tree
    enumFiles = VirtualFileUtils.find(fsMem.getFile("/"));
    for (i = 0; enumFiles.hasMoreElements(); i++) {
      VirtualFile vfCur = (VirtualFile) enumFiles.nextElement();
      System.out.println ("#" + i + ": " + vfCur);
    }

    // print the entire tree
    while (enumFiles.hasMoreElements()) {
      VirtualFile vfCur = (VirtualFile) enumFiles.nextElement();
      System.out.println ("#" + i + ": " + vfCur);
      i++;
    }
  }
}
