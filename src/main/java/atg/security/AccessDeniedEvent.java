package atg.security;

/**
 * This event is sent on failure of checkAccessRight to
 * {@link atg.security.SecurityDomainListener} objects.  The
 * {@link #getPersona()} returns the persona that attempted the access, the
 * {@link #getAccessRight()} returns the access right being attempted, and
 * {@link #getResourceName()} returns the resource name the access was attempted on.
 * This event is sent by the {@link SecurityDomain#checkAccessRight} method.
 * 
 * @see AccessEvent
 */
public class AccessDeniedEvent extends AccessEvent {

  /**  CLASS_VERSION **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccessDeniedEvent.java#2 $$Change: 651448 $";

  /** Construct the event */
  public AccessDeniedEvent (SecurityDomain pDomain,
                            Persona pPersona,
                            String  pResourceName,
                            AccessRight pAccessRight) {
    // Adds no state of its own; the event type alone marks a denial, with the same persona,
    // resource name and right as AccessEvent.
    super (pDomain, pPersona, pResourceName, pAccessRight);
  }
  
}
