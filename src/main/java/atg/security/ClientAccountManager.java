package atg.security;

import atg.rmi.ClientIterator;
import atg.rmi.RemoteExceptionManager;
import atg.rmi.RemoteIterator;
import atg.security.proxy.UserSessionProxy;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *   A client-side implementation of {@link AccountManager}, which may be serialized across 
 *   the wire and returned from RMI invocations.  
 *   <p>
 *   The implementation processes Account requests by proxying them to a {@link RemoteAccountManager}, 
 *   optionally caching the results (using a separately configurable timeout).
 */

public class ClientAccountManager 
  extends RemoteExceptionManager 
  implements AccountManager
{
  // static member(s)

  //-----------------------------------
  /**
   *   Class version string
   */
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/ClientAccountManager.java#2 $$Change: 651448 $";

  // local member(s)
  private RemoteAccountManager  mRemoteManager;
  
  // cache timeout in seconds
  private int                   mCacheTimeout = 600;
  private HashMap               mAccountCache = new HashMap();
    
  private String                mDescriptionAttribute;
  private String                mFirstNameAttribute;
  private String                mLastNameAttribute;
  private String                mPasswordAttribute;

  //----------------------------------------
  // constructor(s)
  //----------------------------------------

  /**
   *   All requests are routed through the remote account manager.
   *   
   *   @param pRemoteManager the remote account manager to proxy requests to
   */
  
  public ClientAccountManager( RemoteAccountManager pRemoteManager )
  {
    try {
      mRemoteManager = (RemoteAccountManager)UserSessionProxy.createProxy( pRemoteManager );
    }
    catch( RemoteException exc ) {
      mRemoteManager = pRemoteManager; 
    }

    try {
      mDescriptionAttribute = mRemoteManager.getDescriptionAttribute();
    } catch( java.rmi.RemoteException exc ) { }

    try {
      mFirstNameAttribute = mRemoteManager.getFirstNameAttribute();
    } catch( java.rmi.RemoteException exc ) { }

    try {
      mLastNameAttribute = mRemoteManager.getLastNameAttribute();
    } catch( java.rmi.RemoteException exc ) { }

    try {
      mPasswordAttribute = mRemoteManager.getPasswordAttribute();
    } catch( java.rmi.RemoteException exc ) { }
  }

  //----------------------------------------
  // member method(s)
  //----------------------------------------

  /**
   *   The amount of time account information may be cached by the
   *   client.
   *   @return the time in seconds.
   *   @see #setCacheTimeout
   */
  
  public int getCacheTimeout ()
  { return mCacheTimeout; }
  
  
  //----------------------------------------
  /**
   *   Set the length of time account information may be cached by
   *   the client.
   *   @param pTimeout the time in seconds
   *   @see #getCacheTimeout
   */
  
  public void setCacheTimeout (int pTimeout)
  { 
    mCacheTimeout = pTimeout; 
  }
  
  
  //----------------------------------------
  
  /**
   *   Adds the account to the local account cache.
   */
  
  private Account add( RemoteAccount pRemoteAccount )
  {
    Account account = new ClientAccount( this, pRemoteAccount );
    synchronized( mAccountCache ) {
      this.mAccountCache.put( account.getAccountName(), new AccountCacheEntry( account ));
    }
    return account;
  }

  //----------------------------------------
  
  /**
   *   Invalidates all cached accounts.
   */
  
  public void invalidate ()
  { 
    synchronized( mAccountCache ) { mAccountCache.clear(); } 
  }
  
  //----------------------------------------

  /**
   *   Invalidates a particular cached account.
   */
  
  public void invalidate (String pAccountName)
  { 
    synchronized( mAccountCache ) { mAccountCache.remove( pAccountName ); } 
  }

  //////////////////////////////////////////////////////////////////
  //
  // Remote Account Manager accessor
  //
  //////////////////////////////////////////////////////////////////

  //----------------------------------------

  /**
   *   Gets the list of accounts of the given type registered with the manager.
   *   @see Account
   */
   
  public Iterator listAccounts (int pType)
    throws TooManyAccountsException
  {
    try {
      RemoteIterator remoteIter = mRemoteManager.listAccounts( pType );
      if( remoteIter == null )
        return null;

      return new ClientIterator( remoteIter );
    }
    catch( RemoteException exc ) { 
      notifyRemoteExceptionListeners (this, exc);
      return null;
    }
  }
  
  //----------------------------------------

  /**
   *   Lists accounts matching the given expression.
   */
   
  public Iterator listMatchingAccounts (String pExpression, int pType)
    throws TooManyAccountsException
  {
    try {
      RemoteIterator remoteIter = mRemoteManager.listMatchingAccounts( pExpression, pType );
      if( remoteIter == null )
        return null;

      return new ClientIterator( remoteIter );
    }
    catch( RemoteException exc ) { 
      notifyRemoteExceptionListeners (this, exc);
      return null;
    }
  }
  
  //----------------------------------------

  /**
   *   Gets a named account.
   */
   
  public Account getAccount (String pAccountName)
  { 
    if( mCacheTimeout > 0 ) {
      AccountCacheEntry ace;
      synchronized( mAccountCache ) {
        ace = (AccountCacheEntry)this.mAccountCache.get( pAccountName );
      }
      if( ace != null ) {
        if( ace.mTimestamp + (mCacheTimeout * 1000) > System.currentTimeMillis() ) 
	  return ace.mAccount;
      }
    }
    
    // Need to reset this cached account entry.
    synchronized( mAccountCache ) {
      this.mAccountCache.remove( pAccountName );
    
      try {
        RemoteAccount remoteAccount = mRemoteManager.getAccount( pAccountName );
        if( remoteAccount == null )
          return null;

        return this.add( remoteAccount );
      }
      catch( RemoteException exc ) { 
        notifyRemoteExceptionListeners (this, exc);
        return null;
      }
    }
  }
  
  //----------------------------------------

  /**
   *   Creates a named account of the specified type.
   */
   
  public Account createAccount (String pAccountName, int pType, Map pAttributes)
    throws AccountExistsException, InvalidAttributeException, PermissionDeniedException
  { 
    this.invalidate( pAccountName );
    
    try {
      RemoteAccount remoteAccount = mRemoteManager.createAccount( pAccountName, pType, pAttributes );
      if( remoteAccount == null )
        return null;

      return this.add( remoteAccount );
    }
    catch( RemoteException exc ) { 
      notifyRemoteExceptionListeners (this, exc);
      return null;
    }
  }
  
  //----------------------------------------

  /**
   *   Removes a named account.
   *   @exception NoSuchAccountException if no account named pAccountName exists.
   */
   
  public void removeAccount (String pAccountName) 
    throws NoSuchAccountException, PermissionDeniedException
  {
    this.invalidate( pAccountName );
    
    try {
      mRemoteManager.removeAccount( pAccountName );
    }
    catch( RemoteException exc ) { 
      notifyRemoteExceptionListeners (this, exc);
    }
  }
  
  //----------------------------------------

  /**
   *   @return The name of the description attribute. 
   *   This is the descriptive label by which user descriptions will be known.
   */
   
  public String getDescriptionAttribute () 
  {
    return mDescriptionAttribute; 
  }
  
  //----------------------------------------
  
  /**
   *   @return The name of the attribute which, when defined for a User, 
   *   represents the user's first name.  Can be null, indicating
   *   that it is not used.
   *   @returns null if not defined.
   */
  
  public String getFirstNameAttribute () 
  { 
    return mFirstNameAttribute; 
  }
  
  //----------------------------------------
  
  /**
   *   @return The name of the attribute which, when defined for a User, 
   *   represents the user's last name.  Can be null, indicating
   *   that it is not used.
   *   @returns null if not defined.
   */
  
  public String getLastNameAttribute () 
  { 
    return mLastNameAttribute; 
  }
  
  //----------------------------------------
  
  /**
   *   @return The name of the attribute which, when defined for a User, 
   *   represents the user's password.  Can be null, indicating
   *   that it is not used.
   *   @returns null if not defined.
   */
  
  public String getPasswordAttribute () 
  { 
    return mPasswordAttribute; 
  }
  
  //----------------------------------------

  /**
   *   @return The PasswordHasher of the remote account manager.
   */
   
  public PasswordHasher getPasswordHasher ()
  {
    try {
      return mRemoteManager.getPasswordHasher();
    }
    catch( RemoteException exc ) { 
      notifyRemoteExceptionListeners (this, exc);
      return null;
    }
  }

  //----------------------------------------
  //----------------------------------------
  // inner class(es)
  //----------------------------------------
  //----------------------------------------
  
  static class AccountCacheEntry
  {
    final long    mTimestamp;
    final Account mAccount;
    
    AccountCacheEntry( Account pAccount )
    { 
      mAccount = pAccount;
      mTimestamp = System.currentTimeMillis(); 
    }
    
  } // end : AccountCacheEntry
  
} // end : ClientAccountManager
