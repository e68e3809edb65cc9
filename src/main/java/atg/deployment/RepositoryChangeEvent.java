package atg.deployment;

import java.io.Serializable;
import java.util.Map;

/**
 * Tells data collection that a deployment changed a repository item: which item, the action
 * (Add, Update, Delete) and the options of the deployment.
 */
public class RepositoryChangeEvent
  implements Serializable
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/RepositoryChangeEvent.java#2 $$Change: 651448 $";

  String mRepositoryPath;
  String mItemDescriptorName;
  String mRepositoryId;
  String mAction;
  Map mDeploymentOptions;
  long mTimestamp = System.currentTimeMillis();

  public RepositoryChangeEvent(String pRepositoryPath, String pItemDescriptorName, String pRepositoryId,
                               String pAction, Map pDeploymentOptions) {
    mRepositoryPath = pRepositoryPath;
    mItemDescriptorName = pItemDescriptorName;
    mRepositoryId = pRepositoryId;
    mAction = pAction;
    mDeploymentOptions = pDeploymentOptions;
  }

  public String getRepositoryPath() { return mRepositoryPath; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public String getRepositoryId() { return mRepositoryId; }
  public long getTimestamp() { return mTimestamp; }

  /** the action: Add, Update or Delete (data collection may rename it) */
  public String getAction() { return mAction; }
  public void setAction(String pAction) { mAction = pAction; }

  /** the options of the deployment, by name */
  public Map getDeploymentOptions() { return mDeploymentOptions; }

  public String toString() {
    return "RepositoryChangeEvent[" + mAction + " " + mRepositoryPath + ":" + mItemDescriptorName + ":" + mRepositoryId + "]";
  }
}
