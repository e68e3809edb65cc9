package atg.tbs;

/**
 * Thrown when a block is used through a transaction that is no longer active.
 */
public class InvalidTransactionStateException extends Exception {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/InvalidTransactionStateException.java#2 $$Change: 651448 $";

    public InvalidTransactionStateException(String pMessage) {
        super(pMessage);
    }
}
