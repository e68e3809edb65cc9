package atg.security;

/**
 *   This Persona represents a default group associated with
 *   a UserAuthority.
 */

public interface DefaultGroupPersona
  extends GroupPersona
{
  //---------------------------------------------------------------------------------------
  /**
   *   Class version string
   */
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/DefaultGroupPersona.java#2 $$Change: 651448 $";

} /* END: public interface DefaultGroupPersona extends GroupPersona */
