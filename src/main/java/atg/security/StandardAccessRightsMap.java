package atg.security;

import java.util.HashMap;

//------------------------------------------------------------------------------
/**
 * This is a hash map of standard access rights by name.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/security/StandardAccessRightsMap.java#2 $$Change: 651448 $
 */

public class StandardAccessRightsMap extends HashMap {

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/security/StandardAccessRightsMap.java#2 $$Change: 651448 $";

  //------------------------------------------------------------------------------
  /**
   * Creates the map filled with the standard rights.
   */

  StandardAccessRightsMap () {
    // By the time StandardAccessRights.MAP is built, these constants are already set, because MAP
    // is declared after them. The constructor is package-private, so only this package creates
    // instances.
    addStandardAccessRight(StandardAccessRights.READ);
    addStandardAccessRight(StandardAccessRights.WRITE);
    addStandardAccessRight(StandardAccessRights.DESTROY);
    addStandardAccessRight(StandardAccessRights.EXECUTE);
    addStandardAccessRight(StandardAccessRights.LIST);
    addStandardAccessRight(StandardAccessRights.TRAVERSE);
    addStandardAccessRight(StandardAccessRights.CREATE);
    addStandardAccessRight(StandardAccessRights.RENAME);
    addStandardAccessRight(StandardAccessRights.READ_OWNER);
    addStandardAccessRight(StandardAccessRights.WRITE_OWNER);
    addStandardAccessRight(StandardAccessRights.READ_ACL);
    addStandardAccessRight(StandardAccessRights.WRITE_ACL);
    addStandardAccessRight(StandardAccessRights.PRIVILEGE);
    addStandardAccessRight(StandardAccessRights.DELETE);
  }

  //------------------------------------------------------------------------------
  /**
   * Adds a right to the map, keyed by its name.
   */

  private void addStandardAccessRight (AccessRight arg) {
    // put replaces any right already stored under the same name.
    put(arg.getName(), arg);
  }
}
