package atg.service.configuration;

import atg.nucleus.GenericService;
import atg.vfs.VFSUpdateEvent;
import atg.vfs.VFSUpdateEventListener;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;
import atg.vfs.journal.Journal;
import atg.vfs.journal.JournalException;
import atg.vfs.journal.JournalingFileSystem;
import atg.vfs.journal.JournalingFileSystemService;
import atg.vfs.switchable.SlaveLocalFileSystem;
import atg.vfs.switchable.SwitchableLocalFileSystem;

/**
 *  This Nucleus component listens to VFS Update events to track changes
 *  for configuration files and perform processing.
 *
 */
public abstract class ConfigurationMonitor extends GenericService
  implements VFSUpdateEventListener {
  
  // class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/ConfigurationMonitor.java#2 $$Change: 651448 $";
  
  /**
   * Must be set before entries are processed, because isValidServiceConfiguration calls
   * String.endsWith on it, which throws on null.
   */
  private String mConfigurationExtension = null;
  
  /**
   * Recieves a Journal Entry for a service configuration file
   */
  protected abstract void processServiceConfigurationEntry(Journal.Entry pEntry);
  
  /**
   * String extension to check on configuration files.
   */
  public void setConfigurationExtension(String pConfigurationExtension) {
    mConfigurationExtension = pConfigurationExtension;
  }
  
  /**
   * @see #setConfigurationExtension
   */  
  public String getConfigurationExtension() {
    return mConfigurationExtension;
  }

  /**
   * Whether or not we are enabled
   */
  boolean mEnabled = true;
  
  /**
   * Whether or not we are enabled
   */
  public boolean isEnabled() { return mEnabled; }

  /**
   * Whether or not we are enabled
   */
  public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }
  
  /**
   * Check if configuration files has valid configuration extension
   */  
  protected boolean isValidServiceConfiguration(String pPath) {
    return (pPath.endsWith(getConfigurationExtension()));
   }
  
  /**
   * Process an individual journal entry
   */
  protected void processEntry(Journal.Entry pEntry) {
    // Enabled is checked again for each entry, so disabling the monitor partway through a journal
    // skips the remaining entries.
    if (!isEnabled()) return;
    
    if (isLoggingDebug())
      logDebug("processEntry: " + pEntry);

    VirtualPath path = pEntry.getVirtualPath();
    
    // Only paths ending in the configuration extension reach the subclass. For example, with
    // ".properties", "/atg/Foo.properties" is passed on and "/atg/Foo.xml" is only logged.
    if (isValidServiceConfiguration(path.toString())) {
      processServiceConfigurationEntry(pEntry);
      return;
    }
    
    if (isLoggingDebug())
        logDebug("filtered service configuration: " + path + ": ignoring");
  }
  
  /**
   * Process journal events
   */
  protected void processJournal(Journal pJournal) {
    if (!isEnabled()) return;
    
    if (isLoggingDebug())
        logDebug("processJournal");
    
    Journal.EntryIterator it = pJournal.getEntryIterator();
    while (it.hasNext()) {
      Journal.Entry entry = it.nextEntry();
      processEntry(entry);
    }
  }
  
  /**
   * Extract Journal from event, whatever vfs type we are monitoring
   */
  protected Journal getJournal(VFSUpdateEvent pEvent) {
    VirtualFileSystem vfs = pEvent.getVFS();
    Journal journal = null;
    
    // The first matching type wins, so a file system that is several of these types reads its
    // journal through the earliest branch. Any other file system type yields null.
    if (vfs instanceof SwitchableLocalFileSystem) {
      SwitchableLocalFileSystem slfs = (SwitchableLocalFileSystem)vfs;
      journal = slfs.getJournal();
    } else if (vfs instanceof JournalingFileSystem) {
      JournalingFileSystem jfs = (JournalingFileSystem)vfs;
      journal = jfs.getJournal();
    } else if (vfs instanceof JournalingFileSystemService) {
      JournalingFileSystemService jfss = (JournalingFileSystemService)vfs;
      journal = jfss.getJournal();
    } else if (vfs instanceof SlaveLocalFileSystem) {
      SlaveLocalFileSystem slfs = (SlaveLocalFileSystem)vfs;
      journal = slfs.getJournal();
    }
    
    return journal;
  }

  /**
   * Process events
   */
  protected void processUpdate(VFSUpdateEvent pEvent) {
    if (!isEnabled()) return;
    
    Journal journal = getJournal(pEvent);
    // A null journal means the event's file system is not a type getJournal handles, and the event
    // is then ignored.
    if (null != journal) {
      try {
        processJournal(journal);
      } finally {
        // The journal is closed once processing ends, whether or not it completed. A failure to
        // close is only logged.
        try { journal.close(); } catch (JournalException e) {
          if(isLoggingError())
            logError("Error closing joulnal: ",e);
            }
      }
    }
  }
  
  /**
   * Handle incoming VFS updates
   */
  public void handleUpdate(VFSUpdateEvent pEvent) {
    if (!isEnabled()) return;
    
    VirtualFileSystem vfs = pEvent.getVFS();
    // The name is read even when debug logging is off, so an event without a file system fails
    // here.
    String vfsName = vfs.getVFSName();
    
    if (isLoggingDebug())
        logDebug("handleUpdate: " + vfsName);

    processUpdate(pEvent);
  }
}
