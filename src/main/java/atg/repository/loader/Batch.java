package atg.repository.loader;

import java.util.List;

/**
 * This interface defines the Loader's Batch API. A
 * Batch object represents a collection of result and error objects
 * for the added, updated, or removed items in a Job's files.
 *
 * @beta
 * @see Job
 */
public interface Batch
{
    /**
     * BatchImpl returns null rather than an empty list from getResults and getErrors when the
     * batch holds no entries of that kind. The loops in the samples above assume a non-null list.
     * BaseJob skips a null list when it gathers results and errors.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/Batch.java#2 $$Change: 651448 $";

    /**
     * This method retrieves if the Batch is under error
     * condition or not.
     *
     * @return true if a loader exception has occurred
     * @see Job#isBatchFailed
     */
    public boolean isBatchFailed();

    /**
     * This method retrieves the List of result objects
     * which are being loaded.  Below is a sample code
     * segment illustrating how to access the results
     * list.
     * <pre>
     * for (int i=0; i < pJob.getCompletedBatchCount(); i++) {
     *    Batch batch = pJob.getCompletedBatch(i);
     *    List results = batch.getResults();
     *    for (int j=0; j < results.size(); j++) {
     *       Results result = (Results) results.get(j);
     *    }
     * }
     * </pre>
     *
     * @return the List of Results
     */
    public List getResults();

    /**
     * This method retrieves the List of error objects
     * which are being loaded.  Below is a sample code
     * segment illustrating how to access the errors
     * list.
     * <pre>
     * for (int i=0; i < pJob.getCompletedBatchCount(); i++) {
     *    Batch batch = pJob.getCompletedBatch(i);
     *    List errors = batch.getErrors();
     *    for (int j=0; j < errors.size(); j++) {
     *       Error error = (Error) errors.get(j);
     *    }
     * }
     * </pre>
     *
     * @return the List of Errors
     */
    public List getErrors();

    /**
     * This method returns the number of elements (Results, Errors, and any other
     * {@link BatchElement} objects) in the batch.
     */
    public int getNumElements();

    /**
     * This method retrieves the List of all objects which are being loaded. These include Batch Errors and
     * Batch Results, and any other {@link BatchElement} objects.
     *
     * @return the List of Batch objects
     */
    public List getBatchElements();


}
