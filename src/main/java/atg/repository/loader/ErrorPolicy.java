package atg.repository.loader;

import atg.nucleus.logging.ApplicationLogging;

/**
 * This interface provides methods for advising loader error handling.
 */
public interface ErrorPolicy {
    //-------------------------------------
    // static members
    //-------------------------------------
    public static String CLASS_VERSION =
 "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ErrorPolicy.java#2 $$Change: 651448 $";

    /********************************************************************
     * Accessor method to set the optional Logging property.
     * used for logging errors and warnings.
     * use interface so that property is loose typed and can 
     * be just null.
     * @param pLogging
     * @beaninfo description: the logging device
     */
    public void setApplicationLogging(ApplicationLogging pLogging);

    /********************************************************************
     * Accessor method to get the Logging property.
     * used for logging errors and warnings.
     * @return ApplicationLogging
     */
    public ApplicationLogging getApplicationLogging();


    //-------------------------------------
    // method 
    //-------------------------------------
    /**
     * Given an Exception, check to see if it is a fatal error.
     */
    public boolean checkIsExceptionFatal(Throwable pException);


    //-------------------------------------
    // method 
    //-------------------------------------

    /**
     * Given an exception, check to see if a new transaction is required
     * after it.
     */
    public boolean checkRequiresNewTransaction(Throwable pException);

    /**
     * Takes no exception, so the answer cannot depend on a particular failure as the two checks
     * above do. ErrorPolicyImpl answers true unconditionally.
     */
    public boolean checkEndTransactionWithBatchState();


} // interface ErrorPolicy
