/*
 * Defines eight named access rights for the secured registry, plus MAP, which finds each right by
 * its name string. All nine are created once, when the interface is initialized.
 */
package atg.service.registry.secure;

import atg.security.AccessRight;
import atg.security.GenericAccessRight;

import java.util.Map;

public interface SimpleSecuredRegistryAccessRights
{
	
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/secure/SimpleSecuredRegistryAccessRights.java#2 $$Change: 651448 $";

	public static final AccessRight READ = new GenericAccessRight("read");
	public static final AccessRight WRITE = new GenericAccessRight("write");
	public static final AccessRight DESTROY = new GenericAccessRight("destroy");
	public static final AccessRight LIST = new GenericAccessRight("list");
	public static final AccessRight READ_OWNER = new GenericAccessRight("read_owner");
	public static final AccessRight WRITE_OWNER = new GenericAccessRight("write_owner");	
	public static final AccessRight READ_ACL = new GenericAccessRight("read_acl");
	public static final AccessRight WRITE_ACL = new GenericAccessRight("write_acl");
	/**
	 * Must stay after the eight rights above. The map's constructor reads them while this
	 * interface is still being initialized, so declaring MAP earlier would hand it nulls and fail
	 * on getName().
	 */
	public static final Map MAP = new atg.service.registry.secure.SimpleSecuredRegistryAccessRightsMap();

}
