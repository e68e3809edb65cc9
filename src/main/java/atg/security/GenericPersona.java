/*
 * Holds a persona's name and user authority, and can be built from an Account whose group names
 * become sub-personas looked up through that authority. The account sits in a transient field, so
 * Java serialization does not carry it.
 */
package atg.security;

import java.util.Iterator;

/**
 * This class provides generic storage for persona information.
 */
public class
GenericPersona
  extends PersonaAdapter
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericPersona.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  //
  // Properties
  //
  //-------------------------------------
  
  private transient Account mAccount;

  //-------------------------------------
  //
  // Constructors
  //
  //-------------------------------------
  
  public 
  GenericPersona (String pName, UserAuthority pAuthority) 
  {
    super (pName, pAuthority);
  }

  public 
  GenericPersona (Account pAccount)
  {
    // The account manager must be a UserAuthority, or the cast throws ClassCastException.
    super (pAccount.getAccountName (), 
            (UserAuthority) pAccount.getAccountManager ());
    mAccount = pAccount;
    UserAuthority authority = getUserAuthority ();
    // Each group name is looked up as a persona id. Groups the authority does not know are
    // skipped, and sub-personas rejected with InvalidPersonaException are dropped silently, so the
    // persona may end up with fewer groups than the account lists.
    Iterator iter = pAccount.listGroups ();
    while (iter.hasNext ()) {
      String s = (String) iter.next ();
      Persona p = authority.getPersona (s);
      if (p != null) {
        try {
          addSubPersona (p);
        } catch (InvalidPersonaException e) {
          // Don't add it
        }
      }
    }
  }
  
  public Account
  getAccount ()
  { return mAccount; }
  
  public void
  setAccount (Account pAccount)
  {
    // Once the persona is read-only, changing its account throws IllegalStateException.
    if (isReadOnly ())
      throw new IllegalStateException ();
    else
      mAccount = pAccount;
  }

}


/* @version $Id: //product/DAS/version/10.0.3/Java/atg/security/GenericPersona.java#2 $$Change: 651448 $
 */
