/*
 * Exposes the operations of an account over RMI: its name and type, its attributes and their
 * display names, the groups it belongs to, and its members. Each method declares RemoteException,
 * as a java.rmi.Remote interface requires, so callers must handle transport failures on every
 * call.
 */
package atg.security;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

//------------------------------------------------------------------------------
// This is an RMI wrapper around the Account interface
//------------------------------------------------------------------------------

public interface RemoteAccount
  extends Remote, AccountTypes
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/RemoteAccount.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------------------
  // This basically mimics Account
  //-----------------------------------------------------------------------------------------
  String getAccountName () throws RemoteException;
  int getAccountType () throws RemoteException;

  /**
   * Attribute names and values are plain strings here.
   */
  String getAttribute (String pAttributeName)
    throws RemoteException;
  Map getAttributes ()
    throws RemoteException;
  void setAttribute (String pAttributeName, String pNewValue)
    throws InvalidAttributeException, RemoteException;
  void setAttributes (Map pNewAttributes)
    throws InvalidAttributeException, RemoteException;

  Set getGroups ()
    throws RemoteException;
  /**
   * Group changes can fail because a named account does not exist or because the caller lacks
   * permission.
   */
  void addGroup (String pNewGroupName)
    throws NoSuchAccountException, PermissionDeniedException, RemoteException;
  void setGroups (String[] pNewGroups)
    throws NoSuchAccountException, PermissionDeniedException, RemoteException;
  void removeGroup (String pGroupName)
    throws NoSuchAccountException, PermissionDeniedException, RemoteException;

  Set getMembers ()
    throws RemoteException;

  /**
   * Maps attribute names to display names.
   */
  Map getDisplayNamesForAttributes()
    throws RemoteException;
}
