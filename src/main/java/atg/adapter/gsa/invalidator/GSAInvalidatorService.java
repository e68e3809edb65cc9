package atg.adapter.gsa.invalidator;

import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.nucleus.GenericRMIService;
import atg.service.ServerName;

import java.rmi.RemoteException;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

/**
 * The is the server component for GSA invalidation messages. It accepts invalidation and distribute them on the message queue.
 * It accepts invalidation in the form <repositoryName, itemDescriptorName, itemId> or <MultiTypeInvalidationMessage>
 **/

public class GSAInvalidatorService extends GenericRMIService
    implements GSAInvalidator, MessageSource {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/invalidator/GSAInvalidatorService.java#2 $$Change: 651448 $";

  /** The name of the port we'll send to */

  protected static final String INVALIDATOR_PORT =
      "GSAInvalidate";

  /** The name we use for the message's JMSType field. */

  protected static final String INVALIDATOR_JMSTYPE =
      "atg.das.GSAInvalidation";

  /**
   * Default constructor.
   */

  public GSAInvalidatorService()
      throws RemoteException {}


  //----------------------------------------------------------------
  // Property: maxItemsPerEvent
  //----------------------------------------------------------------
  /**
   * int maxItemsPerEvent is an instance variable property
   * used for the "max number of items in a single invalidation event" for
   * multi-type invalidation strategy.
   */

  int mMaxItemsPerEvent = 200;

  /**
   * Sets the int maxItemsPerEvent property.
   * @param pMaxItemsPerEvent int
   **/

  public void setMaxItemsPerEvent( int pMaxItemsPerEvent ) {
    mMaxItemsPerEvent = pMaxItemsPerEvent;
  }

  /**
   * Returns the int maxItemsPerEvent property.
   * @return int
   **/

  public int getMaxItemsPerEvent() {
    return mMaxItemsPerEvent;
  }


    //-------------------------------------
    // property: NumEventsSent
    //-------------------------------------

    int mNumEventsSent = 0;

    /**
     * Sets the number of events sent by this service.
     *
     * @param pNumEventsSent int
     */

    public synchronized void
        setNumEventsSent( int pNumEventsSent ) {
            mNumEventsSent = pNumEventsSent;
        } //-------------------------------------


    /**
     * Returns the number of events sent by this service.
     *
     * @return int
     */

    public int
        getNumEventsSent() {
            return mNumEventsSent;
        } //-------------------------------------


    /**
     * Increments the number of events sent by this service.
     */

    synchronized void
        incrementNumEventsSent() {
            mNumEventsSent++;
        }

    //-------------------------------------
    // property: NumCompressedEventsSent
    //-------------------------------------

    int mNumCompressedEventsSent = 0;

    /**
     * Sets the number of compressed combined invalidation messages
     * sent by this service.
     *
     * @param pNumCompressedEventsSent int
     */

    public synchronized void
        setNumCompressedEventsSent( int pNumCompressedEventsSent ) {
            mNumCompressedEventsSent = pNumCompressedEventsSent;
        } //-------------------------------------


    /**
     * Returns the number of compressed events sent by this service.
     *
     * @return int
     */

    public int
        getNumCompressedEventsSent() {
            return mNumCompressedEventsSent;
        } //-------------------------------------


    /**
     * Increments the number of compressed events sent by this service.
     */

    synchronized void
        incrementNumCompressedEventsSent() {
            mNumCompressedEventsSent++;
        }


    //--------------------------------------------------
    // property: MessageSourceContext
    //--------------------------------------------------

    /**
     *  messageSourceContext is an instance variable property
     *  A reference to the messagesourcecontext of the MessageSource
     */

    private MessageSourceContext mContext;

    /**
     * Sets the MessageSourceContext of this sender.
     * @param pContext MessageSourceContext
     **/

    public void
        setMessageSourceContext( MessageSourceContext pContext ) {
            mContext = pContext;
        }

    /**
     * Gets the MessageSourceContext of this sender.
     * @return A MessageSourceContext
     **/

    public MessageSourceContext
        getMessageSourceContext() {
            return mContext;
        }


    //--------------------------------------------------
    // property: Active
    //--------------------------------------------------

    private boolean mActive;

    /**
     * Turns this sender on and off.
     *
     * @param pActive a boolean, true or false
     */

    public void setActive(boolean pActive) {
        mActive = pActive;
    }

    /**
     * Returns the message source's sending status: on (true) or off (false).
     *
     * @return a boolean, true or false
     */

    public boolean getActive() {
        return mActive;
    }


    //--------------------------------------------------
    // property: Enabled
    //--------------------------------------------------

    private boolean mEnabled;

    /**
     * Turns this service on or off. When this property is false,
     * this service will not send any notifications.
     *
     * @param pEnabled a boolean: true or false.
     */

    public void setEnabled(boolean pEnabled) {
        mEnabled = pEnabled;
    }

    /**
     *
     * @return a boolean: true or false
     */

    public boolean getEnabled() {
        return mEnabled;
    }

    //--------------------------------------------------
    // property: ServerName
    //--------------------------------------------------

    /**
     * The ServerName service is injected here to provide a Server Id.
     */
    ServerName mServerName;

    /**
     * Sets the ServerName used by this invalidator.
     * @beaninfo description: the ServerName service used to get server id.
     **/
    public void setServerName(ServerName pServerName) {
        mServerName = pServerName;
    }

    /**
     * Gets the ServerName used by this invalidator.
     * @see #setServerName
     **/
    public ServerName getServerName() {
        return mServerName;
    }

    /**
     * This is a convenience method that we can use to get the server id.
     * @return null if ServerName is not set.
     **/
    public String getServerId () {
        if (mServerName == null)
            return null;
        return mServerName.getServerName ();
    }


    //--------------------------------------------------
    // method: startMessageSource
    //--------------------------------------------------

    /**
     * Starts a message source, first turning on sending
     * by setting Active to true.
     */

    public void startMessageSource() {
        if(isLoggingDebug()) {
            logDebug("Activating.");
        }

        setActive(true);
    }

    //--------------------------------------------------
    // method: stopMessageSource
    //--------------------------------------------------

    /**
     * Stops a message source, first turning off sending
     * by setting Active to false.
     */

    public void stopMessageSource() {
        if(isLoggingDebug()) {
            logDebug("Deactivating.");
        }

        setActive(false);
    }

    //--------------------------------------------------
    // receive: invalidate
    //--------------------------------------------------

    /**
     * This configuration server method is called when
     * something updates the instance of GSARepository
     *
     * @param pRepositoryName the path of the repository to invalidate
     * @param pItemDescriptorName the item descriptor name to invalidate. Can be null.
     * @param pItemId the id of the item to invalidate. Can be null.
     * @exception RemoteException if something is wrong with remote access
     */

    public void invalidate(String pRepositoryName, String pItemDescriptorName, String pItemId)
        throws RemoteException {
        if (isLoggingDebug()) {
            logDebug("invalidate(" + pRepositoryName + ", " +
                     pItemDescriptorName + ", " + pItemId + ")");
        }

        if (getEnabled() && getActive()) {
            GSAInvalidationMessage info =
                new GSAInvalidationMessage(pRepositoryName, pItemDescriptorName, pItemId);

            try {
                MessageSourceContext ctx = getMessageSourceContext();
                ObjectMessage message = ctx.createObjectMessage(INVALIDATOR_PORT);
                message.setObject(info);
                message.setJMSType(INVALIDATOR_JMSTYPE);

                if(isLoggingDebug()) {
                    logDebug("Sending message: " + info.toString());
                    logDebug("Message JMSType: " + message.getJMSType());
                }

                ctx.sendMessage(INVALIDATOR_PORT, message);
                incrementNumEventsSent();
            }
            catch(JMSException jmse) {
                if (isLoggingError()) {
                    logError(jmse);
                }
            }
        } else if(isLoggingDebug()) {
            logDebug("Invalidate message not sent. " +
                     "Enabled: " + getEnabled() +
                     " Active: " + getActive());
        }
    }

    //--------------------------------------------------
    // receive: invalidate with MultiTypeInvalidationMessage
    //--------------------------------------------------

    /**
     * This configuration server method is called when
     * something updates repository containing items of one or more types.
     *
     * @param pInfoMessage a compressed or regular object of MultiTypeInvalidationMessage class
     * with information about invalidation
     * @exception RemoteException if something is wrong with remote access
     */

    public void invalidate(MultiTypeInvalidationMessage pInfoMessage)
        throws RemoteException {
        if (getEnabled() && getActive()) {
            try {
                // mark it with our serverId so that we won't get the
                // same message!
                pInfoMessage.setServerId(getServerId());

                MessageSourceContext ctx = getMessageSourceContext();
                ObjectMessage message = ctx.createObjectMessage(INVALIDATOR_PORT);
                message.setObject(pInfoMessage);
                message.setJMSType(INVALIDATOR_JMSTYPE);

                if(isLoggingDebug()) {
                    logDebug("Sending message: " + pInfoMessage.toString());
                    logDebug("Message JMSType: " + message.getJMSType());
                }
                ctx.sendMessage(INVALIDATOR_PORT, message);
                incrementNumEventsSent();
                if (pInfoMessage.isCompressed())
                    incrementNumCompressedEventsSent();
            }
            catch(JMSException jmse) {
                if (isLoggingError()) {
                    logError(jmse);
                }
            }
        } else if(isLoggingDebug()) {
            logDebug("Invalidate message not sent. " +
                     "Enabled: " + getEnabled() +
                     " Active: " + getActive() +
                     " Message: " + pInfoMessage);
        }
    }
}
