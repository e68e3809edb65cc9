/*
 * Version-manager message of the checkout type. It adds no state of its own, passes the manager,
 * asset version and development line URIs to AbstractVMMessage, and reports one fixed type string
 * for every instance.
 */
package atg.versionmanager.messaging;

import atg.versionmanager.VersionManagerURI;

import java.io.Serializable;

/**
 * This class represents messages of type Checkout.
 */

public class CheckoutMessage
    extends AbstractVMMessage
    implements Serializable {
    //-------------------------------------
    /**
     * Class version string
     * 
     * @beaninfo
     *        attribute: $Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/messaging/CheckoutMessage.java#2 $$Change: 651448 $
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/messaging/CheckoutMessage.java#2 $$Change: 651448 $";
    
    //-----------------------------------
    // Constants
    //-----------------------------------
    private static final String TYPE = "atg.versionmanager.messaging.Checkout";
    
    //-----------------------------------
    // Constructor
    //-----------------------------------
    public CheckoutMessage(VersionManagerURI vmURI,
	                       VersionManagerURI assetVersionURI,
	                       VersionManagerURI devLineURI) {
        // The superclass stores all three URIs as given, with no null checks, and they cannot be
        // changed afterwards.
        super(vmURI, assetVersionURI, devLineURI);
    }

    //-----------------------------------
    // Property: Type
    //-----------------------------------
    public String getType() { return TYPE; }

}
