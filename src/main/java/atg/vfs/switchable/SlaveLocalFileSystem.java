package atg.vfs.switchable;

import atg.nucleus.GenericService;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualPath;
import atg.vfs.journal.Journal;

/**
 * A file system that follows a master <code>SwitchableLocalFileSystem</code>: it reads the
 * master's live directory, so it sees each switch of the master, and shares its journal.
 */
public class SlaveLocalFileSystem
  extends GenericService
  implements VirtualFileSystem
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/switchable/SlaveLocalFileSystem.java#2 $$Change: 651448 $";

  SwitchableLocalFileSystem mMaster;

  /** the switchable file system followed */
  public void setMaster(SwitchableLocalFileSystem pMaster) { mMaster = pMaster; }
  public SwitchableLocalFileSystem getMaster() { return mMaster; }

  /** the journal of the master, null if it keeps none */
  public Journal getJournal() {
    return (mMaster == null) ? null : mMaster.getJournal();
  }

  public VirtualFileSystemDescriptor getDescriptor() { return mMaster.getDescriptor(); }
  public VirtualFile getFile(String pPath) { return mMaster.getFile(pPath); }
  public VirtualFile getFile(VirtualPath pPath) { return mMaster.getFile(pPath); }
  public String separator() { return mMaster.separator(); }
  public String getVFSName() { return getAbsoluteName(); }
  public void handleUpdate() { }
}
