package atg.dtm;

import java.text.MessageFormat;
import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

//--------------------------------------------------------------------------------
/**
 * This class represents the submission of a distributed transaction to the two phase 
 * commit protocol.
 *
 */
class Branch
{
  /**
   * CLASS_VERSION holds a source-control identifier string and is not read by the methods below.
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/Branch.java#2 $$Change: 651448 $";

  TransactionManagerImpl mManager;
  TransactionImpl mTransaction;
  XAResource mResource;
  /**
   * Created lazily on the first addXAResource call. Null means no resources are enlisted, and
   * every reader here treats null as empty.
   */
  Vector mEnlistedResources;
  XAResource mXAResource;
  XidImpl mXid;
  int mPrepareResult;

  //-------------------------------------
  /**
   * return the XAResource associated with this Xid.
   **/
  public XAResource getXAResource() {
    return mXAResource;
  }

  //-------------------------------------
  /**
   * set the XAResource associated with this Xid.
   **/
  public void setXAResource(XAResource pXAResource) {
    mXAResource = pXAResource;
  }

  //-------------------------------------
  /**
   * return the Xid that identifies this branch.
   **/
  public XidImpl getXid() {
    return mXid;
  }

  //------------------------------------
  /**
   * set the Xid that identifies this branch.
   **/
  public void setXid(XidImpl pXid) {
    mXid = pXid;
  }


  //---------------------------------------
  /**
   * return the result that we got out of prepare.
   **/
  public int getPrepareResult() {
    return mPrepareResult;
  }

  //---------------------------------------
  /**
   * set the result that we got out of prepare.
   **/
  public void setPrepareResult(int pPrepareResult) {
    mPrepareResult = pPrepareResult;
  }

  //-----------------------------------
  /**
   * constructor
   */
  public Branch(TransactionManagerImpl pManager,
		TransactionImpl pTransaction,
		XidImpl pXid,
		XAResource pXAResource)
  {
    mManager = pManager;
    mTransaction = pTransaction;
    mXid = pXid;
    mXAResource = pXAResource;
  }

  //-------------------------------------
  /**
   * Return the number of resources in the list of enlisted resources
   */
  public int getEnlistedResourceCount()
  {
    return (mEnlistedResources==null) ? 0 : mEnlistedResources.size();
  }
  //--------------------------------------------------
  /**
   * Add the specified XAResource to the list of resources.
   */
  public synchronized void addXAResource(XAResource pXAResource)
  {
    if(mEnlistedResources==null)
      mEnlistedResources=new Vector();
    mEnlistedResources.addElement(pXAResource);
  }

  //--------------------------------------------------
  /**
   * Remove the specified XAResource from the list of resources.
   */
  public synchronized void removeXAResource(XAResource pXAResource)
  {
    if(mEnlistedResources!=null)
      mEnlistedResources.removeElement(pXAResource);
  }

  //--------------------------------------------------
  /**
   * Return true if this branch contains the specified pXAResource.
   */
  public synchronized boolean containsXAResource(XAResource pXAResource)
  {
    // The match is by reference (==), so a different but equal XAResource object is not reported
    // as contained.
    for(int i=0;mEnlistedResources!=null && i<mEnlistedResources.size();i++)
      if(mEnlistedResources.elementAt(i)==pXAResource)
	return true;
    return false;
  }


  //----------------------------------------------
  /**
   * Suspend all resources.
   */
  public synchronized void suspendAllResources()
  {
    // A failure on one resource is logged and the loop goes on, so the remaining resources are
    // still suspended. The caller never receives the XAException.
    for(int i=0;mEnlistedResources!=null && i<mEnlistedResources.size();i++) 
    {
      XAResource resource=(XAResource)mEnlistedResources.elementAt(i);

      try {
	// Every enlisted resource is suspended under this branch's single Xid.
	resource.end(getXid(),XAResource.TMSUSPEND);
      } catch(XAException exc) {
	if(mManager.isLoggingError())
	  mManager.logError(MessageFormat.format(Constants.EXCEPTION_WHILE_SUSPENDING,
						 ""+mTransaction.toString(),
						 ""+exc.toString()));
      }
    }
  }

  //----------------------------------------------
  /**
   * Resume all resources.
   */
  public synchronized void resumeAllResources()
  {
    for(int i=0;mEnlistedResources!=null && i<mEnlistedResources.size();i++) 
    {
      XAResource resource=(XAResource)mEnlistedResources.elementAt(i);

      try {
	// Resumes with the same Xid the resources were suspended under. Failures are logged and
	// skipped, as in suspendAllResources.
	resource.start(getXid(),XAResource.TMRESUME);
      } catch(XAException exc) {
	if(mManager.isLoggingError())
	  mManager.logError(MessageFormat.format(Constants.EXCEPTION_WHILE_RESUMING,
						 ""+mTransaction.toString(),
						 ""+exc.toString()));
      }
    }
  }

}
