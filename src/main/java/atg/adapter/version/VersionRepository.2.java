package atg.adapter.version;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Utils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.CompositeKey;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class VersionRepository extends GSARepository
  implements RepositoryVersionContainer
{
  //-------------------------------------
  /////////////////////////////////////////////////////////////////////////////
  // Static variables
  /////////////////////////////////////////////////////////////////////////////

  //-------------------------------------
  /**
   * Per-thread flag that controls whether getItem() and getItems()
   * filter out deleted items. It defaults to true.
   **/
  static ThreadLocal sFilterDeleted =
    new ThreadLocal () {
        //-------------------------------------
        /**
         * This static constant holds the implementation version of this class.
         */
        public final static String CLASS_VERSION =
          "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 657677 $";

        // The first get() on each thread returns TRUE, so deleted items are filtered unless the
        // thread has opted out.
        @Override
        protected synchronized Object initialValue () { return (Object) Boolean.TRUE; }
    } ;


//-------------------------------------
  /////////////////////////////////////////////////////////////////////////////
  // Item operations
  /////////////////////////////////////////////////////////////////////////////

  //---------------------------------------------------------------------------
  /**
   * Adds an item that has been checked out for editing in the current
   * development line.
   *
   * @param pItem the item to be added, which was checked out for
   * editing in the current development line.
   * @param pDescriptorName the name of the item descriptor associated with
   * the new item.
   * @return a new versioned item.
   **/

  @Override
  public RepositoryItem addItem (RepositoryItem   pItem,
                                 String           pDescriptorName)
    throws RepositoryException
  {
    if (pItem == null)
      throw new RepositoryException (format ("ERR_NULL_ITEM"));

    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);

    // If the descriptor is not versioned, call the super implementation
    // and ignore the argument.

    if (descriptor == null) {
      // Unversioned descriptors need a MutableRepositoryItem. Any other item type is reported as a
      // RepositoryException instead of escaping as a ClassCastException.
      MutableRepositoryItem item = null;
      try { item = (MutableRepositoryItem) pItem; }
      catch (ClassCastException cce) {
        throw new RepositoryException
          (format ("ERR_INVALID_ITEM", pItem.getClass().getName()));
      }
      return super.addItem (item);
    }

    // Sanity checks; CurrentVersionItem and current devlin != null

    if ((pItem instanceof CurrentVersionItem) == false)
      throw new RepositoryException
        (formatMsg ("addItemInvalidType", pItem.getClass().getName()));

    CurrentVersionItem cvi = (CurrentVersionItem) pItem;

    DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine();

    // The current line must be a Workspace that is not checked in. A null line fails the
    // instanceof test and is reported as "null".
    if ((! (cl instanceof Workspace)) || (((Workspace) cl).isCheckedIn()))
      {
        String lineName = (cl == null) ? "null" : cl.getName();
        throw new
          RepositoryException (formatMsg ("devlineNotWorkspace", lineName));
      }

    Workspace ws = (Workspace) cl;

    MutableRepositoryItem current = cvi.getTransientItem();

    // With no transient item left, the item was already added in an earlier call. The item is
    // returned unchanged with a warning, so a repeated add does not fail and does not touch the
    // transaction.
    if (current == null) {
      if (isLoggingWarning()) {
        String msg = formatMsg ("addNonTransientItem", pDescriptorName,
	                        pItem.getRepositoryId());
        logWarning (msg);
      }
      return pItem;
    }
    else {
      RepositoryItem    answer  = pItem;
      TransactionDemarcation td = new TransactionDemarcation();
      boolean success = false;

      try {
        try {
          td.begin (getTransactionManager(), 3);

          String createdIn = (String) current.getPropertyValue
                                                (getWorkspaceColumnName());
          Integer version = (Integer) current.getPropertyValue
                                                (getAssetVersionColumnName());

          // The transient item may only be added from the workspace it was created in. A null
          // createdIn also fails this check. The workspace lookup only supplies a name for the
          // message, so a VersionException there just leaves that name null.
          if (ws.getID().equals (createdIn) == false) {
            Workspace ciw = null;
            try { ciw = getVersionManager().getWorkspaceByID (createdIn); }
            catch (VersionException e)
              { }                           // leave ciw null
            throw new RepositoryException (formatMsg ("addItemDifferentLine",
                                                      ws.getName(),
	                                              (ciw == null)
                                                ? null : ciw.getName()));
          }

	  GSAItem added = (GSAItem) getWrappedRepository().addItem (current);

	  // After we've added the working version item set the
	  // transient item to null so that any additional "gets"
	  // will find the working version and not get here.

	  cvi.setTransientItem (null);

	  // If the id put into the returned item by the underlying
	  // repository differs from the added item,
	  // get+set the items in the repositories.

	  Object idval = added.getPropertyValue (descriptor.getHistoryIdProperty());
	  // The underlying repository can assign a history id that differs from the id the caller
	  // added. In that case a fresh CurrentVersionItem is built for the new id, and the caller
	  // must use the returned item rather than pItem.
	  if (idval.toString().equals (pItem.getRepositoryId()) == false) {
	    GSAId historyId = null;
	    if (idval instanceof GSAId) historyId = (GSAId) idval;
	    else historyId = descriptor.generateGSAId (idval);
	    answer = cvi = descriptor.getOrCreateCurrentVersionItem
                                                    (historyId, added, cl, null);
	  }

	  // Create a RepositoryWorkingVersionItem around the wrapped item,
	  // associate it with the workspace and this item descriptor,
	  // and send a 'properties changed' event through the descriptor.

	  RepositoryWorkingVersionItem rwvi =
	    createRepositoryWorkingVersionItem
              (answer.getRepositoryId(), added, descriptor, null);

          // The asset is registered with the version number read from the transient item before
          // the add, not from the added item.
          ws.addNewAsset (-3, rwvi, getRepositoryName(),
                          pDescriptorName, version);

	  // In this overload the properties-changed event fires inside the transaction, before it
	  // ends. The addItem(MutableRepositoryItem) overload sends it after td.end, so listeners see
	  // different transaction states depending on which overload was called.
	  descriptor.sendPropertiesChangedEvent (cvi, 2, null);
          success = true;
        }
        catch (VersionException ve) {
          throw new RepositoryException (ve);
        }
        catch (TransactionDemarcationException e) {
          throw new RepositoryException (e);
        }
      }
      finally {
        // When success is still false, end asks for a rollback. That covers every exception thrown
        // after begin, including the RepositoryException from the different-workspace check. A
        // failure while ending is only logged, and answer is still returned.
        try { td.end (! success); }
        catch (TransactionDemarcationException e)
          { if (isLoggingError()) logError (e); }
      }
      return answer;
    }
  }

//---------------------------------------------------------------------------
  /**
   * Adds an item that has been checked out for editing in the current
   * development line.
   *
   * @param pItem the item to be added, which was checked out for
   * editing in the current development line.
   * @return a new versioned item.
   **/

  @Override
  public RepositoryItem addItem (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    if (pItem == null)
      throw new RepositoryException (format ("ERR_NULL_ITEM"));

    RepositoryItemDescriptor tmp = pItem.getItemDescriptor();

    if ((tmp instanceof VersionItemDescriptor) == false) {
      return super.addItem (pItem);
    }
 
  VersionItemDescriptor descriptor = (VersionItemDescriptor) tmp;

  // Sanity checks; CurrentVersionItem and current devlin != null

  if ((pItem instanceof CurrentVersionItem) == false)
    throw new RepositoryException
      (formatMsg ("addItemInvalidType", pItem.getClass().getName()));

  CurrentVersionItem cvi = (CurrentVersionItem) pItem;

  DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine();

  // The current line must be a Workspace that is not checked in. A null line fails the instanceof
  // test and is reported as "null".
  if ((! (cl instanceof Workspace)) || (((Workspace) cl).isCheckedIn()))
    {
      String lineName = (cl == null) ? "null" : cl.getName();
      throw new
        RepositoryException (formatMsg ("devlineNotWorkspace", lineName));
    }

  Workspace ws = (Workspace) cl;

  MutableRepositoryItem current = cvi.getTransientItem();

  // With no transient item left, the item was already added in an earlier call. It is returned
  // unchanged with a warning, and no event is sent.
  if (current == null) {
    if (isLoggingWarning()) {
      String msg = formatMsg ("addNonTransientItem", descriptor.getItemDescriptorName(),
	                      pItem.getRepositoryId());
      logWarning (msg);
    }
    return pItem;
  }
  RepositoryItem    answer  = pItem;
  TransactionDemarcation td = new TransactionDemarcation();
  boolean success = false;

  try {
    try {
      td.begin (getTransactionManager(), 3);

      String createdIn = (String) current.getPropertyValue
                                             (getWorkspaceColumnName());
      Integer version = (Integer) current.getPropertyValue
                                             (getAssetVersionColumnName());

      // The transient item may only be added from the workspace it was created in. A null
      // createdIn also fails. The workspace lookup only feeds the message, and its
      // VersionException is swallowed.
      if (ws.getID().equals (createdIn) == false) {
        Workspace ciw = null;
        try { ciw = getVersionManager().getWorkspaceByID (createdIn); }
        catch (VersionException e)
          { }                           // leave ciw null
        throw new RepositoryException
          (formatMsg ("addItemDifferentLine", ws.getName(), (ciw == null)
           ? null : ciw.getName(), current.toString()));
      }

      GSAItem added = (GSAItem) getWrappedRepository().addItem (current);

      // After we've added the working version item set the
      // transient item to null so that any additional "gets"
      // will find the working version and not get here.

      cvi.setTransientItem (null);

      // If the id put into the returned item by the underlying
      // repository differs from the added item,
      // get+set the items in the repositories.

      Object idval = added.getPropertyValue (descriptor.getHistoryIdProperty());
      // The underlying repository can assign a history id that differs from the id the caller
      // added. In that case answer and cvi are replaced by a CurrentVersionItem for that id, so
      // callers must use the returned item.
      if (idval.toString().equals (pItem.getRepositoryId()) == false) {
        GSAId historyId = null;
        if (idval instanceof GSAId) historyId = (GSAId) idval;
        else historyId = descriptor.generateGSAId (idval);
        answer = cvi = descriptor.getOrCreateCurrentVersionItem
                                                (historyId, added, cl, null);
      }

      // Create a RepositoryWorkingVersionItem around the wrapped item
      // and associate it with the workspace and this item descriptor.

      RepositoryWorkingVersionItem rwvi =
        createRepositoryWorkingVersionItem
          (answer.getRepositoryId(), added, descriptor, null);

      ws.addNewAsset
        (-3, rwvi, getRepositoryName(),
         descriptor.getItemDescriptorName(), version);

      success = true;
    }
    catch (VersionException ve) {
      throw new RepositoryException (ve);
    }
    catch (TransactionDemarcationException e) {
      throw new RepositoryException (e);
    }
  }
  finally {
    // When success is still false, end asks for a rollback, so any exception after begin discards
    // the wrapped add. A failure while ending is only logged, and execution continues to the event
    // and the return.
    try { td.end (! success); }
    catch (TransactionDemarcationException e) {
      if (isLoggingError()) logError (e);
    }
  }
  // The 'properties changed' event is sent after the transaction has ended.
  descriptor.sendPropertiesChangedEvent (cvi, 2, null);
  return answer;
  }

//---------------------------------------------------------------------------
  /**
   * Updates an existing item that has been either checked out or
   * created in the current development line. Items that still hold a
   * transient item are skipped; otherwise the working version item is
   * updated through its own item descriptor.
   *
   * @param pItem the item to be updated.
   **/

  @Override
  public void updateItem (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    if (pItem == null)
      throw new RepositoryException (format ("ERR_NULL_ITEM"));

    RepositoryItemDescriptor descriptor = pItem.getItemDescriptor();

    if ((descriptor instanceof VersionItemDescriptor) == false) {
      super.updateItem (pItem);
      return;
    }

    // Sanity checks

    VersionItemDescriptor vd = (VersionItemDescriptor) descriptor;

    GSAItem working = null;

    if (pItem instanceof CurrentVersionItem) {
      // An item that still holds a transient item has not been added yet, so there is nothing
      // stored to update. The call returns silently.
      if (((CurrentVersionItem) pItem).getTransientItem() != null)
        return;

      // Only the current line is searched, without recursion and with deleted versions filtered.
      // If no working version is found, the update silently does nothing.
      GSAId id = vd.stringToRawId (pItem.getRepositoryId());
      working = vd.getVersionItem (id, false, getCurrentDevelopmentLine(),
                                                                     false, true);
    }
    else if (pItem instanceof RepositoryWorkingVersionItem
             && pItem instanceof RepositoryVersionItemImpl)
      working = ((RepositoryVersionItemImpl) pItem).getVersionItem();
    else
      throw new RepositoryException
        (formatMsg ("updateItemInvalidType", pItem.getClass().getName()));

    if (working != null)
      ((GSAItemDescriptor)working.getItemDescriptor()).updateItem (working);
  }
//---------------------------------------------------------------------------
  /**
   * Calls removeItem(pId, getDefaultViewName())
   *
   * @param pId the id of the item to delete
   **/

  @Override
  public void removeItem (String pId)
    throws RepositoryException
  {
    removeItem (pId, getDefaultViewName());
  }

//---------------------------------------------------------------------------
  /**
   * Deletes an item. Items of unversioned descriptors are removed by the
   * super implementation; otherwise the id is converted to a raw id and
   * the item is removed through removeItem(CompositeKey, String).
   *
   * @param pId the id of the item to delete
   * @param pDescriptorName the name of the item descriptor associated
   * with the item being deleted.
   **/

  @Override
  public void removeItem (String pId,
                          String pDescriptorName)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);
    if (descriptor == null)
      super.removeItem (pId, pDescriptorName);
    else {
      // Versioned removal goes through the CompositeKey overload, after the string id is turned
      // into a raw GSAId.
      GSAId id = descriptor.stringToRawId (pId);
      removeItem (id, pDescriptorName);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * This method simply iterates over the content item descriptors,
   * returning the first item that can be found.
   *
   * @see atg.repository.ContentRepository
   * @param pPath The path of the item to look for.
   **/

  @Override
  public ContentRepositoryItem getItemByPath (String pPath)
    throws RepositoryException
  {
    // The first content descriptor that yields a ContentRepositoryItem wins, so the result depends
    // on descriptor order. A non-content item found under a path is passed over, and the search
    // continues.
    for (int i = 0; i < getContentItemDescriptors().length; i++) {
      GSAItemDescriptor d = getContentItemDescriptors()[i];

      // Skip any item descriptors whose parent descriptor is a content
      // descriptor.

      if ((d.getParentItemDescriptor() != null)
          && (d.getParentDescriptor().isContent()))
        continue;

      RepositoryItem item = d.getItemByPath (pPath);
      if (item == null)
        continue;

      if (item instanceof ContentRepositoryItem)
        return (ContentRepositoryItem) item;
    }
    return null;
  }

  //---------------------------------------------------------------------------
  /**
   * This method simply calls getItemByPath() for each path in the array.
   * @param pPaths An array of paths to look up.
   **/

  @Override
  public ContentRepositoryItem[] getItemsByPath (String[] pPaths)
    throws RepositoryException
  {
    // Null input gives null here, but getFolders and getFoldersByPath return an empty array. Paths
    // that are not found leave null entries, kept at their index.
    if (pPaths == null)
      return null;

    ContentRepositoryItem[] items = new ContentRepositoryItem[pPaths.length];
    for (int i = 0; i < items.length; i++)
      items[i] = getItemByPath (pPaths[i]);

    return items;
  }

  //---------------------------------------------------------------------------
  /**
   * This method retrieves the root folder of the repository, which is
   * the folder item whose path is equal to the path separator.
   * @return the root folder in the content repository, or null if
   * there is no folder item descriptor.
   **/

  @Override
  public ContentRepositoryFolder getRootFolder()
    throws RepositoryException
  {
    GSAItemDescriptor fid = getFolderItemDescriptor();
    if (fid == null)
      return null;

    return (ContentRepositoryFolder) fid.getItemByPath
                                              (getPathSeparator());
  }

  //---------------------------------------------------------------------------
  /**
   * Retrieves a folder item from the repository. The corresponding
   * item is the item that has a repository-item-descriptor name equal
   * to the folder-descriptor name and an id equal to pId.
   * @param pId a repository id of a folder
   * @return a Folder associated with pId.
   **/

  @Override
  public ContentRepositoryFolder getFolder (String pId)
    throws RepositoryException
  {
    GSAItemDescriptor fid = getFolderItemDescriptor();
    if (fid == null)
      return null;

    // This goes through getItem, so folder lookups follow the same versioned visibility and
    // deleted filtering as other items.
    return (ContentRepositoryFolder) getItem (pId, fid.getItemDescriptorName());
  }

  //---------------------------------------------------------------------------
  /**
   * This method simply calls getFolder() on each id in the given array of ids.
   * @param pIds A string array of ids to look up.
   * @return an array of folders.
   **/

  @Override
  public ContentRepositoryFolder[] getFolders (String[] pIds)
    throws RepositoryException
  {
    GSAItemDescriptor fid = getFolderItemDescriptor();
    // A missing folder descriptor or null ids both give an empty array. Ids that are not found
    // leave null entries, aligned with pIds.
    if (fid == null || pIds == null)
      return new ContentRepositoryFolder[0];

    ContentRepositoryFolder[] items = new ContentRepositoryFolder[pIds.length];
    for (int i = 0; i < items.length; i++)
      items[i] = getFolder (pIds[i]);

    return items;
  }

  //---------------------------------------------------------------------------
  /**
   * Retrieves a folder item from the repository through the folder
   * item descriptor, looking it up by path.
   * @param pPath The path of the folder.
   * @return a folder item whose path is as specified.
   **/

  @Override
  public ContentRepositoryFolder getFolderByPath (String pPath)
    throws RepositoryException
  {
    GSAItemDescriptor fid = getFolderItemDescriptor();
    if (fid == null)
      return null;

    return (ContentRepositoryFolder) fid.getItemByPath (pPath);
  }

  //---------------------------------------------------------------------------
  /**
   * This method simply calls getFolderByPath() for each path in the
   * given array of paths.
   * @param pPaths An array of paths of folders to look up.
   * @return an array of folders.
   **/

  @Override
  public ContentRepositoryFolder[] getFoldersByPath (String[] pPaths)
    throws RepositoryException
  {
    GSAItemDescriptor fid = getFolderItemDescriptor();
    // A missing folder descriptor or null paths both give an empty array. Paths that are not found
    // leave null entries, aligned with pPaths.
    if (fid == null || pPaths == null)
      return new ContentRepositoryFolder[0];

    ContentRepositoryFolder[] items = new ContentRepositoryFolder[pPaths.length];
    for (int i = 0; i < items.length; i++)
      items[i] = getFolderByPath (pPaths[i]);

    return items;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the character used to separate path elements
   * in a <code>ContentRepository</code>.
   **/

  @Override
  public String getPathSeparator ()
  {
    return super.getPathSeparator();
  }

  //---------------------------------------------------------------------------
  /**
   * Retrieves an item from the versioning repository.
   *
   * @param pId a <code>CompositeKey</code> value
   * @param pDescriptorName a <code>String</code> value
   * @return a versioned <code>RepositoryItem</code> or null if no
   * item is found with the id specified for that repository in
   * visibility in the current development line.
   **/

  @Override
  public RepositoryItem getItem (CompositeKey pId,
                                 String       pDescriptorName)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);

    // If the descriptor is not versioned, call the super implementation.

    if (descriptor == null)
      return super.getItem (pId, pDescriptorName);
    else {
      GSAId           gid  = null;
      GSAItem         current;

      if (pId instanceof GSAId)
	gid = (GSAId) pId;
      else
	gid = descriptor.generateGSAId (pId);

      // Only a Workspace recurses up the view hierarchy. A Snapshot is passed in the snapshot slot
      // and any other line, including null, in the line slot.
      DevelopmentLine cl = getCurrentDevelopmentLine();

      // Determine whether or not to recurse up the view hierarchy

      boolean recurse = (cl instanceof Workspace);

      // Determine whether or not to filter deleted items.

      boolean filterDeleted = ((Boolean)sFilterDeleted.get()).booleanValue();

      // Get the version item for the current visibilty.

      current = descriptor.getVersionItem (gid, false, cl,
                                                        recurse, filterDeleted);
      if (current == null)
        return null;
      else {
        // Get or create the current version item for the repository Id.

        if (cl instanceof Snapshot)
	  return descriptor.getOrCreateCurrentVersionItem
                                              (gid, current, null, (Snapshot) cl);
	else
	  return descriptor.getOrCreateCurrentVersionItem
                                                    (gid, current, cl, null);
      }
    }
  }

  //---------------------------------------------------------------------------
  /**
   * This method retrieves an array of items from the versioning
   * repository. If there is not a single repository item associated
   * with the ID implied by the member of the <code>CompositeKey</code>
   * array then the item is not be included in the array.
   *
   * @param pIds a <code>CompositeKey</code> value
   * @return a <code>CurrentVersionItem</code> array, empty if no
   * item is found with any of the ids specified visible in the
   * current development line.
   **/

  @Override
  public RepositoryItem[] getItems (CompositeKey[] pIds,
                                    String         pDescriptorName)
    throws RepositoryException
  {
    if (pIds == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);

    // If the descriptor is not versioned, call the super implementation.

    if (descriptor == null)
      return super.getItems (pIds, pDescriptorName);
    else {
      Collection      current;
      GSAItem         itm;
      GSAId           gid;
      CurrentVersionItem      tmp;

      // Null keys, and keys whose GSAId is null or incomplete, are dropped. The result can
      // therefore be shorter than pIds and is not index-aligned with it.
      List gsaids = new ArrayList (pIds.length);
      for (int i = 0; i < pIds.length; i++) {
        if (pIds[i] != null) {
          if (pIds[i] instanceof GSAId)
            gid = (GSAId) pIds[i];
          else
            gid = descriptor.generateGSAId (pIds[i]);
          if (gid == null || Utils.isIncompleteId (gid))
            continue;
          gsaids.add (gid);
        }
      }

      // Recursion, deleted-item filtering and the snapshot-or-line choice below follow the same
      // rules as getItem(CompositeKey, String).
      DevelopmentLine cl = getCurrentDevelopmentLine();

      // Determine whether or not to recurse up the view hierarchy

      boolean recurse = (cl instanceof Workspace);

      // Determine whether or not to filter deleted items.

      boolean filterDeleted = ((Boolean)sFilterDeleted.get()).booleanValue ();

      // Get version info for the current versioning context
      current = descriptor.getVersionItems (gsaids, false, cl,
                                             recurse, filterDeleted);

      List answer = new ArrayList (current.size());

      // Results follow the order of the descriptor's returned collection, and null entries are
      // skipped. If nothing is found, an empty array is returned, never null.
      for (Iterator iter = current.iterator(); iter.hasNext(); ) {
        itm = (GSAItem) iter.next();

	if (itm == null)
	  continue;

        Object idval = itm.getPropertyValue (descriptor.getHistoryIdProperty());
        if (idval instanceof GSAId)
          gid = (GSAId) idval;
        else
          gid = descriptor.generateGSAId (idval);

        // Get or create the current version item for the repository Id.

	if (cl instanceof Snapshot)
	  tmp = descriptor.getOrCreateCurrentVersionItem
                                        (gid, itm, null, (Snapshot) cl);
	else
	  tmp = descriptor.getOrCreateCurrentVersionItem
                                              (gid, itm, cl, null);
        answer.add (tmp);
      }
      return (CurrentVersionItem[]) answer.toArray (new CurrentVersionItem[0]);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * This method retrieves an array of items from the versioning
   * repository. If there is not a single repository item associated
   * with the ID implied by the member of the <code>CompositeKey</code>
   * array then the item is not be included in the array.
   *
   * @param pIds a <code>CompositeKey</code> value
   * @param pAllowLazyLoading Ignored for versioned item descriptors.
   * @return a <code>CurrentVersionItem</code> array, empty if no
   * item is found with any of the ids specified visible in the
   * current development line.
   **/

  @Override
  public RepositoryItem[] getItems (CompositeKey[] pIds,
                                    String         pDescriptorName,
                                    boolean        pAllowLazyLoading)
    throws RepositoryException
  {
    // pAllowLazyLoading only reaches the unversioned path. Versioned descriptors always use
    // getItems(pIds, pDescriptorName).
    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);

    // If the descriptor is not versioned, call the super implementation.

    if (descriptor == null)
      return super.getItems (pIds, pDescriptorName, pAllowLazyLoading);
    else
      return getItems (pIds, pDescriptorName);
  }

  //---------------------------------------------------------------------------
  /**
   * This method retrieves an item with a view to updating it.
   *
   * @param pId a <code>CompositeKey</code> formed from the id of the
   * item for update.
   * @return a <code>MutableRepositoryItem</code> that matches the id
   * in the current development line, or null if there is none.
   * @see RepositoryVersionContainer#getItemForUpdate
   **/
  @Override
  public MutableRepositoryItem getItemForUpdate (CompositeKey pId,
                                                 String       pDescriptorName)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);

    // If the descriptor is not versioned, call the super implementation.

    if (descriptor == null)
      return super.getItemForUpdate (pId, pDescriptorName);
    else {
      GSAId           gid  = null;
      GSAItem         working;

      if (pId instanceof GSAId)
	gid = (GSAId) pId;
      else
	gid = descriptor.generateGSAId (pId);

      // Get the version item.
      // No recursion up the view hiearchy (current leaf only)
      // Deleted items are filtered out

      working = descriptor.getVersionItem
                                   (gid, true,
                                    getCurrentDevelopmentLine(), false, true);

      if (working == null)
        return null;

      // Get or create the current version item for the repository Id.

      return descriptor.getOrCreateCurrentVersionItem
                              (gid, working, getCurrentDevelopmentLine(), null);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * This method retrieves an array of items with a view to updating them.
   *
   * @param pIds a <code>CompositeKey</code> array, whose
   * corresponding items are for update.
   * @see RepositoryVersionContainer#getItemsForUpdate
   **/
  @Override
  public MutableRepositoryItem[] getItemsForUpdate (CompositeKey[] pIds,
                                                    String         pDescriptorName)
    throws RepositoryException
  {
    if (pIds == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);

    // If the descriptor is not versioned, call the super implementation.

    if (descriptor == null)
      return super.getItemsForUpdate (pIds, pDescriptorName);
    else {
      Collection current;

      // Collect the non-null ids.

      ArrayList ids = new ArrayList (pIds.length);
      // Null keys are dropped, and the others are passed to the descriptor as given, without
      // converting them to GSAId or checking for incomplete ids.
      for (int i = 0; i < pIds.length; i++) {
        if (pIds[i] != null)
	  ids.add (pIds[i]);
      }

      // Get version info for the current versioning context.
      // No recursion up the view hiearchy (current leaf only)
      // Deleted items are filtered out

      current = descriptor.getVersionItems
                          (ids, true, getCurrentDevelopmentLine(), false, true);
      List items = new ArrayList (ids.size());
      for (Iterator iter = current.iterator(); iter.hasNext(); ) {
        GSAItem versionItem = (GSAItem) iter.next();
	if (versionItem != null) {
          Object tmp = versionItem.getPropertyValue
                                            (descriptor.getHistoryIdProperty());
          GSAId gid = (tmp instanceof GSAId) ? (GSAId) tmp
                                                  : descriptor.generateGSAId (tmp);

          // Get or create the current version item for the repository Id.

	  items.add (descriptor.getOrCreateCurrentVersionItem
                               (gid, versionItem, getCurrentDevelopmentLine(), null));
	}
      }
      // An empty result gives null here, whereas getItems returns an empty array.
      if (items.size() == 0)
	return null;

      MutableRepositoryItem[] itemsArray = new MutableRepositoryItem [items.size()];
      return (MutableRepositoryItem[]) items.toArray (itemsArray);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * This method returns a new item of the specified type.  This method
   * fails if there is already an undeleted item in the repository having
   * the same ID.
   *
   * @param pId a <code>CompositeKey</code> value.
   * @param pDescriptorName a <code>String</code> value.
   * @return a newly created <code>MutableRepositoryItem</code>
   * @exception RepositoryException if an error occurs.
   **/
  @Override
  public MutableRepositoryItem createItem (CompositeKey pId,
                                           String       pDescriptorName)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);

    // If the descriptor is not versioned, call the super implementation.

    if (descriptor == null)
      return super.createItem (pId, pDescriptorName);

    CurrentVersionItem         createItem = null;
    TransactionDemarcation td         = new TransactionDemarcation();
    boolean               success    = false;

    try {

      td.begin (getTransactionManager(), 3);

      GSAId vid;
      GSAId id = descriptor.generateGSAId (pId);

      DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine();
      // The check runs after begin, so the rejecting exception still passes through the finally
      // block and ends the transaction.
      if ((! (cl instanceof Workspace)) || (((Workspace) cl).isCheckedIn()))
	{
	  String lineName = (cl == null) ? "null" : cl.getName();
	  throw new
            RepositoryException (formatMsg ("devlineNotWorkspace", lineName));
	}

      // Check to see if item already exists, with deleted items viewable.
      // An existing item that is not deleted is an error; a deleted item
      // that is still editable is reverted first.

      GSAItem targetVersion =
	descriptor.getVersionItem (id, false, cl, true, false);

      // The lookup recurses up the view hierarchy and includes deleted versions. A visible,
      // undeleted version makes the id unavailable. A deleted version that is still editable is
      // reverted in this workspace before the new version is built. A deleted version that is not
      // editable is left alone.
      if (targetVersion != null) {
	if (! isVersionDeleted (targetVersion))
          throw new
            RepositoryException (formatMsg ("errorCreateItemCalledWithExistingID",
                                            id, descriptor.getItemDescriptorName()));
	if (isVersionEditable (targetVersion)) {
	  revert ((Workspace) cl, id.toString(), pDescriptorName);
	}
      }

      // Build the id for the wrapped repository: the passed-in id values
      // with the version number appended.

      int ver = descriptor.getNextVersionId (id);

      // The wrapped descriptor's id is the caller's key values plus the version number as the last
      // element. With pId holding two values and ver 4, idvals is {v0, v1, 4}, and ver is boxed to
      // Integer.
      Object[] idvals = new Object[pId.getValueCount() + 1];
      System.arraycopy (pId.getValues(), 0, idvals, 0, pId.getValueCount());
      idvals[idvals.length - 1] = ver;
      vid = descriptor.getWrappedDescriptor().generateGSAId (idvals);


      // Create the wrapped item
      MutableRepositoryItem item =
	getWrappedRepository().createItem (vid, pDescriptorName);

      // Set property values that associate this item with the supplied
      // devline and branch.

      Branch parentBranch = null;
      // A VersionException while resolving the parent branch aborts creation as a
      // RepositoryException, and the transaction then ends with rollback.
      try { parentBranch = cl.getParentBranch(); }
      catch (VersionException ve)
        { throw new RepositoryException (ve); }

      // A new version belongs to the current workspace and its parent branch. It starts out as not
      // the branch head, editable and not deleted.
      item.setPropertyValue (getWorkspaceColumnName(),
                             cl.getID());
      item.setPropertyValue (getBranchColumnName(),
                             parentBranch.getID());
      item.setPropertyValue (getIsBranchHeadColumnName(),
                             Boolean.FALSE);
      item.setPropertyValue (getVersionEditableColumnName(),
                             Boolean.TRUE);
      item.setPropertyValue (getVersionDeletedColumnName(),
			     Boolean.FALSE);

      // If this is not the first version of the item then we need to
      // set the predecessor of the item.

      if (ver > 1)
      {
	// The predecessor is the parent line's version of this id, looked up without recursion and
	// with deleted versions included. If none is found, the predecessor property stays unset.
	// Version 1 never gets one.
	GSAItem hob = null;
        try { hob = descriptor.getVersionItem
                                    (id, false, cl.getParentLine(), false, false); }
        catch (VersionException ve)
          { throw new RepositoryException (ve); }

	if (hob != null)
	  item.setPropertyValue
                    (getPredecessorColumnName(),
                     hob.getPropertyValue (getAssetVersionColumnName()));
      }

      // Build the version return item.

      createItem = descriptor.getOrCreateCurrentVersionItem
                                                    (id, (GSAItem) item, cl, null);
      success = true;
    }
    catch (TransactionDemarcationException e)
      { throw new RepositoryException (e); }
    finally {
      // When success is still false, end asks for a rollback. This includes the
      // devlineNotWorkspace and existing-id exceptions, which are thrown inside the try. A failure
      // while ending is only logged, and createItem may still be returned.
      try { td.end (! success); }
      catch (TransactionDemarcationException e)
        { if (isLoggingError()) logError (e); }
    }
    return createItem;
  }
}
