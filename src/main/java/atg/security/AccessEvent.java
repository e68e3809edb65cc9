package atg.security;

/**
 * Superclass for events sent by SecurityDomains.  The {@link #getPersona()}
 * returns the persona that attempted the access, the {@link #getAccessRight()}
 * returns the access right being attempted, and
 * {@link #getResourceName()} returns the resource name the access was attempted on.
 * 
 * @see AccessGrantedEvent
 * @see AccessDeniedEvent
 */
public class AccessEvent extends SecurityDomainEvent {

  /**  CLASS_VERSION **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccessEvent.java#2 $$Change: 651448 $";

  /**
   * Set only by the constructor and never changed, so listeners see the same values for the
   * event's lifetime.
   */
  private Persona mPersona;
  private String mResourceName;
  private AccessRight mAccessRight;
  
  /**
   * Construct the event
   */
  public AccessEvent (SecurityDomain pDomain, 
                      Persona pPersona,
                      String  pResourceName,
                      AccessRight pAccessRight) 
  {
    // The domain goes to the superclass; the other values are stored as given, and null is not
    // rejected.
    super (pDomain);
    mPersona = pPersona;
    mResourceName = pResourceName;
    mAccessRight = pAccessRight;
  }

  /** get the persona making the request **/
  public Persona getPersona() 
  { return mPersona; }

  /** get the resource name to the action was performed upon **/
  public String getResourceName() 
  { return mResourceName; }
  
  /** get the access right **/
  public AccessRight getAccessRight() 
  { return mAccessRight; }  
}
