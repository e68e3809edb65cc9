package atg.multisite;

/**
 * Told when a deployment changed the sites or site groups, so it can drop
 * what it cached of them.
 */
public interface MultisiteSnapshotDeploymentHandler
{
  public void handleMultisiteChangeEvent(String pDeploymentId);
}
