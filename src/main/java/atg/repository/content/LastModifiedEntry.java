/*
 * Pairs a file with the modification time it had when the entry was built. A later look at the
 * file's current lastModified can then reveal a change. The pair is Serializable so it can be
 * stored.
 */
package atg.repository.content;

import java.io.File;
import java.io.Serializable;

public class LastModifiedEntry implements Serializable
{
  //--------------------------------------------------------------
  // Static variables
  //--------------------------------------------------------------

  static final long serialVersionUID = -121786702632164957L;


  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/LastModifiedEntry.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------
  // Member variables
  //--------------------------------------------------------------

  long mLastModified;
  File mFile;

  //--------------------------------------------------------------
  // Accessors
  //--------------------------------------------------------------

  public long getLastModified() { return mLastModified; }
  public File getFile() { return mFile; }

  //--------------------------------------------------------------
  // Construtor
  //--------------------------------------------------------------
  public LastModifiedEntry(File pFile)
  {
    // The timestamp is read once here and never refreshed. File.lastModified gives 0 for a missing
    // file.
    mLastModified = pFile.lastModified();
    mFile = pFile;
  }
}
