package atg.security;

import atg.rmi.RemoteIterator;
import atg.rmi.RemoteIteratorImpl;
import atg.security.proxy.UserSessionProxy;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

/**
 * <code>RemoteAccountManagerImpl</code> is a wrapper for an <code>AccountManager</code>
 * instance that provides facilities for remote access as described by
 * <code>RemoteAccountManager</code>.
 * 
 * @see RemoteAccountManager
 */

public class RemoteAccountManagerImpl implements RemoteAccountManager
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/RemoteAccountManagerImpl.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  // member variables
  //-------------------------------------

  private AccountManager mManager;

  /**
   * Private, so instances come only from createProxy and reach callers wrapped in a
   * UserSessionProxy. A null manager is accepted here and fails only when a method is first
   * called.
   */
  private RemoteAccountManagerImpl(AccountManager pManager)
    throws RemoteException
  {
    mManager = pManager;
  }

  //-------------------------------------
  // static methods
  //-------------------------------------

  /**
   * A factory method for creation of a remote proxy.
   */
  public static RemoteAccountManager createProxy(AccountManager pManager)
    throws RemoteException
  {
    // The cast relies on the UserSessionProxy result implementing RemoteAccountManager. Since the
    // constructor is private, callers get the proxy and never this object directly.
    return (RemoteAccountManager)
      UserSessionProxy.createProxy(new RemoteAccountManagerImpl(pManager));
  }

  //-------------------------------------
  // Methods from AccountManager interface
  //-------------------------------------
  /**
   * This method gets a list of all {@link Account} names of a specific
   * type managed by the wrapped account manager as a RemoteIterator.
   * 
   * @param pType The constant specifying the type of an account
   * from <code>AccountTypes</code>.
   * @return A iterator over the names of all Accounts of the given type managed 
   * by the wrapped account manager, or null if the account manager returned
   * no iterator.
   * @throws TooManyAccountsException If there are many accounts of a specific
   * type to be returned. 
   * @throws RemoteException Thrown if communication with the remote object fails.
   */
  public RemoteIterator listAccounts(int pType) 
    throws TooManyAccountsException, RemoteException
  {
    // The local iterator is wrapped in RemoteIteratorImpl so remote callers can step through it. A
    // null from the manager is passed on as null, not turned into an empty iterator.
    java.util.Iterator iter = mManager.listAccounts(pType);
    if (iter == null) return null;
    return new RemoteIteratorImpl(iter);
  }

  /**
   * Returns a list of names of all {@link Account}s of the specified
   * type that match the specified expression.
   *
   * @param pExpression The expression to match.
   * @param pType The constant specifying the type of an account
   *              from {@link AccountTypes AccountTypes}
   * @return A iterator over the names of all matching accounts, or null if
   * the wrapped account manager returned no iterator.
   * @throws TooManyAccountsException If there are many accounts of a specific
   * type to be returned.
   * @throws RemoteException Thrown if communication with the remote object fails.
   */
  public RemoteIterator listMatchingAccounts(String pExpression, int pType) 
    throws TooManyAccountsException, RemoteException
  {
    // Same null pass-through as listAccounts. pExpression reaches the manager unchanged, so the
    // match syntax is whatever that manager accepts.
    Iterator iter = mManager.listMatchingAccounts(pExpression, pType);
    if (iter == null) return null;
    return new RemoteIteratorImpl(iter);
  }

  
  /**
   * This method looks up an {@link Account} with a given name and returns the
   * RemoteAccount for this Account.
   * 
   * @param pAccountName The name of an Account.
   * @return A RemoteAccount, or null if there is no such Account.
   * @throws RemoteException Thrown if communication with the remote object fails.
   */
  public RemoteAccount getAccount(String pAccountName) 
    throws RemoteException
  {
    // Each found Account gets its own proxy through RemoteAccountImpl.createProxy, so callers hold
    // a remote handle, not the local object. An unknown name gives null, not an exception.
    Account account = mManager.getAccount(pAccountName);
    if (account == null) return null;
    return RemoteAccountImpl.createProxy(account);
  }


  /**
   * This methods creates a new {@link Account}.
   * 
   * @param pAccountName The name of the account to create.
   * @param pType The type of the account to create.
   * @param pAttributes A Map of attributes to be assigned to the Account.
   * @return A RemoteAccount, null if Account was not created.
   * @throws AccountExistsException  In case an Account already exists with this name.
   * @throws PermissionDeniedException Insufficient access rights to create this Account
   * @throws InvalidAttributeException -- Iff any element in pAttributes is not valid
   * @throws RemoteException Thrown if communication with the remote object fails.
   */
  public RemoteAccount createAccount
    (String pAccountName, int pType, Map pAttributes)
    throws AccountExistsException, InvalidAttributeException, PermissionDeniedException, RemoteException
  {
    // Exceptions from the manager reach the caller unchanged. Only a null result is mapped, to
    // null.
    Account account = mManager.createAccount(pAccountName, pType, pAttributes);
    if (account == null) return null;
    return RemoteAccountImpl.createProxy(account);
  }

  
  /**
   * This method removes an {@link Account} with the given name.
   * 
   * @param pAccountName The name of an Account.
   * @exception NoSuchAccountException Thrown if there is no users account for
   *   <code>pAccountName</code>.
   * @exception PermissionDeniedException Thrown if the caller does not have
   *   sufficient permissions to access this account.
   */
  public void removeAccount(String pAccountName)
    throws NoSuchAccountException, PermissionDeniedException
  {
    // Delegates directly; NoSuchAccountException and PermissionDeniedException come from the
    // manager as thrown.
    mManager.removeAccount(pAccountName);
  }

  /**
   * This method returns the name of the attribute of the user account
   * services used to store the user's description.
   * 
   * @return The property used for the user's description or null if account 
   * manager does not support descriptions.
   */
  public String getDescriptionAttribute ()
  {
    // These attribute-name getters keep no copy, so each call reflects the manager's current
    // setting, including null.
    return mManager.getDescriptionAttribute ();
  }

  /**
   * This method returns the name of the attribute of the user account
   * services used to store a user's first name.
   *
   * @return The property used to store a user's first name or null if not used.
   */
  public String getFirstNameAttribute()
  {
    return mManager.getFirstNameAttribute();
  }
  
  /**
   * This method returns the name of the attribute of the user account services
   * used to store a user's last name.
   * 
   * @return The attribute used to store a user's last name or null if not used.
   */
  public String getLastNameAttribute()
  {
    return mManager.getLastNameAttribute();
  }
  
  /**
   * This method returns the name of the attribute of the user account services
   * used to store a user's password.
   * 
   * @return The attribute used to store a user's password or null if not used.
   */
  public String getPasswordAttribute()
  {
    return mManager.getPasswordAttribute();
  }
  

  /**
   * This method returns the password hasher, if any, used to hash the
   * password attribute before storage.
   * 
   * @return The password hasher used to hash the password attribute before storage
   *         or null if not used.
   */
  public PasswordHasher getPasswordHasher()
  {
    // The hasher is returned as the manager's object, not wrapped in a proxy as accounts are.
    return mManager.getPasswordHasher();
  }

}
