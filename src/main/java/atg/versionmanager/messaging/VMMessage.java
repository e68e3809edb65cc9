package atg.versionmanager.messaging;

import java.io.Serializable;

/**
 * Implementations must stay Serializable, because SourceSinkTemplate puts the whole object into a
 * JMS ObjectMessage and uses getType as its JMS type.
 */
public interface VMMessage extends Serializable {

    public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/messaging/VMMessage.java#2 $$Change: 651448 $";

    /**
     * Returns the source.
     */
    public String getSource();
    
    /**
     * Sets the source.
     */
    public void setSource(String source);
    
    /**
     * Returns the originating ID
     */
    public String getID();
    
    /**
     * Sets the id of message object.
     */
    public void setID(String id);

    /**
     * Returns the originating user ID.
     */
    public String getUserID();

    /**
     * Sets the user ID of message object.
     */
    public void setUserID(String userID);

    /**
     * Returns the originating source.
     */
    public String getOriginalSource();

    /** 
     * Returns the original ID.  This is similar to the
     * getID method, except that if a message object is
     * forwarded several times, getOriginalID will continue
     * to return the originating ID.
     */
    public String getOriginalID();

    /** 
     * Returns original user ID
     * This is similar to the getUserID method, 
     * except that if a message object is forwarded several times, 
     * getOriginalUserID will continue to return the originating user ID.
     */

    public String getOriginalUserID();
    
    /**
     * Returns the type of message.
     */
    public String getType();

} // end of interface definition
