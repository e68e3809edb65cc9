package atg.security;

/**
 * This interface defines a persona that is a group.  
 **/

public interface GroupPersona extends Persona{

  /**
   * Declares nothing beyond Persona, so being a group is expressed by type alone.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/GroupPersona.java#2 $$Change: 651448 $";


}
