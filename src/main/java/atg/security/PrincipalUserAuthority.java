package atg.security;

import java.security.Principal;

/**
 * UserAuthority interface for getting user login names from Persona objects,
 * and vice versa.
 */
public interface PrincipalUserAuthority extends UserAuthority {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/PrincipalUserAuthority.java#2 $$Change: 651448 $";

  // getPrincipalForPersona
  //=========================================================================
  /**
   * Get the principal object from a persona in the domain specified by the
   * UserAuthority.
   * @param pPersona The persona
   * @return The principal or Java null if there is none
   */
  //=========================================================================
  public abstract Principal getPrincipalForPersona(Persona pPersona)
  throws SecurityException;
  // getPrincipalForPersona

  // getPersonaForPrincipal
  //=========================================================================
  /**
   * Get the persona from a principal in the domain specified by the
   * UserAuthority.
   * @param pPrincipal The principal
   * @return The persona or Java null if there is none
   */
  //=========================================================================
  public abstract Persona getPersonaForPrincipal(Principal pPrincipal)
  throws SecurityException;
  // getPersonaForPrincipal
}
