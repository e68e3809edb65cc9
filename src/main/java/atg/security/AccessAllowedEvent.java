/*
 * An AccessEvent subtype that adds nothing beyond passing the domain, persona, resource name and
 * access right to the superclass constructor.
 */
package atg.security;

public class AccessAllowedEvent extends AccessEvent
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccessAllowedEvent.java#2 $$Change: 651448 $";
  
  //=====================================
  public AccessAllowedEvent (SecurityDomain pDomain, Persona pPersona, String pResourceName,
			     AccessRight pAccessRight)
  {
    super (pDomain, pPersona, pResourceName, pAccessRight);
  }

}
