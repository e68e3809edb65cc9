package atg.service.vfs;

import atg.nucleus.GenericService;
import atg.nucleus.PropertyExpressionParser;
import atg.nucleus.ServiceException;
import atg.vfs.VFSUpdateEvent;
import atg.vfs.VFSUpdateEventListener;
import atg.vfs.VFSUpdateException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemException;
import atg.vfs.VirtualFileSystemFactoryManager;
import atg.vfs.VirtualFileSystemWrapper;
import atg.vfs.VirtualPath;
import atg.vfs.journal.Journal;
import atg.vfs.journal.JournalException;
import atg.vfs.journal.JournalingFileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
*
* This is a local virtual file system service.
* A <code>VFSService</code>
* creates a <code>VirtualFileSystem</code>, designated by the property
* <code>uri</code>.
* <p><hr>
* @PublicApi
*/
public class VFSService
  extends GenericService
  implements VirtualFileSystem,
             VirtualFileSystemWrapper
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/vfs/VFSService.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------------------
  // variables
  //--------------------------------------------------------------------------------

  static VirtualFileSystemFactoryManager sVirtualFileSystemFactoryManager = null;

  //-------------------------------------
  static
  {
    // Wake up the factory manager and register the system factories.
    getVirtualFileSystemFactoryManager();
    // Class.forName initializes each factory class by name. A missing class is reported on
    // standard error and skipped, so the others still load.
    registerSystemVirtualFileSystemFactories();
  }

  static VirtualFileSystemFactoryManager getVirtualFileSystemFactoryManager()
  {
    // Keeps the singleton in the static field, but the return value always comes straight from
    // getInstance().
    if (sVirtualFileSystemFactoryManager == null)
      sVirtualFileSystemFactoryManager = VirtualFileSystemFactoryManager.getInstance();

    return VirtualFileSystemFactoryManager.getInstance();
  }

  static void registerSystemVirtualFileSystemFactories()
  {
    // Register the System factories.
    try
    {
      Class.forName( "atg.vfs.file.LocalFileSystemFactory" );
    }
    catch (ClassNotFoundException cnfe)
    {
      System.err.println ("VirtualFileSystemFactoryManger: registerSystemVirtualFileSystemFactories: atg.vfs.file.LocalFileSystemFactory: "+cnfe.toString());
    }

    try
    {
      Class.forName( "atg.vfs.zip.ZipFileSystemFactory" );
    }
    catch (ClassNotFoundException cnfe)
    {
      System.err.println ("VirtualFileSystemFactoryManger: registerSystemVirtualFileSystemFactories: atg.vfs.zip.ZipFileSystemFactory: "+cnfe.toString());
    }

    try
    {
      Class.forName( "atg.vfs.repository.RepositoryVirtualFileSystemFactory" );
    }
    catch (ClassNotFoundException cnfe)
    {
      System.err.println ("VirtualFileSystemFactoryManger: registerSystemVirtualFileSystemFactories: atg.vfs.repository.RepositoryVirtualFileSystemFactory: "+cnfe.toString());
    }
  }

  // could be either JournalingFileSystem or
  // VirtualFileSystem, depending on the state of mJournaling
  private VirtualFileSystem mVfs;

  // the reference to the Journaling VFS
  private JournalingFileSystem mJFS = null;

  /**
   * These listeners are notified only by this service's handleUpdate() and are never handed to
   * mVfs.
   */
  private List mUpdateListeners = new ArrayList(1);

  //--------------------------------------------------------------------------------
  // Implementation of the VirtualFileSystemWrapper interface
  //--------------------------------------------------------------------------------

  public VirtualFileSystem getVirtualFileSystem()
  {
    return mVfs;
  }

  //--------------------------------------------------------------------------------
  // properties
  //--------------------------------------------------------------------------------

  //-------------------------------------
  /** Get the URI of the virtual filesystem
  */
  private String mURI = null;
  public String getURI() { return mURI; }

  /**
   * pURI must not be null. Text inside braces is evaluated as a property expression and the braces
   * are dropped; for example, "a{x}b" becomes "a" + the value of x + "b". A trailing "{" with
   * nothing after it is kept as literal text.
   */
  public void setURI(String pURI)
  {
    mURI = pURI;
    // Look through the URI looking for "{}" expressions to parse.
    StringTokenizer st = new StringTokenizer (getURI(), "{}", true);
    StringBuffer buf = new StringBuffer (pURI.length () * 2);
    String tok = null;
    while (st.hasMoreTokens ())
    {
      tok = st.nextToken();
      if (tok.equals("{") && st.hasMoreTokens ())
      {
        tok = st.nextToken();
        buf.append (PropertyExpressionParser.evaluateExpression(tok));
      }
      else if (tok.equals("}")) {
        // Do nothing
      }
      else
        buf.append (tok);
    }
    // Only read at start, so changing the URI while running takes effect on the next start.
    mTranslatedURI = buf.toString ();
  }

  private String mTranslatedURI = null;
  public String getTranslatedURI() {
    return mTranslatedURI;
  }

  //-------------------------------------
  /** Properties passed along to factory
  */
  Properties mProperties;

  public void setProperties(Properties pProperties)
  { mProperties = pProperties; }

  public Properties getProperties()
  { return mProperties; }

  //-------------------------------------

  /** Set/Get property journaling.
      If this property is true, this filesystem will be journaled
    */
  private boolean mJournaling = false;

  public void setJournaling (boolean pJournaling)
  { mJournaling = pJournaling; }
  public boolean getJournaling ()
  { return mJournaling; }

  //-------------------------------------

  /** Set/Get property journalFileContent
      If this property is true, file content will be stored in the
      journal database.  Otherwise, the content resides
      in the file system. Default is false (not journaling file content)
    */
  private boolean mJournalFileContent = false;
  public void setJournalFileContent (boolean pJournalFileContent)
  { mJournalFileContent = pJournalFileContent; }
  public boolean getJournalFileContent ()
  { return mJournalFileContent; }

  /** Set/Get property journal location
    */
  private File mJournalDirectory;
  public void setJournalDirectory (File journalDir)
  { mJournalDirectory = journalDir; }
  public File getJournalDirectory ()
  { return mJournalDirectory; }

  //-------------------------------------

  public Journal getJournal ()
  {
    // Null unless journaling was on when the service started.
    if (mJFS != null)
      return mJFS.getJournal ();
    else
      return null;
  }

  public synchronized void addUpdateListener (VFSUpdateEventListener pListener) {
    mUpdateListeners.add (pListener);
  }

  public synchronized void removeUpdateListener (VFSUpdateEventListener pListener) {
    mUpdateListeners.remove (pListener);
  }

  public synchronized VFSUpdateEventListener[] getUpdateListeners () {
    VFSUpdateEventListener []answer = new VFSUpdateEventListener[mUpdateListeners.size()];
    return (VFSUpdateEventListener []) mUpdateListeners.toArray (answer);
  }

  //--------------------------------------------------------------------------------
  // methods
  //--------------------------------------------------------------------------------

  /** start the service, create the virtual file system
  */
  public void doStartService()
    throws ServiceException
  {
    Properties props = getProperties();
    try
    {
      // The factory manager picks the file system from the translated URI, not the raw one.
      mVfs = VirtualFileSystemFactoryManager.
                      getInstance().
                      getVirtualFileSystem(getTranslatedURI(), props);
    }
    catch(VirtualFileSystemException e)
    {
      throw new ServiceException(e);
    }

    if (getJournaling ())
    {
      try
      {
        // mJournalDirectory must be set when journaling is on.
        mJournalDirectory.mkdirs();
        mJFS = new JournalingFileSystem (mVfs, mJournalDirectory);
        mJFS.setJournalFileContent (mJournalFileContent);
        mJFS.open ();
        // mVfs is replaced only after the journal opens; if open fails, mVfs stays the unwrapped
        // system.
        mVfs = mJFS; // start using this one
      }
      catch(JournalException je)
      {
        throw new ServiceException(je);
      }
    }

  }

  /** on stop, remove the file system
  */
  public void doStopService()
    throws ServiceException
  {
    try
    {
      // The journal is closed before the file system reference is dropped.
      if (mJFS != null)
        mJFS.close ();
    }
    catch(JournalException je)
    {
      throw new ServiceException (je);
    }

    mJFS = null;
    mVfs = null;
  }

  //--------------------------------------------------------------------------------
  // Implementation of the VirtualFileSystem interface
  //--------------------------------------------------------------------------------

  public VirtualFileSystemDescriptor getDescriptor()
  {
    validate();
    return mVfs.getDescriptor();
  }

  public VirtualFile getFile(String path)
  {
    validate();
    return mVfs.getFile(path );
  }

  public VirtualFile getFile(VirtualPath vpath)
  {
    validate();
    return mVfs.getFile ( vpath );
  }

  /**
   * return the path separator for the deployment target
   */
  public String separator() {
    validate();
    return mVfs.separator();
  }

  //--------------------------------------------------------------------------------
  // Debugging methods
  //--------------------------------------------------------------------------------

  private void validate()
  {
    if (mVfs == null)
    {
      throw new RuntimeException("Service is not running");
    }
  }

  /**
   * Return the wrapped file system's description while running
  */
  public String toString()
  {
    if (mVfs != null)
      return mVfs.toString();
    else
      return super.toString();
  }

  public String getVFSName()
  {
    return getAbsoluteName();
  }

  /**
   * Order: listeners first, then the file system, then the journal is cleared. An exception from a
   * listener skips the later steps. mVfs must be non-null here, since validate() is not called.
   */
  public void handleUpdate() throws VFSUpdateException {
    VFSUpdateEvent event = new VFSUpdateEvent (this);
    for (VFSUpdateEventListener listener : getUpdateListeners ()) {
      listener.handleUpdate (event);
    }

    mVfs.handleUpdate();

    Journal journal = getJournal ();
    if (journal != null) {
      try {
        // Cleared only after the file system update has returned normally.
        journal.clear (); // get rid of the journal contents
      }
      catch (JournalException je) {
        throw new VFSUpdateException (je);
      }
    }
  }
} // end of VFSService class
