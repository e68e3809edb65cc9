package atg.service.transfer;

import java.io.IOException;

//--------------------------------------------------------------------------
/** A FileOperation is an interface indicating either an import or an export
 *  is ready to be started, or has completed.
 */

public interface FileOperation {
  /*
   *  The class version string
   */
  public static String  CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/transfer/FileOperation.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Public methods
  //-------------------------------------

  /**
   * The startOperation method is used to signal the beginning of the import
   * or export.  This method ought to be used to open any file handles. No
   * more than 1 startOperation should be called.  It should not be called after
   * the file is closed using endOperation.
   * @exception IOException If an IO exception occurs.
   */
  public void startOperation() throws IOException;

  /**
   * The endOperation method is used to signal the end of the import or export.
   * This method ought to be used to close any file handles as well as any
   * housekeeping that is necessary.  If this method is called before first
   * calling startOperation, it is essentially a no-op.
   * @exception IOException If an IO exception occurs.
   */
  public void endOperation() throws IOException;
}
