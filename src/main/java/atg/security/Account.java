package atg.security;

import java.util.Iterator;
import java.util.Map;

/**
 * This interface represents an account in a security domain.
 *
 * 
 * @see AccountManager
 * @see Certificate
 * @see atg.security.ThreadSecurityManager
 */
public interface Account extends AccountTypes 
{
  /**  CLASS_VERSION **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/Account.java#2 $$Change: 651448 $";

  /**
   * Get the AccountManager this Account belongs to
   */
  public AccountManager getAccountManager();

  /**
   * Get the account's name.  This uniquely identifies this account within the
   * security domain.
   */
  public String getAccountName ();
  
  /**
   * Get the account type
   */
  public int getAccountType();

  /**
   * Return an account attribute.  The list of attributes vary from account to
   * account and from implementation to implementation.  This returns a string value
   * of the property.  Attributes <em>do not</em> include the account's name,
   * groups, and members.  Roles are still a little wishy-washy.  For example, a
   * login account might have standard attributes such as givenName, sn.
   */
  public String getAttribute(String pAttribute);

  /**
   * Return a map of the attributes.
   */
  public Map getAttributes();
  
  /**
   * Sets an attribute value.
   */
  public void setAttribute(String pAttribute, String pValue) throws InvalidAttributeException;

  /**
   * Sets attribute values.
   */
  public void setAttributes(Map pAttributes) throws InvalidAttributeException;
  
  /**
   * List the groups that the account is a member of.  This will return nothing
   * for a group account.
   */
  public Iterator listGroups ();
  
  /**
   * Add the account to a group.
   */
  public void addGroup(String pGroup) 
    throws NoSuchAccountException, PermissionDeniedException;
  
  /**
   * Sets the groups the account belongs to.  This will remove itself from the
   * groups currently belongs to (those not in pGroups) and will add itself to
   * groups listed in pGroups.
   */
  public void setGroups(String[] pGroups)
    throws NoSuchAccountException, PermissionDeniedException;

  /**
   * Remove the account from a group.
   */
  public void removeGroup(String pGroup) 
    throws NoSuchAccountException, PermissionDeniedException;

  /**
   * List the members that belong to this account.  This will return nothing
   * for all accounts except for group accounts.
   */
  public Iterator listMembers ();
}
