package atg.security;

import java.io.Serializable;

/**
 * A pattern for access control lists: the access control list a container
 * gives a new object's owner (or each of its sub-personae).
 * <p>
 * The text form is that of an AccessControlList, except that an entry may
 * leave out its persona (<code>:read,write</code>, or just
 * <code>read,write</code>; <code>deny{:delete}</code>): such entries are
 * given to the persona the list is made for, while entries that name a
 * persona are copied as they are.
 *
 * @see AccessControlList
 * @see SecuredContainer
 */
public class AccessControlListTemplate
  implements Serializable
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccessControlListTemplate.java#2 $$Change: 651448 $";

  static final long serialVersionUID = -2205387318706741539L;

  /** The entries; those with a null persona stand for the target persona */
  private AccessControlEntry[] mEntries;

  //=====================================
  /**
   * Creates a template of the given entries; entries with a null persona
   * stand for the persona the list is made for.
   */
  public AccessControlListTemplate(AccessControlEntry[] pEntries)
  {
    mEntries = (pEntries == null) ? AccessControlList.EMPTY_ACL : pEntries;
  }

  //-------------------------------------
  /**
   * Returns the access control list this template gives the persona.
   */
  public AccessControlList getAccessControlList(Persona pPersona)
  {
    AccessControlList acl = new AccessControlList();
    for (int i = 0; i < mEntries.length; i++) {
      AccessControlEntry ace = mEntries[i];
      if (ace.getPersona() == null)
        acl.add(new AccessControlEntry(pPersona, ace.getAccessRights(), ace.isNegative()));
      else
        acl.add(ace);
    }
    return acl;
  }

  //-------------------------------------
  /**
   * Returns the text form, which <code>parse</code> reads back.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < mEntries.length; i++) {
      AccessControlEntry ace = mEntries[i];
      if (i > 0)
        sb.append(';');
      if (ace.isNegative())
        sb.append("deny{");
      if (ace.getPersona() != null)
        sb.append(ace.getPersona().getName());
      sb.append(':').append(GenericAccessRight.toString(ace.getAccessRights()));
      if (ace.isNegative())
        sb.append('}');
    }
    return sb.toString();
  }

  //=====================================
  /**
   * Parses the text form of a template in the given configuration.
   * @exception InvalidPersonaException if a named persona is not known
   * @exception InvalidAccessRightException if a right is not known
   * @exception InvalidAccessControlListException if the text is malformed
   */
  public static AccessControlListTemplate parse(String pTemplateString, SecurityConfiguration pConfig)
    throws InvalidPersonaException, InvalidAccessRightException, InvalidAccessControlListException
  {
    return parse(pTemplateString, pConfig, false);
  }

  //-------------------------------------
  /**
   * Parses the text form of a template; with <code>pBestEffort</code>
   * unknown personae and rights are left out instead of failing.
   */
  public static AccessControlListTemplate parse(String pTemplateString, SecurityConfiguration pConfig,
                                                boolean pBestEffort)
    throws InvalidPersonaException, InvalidAccessRightException, InvalidAccessControlListException
  {
    return new AccessControlListTemplate(
      AccessControlList.parse(pTemplateString, pConfig, pBestEffort, true).getAccessControlEntries());
  }
}
