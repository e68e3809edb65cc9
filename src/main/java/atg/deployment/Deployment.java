package atg.deployment;

import atg.deployment.repository.ReferenceItemGenerator;
import atg.repository.MutableRepositoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One running deployment: its item in the deployment repository, its options, the source and
 * destination repositories it moves items between, and its state. Log messages go to the
 * DeploymentManager, prefixed with the deployment id.
 */
public class Deployment
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/Deployment.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Phases
  public static final String ADD_UPDATE_PHASE = "AddUpdatePhase";
  public static final String REFERENCE_UPDATE_PHASE = "ReferenceUpdatePhase";
  public static final String DELETE_PHASE = "DeletePhase";

  //-------------------------------------
  // Status values of the deployment item's "status" property
  public static final Integer WAITING = Integer.valueOf(0);
  public static final Integer RUNNING = Integer.valueOf(1);
  public static final Integer FAILURE_RUNNING = Integer.valueOf(2);
  public static final Integer SUCCESS = Integer.valueOf(3);
  public static final Integer FAILURE = Integer.valueOf(4);
  public static final Integer CANCEL = Integer.valueOf(5);

  //-------------------------------------
  // Events sent to the DeploymentListeners
  public static final int COMPLETED = 0;
  public static final int FAILED = 1;
  public static final int CANCELLED = 2;
  public static final int DELETE_ALL_COMPLETE = 3;

  DeploymentManager mDeploymentManager;
  MutableRepositoryItem mDeploymentItem;
  DeploymentOptions mDeploymentOptions;
  String mDeploymentId;
  Set mSourceRepositories = new HashSet();
  Set mDestinationRepositories = new HashSet();
  Map mDestinationItemDescriptors = new HashMap();
  ReferenceItemGenerator mReferenceGenerator;
  volatile boolean mAlive = true;
  int mResumeType = 0;
  List mSystemErrors = Collections.synchronizedList(new ArrayList());

  //-------------------------------------
  /**
   * @param pManager the manager that runs the deployment
   * @param pDeploymentItem the deployment's item in the deployment repository
   * @param pOptions the options of the deployment
   */
  public Deployment(DeploymentManager pManager, MutableRepositoryItem pDeploymentItem, DeploymentOptions pOptions) {
    mDeploymentManager = pManager;
    mDeploymentItem = pDeploymentItem;
    mDeploymentOptions = pOptions;
    mDeploymentId = pDeploymentItem.getRepositoryId();
    if (pOptions != null && pOptions.getRepositoryMappings() != null) {
      for (Iterator iter = pOptions.getRepositoryMappings().entrySet().iterator(); iter.hasNext();) {
        Map.Entry e = (Map.Entry)iter.next();
        mSourceRepositories.add(e.getKey());
        mDestinationRepositories.add(e.getValue());
      }
    }
  }

  //-------------------------------------
  public DeploymentManager getDeploymentManager() { return mDeploymentManager; }
  public MutableRepositoryItem getDeploymentItem() { return mDeploymentItem; }
  public DeploymentOptions getDeploymentOptions() { return mDeploymentOptions; }
  public String getDeploymentId() { return mDeploymentId; }

  /** the Nucleus paths of the source repositories */
  public Set getSourceRepositories() { return mSourceRepositories; }

  /** the Nucleus paths of the destination repositories */
  public Set getDestinationRepositories() { return mDestinationRepositories; }

  /** the names of the item types deployed to a destination repository */
  public Set getDestinationItemDescriptors(String pDestinationRepository) {
    Set s = (Set)mDestinationItemDescriptors.get(pDestinationRepository);
    if (s == null) {
      s = new HashSet();
      mDestinationItemDescriptors.put(pDestinationRepository, s);
    }
    return s;
  }

  public ReferenceItemGenerator getReferenceGenerator() { return mReferenceGenerator; }
  public void setReferenceGenerator(ReferenceItemGenerator pGenerator) { mReferenceGenerator = pGenerator; }

  /** false once the deployment is stopped or has failed */
  public boolean isAlive() { return mAlive; }
  public void setAlive(boolean pAlive) { mAlive = pAlive; }

  /** 0 for a new deployment, else how it resumes */
  public int getResumeType() { return mResumeType; }
  public void setResumeType(int pResumeType) { mResumeType = pResumeType; }

  /**
   * Records an error that stops the deployment.
   * @param pMessage what failed
   * @param pThrowable why, or null
   * @param pSource the marker or item concerned, or null
   */
  public void addSystemError(String pMessage, Throwable pThrowable, Object pSource) {
    mSystemErrors.add(new Object[] { pMessage, pThrowable, pSource });
    mAlive = false;
  }

  /** the errors recorded: arrays of message, throwable and source */
  public List getSystemErrors() { return mSystemErrors; }

  //-------------------------------------
  // Logging through the manager
  //-------------------------------------
  String prefix(String pMsg) { return "Deployment " + mDeploymentId + ": " + pMsg; }

  public boolean isLoggingDebug() { return mDeploymentManager.isLoggingDebug(); }
  public boolean isLoggingInfo() { return mDeploymentManager.isLoggingInfo(); }
  public boolean isLoggingWarning() { return mDeploymentManager.isLoggingWarning(); }
  public boolean isLoggingError() { return mDeploymentManager.isLoggingError(); }
  public void logDebug(String pMsg) { mDeploymentManager.logDebug(prefix(pMsg)); }
  public void logInfo(String pMsg) { mDeploymentManager.logInfo(prefix(pMsg)); }
  public void logWarning(String pMsg) { mDeploymentManager.logWarning(prefix(pMsg)); }
  public void logError(String pMsg) { mDeploymentManager.logError(prefix(pMsg)); }
  public void logError(Throwable pThrowable) { mDeploymentManager.logError(pThrowable); }
  public void logError(String pMsg, Throwable pThrowable) { mDeploymentManager.logError(prefix(pMsg), pThrowable); }
}
