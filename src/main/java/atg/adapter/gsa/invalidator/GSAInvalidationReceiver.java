package atg.adapter.gsa.invalidator;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.event.GSAEvent;
import atg.dms.patchbay.MessageSink;
import atg.nucleus.GenericService;
import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryException;
import atg.service.ServerName;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.ObjectMessage;

/**
 * This is the receiver component for GSA invalidation messages. It expects either GSAInvalidationMessage or MultiTypeInvalidationMessage.
 **/
public class GSAInvalidationReceiver extends GenericService implements MessageSink {
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/invalidator/GSAInvalidationReceiver.java#2 $$Change: 651448 $";


    //--------------------------------------------------
    // property: Enabled
    //--------------------------------------------------

    private boolean mEnabled;

    /**
     * Turns this receiver on or off. When this property is false, this receiver will ignore all event messages.
     *
     * @param pEnabled true or false
     */
    public void setEnabled(boolean pEnabled) {
        mEnabled = pEnabled;
    }

    /**
     * @return true or false
     **/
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


    //-------------------------------------
    // property: NumEventsReceived
    //-------------------------------------

    int mNumEventsReceived = 0;

    /**
     * Sets the number of events received by this receiver.
     *
     * @param pNumEventsReceived int
     */

    public synchronized void
        setNumEventsReceived( int pNumEventsReceived ) {
            mNumEventsReceived = pNumEventsReceived;
        } //-------------------------------------


    /**
     * Returns the number of events received by this receiver.
     *
     * @return int
     */

    public int
        getNumEventsReceived() {
            return mNumEventsReceived;
        } //-------------------------------------


    /**
     * Increments the number of events received by this receiver.
     */

    synchronized void
        incrementNumEventsReceived() {
            mNumEventsReceived++;
        }

    //--------------------------------------------------
    // receive: receiveMessage
    //--------------------------------------------------

    /**
     * This configuration server method is called when an event is received by a receiver.
     *
     * @param pName the name of the port the message arrived on
     * @param pMessage the event from the message source
     * @exception JMSException if something is wrong with the message
     */

    public void receiveMessage(String pName, Message pMessage)
            throws JMSException {

        if(isLoggingDebug()) {
            logDebug("receiveMessage");
        }

        if(!(pMessage instanceof ObjectMessage)) {
            throw new MessageFormatException("Not an ObjectMessage");
        }

        ObjectMessage objMessage = (ObjectMessage) pMessage;
        Object obj = objMessage.getObject();
        if(isLoggingDebug()) {
            logDebug("Received " + obj.toString() +  " on port " + pName);
        }

        // Increment our count of received events
        incrementNumEventsReceived ();

        if(obj instanceof GSAInvalidationMessage) {
            processGSAInvalidationMessage ((GSAInvalidationMessage)obj);
        } else if (obj instanceof MultiTypeInvalidationMessage) {
            processMultiTypeInvalidationMessage ((MultiTypeInvalidationMessage)obj);
        } else {
            throw new MessageFormatException("Not a GSAInvalidationMessage");
        }
    }

    /**
     * Handle single repository, item descriptor or item invalidation messages.
     * @param info info to invalidate.
     */
    void processGSAInvalidationMessage (GSAInvalidationMessage info) {
        GSARepository repository =
            (GSARepository)resolveName(info.getRepositoryPath());
        if (getEnabled() && repository != null) {
            if (info.getItemDescriptorName() == null) {
                if (isLoggingDebug()) {
                    logDebug ("No item descriptor name. " +
                              "Invalidating repository.");
                }
                repository.invalidateCaches();
            } else if (info.getItemId() == null) {
                if (isLoggingDebug()) {
                    logDebug ("No item id. " +
                              "Invalidating item descriptor.");
                }
                try {
                    GSAItemDescriptor itemDesc =
                        (GSAItemDescriptor)repository.
                        getItemDescriptor(info.getItemDescriptorName());
                    itemDesc.invalidateCaches ();
                } catch(RepositoryException re) {
                    if (isLoggingError()) {
                        logError(re);
                    }
                }
            } else {
                if (isLoggingDebug()) {
                    logDebug ("Issuing GSAEvent to repository.");
                }
                Object data[] = new Object[3];
                data[0] = info.getRepositoryPath();
                data[1] = info.getItemDescriptorName();
                data[2] = info.getItemId();

                // event type 1: single item invalidation
                GSAEvent event =
                    new GSAEvent(GSAEvent.INVALIDATE_ITEM, data);
                repository.receiveEvent(event);
            }
        } else {
            if (isLoggingWarning()) {
                logWarning("Cannot invalidate repository " +
                           info.getRepositoryPath());
            }
        }
    }

    /**
     * Handle grouped invalidation messages.
     * @param info info to invalidate.- can be compressed
     */
    void processMultiTypeInvalidationMessage (MultiTypeInvalidationMessage info) {
        GSARepository repository =
            (GSARepository)resolveName(info.getRepositoryPath());
        if (getEnabled() && repository != null) {
            // the info was marked with this server Id - skip it because
            // a change was made on this server to the item - invalidation
            // is not needed
            String eventSid = info.getServerId();
            if (eventSid != null && getServerName () != null) {
                String mySid = getServerId();
                if (mySid != null && mySid.equals(eventSid)) {
                    if(isLoggingDebug()) {
                        logDebug("Event's ServerName matches my ServerName - " +
                                "skipping invalidation.  Event:" + info +
                                " Server: " + mySid);
                    }
                    return;
                }
            }

            // the data can be compressed so we may get lists of ids
            // or Boolean TRUE for whole item descriptors
            for (Iterator it =
                     info.getPerTypeInvalidationMap().entrySet().iterator();
                 it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                String idName = (String)e.getKey();
                Object val = e.getValue();
                try {
                    ItemDescriptorImpl itemDesc =
                        (ItemDescriptorImpl)repository.
                        getItemDescriptor(idName);
                    if (val instanceof Boolean && ((Boolean) val).booleanValue()) {
                        itemDesc.invalidateCaches();
                    } else if (val instanceof List) {
                        List ids = (List)val;
                        for (int i=0; i<ids.size(); i++) {
                            itemDesc.removeItemFromCache
                                ((String)ids.get(i));
                        }
                    } else {
                        if (isLoggingError()) {
                            logError ("Unrecognized type entry for repository: " +
                                      info.getRepositoryPath() + " type=" +
                                      idName + " obj=" + val);
                        }
                    }
                } catch (RepositoryException exc) {
                    if (isLoggingError()) {
                        logError(exc);
                    }
                }
            }
        } else {
            if (isLoggingWarning()) {
                logWarning("Cannot invalidate repository " +
                           info.getRepositoryPath());
            }
        }
    }
}
