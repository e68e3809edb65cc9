package atg.security;

/**
 * This is a permission class to be used with security domains.  We just
 * extend the basic permission with methods to allow the permission to be named
 * and described (these are used for display in administrative interfaces.)
 *
 * 
 * @see SecurityDomain
 * @see java.security.acl.Permission
 */

public interface AccessRight {
  /**  CLASS_VERSION **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccessRight.java#2 $$Change: 651448 $";

  // Methods
  
  /**
   * Return the name of this acess right
   **/
  public String getName ();

  /**
   * Return a human readable/displayable name of this access right
   **/
  public String getDisplayName ();

  /**
   * Return a description of this access right (perhaps obtained from a
   * resource bundle.)
   **/
  public String getDescription ();
  
  /**
   * Permissions should implement equals to understand when two permissions
   * are the same.
   **/
  public boolean equals (Object pObject);

}
