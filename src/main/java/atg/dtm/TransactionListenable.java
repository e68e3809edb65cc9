package atg.dtm;

import javax.transaction.TransactionManager;

//-----------------------------------------------------------------------

/**
 * This extension of the <code>javax.transaction.TransactionManager</code>
 * interface indicates that you can use transaction manager listeners, which
 * listen for transaction-related events. Clients can use transaction manager
 * listeners to listen for when transactions are begun, committing, rolled back,
 * etc.
 */

//-----------------------------------------------------------------------
public interface TransactionListenable extends TransactionManager {
    /**
     * Fields declared in an interface are implicitly public, static and final. Every implementing
     * class therefore inherits this constant and cannot reassign it. A class that declares its own
     * CLASS_VERSION hides this one, so a lookup through the interface type still yields this
     * value, while a lookup through the class yields the class's own value.
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/TransactionListenable.java#2 $$Change: 651448 $";

    /**
     * This sets the <code>TransactionManagerListener</code>(s). Replaces
     * all existing <code>TransactionManagerListener</code> instances with
     * the array passed in.  Removes all <code>TransactionManagerListener</code>
     * instances if passed <code>null</code>.
     *
     * @param pTransactionManagerListeners One or more
     * <code>TransactionManagerListener</code> instances
     **/

    public void setTransactionManagerListeners(TransactionManagerListener[]
                                               pTransactionManagerListeners);

    /**
     * This gets the current <code>TransactionManagerListener</code>(s).
     *
     * @return The current array of <code>TransactionManagerListener</code>
     * instances
     */

    public TransactionManagerListener[] getTransactionManagerListeners();

    /**
     * This adds a <code>TransactionManagerListener</code> instance to the
     * array of <code>TransactionManagerListener</code> instances.
     *
     * @param pTransactionManagerListener A 
     * <code>TransactionManagerListener</code>
     */

    public void
        addTransactionManagerListener(TransactionManagerListener
                                      pTransactionManagerListener);

    /**
     * This removes a <code>TransactionManagerListener</code> instance from the
     * current array of <code>TransactionManagerListener</code>
     * instances.
     *
     * @param pTransactionManagerListener A 
     * <code>TransactionManagerListener</code>
     */

    public void
        removeTransactionManagerListener(TransactionManagerListener
                                         pTransactionManagerListener);
}
