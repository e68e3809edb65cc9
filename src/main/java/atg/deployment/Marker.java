package atg.deployment;

import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * One item of a deployment: a file or a repository item, the action taken on it and its place
 * in the deployment. A marker is persisted as a marker item of the deployment repository.
 *
 * @see atg.deployment.file.FileMarker
 * @see atg.deployment.repository.RepositoryItemMarker
 */
public interface Marker
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/Marker.java#2 $$Change: 651448 $";

  /** sets the position of the marker in its deployment; needed before persist */
  public void setIndex(long pIndex);

  /** the action on the item: add, update or delete */
  public int getAction();

  /** the marker item, once persisted */
  public RepositoryItem getRepositoryItem();

  /** stores the marker as an item of the deployment repository, belonging to the deployment item */
  public void persist(MutableRepository pRepository, RepositoryItem pDeploymentItem)
    throws RepositoryException;
}
