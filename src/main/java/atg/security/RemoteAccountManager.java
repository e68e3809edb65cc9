/*
 * Exposes account administration over RMI: listing accounts, optionally by pattern and type,
 * fetching one account, creating and removing accounts, and reporting which attribute names hold
 * the description, first name, last name and password. It also reports the password hasher. Every
 * method declares RemoteException.
 */
package atg.security;

import atg.rmi.RemoteIterator;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

public interface RemoteAccountManager
  extends Remote
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/RemoteAccountManager.java#2 $$Change: 651448 $";

  /**
   * Results come back as a RemoteIterator. The call can refuse with TooManyAccountsException
   * instead of returning a list.
   */
  RemoteIterator listAccounts (int pAccountType)
    throws TooManyAccountsException, RemoteException;

  RemoteIterator listMatchingAccounts (String pPattern, int pAccountType)
    throws TooManyAccountsException, RemoteException;

  RemoteAccount getAccount (String pAccountName)
    throws RemoteException;

  /**
   * Creation can fail because the name is already taken, an attribute is invalid, or permission is
   * denied.
   */
  RemoteAccount createAccount (String pAccountName, int pAccountType, Map pAttributes)
    throws AccountExistsException, InvalidAttributeException, PermissionDeniedException,
           RemoteException;

  void removeAccount (String pAccountName)
    throws NoSuchAccountException, PermissionDeniedException, RemoteException;

  String getDescriptionAttribute ()
    throws RemoteException;

  String getFirstNameAttribute ()
    throws RemoteException;

  String getLastNameAttribute ()
    throws RemoteException;

  String getPasswordAttribute ()
    throws RemoteException;

  PasswordHasher getPasswordHasher()
    throws RemoteException;
}
