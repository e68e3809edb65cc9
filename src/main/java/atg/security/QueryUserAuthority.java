package atg.security;

/**
 * Interface to be implemented by UserAuthority classes which have a query
 * language.
 */
public interface QueryUserAuthority extends UserAuthority
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/QueryUserAuthority.java#2 $$Change: 651448 $";

  // getUserPersonaByPrimaryKey
  //---------------------------------------------------------------------
  /**
   * Get the UserPersona by primary key.
   * @param pPrimaryKey - The primary key.
   * @return UserPersona item or null.
   */
  //---------------------------------------------------------------------
  public abstract Persona getUserPersonaByPrimaryKey (Object pPrimaryKey);

  //---------------------------------------------------------------------
  // GETUSERPERSONABYLOGIN
  //---------------------------------------------------------------------

  /**
   * Get the UserPersona by login property.
   * @param pLogin - The login property value.
   * @return UserPersona - The UserPersona object or null if no such
   * object found in user authority.
   */

  public abstract Persona getUserPersonaByLogin (String pLogin);
  
  //---------------------------------------------------------------------
  // GETORGANIZATIONPERSONABYPRIMARYKEY
  //---------------------------------------------------------------------

  /**
   * Get the OrganizationPersona by primary key.
   * @param pPrimaryKey - The primary key.
   * @return OrganizationPersona object  or null if no such object found
   * in user authority.
   */

  public abstract Persona getOrganizationPersonaByPrimaryKey (Object pPrimaryKey);
  
  //---------------------------------------------------------------------
  // GETORGANIZATIONPERSONABYPATH
  //---------------------------------------------------------------------

  /**
   * Get the OrganizationPersona by organization path property.
   * @param pPath - The organization path.
   * @return OrganizationPersona object  or null if no such object found
   * in user authority.
   */

  public abstract Persona getOrganizationPersonaByPath (String pPath);
  
  //---------------------------------------------------------------------
  // GETROLEPERSONABYPRIMARYKEY
  //---------------------------------------------------------------------

  /**
   * Get the RolePersona by primary key.
   * @param pPrimaryKey - The primary key.
   * @return RolePersona object  or null if no such object found
   * in user authority.
   */

  public abstract Persona getRolePersonaByPrimaryKey (Object pPrimaryKey);
  
  //---------------------------------------------------------------------
  // GETROLEPERSONABYROLEPATH
  //---------------------------------------------------------------------

  /**
   * Get the RolePersona by role path property.
   * @param pPath - The role path.
   * @return RolePersona object  or null if no such object found
   * in user authority.
   */

  public abstract Persona getRolePersonaByPath (String pPath);
}
