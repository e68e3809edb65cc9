package atg.deployment;

/**
   * Interface implemented by classes that need to react to any changes in the
   * status of a deployment.
   */
//-----------------------------------------------------------------------------------------------

public interface DeploymentListener {
  /**
   * Listeners get each deployment by name only. After a failure or cancellation the system is
   * undefined, and deleteAllComplete requires dropping every stored reference to that name.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/DeploymentListener.java#2 $$Change: 651448 $" ;

  //-------------------------------------

  /** The deployment with the given name has finished.
   */
  public void deploymentCompleted(String pDeploymentName);

  //-------------------------------------

  /** The deployment with the given name has failed.  The system is undefined.
   */
  public void deploymentFailed(String pDeploymentName);

  //-------------------------------------

 /** The deployment with the given name has been cancelled.
  *  The system is undefined.
  */
  public void deploymentCancelled(String pDeploymentName);

  //-------------------------------------

  /**
   * A user has opted to delete a deployment. Internal references to the deployment must be removed.
   *
   * @param pDeploymentName - the name of the deployment being removed.
   */
  public void deleteAllComplete(String pDeploymentName);
}

//-----------------------------------------------------------------------------------------------
