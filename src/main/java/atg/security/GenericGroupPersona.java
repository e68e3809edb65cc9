package atg.security;

/**
 * This class is a GenericPersona which implements the GroupPersona
 * interface for server authorization.
 */
public class
GenericGroupPersona
  extends GenericPersona
  implements GroupPersona
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericGroupPersona.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  //
  // Constructors
  //
  //-------------------------------------
  
  /**
   * Construct a new GenericGroupPersona
   * @param pName the name of the Persona being constructed.
   * @param pAuthority the UserAuthority with which this instance is
   * associated.
   */
  public 
  GenericGroupPersona (String pName, UserAuthority pAuthority)
  {
    super (pName, pAuthority);
  }
}


/* @version $Id: //product/DAS/version/10.0.3/Java/atg/security/GenericGroupPersona.java#2 $$Change: 651448 $
 */
