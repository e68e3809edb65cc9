package atg.vfs;

/**
 * Listener for file copy progress.  The copyingFile(...) method is
 * used to inform the listener that a VirtualFile is being copied, which allows
 * the listener to update the UI rapidly (just before copying files) to show
 * the user that the copy operation is progressing.  The transferred method is
 * used to notify the listener as the copy operation progresses
 * (potentially updating the running total amount of bytes in the UI in realtime,
 * for example).
 */
public interface FileCopyStatusListener {
  /**
   * The version tag for this class 
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/FileCopyStatusListener.java#2 $$Change: 651448 $";

  /**
   * Called when a file is being copied.  This method can be used to update
   * the UI or perform other actions when a file is being copied to give the
   * user a general idea of what files are in the process of being copied.
   */
  public void copyingFile(VirtualFile pSource);

/**
 * transferred is called when the copy operation has added more bytes
 * to the destination file
 */
  public boolean transferred (long pBytesTransferred, long pCurrentTotalBytesTransferred);
}
