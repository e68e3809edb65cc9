package atg.security;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A repository account manager over an LDAP repository. An account's type
 * comes from its item type (login or group descriptor), and group
 * membership is held on the group: each group item lists its members in
 * the property named by <code>groupMembersProperty</code> (items, item ids
 * or account names).
 *
 * @see LDAPRepositoryAccount
 */
public class LDAPRepositoryAccountManager
  extends RepositoryAccountManager
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/LDAPRepositoryAccountManager.java#2 $$Change: 651448 $";

  /** The group property listing the group's members */
  String mGroupMembersProperty = "members";

  public String getGroupMembersProperty() { return mGroupMembersProperty; }
  public void setGroupMembersProperty(String pName) { mGroupMembersProperty = pName; }

  //-------------------------------------
  /**
   * Makes an LDAPRepositoryAccount, typed by the item's descriptor.
   */
  protected Account newAccount(RepositoryItem pItem)
    throws InvalidAttributeException
  {
    return new LDAPRepositoryAccount(this, pItem);
  }

  //-------------------------------------
  /**
   * Lists the names of the groups whose members include the named account.
   */
  public Iterator listGroupsFor(String pAccountName)
  {
    ArrayList groups = new ArrayList();
    RepositoryItem account = getAccountItem(pAccountName);
    if (account == null || getRepository() == null)
      return groups.iterator();
    try {
      RepositoryView view = getRepository().getView(getGroupDescriptorName());
      RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
      for (int i = 0; items != null && i < items.length; i++) {
        if (isMember(items[i].getPropertyValue(mGroupMembersProperty), account, pAccountName)) {
          Object name = items[i].getPropertyValue(getAccountNameProperty());
          if (name != null)
            groups.add(name);
        }
      }
    }
    catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
    }
    return groups.iterator();
  }

  private static boolean isMember(Object pMembers, RepositoryItem pAccount, String pAccountName)
  {
    if (pMembers == null)
      return false;
    Collection members;
    if (pMembers instanceof Collection)
      members = (Collection) pMembers;
    else if (pMembers.getClass().isArray()) {
      members = new ArrayList();
      for (int i = 0; i < Array.getLength(pMembers); i++)
        members.add(Array.get(pMembers, i));
    }
    else
      return false;
    for (Iterator it = members.iterator(); it.hasNext();) {
      Object member = it.next();
      if (member instanceof RepositoryItem)
        member = ((RepositoryItem) member).getRepositoryId();
      if (member != null &&
          (member.equals(pAccount.getRepositoryId()) || member.equals(pAccountName)))
        return true;
    }
    return false;
  }
}
