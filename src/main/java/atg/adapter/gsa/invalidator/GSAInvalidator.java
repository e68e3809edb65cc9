package atg.adapter.gsa.invalidator;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The remote interface for the GSA invalidator component.
 */

public interface GSAInvalidator extends Remote {
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/invalidator/GSAInvalidator.java#2 $$Change: 651448 $";

    /**
     *
     * Invalidates a repository.
     *
     * The invalidation behavior depends on the second and third arguments:
     *
     * Case 1: No repository item descriptor nor repository item id: the entire repository specified by the repository
     * path will be invalidated (all caches).
     *
     * Case 2: A repository item descriptor name but no repository item id: all cache entries for the given item
     * descriptor within the given repository will be flushed.
     *
     * Case 3: Repository path, repository item descriptor and repository item id: a specific item will be flushed from
     * the cache.
     *
     * @param pRepositoryPath the path of the repository to invalidate
     * @param pItemDescriptorName the repository item descriptor name of the class of items to invalidate. Can be null
     * @param pItemId the id of the item to invalidate. Can be null.
     */
    public void invalidate(String pRepositoryPath, String pItemDescriptorName, String pItemId) throws RemoteException;

}
