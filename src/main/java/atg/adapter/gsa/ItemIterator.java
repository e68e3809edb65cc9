package atg.adapter.gsa;

import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * a class that will iterate over repository items of a particular type. The type
 * will be determined by the item descriptor passed in to the iterator. The batch
 * size is the number of items to load at one time; a negative batch size loads
 * all items at once.
 */
public class ItemIterator {

    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ItemIterator.java#2 $$Change: 651448 $";

    //---------------------------------------------------------------------------
    // property: ItemDescriptor
    GSAItemDescriptor mDesc;

    /**
     * A batch size of 0 is rejected because next() could never move past an empty batch. A
     * negative size loads every item in init().
     */
    public ItemIterator(GSAItemDescriptor pDescriptor, int pBatchSize) {
        if (pBatchSize == 0) {
            throw new IllegalArgumentException("illegal batch size of 0");
        }
        if (pDescriptor == null) {
            throw new IllegalArgumentException("null item descriptor");
        }
        mBatchSize = pBatchSize;
        mDesc = pDescriptor;
    }

    int mBatchSize;
    List mIds;
    int mIdCount;

    RepositoryItem[] mCurrentItems;
    int mStartIndex = 0;
    int mEndIndex = 0;
    int mCurrentIndex = 0;

    /** 
     * Returns the next item of the iterator.
     * The first call to this method must follow directly to the init() call.
     * If a null item is returned, then the iterator does not have a value.
     *
     * @return the next item in the iterator batch.
     */
    public RepositoryItem next() throws RepositoryException {

        // If the array is empty for some reason, return null.
        if (mCurrentItems == null || mCurrentItems.length == 0) {
            // Also the result before init(), when there are no ids, and after the iterator is
            // exhausted.
            return null;
        }

        // If we have reached the end of the current set.
        if (mCurrentIndex == mCurrentItems.length) {

            // If we are at the end of the total index list, then return a null.
            if (mEndIndex == mIdCount) {
                // Cleared so every later call returns null at the first check.
                mCurrentItems = null;
                return null;
            }

            mCurrentIndex = 0;
            mStartIndex = mEndIndex;
            // iterate over the next set of ids.
            mEndIndex = mEndIndex + mBatchSize;
            if (mEndIndex > mIdCount) {
                mEndIndex = mIdCount;
            }

            // Get the list of the ids.
            List idBatch = mIds.subList(mStartIndex, mEndIndex);

            // We need to get a transaction and connection to load the items.
            GSATransaction tr = mDesc.getGSATransaction();

            Connection c = null;
            try {
                c = mDesc.getConnection(tr);
                mCurrentItems = mDesc.getItemsForExport(idBatch, c);
            } catch (SQLException sqle) {
                throw new RepositoryException(sqle);
            } finally {
                // release the connection we just obtained.
                mDesc.close(tr, c);
            } // end finally

        } // end if we have reached the end of the inner array.

        return mCurrentItems[mCurrentIndex++];
    } // next()

    /** 
     * initialize the iterator. This loads the first "batch" count number of items.
     *
     */
    public void init() throws RepositoryException {

        // Need an unconstrained query to retrieve all ids of this type.
        RepositoryView v = mDesc.getRepositoryView();
        Builder b = (Builder) v.getQueryBuilder();
        GSATransaction tr = mDesc.getGSATransaction();
        // The id query and first load need an active transaction.
        if (tr == null) {
            throw new RepositoryException("illegal attempt to initialize ItemIterator without active transaction");
        }

        Connection c = null;
        try {
            c = mDesc.getConnection(tr);
            // An unconstrained query should get us all the items of this type.
            Clause q = (Clause) b.createUnconstrainedQuery();
            mIds = mDesc.executeSingleQuery(q, null, 0, -1, c);
            mIdCount = mIds == null ? 0 : mIds.size();

            if (mDesc.isLoggingDebug()) {
                mDesc.logDebug("ItemIterator.init(): number of ids of type " + mDesc.getItemDescriptorName() + " = "
                        + mIdCount);
            }

            if (mIdCount == 0) {
                return;
            }
            // Sort the list so we will have the items in the same order the
            // next() call will pull thems off.
            Collections.sort(mIds);

            // Now we have a list of possible ids. We need to retreive items for
            // this list.
            List idBatch;
            if (mBatchSize < 0) {
                mEndIndex = mIdCount;
                idBatch = mIds;
            } else {
                // Example: 30 ids and a batch size of 100 give one batch of 30.
                mEndIndex = mBatchSize;
                if (mEndIndex > mIdCount) {
                    mEndIndex = mIdCount;
                }
                idBatch = mIds.subList(0, mEndIndex);
            }
            mCurrentItems = mDesc.getItemsForExport(idBatch, c);
        } catch (SQLException sqle) {
            throw new RepositoryException(sqle);
        } finally {
            // release the connection we just obtained.
            mDesc.close(tr, c);
        } // end finally
    } // end init()

} // end class ItemIterator
