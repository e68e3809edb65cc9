package atg.security;

/**
 * This interface defines a persona that stands for a login (an individual
 * account), as opposed to a group.
 **/
public interface LoginPersona extends Persona {
  /**
   * Declares nothing beyond Persona, so being a login is expressed by type alone.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/LoginPersona.java#2 $$Change: 651448 $";
}
