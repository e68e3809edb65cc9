/*
 * Closing a non-durable subscriber runs the superclass close and then deletes its subscriber
 * record through the topic manager. The delete is keyed by destination ID and mConsumerID and runs
 * in a REQUIRES_NEW transaction, which suspends any caller transaction, so the delete commits on
 * its own. Transaction demarcation failures are logged, not thrown.
 */
package atg.dms.sql;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;

import javax.jms.JMSException;

class SqlNonDurableTopicSubscriber extends SqlTopicSubscriber
{
  // class attributes

    public static String CLASS_VERSION =  
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlNonDurableTopicSubscriber.java#2 $$Change: 651448 $";

  // constructors

    SqlNonDurableTopicSubscriber(
    SqlSession  pSession,
    SqlDestination pDestination,
    SqlMessageSelector pMessageSelector,
    boolean pNoLocal,
    String	pSubscriberName,
    long	pSubscriberID
    ) 
    {
		super(pSession, pDestination, pMessageSelector, pNoLocal, 
			  pSubscriberName, pSubscriberID);
    }

  // operations

    public void
    close() throws JMSException
    {
		super.close();

		SqlJmsManager manager = session().connection().mManager;
		TransactionDemarcation td = new TransactionDemarcation();
		try {
			try {
			td.begin(manager.getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
			manager.mTopicManager.deleteSubscriber(
			mDestination.destinationID(), 
			mConsumerID);
			} finally {
			td.end();
			}
		} catch (TransactionDemarcationException tde) {
			if (manager.isLoggingError()) {
				manager.logError(tde);
			}
		}
    }
}
