package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.core.util.ResourceUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.service.dynamo.LangLicense;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import javax.transaction.Synchronization;

public
class VersionRepository
  extends GSARepository
  implements RepositoryVersionContainer
{
  //-------------------------------------
  // properties
  //-------------------------------------
  /**
   * Resource bundle used to lookup message codes.
   **/
  static ResourceBundle sResources =
       java.util.ResourceBundle.getBundle("atg.adapter.version.VersionRepositoryResources",
                     LangLicense.getLicensedDefault());

  /** 
   * creates the working version item object
   * @param pRawGSAID          GSA id of item
   * @param pDescriptor        Descriptor that describes item
   * @param pWorkspace             Context in which item is checked out
   * @param pTrueItemDescriptor
   */
  static RepositoryWorkingVersionItem 
    createRepositoryWorkingVersionItem(String pRawGSAID, VersionItemDescriptor pDescriptor,
                                       Workspace pWorkspace, 
                                       boolean pTrueItemDescriptor)
  {

     
     // Folder is tested before content, so a descriptor reporting both yields a folder item. The
     // other two overloads keep the same order.
     if (pDescriptor.getWrappedDescriptor().isFolder())
       return new RepositoryFolderWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
     else if (pDescriptor.getWrappedDescriptor().isContent())
       return new RepositoryContentWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
     else
       return new RepositoryWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);

  }
  /** 
   * creates the working version item object
   * @param pRawGSAID          GSA id of item
   * @param pDescriptor        Descriptor that describes item
   * @param pWorkspace         Context in which item is checked out
   * @param pTrueItemDescriptor
   * @param isAdded
   * @param isDeleted
   */
  static RepositoryWorkingVersionItem
    createRepositoryWorkingVersionItem(String pRawGSAID, VersionItemDescriptor pDescriptor,
                                       Workspace pWorkspace,
                                       boolean pTrueItemDescriptor,
                                       boolean isAdded,
                                       boolean isDeleted)
  {
   // Same folder, content, plain order as the other overloads, passing the added and deleted flags
   // through.
   if (pDescriptor.getWrappedDescriptor().isFolder())
     return new RepositoryFolderWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, isAdded, isDeleted);
   else if (pDescriptor.getWrappedDescriptor().isContent())
         return new RepositoryContentWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, isAdded, isDeleted);
   else  
    return new RepositoryWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, isAdded, isDeleted);
  }
  /** 
     * creates the working version item object
     * @param pRawGSAID          GSA id of item
     * @param pDescriptor        Descriptor that describes item
     * @param pWorkspace         Context in which item is checked out
     * @param pTrueItemDescriptor
     * @param pInitialDisplayName initial display name of the item
     */
  static RepositoryWorkingVersionItem
    createRepositoryWorkingVersionItem(String pRawGSAID, VersionItemDescriptor pDescriptor,
                                       Workspace pWorkspace,
                                       boolean pTrueItemDescriptor,
                                       String pInitialDisplayName)
  {
   // Same folder, content, plain order as the other overloads, passing the initial display name
   // through.
   if (pDescriptor.getWrappedDescriptor().isFolder())
     return new RepositoryFolderWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pInitialDisplayName);
   else if (pDescriptor.getWrappedDescriptor().isContent())
     return new RepositoryContentWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pInitialDisplayName);
   else
     return new RepositoryWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pInitialDisplayName);
  }

  /**
   * Returns the effective, read-only development line for the current thread, as returned by 
   *   {@link WorkingContext#getCurrentDevelopmentLine}. If no line for the current thread 
   *   could be found, returns the main line.
   *
   * @return the effective, read-only development line for the current thread.
   */
  public DevelopmentLine getCurrentDevelopmentLine() 
    throws RepositoryException
  {
    // A thread with no development line of its own falls back to the main branch. A
    // VersionException from that lookup is rethrown as a RepositoryException.
    DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();
    if (line == null) {
      try {
        return getVersionManager().getMainBranch();
      } catch (VersionException ve) {
        throw new RepositoryException(ve);
      }
    } 
    else {
      return line;
    }
  }

  //-----------------------------------------------------
  // property: currentMutableDevelopmentLine
  ThreadLocal mCurrentMutableDevelopmentLine = new ThreadLocal();

  /**
   * Returns the effective, mutable development line for the current thread. If no line for 
   *   the current thread could be found, returns the current, read-only development line.
   */
  public DevelopmentLine getCurrentMutableDevelopmentLine()
    throws RepositoryException
  {
    // The value is per thread. A thread that never set one gets the read-only current line
    // instead.
    if(mCurrentMutableDevelopmentLine.get() == null) {
      return getCurrentDevelopmentLine();
    }

    return (DevelopmentLine)mCurrentMutableDevelopmentLine.get();
  }
  //
  // HELPER METHODS
  //
  
  /**
   * Returns the named item descriptor if it is a versioned one, otherwise null
   *
   * @param pDescriptorName the name of the item descriptor to return
   * @return versioned item descriptor, or null
   * @throws RepositoryException if a problem occurs while getting the item descriptor
   */
  VersionItemDescriptor getVersionDescriptor(String pDescriptorName) 
    throws RepositoryException
  {
    RepositoryItemDescriptor descriptor = getItemDescriptor(pDescriptorName);
    // instanceof is false for null as well, so a null descriptor also yields null here.
    if (!(descriptor instanceof VersionItemDescriptor))
      return null;
    else
      return (VersionItemDescriptor)descriptor;
  }
  /**
   * returns all the versioned item descriptors for this repository
   * @throws RepositoryException
   */
  VersionItemDescriptor[] getVersionDescriptors() throws RepositoryException {
      String[] names = this.getItemDescriptorNames();
      // Never returns null. With no names the result is an empty array, so callers can loop
      // without a check.
      if (names == null) return new VersionItemDescriptor[0];
      List descriptors = new ArrayList(names.length);
      for (int i=0; i<names.length; i++) {
          VersionItemDescriptor vid = getVersionDescriptor(names[i]);
          if (vid != null) {
              descriptors.add(vid);
          }
      }
      // The array is sized exactly, so toArray fills it in place. It holds only the versioned
      // descriptors, in name order.
      VersionItemDescriptor[] answer = new VersionItemDescriptor[descriptors.size()];
      return (VersionItemDescriptor[]) descriptors.toArray(answer);
  }

  /**
   * Get the editable state of a repository item.
   **/
  boolean isVersionEditable(GSAItem pItem)
  {
    boolean editable = false;

    // Any value that is not a Boolean, including null, counts as not editable.
    Object tmp = pItem.getPropertyValue(getVersionEditableColumnName());
    if (tmp instanceof Boolean)
      editable = ((Boolean) tmp).booleanValue();
    
    return editable;
  }

  /**
   * Get the deleted state of a repository item.
   **/
  boolean isVersionDeleted(GSAItem pItem)
  {
    boolean deleted = false;

    // Any value that is not a Boolean, including null, counts as not deleted.
    Object tmp = pItem.getPropertyValue(getVersionDeletedColumnName());
    if (tmp instanceof Boolean)
      deleted = ((Boolean) tmp).booleanValue();
    
    return deleted;
  }

  /**
   * Filters a set of repository items, excluding any items that have been marked as
   * deleted.
   * @param pVersions a collection of versioned repository items
   * @return collection of non-deleted versioned repository items
   */
  Set filterDeletedVersions(Collection pVersions)
  {
    // Null input gives null, not an empty set.
    if (pVersions == null) {
      return null;
    }

    // Every element must be a GSAItem, or the cast throws ClassCastException. Duplicates collapse
    // and input order is lost.
    Set answer = new HashSet(pVersions.size());
    Iterator iter = pVersions.iterator();
    while(iter.hasNext()) {
      GSAItem ver = (GSAItem) iter.next();
      if (!isVersionDeleted(ver)) {
        answer.add(ver);
      }
    }
    return answer;
  }
  /**
   * Invalidates all the data related to pLine in each versioned item descriptor.
   * @param pLine the development line whose data should be invalidated
   */
  void invalidateLineData(DevelopmentLine pLine) throws RepositoryException {
      // Unlike listener registration, invalidation reaches every versioned descriptor, including
      // those with a parent descriptor.
      VersionItemDescriptor[] descs = getVersionDescriptors();
      for (int i=0; i<descs.length; i++) {
          descs[i].invalidateLineData(pLine);
      }
  }

  //
  //  message internationalization
  //
  /**
   * Get an internationalized message. Arguments can also be used in the messages.
   **/
  public static String formatMsg(String pMsgKey, Object [] pArgs)
  {
    try {
      String msg =
           ResourceUtils.getMsgResource(pMsgKey,
              "atg.adapter.version.VersionRepositoryResources", sResources, pArgs);
      return msg;
    }
    catch (MissingResourceException mre) {
      // A missing key does not throw. It returns placeholder text naming the key, e.g. "no text,
      // ERR_CODE=foo" for key "foo".
      return "no text, ERR_CODE=" + pMsgKey;
    }
  }

  /** get an internationalized message */
  public static String formatMsg(String pMsgKey, Object pArg)
  {
    // A call like formatMsg(key, null) resolves to the Object[] overload, not this one, so the
    // argument array itself is null.
    Object[] args = {pArg};
    return formatMsg(pMsgKey, args);
  }

  /** get an internationalized message */
  public static String formatMsg(String pMsgKey, Object pArg1, Object pArg2)
  {
    Object[] args = {pArg1, pArg2};
    return formatMsg(pMsgKey, args);
  }

  /** get an internationalized message */
  public static String formatMsg(String pMsgKey, Object pArg1, Object pArg2, Object pArg3)
  {
    Object[] args = {pArg1, pArg2, pArg3};
    return formatMsg(pMsgKey, args);
  }

  /** get an internationalized message */
  public static String formatMsg(String pMsgKey, Object pArg1, Object pArg2, Object pArg3, Object pArg4)
  {
    Object[] args = {pArg1, pArg2, pArg3, pArg4};
    return formatMsg(pMsgKey, args);
  }


  //-------------------------------------
  // inner classes
  //-------------------------------------
  /**
   * Sychronization object to relase the locks after transaction
   * completion
   */
  class CheckOutLockReleaserSynchronization
    implements Synchronization {
    
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 657677 $";
    
    /**
     * Release any checkout locks.
     */
    public void afterCompletion(int pStatus) {
      try { 
        // The collection is cleared after release, so a later afterCompletion on the same
        // collection finds it empty and releases nothing twice.
        Collection c = getLocksHandedOut(false);
        if (c != null) {
          if (VersionRepository.this.isLoggingDebug())
            VersionRepository.this.logDebug("CheckOutLockReleaserSynchronization.afterCompletion(): Releasing checkout locks in afterCompletion(). Lock Keys : " + c);
          VersionRepository.this.releaseCheckOutLocks(c);
          // clear the list of locks handed out
          c.clear();
        }
      }
      catch (Throwable exp) {
        // Any failure is only logged. afterCompletion runs once the transaction outcome is already
        // fixed, so throwing could not undo it.
        if (VersionRepository.this.isLoggingError())
          VersionRepository.this.logError(exp);
      }
    }

    /**
     * Nothing is done before completion. Locks are released only afterwards, on commit and
     * rollback alike, since pStatus is not examined.
     */
    public void beforeCompletion() {
    }
  }

  /**
   * Make sure that all of our wrapper objects listen to changes in the wrapped
   * repositories
   **/
   public void addWrapperListeners()
     throws RepositoryException
   {
     // Clear existing registrations first, so calling this again never adds a descriptor to the
     // same listener list twice.
     removeWrapperListeners();

     VersionItemDescriptor[] descriptors = getVersionDescriptors();
     for (int i=0; i<descriptors.length; i++) {
       // Only descriptors with no parent descriptor are registered. removeWrapperListeners uses
       // the same test, so the two stay symmetric.
       if (descriptors[i].getParentDescriptor() == null) {
         GSAItemDescriptor wrapped = descriptors[i].getWrappedDescriptor();
         wrapped.addPropertiesChangedListener(descriptors[i]);
       }
     }
   }

   /**
    * Remove our wrapper listeners
    **/
   public void removeWrapperListeners()
     throws RepositoryException
   {
     VersionItemDescriptor[] descriptors = getVersionDescriptors();
     for (int i = 0; i < descriptors.length; i++) {
       if (descriptors[i].getParentDescriptor() == null) {
         GSAItemDescriptor wrapped = descriptors[i].getWrappedDescriptor();
         List listeners = wrapped.getPropertiesChangedListeners();
         // The listener list may be null, and removal is attempted only for a descriptor that is
         // actually registered.
         if (listeners != null && listeners.contains(descriptors[i])) {
           wrapped.removePropertiesChangedListener(descriptors[i]);
         }
       }
     }
   }

}
