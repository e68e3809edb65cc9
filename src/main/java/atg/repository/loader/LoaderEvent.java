package atg.repository.loader;

import java.io.File;
import java.util.EventObject;

//-------------------------------------------------------------------------

/**
 * EventObject for notification when items are modified, added or
 * deleted in the Loader component. This event contains the JobId
 * of the item that failed and the File of the file where the
 * failure occured. (if the failure occured within an XML
 * transaction then the File will NOT be populated).
 *
 */
public class LoaderEvent extends EventObject {

  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/LoaderEvent.java#2 $$Change: 651448 $";

  /**
   * JobId of the failing job. 
   */
  JobId mJobId;

  /**
   * The event is mutable, so a listener can change the id that later listeners see.
   */
  public void setJobId (JobId pJobId) {
    mJobId = pJobId;
  }

  public JobId getJobId() {
    return mJobId;
  }

  /**
   * File that was being loaded into the repository
   * when the error was generated. if the error was
   * from an XML transaction then this value will be
   * null.
   */
  File mFile;

  public void setFile (File pFile) {
    mFile = pFile;
  }

  public File getFile() {
    return mFile;
  }

  /**
   * basic constructor for a LoaderEvent.
   */
  public LoaderEvent (LoaderManager pManager,
                      JobId         pJobId,
                      File          pFile) {
    // The manager becomes the event source. EventObject rejects a null source with
    // IllegalArgumentException.
    super (pManager);
    mJobId = pJobId;
    mFile = pFile;
  }

  /**
   * for debugging purposes.
   */
  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append ("LoaderEvent: ");
    // A null file is printed as "null", giving "LoaderEvent: null; " followed by the job id.
    buf.append (mFile == null ? null : mFile.getAbsolutePath());
    buf.append ("; ");
    buf.append (mJobId);
    return buf.toString();
  }

}
