package atg.security;

import java.security.CodeSource;
import java.security.PermissionCollection;

/**
 * This class grants permissions to code.
 *
 */

public interface PermissionGranter {

  /**
   * Read-Only Class Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/PermissionGranter.java#2 $$Change: 651448 $";
  
    /**
     * This method grants permissions to the given CodeSource.
     */
    void grantPermissions(CodeSource cs, PermissionCollection perms);
}
