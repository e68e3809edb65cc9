package atg.security;

/**
 * This interface allows you to associate persona Ids with your users
 * during personae setting.
 *
 **/

public interface IdUserAuthority extends UserAuthority {

  /**
   * Implementations decide per persona id whether the assignment succeeds and report it through
   * the boolean result.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/IdUserAuthority.java#2 $$Change: 651448 $";

  
  /**
   * This method sets a user to have a given role by giving it a persona
   * whose ID has the same value as <i>pPersonaId</i>.  
   * @param pUser User to which to assign persona ID pPersonaId.
   * @param pPersonaId Persona ID to associate to pUser.
   * @return true if successful, false if failed.
   */

  public boolean 
    setPersonaeFor(User pUser, String pPersonaId);

}
