/*
 * HashMap filled at construction with the eight rights from SimpleSecuredRegistryAccessRights,
 * keyed by each right's getName() string, such as "read". It is package-private and reached
 * through SimpleSecuredRegistryAccessRights.MAP.
 */
package atg.service.registry.secure;

import atg.security.AccessRight;

import java.util.HashMap;

class SimpleSecuredRegistryAccessRightsMap
    extends HashMap
{

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/secure/SimpleSecuredRegistryAccessRightsMap.java#2 $$Change: 651448 $";

    SimpleSecuredRegistryAccessRightsMap ()
    {
	addAccessRight (SimpleSecuredRegistryAccessRights.READ);
	addAccessRight (SimpleSecuredRegistryAccessRights.WRITE);
	addAccessRight (SimpleSecuredRegistryAccessRights.DESTROY);
	addAccessRight (SimpleSecuredRegistryAccessRights.LIST);
	addAccessRight (SimpleSecuredRegistryAccessRights.READ_OWNER);
	addAccessRight (SimpleSecuredRegistryAccessRights.WRITE_OWNER);
	addAccessRight (SimpleSecuredRegistryAccessRights.READ_ACL);
	addAccessRight (SimpleSecuredRegistryAccessRights.WRITE_ACL);
    }

    private void addAccessRight (AccessRight pAccessRight)
    {
	// The key comes from the right itself. If two rights ever shared a name, the later put would
	// replace the earlier one, leaving fewer than eight entries.
	put (pAccessRight.getName(), pAccessRight);
    }
}
