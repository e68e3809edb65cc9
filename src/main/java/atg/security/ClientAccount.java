package atg.security;

import atg.rmi.RemoteExceptionManager;
import atg.security.proxy.UserSessionProxy;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *   A client-side implementation of {@link Account}, which may be serialized across 
 *   the wire and returned from RMI invocations.  
 *   <p>
 *   The implementation processes Account requests by proxying them to a remote account.
 */

public class ClientAccount extends RemoteExceptionManager
  implements I18nAccount, Serializable
{
  // static member(s)

  //-----------------------------------
  /**
   *   Class version string
   */
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/ClientAccount.java#2 $$Change: 651448 $";

   // local member(s)
  private ClientAccountManager  mAccountManager;
  private RemoteAccount         mAccount;
  private boolean               mCacheInvalid;
  private String                mAccountName;
  private int                   mType;
  private Map                   mAttributes;
  private Set                   mGroups;
  private Set                   mMembers;
  private Map                   mDisplayNames;

  //----------------------------------------
  // constructor(s)
  //----------------------------------------

  /**
   *   The constructor keeps a reference to the account manager itself, and 
   *   wraps the RemoteAccount object with a {@link atg.security.proxy.UserSessionProxy}
   *   in an attempt to keep the real User attached to RemoteAccount calls.
   */
  
  public ClientAccount(ClientAccountManager pAccountManager, RemoteAccount pAccount)
  {
    mAccountManager = pAccountManager;
    
    try {
    	mAccount = (RemoteAccount)UserSessionProxy.createProxy( pAccount );
    }
    catch( RemoteException exc ) {
    	mAccount = pAccount;
    }

    try {
      mType = pAccount.getAccountType();
    } catch( RemoteException exc ) {
      mType = 0;
    }
    
    mCacheInvalid = true;
  }

  //----------------------------------------
  // member method(s)
  //----------------------------------------

  /**
   *   Forces a refresh of the Account on either get() or set() request.
   *   @see #mCacheInvalid
   */
  
  public synchronized void invalidate ()
  {
    mCacheInvalid = true;
    mAttributes = null;
    mGroups = null;
    mMembers = null;
  }

  //----------------------------------------
  /**
   *   Invalidates the Account of name pAccountName
   */
  
  protected void invalidate (String pAccountName)
  {
    ClientAccount account = (ClientAccount)mAccountManager.getAccount(pAccountName);
    
    if( account == null ) 
      return;

    account.invalidate();
  }
  
  //----------------------------------------

  /**
   *   If cache has been invalidated, the remote account is accessed for
   *   attributes, groups and members.
   */
  
  public synchronized void refresh ()
  {
    if( mCacheInvalid ) {
        try {
    	  mAttributes = mAccount.getAttributes();
	  mGroups = mAccount.getGroups();
	  mMembers = mAccount.getMembers();
	  mCacheInvalid = false;
        }
        catch( RemoteException exc ) { 
    	  notifyRemoteExceptionListeners (this, exc);
	  invalidate ();
        }
        
    }
  }
    
  //----------------------------------------

  /**
   *   @return The AccountManager that produced this account.
   */
   
  public AccountManager getAccountManager ()
  { return mAccountManager; }

  //----------------------------------------

  /**
   *   @return The account name if one has been assigned.
   */
   
  public String getAccountName ()
  { 
    if( mAccountName == null ) {
      synchronized( this ) {
        if( mAccountName == null ) {
          try {
	    mAccountName = mAccount.getAccountName();
          }
          catch( RemoteException exc ) {
      	    notifyRemoteExceptionListeners (this, exc);
	    return null;
          }
        }
      }
    }
    
    return mAccountName;
  }
  
  //----------------------------------------

  /**
   *   Gets the AccountType from the remote account.
   */
   
  public int getAccountType ()
  { 
    return mType; 
  }
  
  //----------------------------------------
  //----------------------------------------
  // attribute management.
  //----------------------------------------
  //----------------------------------------

  /**
   *   @return The named attribute value if it exists.
   */
   
  public String getAttribute (String pAttributeName)
  { 
    this.refresh ();
    
    if( mAttributes == null )
      return null;

    return (String)mAttributes.get( pAttributeName );
  }
  
  //----------------------------------------

  /**
   *   @return The map of attributes from the remote account.
   */
   
  public Map getAttributes ()
  { 
    this.refresh ();
    return mAttributes;
  }
  
  //----------------------------------------

  /**
   *   Sets the named attribute to the given new value.
   */
   
  public void setAttribute (String pAttributeName, String pNewValue)
    throws InvalidAttributeException
  {
    this.refresh ();
    
    if( mAttributes == null )
      return;

    try {
      mAccount.setAttribute( pAttributeName, pNewValue );
    } catch( RemoteException exc ) { 
      notifyRemoteExceptionListeners (this, exc);
      return;
    }
    
    invalidate ();
  }
  
  //----------------------------------------

  /**
   *   Sets attributes of the Account to the given new values.
   */
   
  public void setAttributes (Map pNewAttributes)
    throws InvalidAttributeException
  {
    this.refresh ();
    
    if( mAttributes == null )
      return;

    try {
      mAccount.setAttributes( pNewAttributes );
    } catch( RemoteException exc ) {
      notifyRemoteExceptionListeners (this, exc);
      return;
    }
    
    invalidate ();
  }

  //----------------------------------------

  /**
   *   @return The attribute display names
   *   associated with the Account.
   */

  public String getDisplayNameForAttribute (String pAttributeName)
  {
    final ClientAccount accountClass = this;
    
    if( mDisplayNames == null ) {
      synchronized (accountClass.getClass()) {
        try {
          mDisplayNames = mAccount.getDisplayNamesForAttributes();
	} catch( RemoteException exc ) {
  	  notifyRemoteExceptionListeners (this, exc);
        }
	  
        if (mDisplayNames == null)
	  mDisplayNames = new HashMap(1);
      }
    }
  
    if( mDisplayNames == null )
      return null;
    
    return (String)mDisplayNames.get( pAttributeName );
  }

  //----------------------------------------
  //----------------------------------------
  // group management.
  //----------------------------------------
  //----------------------------------------

  /**
   *   Gets the groups associated with this account.
   */
   
  public Iterator listGroups ()
  { 
    this.refresh ();
    
    if( mGroups == null )
      return null;
    
    return mGroups.iterator();
  }

  //----------------------------------------

  /**
   *   Adds a group to the account.
   */
   
  public void addGroup (String pNewGroupName)
    throws NoSuchAccountException, PermissionDeniedException
  {
    synchronized( mAccountManager ) {
      try {
        mAccount.addGroup( pNewGroupName );
      } catch( RemoteException exc ) { 
        notifyRemoteExceptionListeners (this, exc);
        return;
      }
    
      invalidate ();
      invalidate (pNewGroupName);
    }
  }
  
  //----------------------------------------

  /**
   *   Resets the groups in an account.
   */
   
  public void setGroups (String[] pNewGroups)
    throws NoSuchAccountException, PermissionDeniedException
  {
    synchronized( mAccountManager ) {
      this.refresh();
      Iterator groupIter = listGroups();
      while( groupIter != null && groupIter.hasNext() ) {
        invalidate ((String)groupIter.next());
      }
    
      try {
        mAccount.setGroups( pNewGroups );
      } catch( RemoteException exc ) {
        notifyRemoteExceptionListeners (this, exc);
        return;
      }
    
      invalidate ();

      if( pNewGroups != null ) {
        for( int i = 0; i < pNewGroups.length; i++ )
	invalidate (pNewGroups[i]);
      }
    }
  }
    
  //----------------------------------------

  /**
   *   Removes a group from an account.
   */
   
  public void removeGroup (String pGroupName)
    throws NoSuchAccountException, PermissionDeniedException
  {
    synchronized( mAccountManager ) {
      try {
        mAccount.removeGroup( pGroupName );
      } catch( RemoteException exc ) {
        notifyRemoteExceptionListeners (this, exc);
        return;
      }
    
      invalidate ();
      invalidate (pGroupName);
    }
  }

  //----------------------------------------
  //----------------------------------------
  // member management.
  //----------------------------------------
  //----------------------------------------

  /**
   *   Returns the members associated with this account.
   */
   
  public Iterator listMembers ()
  { 
    this.refresh ();
    
    if( mMembers == null )
      return null;
    
    return mMembers.iterator();
  }

} // end : class ClientAccount
