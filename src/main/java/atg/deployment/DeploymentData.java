package atg.deployment;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

import java.util.Collection;

/**
  * Represents the necessary data for deploying changes.
  */
//-----------------------------------------------------------------------------------------------

public interface DeploymentData {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/DeploymentData.java#2 $$Change: 651448 $" ;

  //-------------------------------------

  /** Persist the contents of this DeploymentData to the Deployment item in the
      given repository.
   */

  public void persist(MutableRepository pRepository, MutableRepositoryItem pDeployment) throws DistributedDeploymentException;

  public RepositoryItem getRepositoryItem();

  //-------------------------------------

  /** Get the next set of markers for this DeploymentData.  Fill in "pHowMany" markers,
      starting at the "pStartingWith"th marker in the list of current markers.
   */
  public Collection getNextSetOfMarkers(int pStartingWith, int pHowMany);

  /**
   * Total number of current markers. Callers paging through getNextSetOfMarkers can use it to know
   * when the starting index has passed the end.
   */
  public int getMarkerCount();

  /**
   * Allows us to deep copy this deployment data for use in doing a rollback
   */
  public Object clone();
  //-------------------------------------
  
  /**
   * Modify this data set so that it can be used to do a rollback
   */
  public void convertToRollbackData();
}

//-----------------------------------------------------------------------------------------------
