/*
 * Common type returned by FileCache.getFile; close lets streamed files release their file entry,
 * while in-memory entries do nothing.
 */
package atg.service.filecache;

public interface FileData {
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/filecache/FileData.java#2 $$Change: 651448 $";

  //---------------------------------------
  void close();

  //---------------------------------------
} // of FileData
