/*
 * Version-manager message with a fixed checkin type: the three URIs go unchanged to
 * AbstractVMMessage, and getType returns TYPE for every instance.
 */
package atg.versionmanager.messaging;

import atg.versionmanager.VersionManagerURI;

import java.io.Serializable;

public class CheckinMessage
    extends AbstractVMMessage
    implements Serializable {

    private static final String TYPE = "atg.versionmanager.messaging.Checkin";

    public CheckinMessage(VersionManagerURI vmURI,
            VersionManagerURI assetVersionURI,
            VersionManagerURI devLineURI) {
        super(vmURI, assetVersionURI, devLineURI);
    }

    public String getType() {
        return TYPE;
    }
}
