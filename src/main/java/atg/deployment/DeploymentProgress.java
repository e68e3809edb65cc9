package atg.deployment;

import atg.adapter.gsa.GSAItem;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryItem;

/**
 * This class is a wrapper for the DeploymentProgress repository item.
 * It reads the totalWork and workCompleted properties of the item.
 * It's usage is meant to provide an estimate of deployment progress.
 **/

public class DeploymentProgress {

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/DeploymentProgress.java#2 $$Change: 651448 $";



  //--
  
  private String mMessage = null;

  public String getMessage(){
    return mMessage;
  }


  public void setMessage(String pMessage){
    mMessage = pMessage;
  }

  //--
  
  private long mWorkCompleted = 0;


  public long getWorkCompleted(){

    return mWorkCompleted;
  }


  public void setWorkCompleted(long pWorkCompleted){
    mWorkCompleted = pWorkCompleted;
  }


  //--
  
  private long mTotalWork = 0;


  public long getTotalWork(){
    return mTotalWork;
  }


  public void setTotalWork(long pTotalWork){
    mTotalWork = pTotalWork;
  }


  public DeploymentProgress(RepositoryItem pDeploymentProgressItem, 
                            String pMessage ){

     // Using a GSA method that doesn't throw removed exception
    if(pDeploymentProgressItem != null && !((GSAItem)pDeploymentProgressItem).isRemoved())
    {
      // The item must be a GSAItem, or the cast above fails. It can still be removed between the
      // isRemoved() check and these reads, and that case counts as finished work.
      try {                        
          Long workCompleted = (Long) pDeploymentProgressItem.getPropertyValue("workCompleted");
          setWorkCompleted(workCompleted);
                                
          Long totalWork = (Long) pDeploymentProgressItem.getPropertyValue("totalWork");
          setTotalWork(totalWork);
       } 
       catch( RemovedItemException rie ) 
       {
          markAsComplete();
       }  
    }
    else if (pDeploymentProgressItem != null && ((GSAItem)pDeploymentProgressItem).isRemoved())
    {
      // A removed item reports 1 of 1, so progress shows as complete.
      markAsComplete();
    }
    else // pDeploymentProgressItem is null
    {
      // With no item, total is 1 and completed stays 0. A caller dividing completed by total then
      // gets 0 instead of dividing by zero.
      setTotalWork(1);
    }
    
    setMessage(pMessage);
    
  } // DeploymentProgress()

  
  /**
   * Sets 1 of 1 rather than leaving both at 0, so the ratio reads as complete.
   */
  private void markAsComplete()
  {
    setWorkCompleted(1);
    setTotalWork(1);
  }
  
} // DeploymentProgress
