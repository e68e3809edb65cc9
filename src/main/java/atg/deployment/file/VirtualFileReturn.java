package atg.deployment.file;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

/** Used to return a file along with its file system and an optional
  * deployment error.
  */

public class VirtualFileReturn 
{
  //-------------------------------------
  /** Class version string. **/

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/VirtualFileReturn.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constructors

  public VirtualFileReturn(VirtualFile pFile, VirtualFileSystem pFileSystem)
  {
    mFile = pFile;
    mFileSystem = pFileSystem;
  }

  /**
   * Use this form to attach a deployment error; the two-argument form leaves the message null.
   */
  public VirtualFileReturn(VirtualFile pFile, VirtualFileSystem pFileSystem,
                           FileDeploymentError pMessage)
  {
    mFile = pFile;
    mFileSystem = pFileSystem;
    mMessage = pMessage;
  }

  //-------------------------------------
  // getters and setters

 
  /**
   * The file.
   */
  VirtualFile mFile = null;

  /**
   * The file.
   */
  public void setFile(VirtualFile pFile)
  {
    mFile=pFile;
  }

  /**
   * The file.
   */
  public VirtualFile getFile()
  {
    return mFile;
  }

  /**
   * The file system.
   */
  VirtualFileSystem mFileSystem = null;

  /**
   * The file system.
   */
  public void setFileSystem(VirtualFileSystem pFileSystem)
  {
    mFileSystem=pFileSystem;
  }

  /**
   * The file system.
   */
  public VirtualFileSystem getFileSystem()
  {
    return mFileSystem;
  }

  /**
   * The message.
   */
  FileDeploymentError mMessage = null;

  /**
   * The message.
   */
  public void setMessage(FileDeploymentError pMessage)
  {
    mMessage=pMessage;
  }

  /**
   * The message.
   */
  public FileDeploymentError getMessage()
  {
    // Null unless an error was given to the constructor or to setMessage.
    return mMessage;
  }
  
  /**
   * Whether there is an owner conflict.
   */
  boolean mOwnerConflict = false;

  /**
   * Whether there is an owner conflict.
   */
  public void setOwnerConflict(boolean pOwnerConflict)
  {
    mOwnerConflict=pOwnerConflict;
  }

  /**
   * Whether there is an owner conflict.
   */
  public boolean getOwnerConflict()
  {
    // False unless set explicitly, since neither constructor sets it.
    return mOwnerConflict;
  }

}
