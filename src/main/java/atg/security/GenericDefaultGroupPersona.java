package atg.security;

/**
 * This class is a GenericPersona which implements the DefaultGroupPersona
 * interface for server authorization.
 */
public class
GenericDefaultGroupPersona
  extends GenericPersona
  implements DefaultGroupPersona
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericDefaultGroupPersona.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  //
  // Constructors
  //
  //-------------------------------------
  
  /**
   * Constructs a GenericDefaultGroupPersona instance.
   * @param pName The name of the Persona.
   * @param pAuthority The UserAuthority with which the Persona is associated.
   */
  public 
  GenericDefaultGroupPersona (String pName, UserAuthority pAuthority)
  {
    super (pName, pAuthority);
  }
}


/* @version $Id: //product/DAS/version/10.0.3/Java/atg/security/GenericDefaultGroupPersona.java#2 $$Change: 651448 $
 */
