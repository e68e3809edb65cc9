/*
 * Wraps a local Account so that it can be handed out through the RemoteAccount interface, passing
 * most calls straight through. Instances are built only via createProxy, which wraps the new
 * object with UserSessionProxy. Whenever the account manager names a password attribute, both
 * attribute reads replace its value with a fixed mask. Group and member iterators are copied into
 * sets before they are returned.
 */
package atg.security;

import atg.security.proxy.UserSessionProxy;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * All state is the wrapped Account; every method reads it afresh, so changes to the underlying
 * account show through.
 */
public class RemoteAccountImpl
  implements RemoteAccount
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/RemoteAccountImpl.java#2 $$Change: 651448 $";

  //------------------------------------------------------------------------------
  // Value returned in place of the password attribute
  //------------------------------------------------------------------------------
  private static final String FILTERED_PASSWORD = "********";

  //------------------------------------------------------------------------------
  private Account mAccount;

  //------------------------------------------------------------------------------
  private RemoteAccountImpl (Account pAccount)
    throws RemoteException
  {
    mAccount = pAccount;
  }

  //------------------------------------------------------------------------------
  public static RemoteAccount createProxy (Account pAccount)
    throws RemoteException
  {
    // The constructor is private, so this is the only way to obtain an instance, and callers
    // receive the proxied object rather than the bare wrapper.
    return (RemoteAccount)
      UserSessionProxy.createProxy(new RemoteAccountImpl(pAccount));
  }

  //------------------------------------------------------------------------------
  // This basically mimics Account
  //------------------------------------------------------------------------------
  public String getAccountName () {
    return mAccount.getAccountName();
  }

  public int getAccountType () {
    return mAccount.getAccountType();
  }

  public String getAttribute (String pAttributeName)
  {
    String passwordAttribute =
      mAccount.getAccountManager().getPasswordAttribute();
    // With no password attribute configured, nothing is masked. Otherwise pAttributeName must be
    // non-null, since equals is called on it.
    if (passwordAttribute != null) {
      if (pAttributeName.equals(passwordAttribute)) {
        return FILTERED_PASSWORD;
      }
    }

    return mAccount.getAttribute(pAttributeName);
  }

  public Map getAttributes ()
  {
    Map attribMap = mAccount.getAttributes();
    if (attribMap == null)
      return null;

    String passwordAttribute =
      mAccount.getAccountManager().getPasswordAttribute();
    // Without a password attribute, the account's own map is returned as is. Otherwise a new map
    // is built.
    if (passwordAttribute == null)
      return attribMap;

    HashMap filteredMap = new HashMap(7);

    Iterator iter = attribMap.keySet().iterator();
    while (iter.hasNext()) {
      String attribName = (String)iter.next();
      // Example: with password attribute "pw", a map {login=a1, pw=x9} comes back as {login=a1,
      // pw=********}. Every key is cast to String, so a non-string key would throw
      // ClassCastException.
      if (attribName.equals(passwordAttribute))
        filteredMap.put(attribName, FILTERED_PASSWORD);
      else
        filteredMap.put(attribName, attribMap.get(attribName));
    }

    return filteredMap;
  }

  public void setAttribute (String pAttributeName, String pNewValue)
    throws InvalidAttributeException
  {
    try {
      mAccount.setAttribute(pAttributeName, pNewValue);
    }
    catch (RuntimeException ex) {
      // A runtime failure is printed locally and then rethrown unchanged. The checked
      // InvalidAttributeException passes through without being printed.
      ex.printStackTrace();
      throw ex;
    }
  }

  public void setAttributes (Map pNewAttributes)
    throws InvalidAttributeException
  {
    try {
      mAccount.setAttributes(pNewAttributes);
    }
    catch (RuntimeException ex) {
      ex.printStackTrace();
      throw ex;
    }

  }

  //---------------------------------------------------------------------
  // These refer to groups for an account
  //---------------------------------------------------------------------
  public Set getGroups ()
  {
    Iterator groupIter = mAccount.listGroups();
    // Copying into a HashSet hands the caller a set instead of the account's iterator, and it
    // collapses any duplicate group names.
    Set groups = new HashSet(7);
    while (groupIter.hasNext()) {
      String groupName = (String)groupIter.next();
      groups.add(groupName);
    }
    return groups;
  }

  public void addGroup (String pNewGroupName)
    throws NoSuchAccountException, PermissionDeniedException
  {
    mAccount.addGroup(pNewGroupName);
  }

  public void setGroups (String[] pNewGroups)
    throws NoSuchAccountException, PermissionDeniedException
  {
    mAccount.setGroups(pNewGroups);
  }

  public void removeGroup (String pGroupName)
    throws NoSuchAccountException, PermissionDeniedException
  {
    mAccount.removeGroup(pGroupName);
  }

  //---------------------------------------------------------------------
  // These refer to members (users) of an account
  //---------------------------------------------------------------------
  public Set getMembers ()
  {
    Iterator memberIter = mAccount.listMembers();
    Set members = new HashSet(7);
    while (memberIter.hasNext()) {
      String memberName = (String)memberIter.next();
      members.add(memberName);
    }
    return members;
  }

  public Map getDisplayNamesForAttributes ()
  {
    // Display names exist only for an I18nAccount; any other account type yields null.
    if (mAccount instanceof I18nAccount) {
      I18nAccount ia = (I18nAccount)mAccount;

      Map displayNames = new HashMap(7);

      Map attributes = mAccount.getAttributes();
      if (attributes == null)
        return null;

      Iterator attribIter = attributes.keySet().iterator();
      while (attribIter.hasNext()) {
        String attribName = (String)attribIter.next();
        String displayName = ia.getDisplayNameForAttribute(attribName);
        // Attributes without a display name are left out, so the result can hold fewer keys than
        // the attribute map.
        if (displayName != null)
          displayNames.put(attribName, displayName);
      }
      return displayNames;
    } else {
      return null;
    }
  }
}
