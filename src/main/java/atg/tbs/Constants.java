/*
 * Holds the numeric constants for the data file and transaction log headers and the transaction
 * state codes. It also loads localized error messages from the atg.tbs.Resources bundle while the
 * class initializes. Each message constant is fetched through getStringResource, which prints an
 * error to standard error and rethrows when a key is missing, so one missing key makes class
 * initialization fail.
 */
package atg.tbs;

import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  A place to put assorted constants
 */

class Constants {


    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/Constants.java#2 $$Change: 651448 $";



    /**
     * Declared before the message constants because static fields initialize in textual order, and
     * each message initializer calls getStringResource, which reads this bundle. The locale comes
     * from LangLicense.getLicensedDefault().
     */
    static ResourceBundle sResources =
        ResourceBundle.getBundle ("atg.tbs.Resources",
         LangLicense.getLicensedDefault());



    // data file constants

    public static final int DATA_FILE_MAGIC_NUMBER = 0xFAB421CE;
    public static final int DATA_FILE_MAJOR_VERSION_NUMBER = 1;
    public static final int DATA_FILE_MINOR_VERSION_NUMBER = 0;



    // transaction log constants

    public static final int TLOG_FILE_MAGIC_NUMBER = 0xFAB421EF;
    public static final int TLOG_FILE_MAJOR_VERSION_NUMBER = 1;
    public static final int TLOG_FILE_MINOR_VERSION_NUMBER = 0;

    /**
     * The codes are distinct ints from 0 to 6, and the end-of-transactions marker takes 0, apart
     * from every state value.
     */
    public static final int TX_END_OF_TRANSACTIONS = 0;
    public static final int TX_STATE_PREPARED = 1;
    public static final int TX_STATE_COMMITTING = 2;
    public static final int TX_STATE_COMMITTED = 3;
    public static final int TX_STATE_ABORTED = 4;
    public static final int TX_STATE_ACTIVE = 5;
    public static final int TX_STATE_PREPARING = 6;



    // error messages

    public static final String FILE_ALREADY_EXISTS =
        getStringResource ("FILE_ALREADY_EXISTS");

    /**
     * Each message constant resolves its key once, at class load, so a later change to the bundle
     * has no effect on these values.
     */
    public static final String CANNOT_OPEN_DATA_FILE =
        getStringResource ("CANNOT_OPEN_DATA_FILE");

    public static final String DATA_FILE_TOO_SMALL =
        getStringResource ("DATA_FILE_TOO_SMALL");

    public static final String DATA_FILE_BAD_MAGIC_NUMBER =
        getStringResource ("DATA_FILE_BAD_MAGIC_NUMBER");

    public static final String DATA_FILE_BAD_VERSION_NUMBER =
        getStringResource ("DATA_FILE_BAD_VERSION_NUMBER");

    public static final String CANT_FREE_BAD_ADDRESS =
        getStringResource ("CANT_FREE_BAD_ADDRESS");

    public static final String CANT_FREE_NOT_ALLOCATED =
        getStringResource ("CANT_FREE_NOT_ALLOCATED");

    public static final String CANNOT_OPEN_TLOG_FILE =
        getStringResource ("CANNOT_OPEN_TLOG_FILE");

    public static final String TLOG_FILE_TOO_SMALL =
        getStringResource ("TLOG_FILE_TOO_SMALL");

    public static final String TLOG_FILE_BAD_MAGIC_NUMBER =
        getStringResource ("TLOG_FILE_BAD_MAGIC_NUMBER");

    public static final String TLOG_FILE_BAD_VERSION_NUMBER =
        getStringResource ("TLOG_FILE_BAD_VERSION_NUMBER");

    public static final String TRANSACTION_NOT_ACTIVE =
        getStringResource ("TRANSACTION_NOT_ACTIVE");

    public static final String BAD_STATE_FOR_COMMIT =
        getStringResource ("BAD_STATE_FOR_COMMIT");

    public static final String BAD_STATE_FOR_ROLLBACK =
        getStringResource ("BAD_STATE_FOR_ROLLBACK");

    public static final String ZERO_BLOCK_ADDRESS =
        getStringResource ("ZERO_BLOCK_ADDRESS");

    public static final String NEGATIVE_BLOCK_ADDRESS =
        getStringResource ("NEGATIVE_BLOCK_ADDRESS");

    public static final String BLOCK_ADDRESS_TOO_LARGE =
        getStringResource ("BLOCK_ADDRESS_TOO_LARGE");



    public static String getStringResource (String pResourceName)
         throws MissingResourceException
    {
        try {
            String ret = sResources.getString (pResourceName);
            if (ret == null) {
                String str =
                    "ERROR: Unable to load resource " + pResourceName;
                System.err.println (str);
                throw new MissingResourceException
                    (str, "atg.tbs.Constants", pResourceName);
            }
            return ret;
        } catch (MissingResourceException exc) {
            System.err.println ("ERROR: Unable to load resource " +
                                pResourceName +
                                ": " + exc);
            throw exc;
        }
    }



    public static int getIntResource (String pResourceName)
         throws MissingResourceException
    {
        String sval = getStringResource (pResourceName);
        // A value such as "42" yields 42; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException, which is not caught here.
        return Integer.valueOf(sval).intValue();
    }



}
