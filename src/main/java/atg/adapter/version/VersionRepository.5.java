package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Table;
import atg.adapter.gsa.query.Builder;
import atg.core.jdbc.JDBCUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.versionmanager.Branch;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import javax.transaction.Status;
import javax.transaction.SystemException;

//--------------------------------------------------------------------------------------------------
/** This class behaves like an ordinary repository but with the added ability to support
 *  version of items.
 */

public class VersionRepository extends GSARepository
    implements RepositoryVersionContainer
{
  //-------------------------------------
  // members
  //-------------------------------------

  /** This is a thread local boolean that if true, indicates that the GSARepository code should in
   * more complicated cases deleted versioned items from the result set.
   */
  static ThreadLocal sFilterDeleted = 
    new ThreadLocal() {
      // Each thread starts with deleted-item filtering on. cloneVersion switches it off only for
      // the length of a clone.
      protected synchronized Object initialValue() {
        return Boolean.TRUE;
      }
    };

  /**
   * Each thread starts outside a merge. When this is set, dependent checkouts are skipped and the
   * working item is added with reference updates off.
   */
  static ThreadLocal sMergeInProgress = 
    new ThreadLocal() {
    protected synchronized Object initialValue() {
      return Boolean.FALSE;
    }
  };

  boolean mFastPropertyCloningEnabled = false;

  /** This is a thread local which will store any properties that should be ignored on checkout.
   */
  static ThreadLocal sIgnorePropertiesOnCheckoutClone = 
    new ThreadLocal() { protected synchronized Object initialValue() { return null; } };

  /** Check out a specific version of an item under mutually exclusive lock to get a working version
   *
   * @param pVHID the RepositoryItem VersionHistory ID to check out
   * @param pType the item type to check out
   * @param pVersionNumber the version number of the item to check out.
   * @param pWorkspace the development line to check out from
   * @exception RepositoryException in case of any error
   * @return the working copy of the item
   */
  public RepositoryWorkingVersionItem checkOut(String pVHID, String pType, int pVersionNumber,
                                               Workspace pWorkspace) 
    throws RepositoryException
  {
    // check arguments
    if (pWorkspace == null) {
        throw new IllegalArgumentException(formatMsg("checkoutNoWorkspace", pType, pVHID));
    }
    if (pWorkspace.isCheckedIn()) {
        throw new IllegalArgumentException(formatMsg("checkoutOnFrozenWS", pWorkspace.getName()));
    }
      
    if (isLoggingDebug()) {
      if (pVersionNumber == -1) {
        logDebug(formatMsg("checkout", pType, pVHID, pWorkspace.getName()));
      }
      else {
        logDebug(formatMsg("checkoutVersion", pType, pVHID, Integer.toString(pVersionNumber)
                           , pWorkspace.getName()));
      }
    }

    // get the descriptor
    VersionItemDescriptor descriptor = (VersionItemDescriptor)getVersionDescriptor(pType);
    if (descriptor == null) {
      throw new RepositoryException(formatMsg("typeNotVersioned", pType));
    }

    GSAId historyId = descriptor.stringToRawId(pVHID);

    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    boolean txCreated = false;

    // The workspace stays the current development line until the pop in finally. Recursive
    // dependent checkouts read it through getCurrentDevelopmentLine.
    WorkingContext.pushDevelopmentLine(pWorkspace);

    try {
      // This must be read before td.begin. It records whether this call owns the transaction,
      // which decides whether a concurrent-checkout failure rolls it back.
      txCreated = getTransactionManager().getStatus() == Status.STATUS_NO_TRANSACTION;
      td.begin(getTransactionManager(), 3);
      requestCheckOutLock(pVHID, pType);

      // get the specified item for checkout (may be null)
      GSAItem current = (GSAItem)descriptor.getVersionItem(historyId,false,pWorkspace,true,false);
      if (current == null) {
        // we did not find an item for the historyId
        throw new RepositoryException(formatMsg("checkoutFailedNoVersion",pType,pVHID));
      }
      
      // An existing editable version is returned as is. Nothing is cloned and no dependents are
      // checked out, and success lets the transaction end without rollback.
      if (isVersionEditable(current)) {
        // we've found a working version, so just return it
        // no dependent checkouts required (should already have been done)
        success = true;
        if (isLoggingWarning()) {
          logWarning(formatMsg("checkoutWorkingExists", pType, pVHID,
                               pWorkspace.getName()));
        }
        // wrap the item in am object implementing Checkout version
        RepositoryWorkingVersionItem working;
        working = createRepositoryWorkingVersionItem(pVHID,current,descriptor,pWorkspace);
        return working;
      }

      // we need to check-out the related items too
      // getting the current works (not deleted and branch head)
      checkoutDependent(descriptor,current);

      // and the version we want, or the current if we haven't specified a version
      GSAItem source;
      // A negative number, such as -1, means the current version. -1 also selects the plain
      // checkout debug message above.
      if (pVersionNumber < 0) {
        source = current;
      }
      else {
        source = (GSAItem)descriptor.getVersionItem(pVHID,pVersionNumber);
      }

      // check if we have that version
      if (source == null) {
        throw new RepositoryException(formatMsg("checkoutFailedNoVersion", pType, pVHID));
      }

      int ver = descriptor.getNextVersionId(historyId);
      HashSet fastCloneCandidateDependencies = new HashSet();		

      VersionItemDescriptor desc = (VersionItemDescriptor) getVersionDescriptor(pType);
      // The fast property-cloning path is never taken on MySQL, and only when
      // mFastPropertyCloningEnabled is set.
      if ( mFastPropertyCloningEnabled && !JDBCUtils.isMySQL(getDatabaseName()) ) {
	    Map toExclude = new HashMap();
	    Collection coll = desc.getPropertyCheckoutDependencies();
	    Collection ignorableProperties = new HashSet();
	    
	    for (Iterator iter = coll.iterator(); iter.hasNext(); ) {
	      VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency) iter.next();

	      GSAPropertyDescriptor prop = cd.getOwnedProperty();
	      Table table = prop.getTable();
	      boolean fastClonable = false;
		
	    // The fast row clone is considered only for a dependency where both sides are
	    // multi-valued, multi-table, writable or internally writable, and typed by a component
	    // descriptor.
	    if ((cd.getOwnedProperty().isMultiValued()) &&
		(cd.getReciprocalProperty().isMultiValued())) {

          if (table.isMultiTable() && 
	        cd.getReciprocalProperty().getTable().isMultiTable()) {
		  if ((cd.getOwnedProperty().isWritable() ||
                             cd.getOwnedProperty().isInternallyWritable()) &&
                             (cd.getReciprocalProperty().isWritable() ||
                             cd.getReciprocalProperty().isInternallyWritable())){
		    if ((cd.getReciprocalProperty().getComponentItemDescriptor()!=null) &&
	              (cd.getOwnedProperty().getComponentItemDescriptor()!=null)) {
 
        //All the properties on this table should be nullable or else we cannot clone
	Set ignorablePropertiesLoop = new HashSet(0);
	GSAPropertyDescriptor sisterProperties[] = table.getPropertyDescriptors();
        fastClonable = true;
	// A single required property on the shared table disqualifies the dependency. The names
	// already collected are cleared so none of that table's properties are excluded from the
	// clone.
	for (int i = 0; ((sisterProperties != null) && (i < sisterProperties.length)); i++) {
	  GSAPropertyDescriptor sister = sisterProperties[i];					    
 	  if (!sister.isRequired()) {
	    // nullable properties fine to clone and ignore in the final table	
	    ignorablePropertiesLoop.add(sister.getName());
          }
	  else {
            // this property can't be ignored at clone
	    fastClonable = false;
	    ignorablePropertiesLoop.clear();
	    break;
          }
        }

        // take the fast path only if every property on the table can be ignored
        if (fastClonable) {
	  fastCloneCandidateDependencies.add(cd);
          ignorableProperties.addAll(ignorablePropertiesLoop);
        }

      }
            }
          }
        }
	    }
          // The exclusions are keyed by pType and handed to cloneVersion through the thread local,
          // which merges them into its own exclusion map.
          toExclude.put(pType, ignorableProperties);
	  sIgnorePropertiesOnCheckoutClone.set(toExclude);
      }
      // mark the original as being checked-out
      source.setBeingCheckedOut(true);
      // make a copy of it
      GSAItem working = (GSAItem)cloneVersion(source,pVHID,descriptor,ver);
      // unmark the original
      source.setBeingCheckedOut(false);
      // unmark the new item
      working.setBeingCheckedOut(false);
      // carry over the deleted state of the source
      Boolean isDeleted = isVersionDeleted(source) ? Boolean.TRUE : Boolean.FALSE;
      // copy the predecessor version id
      Object pred = current.getPropertyValue(getAssetVersionColumnName());
      // set the values for the property
      Branch parentBranch;
      try {
        // A VersionException from the workspace is rethrown as a RepositoryException, which rolls
        // back the checkout.
        parentBranch = pWorkspace.getParentBranch();
      }
      catch (VersionException e) {
        throw new RepositoryException(e);
      }
      working.setPropertyValue(getWorkspaceColumnName(), pWorkspace.getID());
      working.setPropertyValue(getBranchColumnName(), parentBranch.getID());
      working.setPropertyValue(getIsBranchHeadColumnName(), Boolean.FALSE);
      working.setPropertyValue(getVersionEditableColumnName(), Boolean.TRUE);
      working.setPropertyValue(getVersionDeletedColumnName(), isDeleted);
      // The predecessor comes from the current head, not from source, even when an older version
      // number was checked out.
      working.setPropertyValue(getPredecessorColumnName(), pred);
		  // add the item, give it a new version

      boolean mergeInProgress = ((Boolean) sMergeInProgress.get()).booleanValue();
      // The original flag is restored in finally, and only when it was changed because a merge is
      // in progress.
      boolean oldUpdateReferencesFlag = working.getUpdateReferencesFlag();
      try {
	    if (mergeInProgress) {
	      working.setUpdateReferencesFlag(false);
	    }

	    // Several dependencies can share one table. tablesDone makes sure each table's rows are
	    // cloned once, and always before the working item is added.
	    Collection tablesDone = new HashSet();
	    for (Iterator iterator = fastCloneCandidateDependencies.iterator(); iterator.hasNext(); ) {
	      VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency) iterator.next();
	      Table table = cd.getOwnedProperty().getTable();
	      if (!tablesDone.contains(table.getId())) {
	        desc.cloneTableRowsForCheckout(cd, pWorkspace.getID(), parentBranch.getID(), source.getRawRepositoryId(), ver);
            tablesDone.add(table.getId());
          }
	    }
        getWrappedRepository().addItem(working);
      } 
      catch (RepositoryException re) {       
        Throwable se = re.getSourceException();
        if (se instanceof SQLException) {
          if (isLoggingError()) {
            logError(se);
          }
          // An SQL failure while adding the working item is reported as a concurrent checkout of
          // the same item. It is thrown as a ConcurrentCheckoutException, which the outer handler
          // catches.
          re = new ConcurrentCheckoutException(formatMsg("checkoutInProcess", pVHID, pType), se);

        } 
        throw re;
      }
      finally {
	    if (mergeInProgress) {
	      working.setUpdateReferencesFlag(oldUpdateReferencesFlag);
	    }
      }

      // The new working item becomes this workspace's cached line head only after it has been
      // added.
      descriptor.addCurrentLineHead(pWorkspace, pVHID, working);

      // the last assertion is to check if we have any duplicate versions in the repository
      if (getAssertCheckout() && 
        (descriptor.assertCheckout(working.getRawRepositoryId(), pWorkspace.getID()) == 
        false)) 
      {
        // Both the version and wrapped descriptor caches are dropped. Entries from this
        // transaction are not kept after the throw rolls it back.
        descriptor.invalidateCaches(descriptor.isDistributedCacheMode());
        descriptor.getWrappedDescriptor().invalidateCaches(descriptor.getWrappedDescriptor().isDistributedCacheMode());
        success = false;
        // we throw an exception here and do not commit
        throw new RepositoryException(formatMsg("checkoutDuplicateVersions", getAbsoluteName(), descriptor.getItemDescriptorName(), pVHID));
      }

      // success !! we are done
      success = true;
      // wrap the item in a WorkingVersionItem and return
      RepositoryWorkingVersionItem newItem;
      newItem = createRepositoryWorkingVersionItem(pVHID,working,descriptor,pWorkspace);
      return newItem;
    }
    catch (TransactionDemarcationException e) {
      // wrap in a repository exception
      throw new RepositoryException(e);
    }
    catch (SystemException e) {
      throw new RepositoryException(e);
    }
	catch (ConcurrentCheckoutException e) {
      // Don't mark the transaction for roll back, if the current transaction
      // context was created inside this method. The current transaction is either
      // part of a session or is the combination of all the checkouts made in this session.
      if (!txCreated)
      	success = true;
      throw e;
    }
    finally {
      try {
        // Any exception leaves success false and rolls back. The one exception is a concurrent
        // checkout inside a caller's transaction, which is left for the caller to decide.
        td.end(!success);
      }
      catch (TransactionDemarcationException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
      
      WorkingContext.popDevelopmentLine();
    }
  }

  /** Go through the checkout dependencies of this item and checkout
   *  the same dependent items on the same development line
   */
  void checkoutDependent(VersionItemDescriptor pDescriptor, GSAItem pCurrent)
    throws RepositoryException
  {
    // skip dependent checkouts while a merge is in progress
    boolean mergeInProgress = ((Boolean) sMergeInProgress.get()).booleanValue();
    if (mergeInProgress) {
      return;
    }
    
    Collection dependencies = pDescriptor.getCheckOutDependencies();
    for (Iterator iter = dependencies.iterator(); iter.hasNext(); ) {
      VersionItemDescriptor.CheckoutDependency dependency = (VersionItemDescriptor.CheckoutDependency) iter.next();
      GSAPropertyDescriptor sourceProperty = dependency.getSourceIdProperty();
      VersionItemDescriptor sourceDesc = dependency.getSourceItemDescriptor();
      
      Object dependentItem = pCurrent.getPropertyValue(sourceProperty);
      // Null or non-mutable values are skipped. A mutable value that is not a CurrentVersionItem
      // is rejected below.
      if (dependentItem == null || !(dependentItem instanceof 
                                     MutableRepositoryItem)) 
      {
        // we accept only non-null, mutable items
        // we have nothing to do
        continue;
      }
      
      if (dependentItem instanceof CurrentVersionItem) {
        
        GSAId historyId = ((CurrentVersionItem)dependentItem).getHistoryId();
        String vhid = String.valueOf(historyId);
        String type = ((CurrentVersionItem)dependentItem).getItemDescriptor().getItemDescriptorName(); 
        // recursively checkout the dependent item
        sourceDesc.getVersionRepository().checkOut(vhid,type,(Workspace)getCurrentDevelopmentLine());
      }
      else {
        // it's not a CurrentVersionItem
        throw new IllegalArgumentException("expected a CurrentVersionItem but got back: "+
                                           dependentItem.getClass());
      }
    }
  }


  //-------------------------------------
  /** Get the set of items that should be checked out, because they
   *  are checked out in the item provided.
   *
   */
  public Set getDependentItems(RepositoryItem pItem, Workspace pWorkspace)
    throws RepositoryException
  {
    if (!(pItem.getItemDescriptor() instanceof VersionItemDescriptor)
        && !(pItem instanceof RepositoryVersionItemImpl)) 
    {
      return Collections.EMPTY_SET;
    }

    VersionItemDescriptor descriptor;
    descriptor = (VersionItemDescriptor) pItem.getItemDescriptor();

    Collection dependencies = descriptor.getCheckOutDependencies();
    // This returns before the development line is pushed, so there is nothing to pop.
    if (dependencies.isEmpty()) {
      return Collections.EMPTY_SET;
    }
    HashSet returnSet = new HashSet();
    
    // enter the development line of the item being checked out
    WorkingContext.pushDevelopmentLine(pWorkspace);
    
    try {
      for (Iterator iter = dependencies.iterator(); iter.hasNext(); ) {
        VersionItemDescriptor.CheckoutDependency dependency = (VersionItemDescriptor.CheckoutDependency) iter.next();
        GSAPropertyDescriptor sourceProperty = dependency.getSourceIdProperty();
        VersionItemDescriptor sourceDesc = dependency.getSourceItemDescriptor();
        
        // The value is read from the underlying version item. Values that are not
        // CurrentVersionItem are skipped here rather than rejected.
        Object dependentItem = ((RepositoryVersionItemImpl)pItem).getVersionItem().getPropertyValue(sourceProperty);
        if (dependentItem == null || !(dependentItem instanceof 
                                       CurrentVersionItem)) 
        {
          // we accept only non-null current version items
          // we have nothing to do
          continue;
        }
        
        CurrentVersionItem cvi = (CurrentVersionItem)dependentItem;
        GSAId historyId = cvi.getHistoryId();
        String vhid = String.valueOf(historyId);
        // The items are only wrapped for the workspace. Nothing is checked out by this method.
        RepositoryWorkingVersionItem item = createRepositoryWorkingVersionItem(vhid,cvi.getVersionItem(),sourceDesc,pWorkspace);
        returnSet.add(item);
      }
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
    return returnSet;
  }

  /** creates a clone of the specified item with a new repository id
   */
  private GSAItem cloneVersion(GSAItem pItem, String pVHID
    , VersionItemDescriptor pDescriptor, int pVersion)
    throws RepositoryException
  {
    GSAItem working = null;
    // The caller's filter setting is saved and restored in finally, so a nested or failing clone
    // leaves the thread's setting as it was.
    Object previousFilterDeleted = sFilterDeleted.get();
    try {

      // do not filter the deleted property on checkout
      sFilterDeleted.set(Boolean.FALSE);

      boolean created = false;
      // A failed clone is retried with the next version number until it succeeds. retryCnt is
      // checked before it is incremented, so there are at most 11 attempts. Starting at version 5,
      // ids for versions 5 through 15 are tried before the exception is rethrown.
      int retryCnt = 0; 
      while (!created) 
      {
        try {
          // The id is derived from the history id and the version being tried, so bumping pVersion
          // yields a new id.
          String newId = pDescriptor.getVersionId(pVHID,pVersion);
          GSAItemDescriptor wrapped = (GSAItemDescriptor)pDescriptor.getWrappedDescriptor();
          String type = wrapped.getItemDescriptorName();
          Map toExclude = new HashMap(1);
          // exclude the _version property to have it initialized to 0
          RepositoryPropertyDescriptor vp = wrapped.getVersionProperty();
          if (vp != null) {
            Set propNames = new HashSet(1);
            propNames.add(vp.getName());
            toExclude.put(type,propNames);
          }

	  Map ignoreProperties = (Map) sIgnorePropertiesOnCheckoutClone.get();
	  // These entries are added after the version-property exclusion. An entry for the same type
	  // name replaces that set.
	  if (ignoreProperties != null) {
	    toExclude.putAll(ignoreProperties);
	  }

          // The clone is created in the same repository as the source item, under the new id.
          working = (GSAItem)RepositoryUtils.cloneItem(pItem,false,null,toExclude
                                                  ,(MutableRepository)pItem.getRepository()
                                                  ,newId);
          created = true;
        }
        catch (RepositoryException e) {
          if (retryCnt >= 10) {
            throw e;
          }
          pVersion ++;
        }
        retryCnt++;
      }
    }
    finally 
    {
      sFilterDeleted.set(previousFilterDeleted);
    }
    return working;
  }
  //-------------------------------------
  /** Check out a version item to get a working version
   *
   * @param pVersionItem the RepositoryItem
   * @param pWorkspace the development line to check out from
   * @exception RepositoryException in case of any error
   * @return the working copy of the item
   */ 
  public RepositoryWorkingVersionItem checkOut(RepositoryVersionItem pVersionItem,
                                               Workspace pWorkspace) 
    throws RepositoryException
  {
    if (pVersionItem == null) {
      throw new RepositoryException(formatMsg("checkoutNullVersion", null));
    }
    
    String id = pVersionItem.getRepositoryId();
    String type = pVersionItem.getItemDescriptor().getItemDescriptorName();
    int version = pVersionItem.getVersion();
    return checkOut(id,type,version,pWorkspace);
  }
  //-------------------------------------
  /** checks if an item is checked out in the given workspace
   *
   * @param pVHID the RepositoryItem VersionHistory ID
   * @param pType the item type to check out
   * @param pWorkspace the development line to check out from
   * @param pCheckCache whether to consult the cache first
   */ 
  public boolean isCheckedOut(String pVHID, String pType, Workspace pWorkspace, boolean pCheckCache) 
    throws RepositoryException 
  {     
    if (isLoggingDebug()) {
      logDebug(formatMsg("isCheckedOut", pType, pVHID, 
                         pWorkspace.getName(), Boolean.valueOf(pCheckCache)));
    }
    if (pVHID == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }
    VersionItemDescriptor desc =  
        (VersionItemDescriptor)getVersionDescriptor(pType);

    // check that we are asking about a versioned item
    if (desc == null) {
      // An unversioned type is reported as not checked out rather than raising an error.
      return false;
    }
    boolean isCheckedOut = false;

    // check whether the item is checked out in the workspace
    try {
      if (pCheckCache) {
        // A cached negative entry answers without touching the line heads or the database.
        boolean isNotInLine = desc.getCachedNotInLine(pWorkspace, pVHID);
        if (isNotInLine) {
          // cached as not checked out in this workspace
          if (isLoggingDebug())
            logDebug(formatMsg("notInLineEntryExists", pType, pVHID, pWorkspace.getName()));
          return false;
        }
        
        // We have an entry in the cache for the item in workspace. If the entry in 
        // workspace is the same as the entry in the parent workspace, then the 
        // item has not been checked out in workspace
        GSAItem workspaceLineHead = desc.getCurrentLineHead(pWorkspace, pVHID);

        // If either line head is missing from the cache, the method falls through to the database
        // query.
        if (workspaceLineHead != null) {
          GSAItem parentLineHead =  
              desc.getCurrentLineHead(pWorkspace.getParentLine(), pVHID);
          if (parentLineHead != null) {
            GSAId workspaceLineHeadId = 
               workspaceLineHead.getRawRepositoryId();  
            GSAId parentLineHeadId =
              parentLineHead.getRawRepositoryId();
    
            // The same head in the workspace and its parent means the item was never checked out
            // here. That negative answer is cached.
            if (workspaceLineHeadId.equals(parentLineHeadId)) {         
              if (isLoggingDebug())      
                logDebug(formatMsg("itemNotCheckedOut", pType, pVHID, pWorkspace.getName()));
              desc.addCachedNotInLine(pWorkspace, pVHID);
              return false;
            } else {         
              if (isLoggingDebug())      
                logDebug(formatMsg("itemCheckedOut", pType, pVHID, pWorkspace.getName()));
              return true;
            }
          }
        }
      }

      // Only negative database answers are cached. A positive answer is looked up again next time.
      isCheckedOut = isCheckedOut(pVHID,desc,pWorkspace);      
      if (!isCheckedOut) {
        desc.addCachedNotInLine(pWorkspace, pVHID);
      }
    } catch (VersionException ve) {
        throw new RepositoryException(ve);
    }

    return isCheckedOut;
  }
  
  protected boolean isCheckedOut(String pVHID, VersionItemDescriptor pType, Workspace pWorkspace)
      throws RepositoryException
  {
    // count the matching checked out versions in the database
    TransactionDemarcation td = new TransactionDemarcation();
    boolean shouldRollback = true;
    boolean isCheckedOut = false;
    try {
      td.begin(getTransactionManager(), 3);

      GSAItemDescriptor wrappedDesc = (GSAItemDescriptor)pType.getWrappedDescriptor();
      // The parameters are the id parts in order, followed by the workspace id. A two-part id
      // gives three parameters, with the workspace id third, and the checked-out SQL must match
      // that order.
      String[] idParts = StringUtils.splitStringAtCharacter(pVHID,wrappedDesc.getIdSeparator());
      Object[] params = new Object[idParts.length + 1];
      System.arraycopy(idParts,0,params,0,idParts.length);
      params[idParts.length] = pWorkspace.getID();
      Builder builder = (Builder)wrappedDesc.getBuilder();
      Query query = builder.createSqlPassthroughQuery(pType.getIsCheckedOutSQL(),params);
      RepositoryView view = wrappedDesc.getRepositoryView();
      // Any matching row count above zero counts as checked out.
      int result = view.executeCountQuery(query);
      if (result > 0) {
        isCheckedOut = true;
      }
      
      // success !!
      shouldRollback = false;
    }
    catch (TransactionDemarcationException e) {
      // wrap in a repository exception
      throw new RepositoryException(e);
    }
    finally {
      try {
        // A failure to end the transaction is only logged, so the computed answer is still
        // returned.
        td.end(shouldRollback);
      }
      catch (TransactionDemarcationException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    }
    return isCheckedOut;
  }

  
  //-------------------------------------

}
