/*
 * Base for version-manager messages, which are serializable objects carried between version
 * managers. Three URIs, naming the manager, the asset version and the development line, are fixed
 * at construction, while the sender details stay settable. MessageSender copies the current source
 * and ID into the original fields before stamping its own values. MessageForwardFilter replaces
 * the source and ID but keeps the original fields. Subclasses supply the message type, as the
 * checkin and checkout messages do.
 */
package atg.versionmanager.messaging;

import atg.versionmanager.VersionManagerURI;

import java.io.Serializable;

/**
 * This class represents messages that can be sent between version managers.
 * Other implementations should extend this class.
 */

public abstract class AbstractVMMessage
    implements VMMessage, Serializable {
    //-------------------------------------
    /**
     * Class version string
     * 
     * @beaninfo
     *        attribute: $Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/messaging/AbstractVMMessage.java#2 $$Change: 651448 $
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/messaging/AbstractVMMessage.java#2 $$Change: 651448 $";

    //-----------------------------------
    // Property: Source
    //-----------------------------------
    protected String m_source;

    //-----------------------------------
    // Property: ID
    //-----------------------------------
    protected String m_id;

    //-----------------------------------
    // Property: UserID
    //-----------------------------------
    protected String m_userId;

    //-----------------------------------
    // Property: OriginalSource
    //-----------------------------------
    protected String m_originalSource;

    //-----------------------------------
    // Property: OriginalID
    //-----------------------------------
    protected String m_originalId;

    //-----------------------------------
    // Property: OriginalUserID
    //-----------------------------------
    protected String m_originalUserId;

    //-----------------------------------
    // Property: AssetVersionURI
    //-----------------------------------
    protected VersionManagerURI m_assetVersionURI;

    //-----------------------------------
    // Property: VersionManagerURI
    //-----------------------------------
    protected VersionManagerURI m_versionManagerURI;

    //-----------------------------------
    // Property: DevelopmentLineURI
    //-----------------------------------
    protected VersionManagerURI m_developmentLineURI;

    //-----------------------------------
    // Constructor
    //-----------------------------------
    public AbstractVMMessage(VersionManagerURI vmURI, 
                             VersionManagerURI assetVersionURI,
                             VersionManagerURI devLineURI) {
        // The URIs have no setters, so they keep these values for the life of the message; null is
        // stored as given.
        m_versionManagerURI = vmURI;
        m_assetVersionURI = assetVersionURI;
        m_developmentLineURI = devLineURI;
    }

    //-----------------------------------
    // Property: Source
    //-----------------------------------
    public String getSource() { return m_source; }
    /**
     * The source names the component that last sent the message; each sender overwrites it when it
     * passes the message on.
     */
    public void setSource(String pSource) { m_source = pSource; }

    //-----------------------------------
    // Property: ID
    //-----------------------------------
    public String getID() { return m_id; }
    /**
     * The ID is replaced at each hop and becomes null when no ID generator is set or generation
     * fails.
     */
    public void setID(String id) { m_id = id; }

    //-----------------------------------
    // Property: UserID
    //-----------------------------------
    public String getUserID() { return m_userId; }
    /**
     * Neither MessageSender nor MessageForwardFilter changes the user ID, so it passes through
     * their hops unchanged.
     */
    public void setUserID(String userId) { m_userId = userId; }

    //-----------------------------------
    // Property: OriginalSource
    //-----------------------------------
    public String getOriginalSource() { return m_originalSource; }
    /**
     * MessageSender writes here the source the message held before it restamps it;
     * MessageForwardFilter leaves this field as it is.
     */
    public void setOriginalSource(String originalSource) { m_originalSource = originalSource; }

    //-----------------------------------
    // Property: OriginalID
    //-----------------------------------
    public String getOriginalID() { return m_originalId; }
    /**
     * Holds the ID from before MessageSender's restamp.
     */
    public void setOriginalID(String originalId) { m_originalId = originalId; }

    //-----------------------------------
    // Property: OriginalUserID
    //-----------------------------------
    public String getOriginalUserID() { return m_originalUserId; }
    /**
     * Neither sender class sets this field, so it keeps whatever value was set earlier, or null.
     */
    public void setOriginalUserID(String originalUserId) { m_originalUserId = originalUserId; }

    //-----------------------------------
    // Property: VersionManagerURI
    //-----------------------------------
    public VersionManagerURI getVersionManagerURI() {
        return m_versionManagerURI;
    }
    
    //-----------------------------------
    // Property: DevelopmentLineURI
    //-----------------------------------
    public VersionManagerURI getDevelopmentLineURI() {
        return m_developmentLineURI;
    }
    
    //-----------------------------------
    // Property: AssetVersionURI
    //-----------------------------------
    public VersionManagerURI getAssetVersionURI() {
        return m_assetVersionURI;
    }

}
