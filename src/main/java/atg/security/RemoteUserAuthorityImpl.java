package atg.security;

import atg.security.proxy.UserSessionProxy;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * <code>RemoteUserAuthorityImpl</code> is a wrapper for a 
 * <code>UserAuthority</code>
 * that provides facilities for remote access as described by
 * <code>RemoteUserAuthority</code>.
 * 
 * @see RemoteUserAuthority   
 * @see UserAuthority   
 */
public class RemoteUserAuthorityImpl implements RemoteUserAuthority
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/RemoteUserAuthorityImpl.java#2 $$Change: 651448 $";

  private UserAuthority mUserAuthority;

  /**
   * Private; construction goes only through createProxy.
   */
  private RemoteUserAuthorityImpl (UserAuthority pUserAuthority)
      throws RemoteException
  {
    mUserAuthority = pUserAuthority;
  }

  /**
   * A factory method for creation of a remote proxy.
   */
  public static RemoteUserAuthority createProxy(UserAuthority pUserAuthority)
      throws RemoteException
  {
    return (RemoteUserAuthority)
        UserSessionProxy.createProxy(new RemoteUserAuthorityImpl(pUserAuthority));
  }

 /**
   * Returns the name for this user authority.
   *
   * <p>In some situations, it may be useful to find out the name of the
   * specific authority that authenticated a user.
   *
   * @return          The user authority name.
   */
  public String getUserAuthorityName ()
  {
    return mUserAuthority.getUserAuthorityName ();
  }


  /**
   * Returns the {@link Persona Persona} object the wrapped user authority
   * provides for the specified identifier, or null if the identifier does
   * not represent a known user.
   *
   * @param  pId     the id of the persona to be fetched.
   * @return      a user persona for the specified id, or null if that
   * user is unknown to the Authority.
   * @see   Persona
   */
  public Persona getPersona (Object pId)
  {
    // Returns the authority's own Persona object; it is not wrapped in a proxy here.
    return mUserAuthority.getPersona (pId);
  }

  /**
   * Retrieves personas from the specified array of IDs.
   *
   * @see #getPersona(Object)
   *
   * @param   pIds       the array of IDs for the Personas to be returned
   *
   * @return  the array of personas based on the specified IDs.
   */
  public Persona[] getPersonae (Object[] pIds)
  {
    // One slot per id, in the same order. Unknown ids leave null entries rather than shortening
    // the array, and a null pIds throws NullPointerException.
    Persona personae[] = new Persona[pIds.length];
    for (int i = 0; i < pIds.length; i++) {
      personae[i] =  getPersona (pIds[i]);
    }

    return personae;
  }


  /**
   * Retrieves personas of the specified type. All personas of the 
   * provided <code>pAccountType</code> will be retrieved wrapped in a 
   * <code>Persona</code> object. In case creating a persona fails, 
   * the persona will not appear in the list.
   *
   * @param   pAccountType       the value specifying the account type,
   *              (see <code>atg.security.AccountTypes</code>).
   *
   * @return  the array of personas, or null if the wrapped user authority
   *          is not an account manager or cannot list the accounts.
   * @see AccountTypes for the existing types of accounts.
   */
  public Persona[] getPersonae (int pAccountType)
  {
    // Listing by type needs an AccountManager. Any other authority gives null, not an empty array.
    if (!(mUserAuthority instanceof AccountManager)) return null;

    AccountManager manager = (AccountManager) mUserAuthority;
    try {
      Iterator accountIter = manager.listAccounts (pAccountType);
      if (accountIter == null)
        return null;
      ArrayList personaList = new ArrayList();

      while (accountIter.hasNext()) {
        String accountName = (String) accountIter.next();
        // Each name is resolved through the authority. Names with no persona are dropped, so the
        // result can be shorter than the account list.
        Persona persona = mUserAuthority.getPersona (accountName);
        if (persona != null)
          personaList.add (persona);
      }
      // A presized array lets toArray fill it and return a Persona[].
      Persona [] personae = new Persona [personaList.size()];
      return (Persona[]) personaList.toArray (personae);
    }
    catch (TooManyAccountsException e) {
      // Too many accounts is reported as null, the same as having no listing.
      return null;
    }
  }

}
