package atg.dtm;

import java.text.MessageFormat;
import java.util.Vector;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

//-----------------------------------------------------------------------
/**
 This class implements the Transaction interface specified in
 <b>javax.transaction</b>, as well as some internal API that the
 transaction manager uses to manage the transaction.  The only time
 the application directly makes use of methods in this class is when
 it calls commit/rollback on the Transaction.
 */
//-----------------------------------------------------------------------
class TransactionImpl
  implements Transaction
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/TransactionImpl.java#2 $$Change: 651448 $";

  /**
    The status of the transaction
   */

  int mStatus;

  /**
    True if setRollbackOnly has been called on this transaction
   */

  boolean mRollbackOnly;

  /**
    A Vector of all registered synchronizations
   */

  Vector mSynchronizations = null;

  /**
    A Vector of Branches in this transaction
   */

  Vector mBranches = null;

  /**
    Used internally to generate branch ids
   */

  long mBranchIdCounter = 0;

  /**
    Used internally to store whether beforeCompletion has been called
   */

  boolean mSynchronizationsBeforeCompletionCalled = false;

  /**
    The TransactionManagerImpl that created this transaction
   */

  TransactionManagerImpl mTransactionManager;

  /**
    The thread that created this transaction
   */

  Thread mCreatingThread;

  /**
    The thread that is currently executing this transaction
   */

  Thread mCurrentThread;

  /**
    The creation time of this transaction
   */

  long mCreationTime;

  /**
    The expiration time of this transaction
   */

  long mExpirationTime;

  /**
    The ID of this transaction
   */

  byte[] mTransactionId;

  /**
    The simple number of this transaction
   */

  long mTransactionNumber;

  /**
    The next transaction in a doubly-linked list of transactions in
    the same thread.
   */

  TransactionImpl mNext;

  /**
    The previous transaction in a doubly-linked list of transactions in
    the same thread.
   */

  TransactionImpl mPrev;

  //---------------------------------------------------------------------
  /**
     This gets the TransactionManagerImpl that created this transaction
  */

  public TransactionManagerImpl getTransactionManager() 
  {
    return mTransactionManager;
  }

  //---------------------------------------------------------------------
  public void setTransactionManager(TransactionManagerImpl pTransactionManager)
  {
    mTransactionManager = pTransactionManager;
  }

  //---------------------------------------------------------------------
  /**
     This gets the Thread that created this transaction
  */

  public Thread getCreatingThread()
  {
    return mCreatingThread;
  }

  //---------------------------------------------------------------------
  public void setCreatingThread(Thread pCreatingThread)
  {
    mCreatingThread = pCreatingThread;
  }

  //---------------------------------------------------------------------
  /**
     This gets the Thread that is currently running this transaction
  */

  public Thread getCurrentThread()
  {
    return mCurrentThread;
  }

  //---------------------------------------------------------------------
  public void setCurrentThread(Thread pCurrentThread)
  {
    mCurrentThread = pCurrentThread;
  }

  //---------------------------------------------------------------------
  /**
     This gets the creation time of this transaction
  */

  public long getCreationTime()
  {
    return mCreationTime;
  }

  //---------------------------------------------------------------------
  public void setCreationTime(long pCreationTime)
  {
    mCreationTime = pCreationTime;
  }

  //---------------------------------------------------------------------
  /**
     This gets the expiration time of this transaction
  */

  public long getExpirationTime()
  {
    return mExpirationTime;
  }

  //---------------------------------------------------------------------
  public void setExpirationTime(long pExpirationTime)
  {
    mExpirationTime = pExpirationTime;
  }

  //---------------------------------------------------------------------
  /**
     This gets the ID of this transaction
  */

  public byte[] getTransactionId()
  {
    return mTransactionId;
  }

  //---------------------------------------------------------------------
  public void setTransactionId(byte[] pTransactionId)
  {
    mTransactionId = pTransactionId;
  }

  //---------------------------------------------------------------------
  /**
     This gets the number of this transaction
  */

  public long getTransactionNumber()
  {
    return mTransactionNumber;
  }

  //---------------------------------------------------------------------
  /**
     This gets the next transaction in a doubly-linked list of
     transactions in the same thread
  */

  public TransactionImpl getNext()
  {
    return mNext;
  }

  //---------------------------------------------------------------------
  public void setNext(TransactionImpl pTransactionImpl)
  {
    mNext = pTransactionImpl;
  }

  //---------------------------------------------------------------------
  /**
     This gets the previous transaction in a doubly-linked list of
     transactions in the same thread.
  */

  public TransactionImpl getPrev()
  {
    return mPrev;
  }

  //---------------------------------------------------------------------
  public void setPrev(TransactionImpl pTransactionImpl)
  {
    mPrev = pTransactionImpl;
  }

  //---------------------------------------------------------------------
  /**
   * Creates a transaction.
   */

  public TransactionImpl()
  {
  }

  //---------------------------------------------------------------------
  /**
   * Creates a transaction.
   */

  public TransactionImpl(TransactionManagerImpl pTransactionManager,
                         Thread pCreatingThread,
                         Thread pCurrentThread,
                         long pCreationTime,
                         long pExpirationTime,
                         byte[] pTransactionId,
                         long pTransactionNumber)
  {
      mTransactionManager = pTransactionManager;
      mCreatingThread = pCreatingThread;
      mCurrentThread = pCurrentThread;
      mCreationTime = pCreationTime;
      mExpirationTime = pExpirationTime;
      mTransactionId = pTransactionId;
      mTransactionNumber = pTransactionNumber;

      // A new transaction starts ACTIVE. enlistResource, registerSynchronization, commit and
      // rollback all check mStatus first and refuse to proceed from other states.
      mStatus = Status.STATUS_ACTIVE;
      mRollbackOnly = false;
  }
  
  
  //---------------------------------------------------------------------------

  /**
   *    Returns true if the XAResource has already been enlisted in
   *    the transaction.
   */

  boolean containsResource(XAResource pResource)
  {
    // mBranches stays null until the first enlistResource creates it. The null test is in the loop
    // condition, so an unenlisted transaction simply finds nothing.
    for (int i = 0; ((mBranches != null) && (i < mBranches.size())); i++)
    {
      /* The XAResource is already enlisted */

      Branch branch = (Branch) mBranches.elementAt(i);

      if (branch.containsXAResource(pResource))
      {
        return true;
      }
    }

    return false;
  }

  //-----------------------------------------------------------------------
  /**
     Checks for a branch that contains an XAResource that is from the
     same RM as that passed in as pResource. If there is none, returns
     null.
  */

  Branch findSameRMBranch(XAResource pResource)
   throws XAException
  {
    Branch branch;
    
    for (int i = 0; ((mBranches != null) && (i < mBranches.size())); i++)
    {
      branch = (Branch) mBranches.elementAt(i);

      // isSameRM may throw XAException, and that propagates to the caller. Branches are searched
      // in enlistment order, and the first match wins.
      if (branch.getXAResource().isSameRM(pResource))
      {
        return branch;
      }
    }

    return null;
  }

  //-----------------------------------------------------------------------
  /**
     Finds the branch that contains pResource
  */

  Branch findBranch(XAResource pResource)
   throws XAException
  {
    /* The XAResource is on the branch list */
    
    Branch branch = null;

    for (int i = 0; ((mBranches != null) && (i < mBranches.size())); i++)
    {
      branch = (Branch) mBranches.elementAt(i);

      if (branch.containsXAResource(pResource))
      {
        return branch;
      }
    }

    return null;
  }

  //-----------------------------------------------------------------------
  /**
   * Creates a branch ID by appending an 8-byte branch counter to the
   * transaction ID.
   *
   * A new branch ID is generated each time this method is called.
   */

  byte[] generateBranchId()
  {
    // The transaction id must already be set, or this throws NullPointerException. For example, a
    // 16-byte id yields a 24-byte qualifier whose bytes 16 to 23 hold the counter.
    byte[] transactionId = getTransactionId();
    int tidLen = transactionId.length;
    byte[] ret = new byte[tidLen + 8];
    long id = 0;

  /**
     Must synchronize mBranchIdCounter, as there is a race condition here
  */

    synchronized(this) {
      // Only the read and increment need the lock. ret is local to the call, so concurrent callers
      // still get distinct counter values (0, 1, 2, ...). These are unique only together with this
      // transaction's id prefix.
      id = mBranchIdCounter;

      mBranchIdCounter++;
    }
  
    System.arraycopy(transactionId, 0, ret, 0, tidLen);
    // The counter is written into the 8 bytes that start right after the copied transaction id.
    TransactionManagerImpl.writeLongToByteArray(id, ret, tidLen);

    return ret;
  }

  //-------------------------------------------------------------------
  /**
   Generates a new XidImpl from the transacion id and the branch-qual

  */

  XidImpl generateXidImpl()
  {
    // Each call consumes one counter value, so two calls never return equal branch qualifiers
    // within one transaction.
    return new XidImpl(getTransactionId(),
                        generateBranchId());
  }

  //-------------------------------------------------------------------
  /**
     This calls all the Synchronization.beforeCompletion methods. If
     there is an error in them it sets setRollbackOnly on this
     transaction.
  */

  void callSynchronizationsBeforeCompletion()
  {
    /**
       Skip if synchronizations have already been called or the
       transaction is marked for rollback
    */

    if ((mSynchronizationsBeforeCompletionCalled) || (mRollbackOnly))
    {
      return;
    }

    /* Call beforeCompletion in all synchronizations */

    for (int i = 0; ((mSynchronizations != null) && (i < mSynchronizations.size())); i++)
    {
      // size() is re-read on every pass, so a synchronization registered by an earlier
      // beforeCompletion is called in this same loop.
      Synchronization s = (Synchronization) mSynchronizations.elementAt(i);

      try
      { 
        /* Invoke operations at end, before completion */

        s.beforeCompletion();
      } 
      catch (Throwable exc)
      { 
        /* Log error and mark transaction to roll back */

        mTransactionManager.logError 
          (
            MessageFormat.format
              (
                Constants.ERROR_IN_SYNCHRONIZATION_BEFORE_COMPLETION,
                "" + toString()
              ),
            exc
          );
        
        // The loop goes on after a failure, so every synchronization still gets beforeCompletion.
        // If the status was ACTIVE, commit then sees STATUS_MARKED_ROLLBACK and rolls back
        // instead.
        setRollbackOnly();
      }
    } 

    /**
       Mark this method as having been called, so it does not get called again
     */

    mSynchronizationsBeforeCompletionCalled = true;
  }

  //-------------------------------------------------------------------

  /**
     This calls all the Synchronization.afterCompletion methods.

  */

  void callSynchronizationsAfterCompletion(int pStatus)
  {
    for (int i = 0; ((mSynchronizations != null) && (i < mSynchronizations.size())); i++)
    {
      Synchronization s = (Synchronization) mSynchronizations.elementAt(i);

      try
      {
        /**
           Call afterCompletion at the end
         */

        s.afterCompletion(pStatus);
      }
      catch (Throwable exc)
      {
        if (mTransactionManager.isLoggingError())
        {
          mTransactionManager.logError
            (MessageFormat.format(
                Constants.ERROR_IN_SYNCHRONIZATION_AFTER_COMPLETION, 
                "" + toString()),
              exc);
        }
      }
    }
  }

  //---------------------------------------------------------------------------
  /**
     Returns a string describing why a particular XAException is thrown.
     It does this by examining the errorcode in the XAException.
   */

  String getXAExceptionDescription(XAException pException)
  {
    // The literal codes equal the XAException constants named by each returned message key. XAER_*
    // codes are negative and XA_RB* codes run 100 to 107. Any unlisted code, including 0, gets the
    // formatted unknown message.
    switch (pException.errorCode)
    {
      case -9:
        return Constants.XAEXCEPTION_XAER_OUTSIDE; 

      case -8:
        return Constants.XAEXCEPTION_XAER_DUPID;

      case -7:
        return Constants.XAEXCEPTION_XAER_RMFAIL;

      case -6:
        return Constants.XAEXCEPTION_XAER_PROTO;

      case -5:
        return Constants.XAEXCEPTION_XAER_INVAL;

      case -4:
        return Constants.XAEXCEPTION_XAER_NOTA;

      case -3:
        return Constants.XAEXCEPTION_XAER_RMERR;

      case -2:
        return Constants.XAEXCEPTION_XAER_ASYNC;

      case 3:
        return Constants.XAEXCEPTION_XA_RDONLY;

      case 4:
        return Constants.XAEXCEPTION_XA_RETRY;

      case 5:
        return Constants.XAEXCEPTION_XA_HEURMIX;

      case 6:
        return Constants.XAEXCEPTION_XA_HEURRB;

      case 7:
        return Constants.XAEXCEPTION_XA_HEURCOM;
 
      case 8:
        return Constants.XAEXCEPTION_XA_HEURHAZ;

      case 9:
        return Constants.XAEXCEPTION_XA_NOMIGRATE;

      case 100:
        return Constants.XAEXCEPTION_XA_RBROLLBACK;

      case 101:
        return Constants.XAEXCEPTION_XA_RBCOMMFAIL;

      case 102:
        return Constants.XAEXCEPTION_XA_RBDEADLOCK;

      case 103:
        return Constants.XAEXCEPTION_XA_RBINTEGRITY;

      case 104:
        return Constants.XAEXCEPTION_XA_RBOTHER;

      case 105:
        return Constants.XAEXCEPTION_XA_RBPROTO;

      case 106:
        return Constants.XAEXCEPTION_XA_RBTIMEOUT;

      case 107:
        return Constants.XAEXCEPTION_XA_RBTRANSIENT;

      default:
        return MessageFormat.format(Constants.XAEXCEPTION_UNKNOWN, 
          "" + pException.errorCode);
    }
  }

  //---------------------------------------------------------------------------
  /**
     This method is called in the commit phase only.
     It throws an exception for every errorCode except a heuristic commit.

     @return false if the resource heuristically committed
   */

  boolean throwCommitXAException(XAException pException)
    throws RollbackException,
    HeuristicMixedException,
    HeuristicRollbackException
  {
    /* check for any particular commit operation error */

    if (pException.errorCode == XAException.XA_HEURCOM)
    {
      // XA_HEURCOM means the resource committed on its own, which is the outcome commit wanted.
      // This is the only code that returns instead of throwing.
      return false;

      /* The transaction committed */

    }
    else if ((pException.errorCode == XAException.XA_HEURHAZ) ||
      (pException.errorCode == XAException.XA_HEURMIX))
    {
      throw
        new HeuristicMixedException
          (
            MessageFormat.format
              (
                Constants.COMMIT_HEUR_MIX_EXCEPTION,
                "" + toString(),
                "" + getXAExceptionDescription(pException)
              )
          );

      /* The transaction's state is or may have various committed outcomes. */
    
    }
    else if (pException.errorCode == XAException.XA_HEURRB)
    {
      throw 
        new HeuristicRollbackException
          (
            MessageFormat.format
              (
                Constants.COMMIT_HEUR_RB_EXCEPTION, 
                "" + toString(),
                "" + getXAExceptionDescription(pException)
              )
          );
    
      /* The transaction was rolled back */

    }

    /* check for any rollback error */
    
    else if (((XAException.XA_RBBASE <= pException.errorCode) &&
      (pException.errorCode <= XAException.XA_RBEND)))
    {
      // XA_RBBASE through XA_RBEND covers codes 100 to 107, every rollback reason the resource can
      // report.
      throw
        new RollbackException
          (
            MessageFormat.format
            (
              Constants.COMMIT_ROLLBACK_EXCEPTION, 
              ""+toString(),
              ""+getXAExceptionDescription(pException)
            )
          );
    
    }
    else
    {
      throw 
        new RollbackException
          (
            MessageFormat.format
              (
                Constants.COMMIT_OTHER_EXCEPTION, 
                "" + toString(),
                "" + getXAExceptionDescription(pException)
              )
          );
    }
  }

  //-------------------------------------------------------------------
  /**
     Calls the commit method on the single resource in mBranches
   */

  void commitOnePhase()
    throws RollbackException, HeuristicMixedException, 
    HeuristicRollbackException
  {
    // Callers reach this only with exactly one branch, so element 0 is the whole transaction.
    Branch branch = (Branch) mBranches.elementAt(0);
    XAResource resource = branch.getXAResource();
    boolean success = false;
    
    mStatus = Status.STATUS_COMMITTING;
   
    try
    {
      // true asks for a one-phase commit, which skips prepare because there is no other branch to
      // agree with.
      resource.commit(branch.getXid(), true);
      success = true;
    }
    catch (XAException exc)
    {
      // Any code other than XA_HEURCOM throws here, after the finally block has set
      // STATUS_ROLLEDBACK.
      if (!throwCommitXAException(exc))
      {
        success = true;
      }
    }
    catch (RuntimeException exc)
    {
      // The RuntimeException is logged and surfaces as RollbackException. The status ends as
      // STATUS_ROLLEDBACK.
      if (mTransactionManager != null)
      {
        mTransactionManager.logError
          ("resource " + resource + " commit threw exception "+exc,
           exc);
      }

      success = false;

      throw new RollbackException
        ("resource " + resource + " commit threw exception "+exc);
    }
    finally
    {
      if (success)
      {
        mStatus = Status.STATUS_COMMITTED;
      }
      else
      {
        mStatus = Status.STATUS_ROLLEDBACK;
      }
      
    }
  }

  //-------------------------------------------------------------------
  /**
     Does a two-phase commit on a transaction
   */

  void commitTwoPhases()
    throws RollbackException, HeuristicMixedException, 
       HeuristicRollbackException
  {
    mStatus = Status.STATUS_PREPARING;

    XAResource resource = null;
    
    try
    {
      for (int i = 0; ((mBranches != null) && (i < mBranches.size())); i++)
      {
        Branch branch = (Branch) mBranches.elementAt(i);

        // prepare returns XA_OK or XA_RDONLY, and that vote is stored on the branch for the commit
        // loop below.
        resource = branch.getXAResource();

        /* Allow each branch to vote on the outcome */

        branch.setPrepareResult(resource.prepare(branch.getXid()));
      }
    }
    catch (RuntimeException exc)
    {
      if (mTransactionManager != null)
      {
        mTransactionManager.logError
          ("resource " + resource + " prepare threw exception "+exc,
           exc);
      }

      // Every branch is rolled back, including any not yet prepared. A failure on one branch is
      // logged and the loop moves on to the next.
      mStatus = Status.STATUS_ROLLING_BACK;
      int i = 0;

      try
      {
        for (; ((mBranches != null) && (i < mBranches.size())); i++)
        {
          Branch branch = (Branch) mBranches.elementAt(i);
          
          resource = branch.getXAResource();

          try
          {
            resource.rollback(branch.getXid());
          }
          catch (RuntimeException rexc)
          {
            if (mTransactionManager != null)
            {
              mTransactionManager.logError
                (
                  MessageFormat.format(
                    Constants.EXCEPTION_DURING_COMMIT_ROLLBACK, 
                    "" + toString()
                  ),
                  rexc
                );
            }
          }
          catch (XAException exc3)
          {
            if (mTransactionManager.isLoggingError())
            {
              mTransactionManager.logError(MessageFormat.format(
              Constants.EXCEPTION_DURING_COMMIT_ROLLBACK, 
              ""+toString()),exc3);
            }
          }
        }
      }
      finally
      {
        mStatus = Status.STATUS_ROLLEDBACK;

        // new XAException(String) carries errorCode 0, which throwCommitXAException maps to
        // RollbackException. A RuntimeException from prepare therefore surfaces as
        // RollbackException once all branches are rolled back.
        if (!throwCommitXAException(new XAException(exc.toString())) &&
            mTransactionManager.isLoggingError())
        {
          mTransactionManager.logError(exc);
        }
      }
    }
    catch (XAException exc)
    {
      // Rollback happens before the prepare error is rethrown, so no branch is left prepared by
      // this path.
      mStatus = Status.STATUS_ROLLING_BACK;
      
      try
      {
        resource = null;

        for (int i = 0; ((mBranches != null) && (i < mBranches.size())); i++)
        {
          Branch branch = (Branch) mBranches.elementAt(i);
          
          resource = branch.getXAResource();
        
          try
          {
            resource.rollback(branch.getXid());

          }
          catch (RuntimeException rexc)
          {
            if (mTransactionManager != null)
            {
              mTransactionManager.logError
                (
                  MessageFormat.format(
                Constants.EXCEPTION_DURING_COMMIT_ROLLBACK,
                ""+toString()),rexc);
            }
          }
          catch (XAException exc2)
          {
            if (mTransactionManager.isLoggingError())
            {
              mTransactionManager.logError(MessageFormat.format(
                Constants.EXCEPTION_DURING_COMMIT_ROLLBACK,
                ""+toString()),exc2);
            }
          }
        }
      }
      finally
      {
        mStatus = Status.STATUS_ROLLEDBACK;

        // The prepare error's own code picks the exception type. XA_RB* codes give
        // RollbackException, and XA_HEURMIX, XA_HEURHAZ and XA_HEURRB give the matching heuristic
        // exceptions.
        if (!throwCommitXAException(exc)  &&
          mTransactionManager.isLoggingError())
        {
          mTransactionManager.logError(exc);
        }
      }
    }

    mStatus = Status.STATUS_PREPARED;
    mStatus = Status.STATUS_COMMITTING;

    /* Do the commit */

    resource = null;
    
    for (int i = 0; ((mBranches != null) && (i < mBranches.size())); i++)
    {
      Branch branch = (Branch) mBranches.elementAt(i);

      resource = branch.getXAResource();
    
      // A branch that voted XA_RDONLY has no work to commit and gets no commit call.
      if (branch.getPrepareResult() == XAResource.XA_OK)
      {
        try
        {
          resource.commit(branch.getXid(), false);
        }
        catch (RuntimeException exc)
        {
          if (mTransactionManager != null)
          {
            mTransactionManager.logError
              ("resource " + resource + " commit threw exception "+exc,
               exc);
          }

          // Branches earlier in the list may already have committed when this throws. The status
          // stays STATUS_COMMITTING, and commit passes that status to afterCompletion.
          throw new RollbackException
            ("An XAException was thrown in the commit phase of a two-phase commit, which the current TransactionManager is unable to handle: "+exc);
        }
        catch (XAException exc)
        {
          throw new RollbackException
            ("An XAException was thrown in the commit phase of a two-phase commit, which the current TransactionManager is unable to handle: "+exc);
        }
      }
    }

    mStatus = Status.STATUS_COMMITTED;
  }

  //-------------------------------------------------------------------
  /**
   * Suspends all resources in the transaction
   */
  
  public void suspendTransaction()
  {
    for (int i = 0; ((mBranches != null) && (i < mBranches.size())); i++)
    {
      Branch branch = (Branch) mBranches.elementAt(i);

      branch.suspendAllResources();
    }
  }

  //-------------------------------------------------------------------
  /**
   * Resumes all suspended resources in the transaction
   */
  
  public void resumeTransaction()
  {
    for (int i = 0; ((mBranches != null) && (i < mBranches.size())); i++)
    {
      Branch branch = (Branch) mBranches.elementAt(i);

      branch.resumeAllResources();
    }
  }

  //-------------------------------------------------------------------
  /**
     This implements Transaction.commit
   */

  public void commit()
    throws RollbackException, HeuristicMixedException, 
    HeuristicRollbackException, SecurityException, SystemException
  {

    boolean markedForRollback = (mStatus == Status.STATUS_MARKED_ROLLBACK);

    /**
       Call synchronizations before completion, unless they were
       already called or the transaction is marked for rollback
     */

    callSynchronizationsBeforeCompletion();

    /**
       Throw a rollback exception if status is marked for rollback
     */

    if (mStatus == Status.STATUS_MARKED_ROLLBACK)
    {
      // rollback runs afterCompletion and removes the transaction from its manager, so only the
      // exception is left to raise here. beforeCompletion is skipped there because mRollbackOnly
      // is already set.
      rollback();

      throw 
        new RollbackException
          (
            MessageFormat.format(Constants.ROLLBACK_ONLY,
              "" + toString())
          );
    }

    /**
       If the transaction should not be committed because it is
       no longer active, throw an exception
     */

    if (mStatus != Status.STATUS_ACTIVE)
    {
      // The transaction is not removed from its manager on this path.
      throw new IllegalStateException(
              MessageFormat.format(
              Constants.CANNOT_COMMIT_INACTIVE,
              ""+toString()
              ));
    }

    /**
       The transaction should be committed
     */

    try
    {
      /**
         If there are no enlisted resources, don't do anything
       */

      if (((mBranches == null) || (mBranches.size() == 0)))
      {
        // With no resources there is nothing to prepare. Synchronizations still get
        // afterCompletion with STATUS_COMMITTED.
        mStatus = Status.STATUS_COMMITTED;
      }
      else if (mBranches.size() == 1)
      {
        /**
           One Phase - only one branch
         */

        commitOnePhase();
      }
      else
      {
        /**
           Two-phase commit, 2 or more branches
         */

        commitTwoPhases();
      }
    }
    finally
    {
      /**
         Remove linked transaction from chain
       */

      try 
      {
        // The nested finally lets afterCompletion run even if removeTransaction throws. It
        // receives whatever status the commit path left, for example STATUS_ROLLEDBACK after a
        // failed one-phase commit.
        mTransactionManager.removeTransaction(this);
      }
      finally
      {
        /**
           Call synchronization afterCompletion methods, no matter what
         */

        callSynchronizationsAfterCompletion(mStatus);
      }
    }
        
    // This point is reached only when no exception left the commit path.
    mTransactionManager.incrementTransactionCommitCount();

    if (mTransactionManager.isLoggingDebug())
    {
      mTransactionManager.logDebug(
        "Committed "+this+
        " for thread "+Thread.currentThread());
    }
  }

  //-------------------------------------------------------------------
  /**
     This implements Transaction.delistResource
   */

  public synchronized boolean delistResource(XAResource pResource, int pFlag)
    throws IllegalStateException, SystemException
  {
    // Delisting is allowed while marked for rollback, unlike enlisting.
    if (mStatus != Status.STATUS_ACTIVE &&
        mStatus != Status.STATUS_MARKED_ROLLBACK)
    {
      throw new IllegalStateException(MessageFormat.format(
                Constants.CANNOT_DELIST_INACTIVE, ""+toString()));
    }

    Branch branch = null;
    XidImpl xid = null;

    try 
    {
       branch = findBranch(pResource);

       if (branch == null)
       {
         // false is returned only when the resource was never enlisted. All other outcomes return
         // true.
         return false;
       }

       xid = branch.getXid();

       /**
         Remove the resource from its branch and end its association
        */
       
      branch.removeXAResource(pResource);
      // The resource leaves its branch before end is called, so it is out of the branch even if
      // end fails.
      pResource.end(xid, pFlag);
    }
    catch (XAException exc)
    {
      if ((getTransactionManager() != null) && getTransactionManager().isLoggingError())
      {
        getTransactionManager().logError(exc);
      }
    }
    catch (RuntimeException exc)
    {
      if ((getTransactionManager() != null) && getTransactionManager().isLoggingError())
      {
        getTransactionManager().logError(exc);
      }
    }

    /**
       Even if an exception was caught, return true
     */

    return true;
  }


  //---------------------------------------------------------------------
  /**
     This implements Transaction.enlistResource
   */

  public synchronized boolean enlistResource(XAResource pResource)
    throws RollbackException, IllegalStateException, SystemException
  {
    /**
       Throw an RollbackException if transaction has been marked
       for rollback
     */

    if (mStatus == Status.STATUS_MARKED_ROLLBACK)
    {
      // This test must come before the ACTIVE test. STATUS_MARKED_ROLLBACK is also not ACTIVE, but
      // it gets RollbackException rather than IllegalStateException.
      throw 
        new RollbackException
          (
            MessageFormat.format
              (
                Constants.CANNOT_ENLIST_ROLLBACK, 
                "" + toString()
              )
          );
    }

    /**
       Check for valid state
     */

    if (mStatus != Status.STATUS_ACTIVE)
    {
      throw 
        new IllegalStateException
          (
            MessageFormat.format
              (
                Constants.CANNOT_ENLIST_INACTIVE, 
                "" + toString()
              )
          );
    }

    /* If the XAResource is already in the transaction, then just
       return true, without adding it to the transaction again */

    if (containsResource(pResource))
    {
      // A repeat enlistment gets no second branch and no second start call.
      return true;
    }

    /* See if there is an existing branch in this transaction from the
       same RM as the XAResource */

    Branch branch = null;
    int flag = XAResource.TMNOFLAGS;
    
    try 
    {
       // If isSameRM fails, the error is logged and branch stays null, so the resource gets a
       // branch of its own.
       branch = findSameRMBranch(pResource);
    }
    catch (XAException exc)
    {
      if ((getTransactionManager() != null) 
           && getTransactionManager().isLoggingError())
      {
        getTransactionManager().logError(exc);
      }
    }

    /**
       There is no branch in this transaction from the same RM as pResource, so
       create a new branch.
     */

    if (branch == null)
    {
      /* Create a new branch entry with this XAResource */

      branch = new Branch(getTransactionManager(), this, 
         generateXidImpl(), pResource);

      if (mBranches == null)
      {
        // This is created lazily, so every loop over mBranches must allow for null.
        mBranches = new Vector();
      }

      mBranches.addElement(branch);

      // A new branch has a fresh Xid, so start must not use TMJOIN.
      flag = XAResource.TMNOFLAGS;

    }
    else
    {
      /*
         There was an existing branch from the same RM as pResource, so join
         that branch.
      */

      flag = XAResource.TMJOIN;
    }

    /**
       Add pResource to the branch
     */
    
    branch.addXAResource(pResource);

      /* Make the resource active */

    try 
    {
      // Resources of the same RM share the branch Xid, so a joining resource passes TMJOIN. If
      // start fails, the error is logged, the resource stays in the branch and true is still
      // returned.
      pResource.start(branch.getXid(), flag);
    }
    catch (XAException exc)
    {
      if ((getTransactionManager() != null) && getTransactionManager().isLoggingError())
      {
        getTransactionManager().logError(exc);
      }
    }
    catch (RuntimeException exc)
    {
      if ((getTransactionManager() != null) && getTransactionManager().isLoggingError())
      {
        getTransactionManager().logError(exc);
      }
    }

    if (mTransactionManager.isLoggingDebug())
    {
      mTransactionManager.logDebug(
        "Enlisted resource " + pResource + " for "+this+
        " in thread " + Thread.currentThread());
    } 

    return true;
  }

  //-------------------------------------------------------------------
  /**
     This implements Transaction.getStatus
   */

  public int getStatus()
    throws SystemException 
  {
    return mStatus;
  }

  //-------------------------------------------------------------------
  /**
     This implements Transaction.registerSynchronization
   */

  public synchronized void
    registerSynchronization(Synchronization pSynchronization)
    throws RollbackException, IllegalStateException, SystemException
  {
    if (mStatus == Status.STATUS_MARKED_ROLLBACK)
    {
      throw 
        new RollbackException
          (
            MessageFormat.format
              (
                Constants.CANNOT_REGISTER_SYNCHRONIZATION_ROLLBACK, 
                "" + toString()
              )
          );
    }

    if (mStatus != Status.STATUS_ACTIVE)
    {
      // The transaction is removed from its manager before the exception is thrown.
      mTransactionManager.removeTransaction(this);

      throw 
        new IllegalStateException
          (
            MessageFormat.format
              (
                Constants.CANNOT_REGISTER_SYNCHRONIZATION_INACTIVE, 
                "" + toString()
              )
          );
    }

    /**
       Add synchronization to the list, if one doesn't already exist
     */

    if (mSynchronizations == null)
    {
      mSynchronizations = new Vector();
      mSynchronizations.addElement(pSynchronization);
    }
    else
    {
      // contains uses equals, so an equal synchronization is kept once. Callbacks run in
      // registration order.
      if (!mSynchronizations.contains(pSynchronization))
      {
	mSynchronizations.addElement(pSynchronization);
      }
    }

    if (mTransactionManager.isLoggingDebug())
    {
      mTransactionManager.logDebug("Registered synchronization "+
        pSynchronization + " for "+this);
    }
  }

  //-------------------------------------------------------------------
  /**
     This implements Transaction.rollback
   */

  public void rollback()
    throws IllegalStateException, SystemException
  {
    if (mTransactionManager.isLoggingDebug())
    {
      mTransactionManager.logDebug(
        "Rolling back "+this+
        " for thread " + Thread.currentThread());
    }

    if (mTransactionManager.getDebugTracesForRollbacks())
    {
      mTransactionManager.logDebug(
        "Stack trace for rolling back in thread: "+
        Thread.currentThread(), new Throwable());
    }

    // A second rollback, or a rollback after commit, throws here because the status has already
    // left these two states.
    if (mStatus != Status.STATUS_ACTIVE &&
      (mStatus != Status.STATUS_MARKED_ROLLBACK))
    {
      throw new IllegalStateException(
        MessageFormat.format(Constants.CANNOT_ROLLBACK_INACTIVE,
          ""+toString()));
    }

    // The status is set before beforeCompletion runs. A synchronization failure then only sets
    // mRollbackOnly, since setRollbackOnly changes the status only from ACTIVE.
    mStatus = Status.STATUS_ROLLING_BACK;

    /**
       Check if synchronizations before completion have already
       called.
     */

    callSynchronizationsBeforeCompletion();

    int i = 0;
    try
    {
      // Every branch is attempted. A failure on one is logged and does not stop the rest.
      for (; ((mBranches != null) && (i < mBranches.size())); i++)
      {
        Branch branch = (Branch) mBranches.elementAt(i);

        XAResource resource = branch.getXAResource();

        try 
        {
          resource.rollback(branch.getXid());
        }
        catch (RuntimeException rexc)
        {
          if (mTransactionManager != null)
          {
            mTransactionManager.logError
              (
                MessageFormat.format(
                  Constants.EXCEPTION_DURING_ROLLBACK,
                  ""+toString()),
                rexc);
        }
        }
        catch (XAException exc)
        {
          if (mTransactionManager.isLoggingError())
          {
            mTransactionManager.logError(MessageFormat.format(
              Constants.EXCEPTION_DURING_ROLLBACK,
              ""+toString()), exc);
          }
        }
      }
    }
    finally
    {

      /**
         Remove linked transaction from chain
       */

      try 
      {
        mTransactionManager.removeTransaction(this);
      }
      finally
      {

        /**
           Call synchronization afterCompletion methods, no matter what
         */

        // This is set before afterCompletion, so synchronizations receive STATUS_ROLLEDBACK.
        mStatus = Status.STATUS_ROLLEDBACK;

        callSynchronizationsAfterCompletion(mStatus);
      }
    }

    mTransactionManager.incrementTransactionRollbackCount();
  }

  /**
   * This implements Transaction.setRollbackOnly
   */

  public synchronized void setRollbackOnly()
  {
    // The flag is always set, even during commit or rollback. callSynchronizationsBeforeCompletion
    // checks this flag, not the status.
    mRollbackOnly = true;
    
    // Only an ACTIVE transaction moves to STATUS_MARKED_ROLLBACK. Other states keep their status.
    if (mStatus == Status.STATUS_ACTIVE)
    {
      mStatus = Status.STATUS_MARKED_ROLLBACK;
    }

    if (mTransactionManager.isLoggingDebug())
    {
      mTransactionManager.logDebug(
        "Setting rollback only "+this+
        " for thread " + Thread.currentThread());
    } 

    if (mTransactionManager.getDebugTracesForRollbacks())
    {
      mTransactionManager.logDebug(
        "Stack trace for setRollbackOnly "+this+" for thread: "+
        Thread.currentThread(), new Throwable());
    }
  }

  // ---------------------------------------------------------------------
  /**
   * Overridden toString method.
   */

  public String toString()
  {
    int synchronizationCount = (mSynchronizations == null) ? 0 : mSynchronizations.size();
    int branchCount = (mBranches == null) ? 0 : mBranches.size();
    int enlistedResourceCount = 0;

    for (int i = 0; ((mBranches != null) && (i < mBranches.size())); i++)
    {
      Branch branch = (Branch) mBranches.elementAt(i);
      // Resources are counted across all branches. For example, two branches holding 2 and 1
      // resources show branches: 2 and enlistedResources: 3.
      enlistedResourceCount += branch.getEnlistedResourceCount();
    }

    return "Transaction#" + mTransactionNumber + "("+
      "synchronizations: " + synchronizationCount +
      "  branches: " + branchCount +
      "  enlistedResources: " + enlistedResourceCount +
      ")";
  } 
}
