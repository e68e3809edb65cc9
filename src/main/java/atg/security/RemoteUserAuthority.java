package atg.security;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * <code>RemoteUserAuthority</code> is an interface defining remote
 * services for a user authority.
 *
 * <p>A user authority represents a recognized source for user
 * information.  It uses a {@link Persona Persona} object, which represents
 * a user's credentials.
 *
 * @see UserAuthority
 * @see Persona
 * 
 */

public interface RemoteUserAuthority extends Remote, AccountTypes
{
  /**
   * Every method declares RemoteException so it can be called remotely. RemoteUserAuthorityImpl
   * implements them by delegating to a local UserAuthority. Extending AccountTypes makes the
   * account-type constants used by getPersonae(int) visible to callers.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/RemoteUserAuthority.java#2 $$Change: 651448 $";
  
  /**
   * Returns the name for this user authority.
   *
   * <p>In some situations, it may be useful to find out the name of the
   * specific authority that authenticated a user.
   *
   * @return          The user authority name.
   */
  public String getUserAuthorityName () throws RemoteException;
  
  /**
   * Returns a {@link Persona Persona} object for the specified identifier.
   * If the identifier does not represent a known user, this method
   * returns null.
   *
   * @param  pId     the id of the persona to be fetched.
   * @return      a user persona for the specified id, or null if that
   * user is unknown to the Authority.
   * @see   Persona
   */
  public Persona getPersona (Object pId) throws RemoteException;

  /**
   * Retrieves personas from the specified array of IDs.
   *
   * @see #getPersona(Object)
   *
   * @param   pIds       the array of IDs for the Personas to be returned
   *
   * @return  the array of personas based on the specified IDs.
   */
  public Persona[] getPersonae (Object[] pIds) throws RemoteException;

  /**
   * Retrieves personas of the specified type. All personas of the 
   * provided <code>pAccountType</code> will be retrieved wrapped in a 
   * <code>Persona</code> object. In case creating a persona fails, 
   * the persona will not appear in the list.
   *
   * @param   pAccountType       the value specifying the account type,
   *              (see <code>atg.security.AccountTypes</code>).
   *
   * @return  the array of personas.
   * @see AccountTypes for the existing types of accounts.
   */
  public Persona[] getPersonae (int pAccountType) throws RemoteException;
}
