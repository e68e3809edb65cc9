package atg.adapter.gsa.invalidator;

import java.io.Serializable;

/**
 *
 * This class is the object that contains the information about cache items to flush, in all kinds of invalidation scenarios:
 *
 * Case 1: No repository item descriptor nor repository item id:  the entire repository specified by the repository path will be
 * invalidated (all caches).
 *
 * Case 2: A repository item descriptor name but no repository item id: all cache entries for the given item descriptor within the
 * given repository will be flushed.
 *
 * Case 3: Repository path, repository item descriptor and repository item id: a specific item will be flushed from the cache.
 */

public class GSAInvalidationMessage implements Serializable {
    /** The version id of this class. */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/invalidator/GSAInvalidationMessage.java#2 $$Change: 651448 $";

    private String mRepositoryPath;
    private String mItemDescriptorName;
    private String mItemId;

    public String getRepositoryPath() {
        return mRepositoryPath;
    }

    public String getItemDescriptorName() {
        return mItemDescriptorName;
    }

    public String getItemId() {
        return mItemId;
    }



    /**
     * This is the non default constructor
     *
     * @param pRepositoryPath the path of the repository to invalidate
     * @param pItemDescriptorName the repository item descriptor name of the class of items to invalidate. Can be null
     * @param pItemId the id of the item to invalidate. Can be null.
     */
    public GSAInvalidationMessage(String pRepositoryPath, String pItemDescriptorName, String pItemId) {
        mRepositoryPath = pRepositoryPath;
        mItemDescriptorName = pItemDescriptorName;
        mItemId = pItemId;
    }



    /** Strings representation of this class
    * @return the string representation of the class
    */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("(");
        sb.append(getRepositoryPath()).append(", ");
        sb.append(getItemDescriptorName()).append(", ");
        sb.append(getItemId()).append(")");
        return sb.toString();
    }
}
