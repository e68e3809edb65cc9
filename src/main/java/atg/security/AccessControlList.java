package atg.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * An access control list: an ordered list of AccessControlEntry objects,
 * each granting (or, for a negative entry, denying) rights to a persona.
 * <p>
 * The text form, written by <code>toString</code> and read by
 * <code>parse</code>, lists the entries separated by semicolons; a granting
 * entry is <code>persona:right,right</code> and a denying entry is
 * <code>deny{persona:right,right}</code>.
 * <p>
 * The class also holds static helpers over plain
 * <code>AccessControlEntry[]</code> arrays.
 *
 * @see AccessControlEntry
 */
public class AccessControlList
  implements Serializable
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccessControlList.java#2 $$Change: 651448 $";

  static final long serialVersionUID = 4327859843205479281L;

  //-------------------------------------
  // constants

  /** An empty array of entries */
  public static final AccessControlEntry[] EMPTY_ACL = new AccessControlEntry[0];

  /** A read-only empty list */
  public static final AccessControlList EMPTY = new AccessControlList();
  static {
    EMPTY.setReadOnly(true);
  }

  /** Text form: separator between entries */
  static final char ENTRY_SEPARATOR = ';';
  /** Text form: separator between the persona and its rights */
  static final char PERSONA_SEPARATOR = ':';
  /** Text form: separator between rights */
  static final char RIGHT_SEPARATOR = ',';
  /** Text form: start of a negative entry */
  static final String DENY_START = "deny{";
  /** Text form: end of a negative entry */
  static final char DENY_END = '}';

  //-------------------------------------
  // properties

  /** The entries, in order */
  private ArrayList mEntries;

  /** If true, the list may not be changed */
  private boolean mReadOnly;

  //=====================================
  /**
   * Creates an empty list.
   */
  public AccessControlList()
  {
    mEntries = new ArrayList();
  }

  //-------------------------------------
  /**
   * Creates a list of the given entries; null slots are skipped.
   */
  public AccessControlList(AccessControlEntry[] pEntries)
  {
    this();
    addAll(pEntries);
  }

  //-------------------------------------
  /**
   * Creates a changeable copy of the given list.
   */
  public AccessControlList(AccessControlList pList)
  {
    this();
    if (pList != null)
      mEntries.addAll(pList.mEntries);
  }

  //-------------------------------------
  /**
   * Creates a list of the entries of the first list followed by those of
   * the second. Either may be null.
   */
  public AccessControlList(AccessControlList pFirst, AccessControlList pSecond)
  {
    this(new AccessControlList[] { pFirst, pSecond });
  }

  //-------------------------------------
  /**
   * Creates a list of the entries of all the given lists, in order.
   * Null slots are skipped.
   */
  public AccessControlList(AccessControlList[] pLists)
  {
    this();
    if (pLists != null) {
      for (int i = 0; i < pLists.length; i++) {
        if (pLists[i] != null)
          mEntries.addAll(pLists[i].mEntries);
      }
    }
  }

  //-------------------------------------
  // instance methods

  /**
   * Returns the entries of this list, in order.
   */
  public AccessControlEntry[] getAccessControlEntries()
  {
    return (AccessControlEntry[]) mEntries.toArray(new AccessControlEntry[mEntries.size()]);
  }

  //-------------------------------------
  /**
   * Adds an entry at the end of the list.
   * @exception IllegalStateException if the list is read-only
   */
  public void add(AccessControlEntry pEntry)
  {
    checkWritable();
    if (pEntry != null)
      mEntries.add(pEntry);
  }

  //-------------------------------------
  /**
   * Adds the entries of another list at the end of this one.
   * @exception IllegalStateException if the list is read-only
   */
  public void append(AccessControlList pList)
  {
    checkWritable();
    if (pList != null)
      mEntries.addAll(pList.mEntries);
  }

  //-------------------------------------
  /**
   * Merges the entries of each persona: all its granting entries become
   * one entry holding the union of their rights, and likewise its denying
   * entries. Entries keep the position of the persona's first entry of
   * that kind.
   * @exception IllegalStateException if the list is read-only
   */
  public void optimize()
  {
    checkWritable();
    ArrayList merged = new ArrayList(mEntries.size());
    ArrayList rights = new ArrayList(mEntries.size());
    for (int i = 0; i < mEntries.size(); i++) {
      AccessControlEntry ace = (AccessControlEntry) mEntries.get(i);
      int found = -1;
      for (int j = 0; j < merged.size(); j++) {
        AccessControlEntry other = (AccessControlEntry) merged.get(j);
        if (other.isNegative() == ace.isNegative() &&
            samePersona(other.getPersona(), ace.getPersona())) {
          found = j;
          break;
        }
      }
      ArrayList entryRights;
      if (found < 0) {
        merged.add(ace);
        entryRights = new ArrayList();
        rights.add(entryRights);
      }
      else
        entryRights = (ArrayList) rights.get(found);
      AccessRight[] aceRights = ace.getAccessRights();
      for (int k = 0; aceRights != null && k < aceRights.length; k++) {
        if (!entryRights.contains(aceRights[k]))
          entryRights.add(aceRights[k]);
      }
    }
    ArrayList result = new ArrayList(merged.size());
    for (int j = 0; j < merged.size(); j++) {
      AccessControlEntry ace = (AccessControlEntry) merged.get(j);
      ArrayList entryRights = (ArrayList) rights.get(j);
      result.add(new AccessControlEntry(ace.getPersona(),
                   (AccessRight[]) entryRights.toArray(new AccessRight[entryRights.size()]),
                   ace.isNegative()));
    }
    mEntries = result;
  }

  //-------------------------------------
  /**
   * Sets whether the list may be changed.
   */
  public void setReadOnly(boolean pReadOnly)
  {
    mReadOnly = pReadOnly;
  }

  /**
   * Returns true if the list may not be changed.
   */
  public boolean isReadOnly()
  {
    return mReadOnly;
  }

  //-------------------------------------
  /**
   * Returns the number of entries.
   */
  public int size()
  {
    return mEntries.size();
  }

  //-------------------------------------
  /**
   * Two lists are equal when they hold equal entries in the same order.
   */
  public boolean equals(Object pObject)
  {
    if (!(pObject instanceof AccessControlList))
      return false;
    return mEntries.equals(((AccessControlList) pObject).mEntries);
  }

  public int hashCode()
  {
    return mEntries.size();
  }

  //-------------------------------------
  /**
   * Returns the text form of the list, which <code>parse</code> reads back.
   */
  public String toString()
  {
    return toString(getAccessControlEntries());
  }

  //-------------------------------------
  private void addAll(AccessControlEntry[] pEntries)
  {
    if (pEntries != null) {
      for (int i = 0; i < pEntries.length; i++) {
        if (pEntries[i] != null)
          mEntries.add(pEntries[i]);
      }
    }
  }

  private void checkWritable()
  {
    if (mReadOnly)
      throw new IllegalStateException("access control list is read-only");
  }

  private static boolean samePersona(Persona pFirst, Persona pSecond)
  {
    return (pFirst == null) ? pSecond == null : pFirst.equals(pSecond);
  }

  //=====================================
  // parsing

  /**
   * Parses the text form of an access control list. Personae are looked up
   * in the configuration's user authority and rights in its access rights
   * map.
   *
   * @exception InvalidPersonaException if a persona is not known
   * @exception InvalidAccessRightException if a right is not known
   * @exception InvalidAccessControlListException if the text is malformed
   */
  public static AccessControlList parse(String pAclString, SecurityConfiguration pConfig)
    throws InvalidPersonaException, InvalidAccessRightException, InvalidAccessControlListException
  {
    return parse(pAclString, pConfig, false);
  }

  //-------------------------------------
  /**
   * Parses the text form of an access control list. With
   * <code>pBestEffort</code> set, unknown personae drop their entry and
   * unknown rights are left out instead of failing the parse; malformed
   * text still fails.
   *
   * @exception InvalidPersonaException if a persona is not known
   * @exception InvalidAccessRightException if a right is not known
   * @exception InvalidAccessControlListException if the text is malformed
   */
  public static AccessControlList parse(String pAclString, SecurityConfiguration pConfig,
                                        boolean pBestEffort)
    throws InvalidPersonaException, InvalidAccessRightException, InvalidAccessControlListException
  {
    return parse(pAclString, pConfig, pBestEffort, false);
  }

  //-------------------------------------
  /**
   * Parses the text form; for a template (<code>pTemplate</code>) an entry
   * may leave out its persona (<code>:rights</code> or just
   * <code>rights</code>), which gives an entry with a null persona.
   */
  static AccessControlList parse(String pAclString, SecurityConfiguration pConfig,
                                 boolean pBestEffort, boolean pTemplate)
    throws InvalidPersonaException, InvalidAccessRightException, InvalidAccessControlListException
  {
    AccessControlList acl = new AccessControlList();
    if (pAclString == null)
      return acl;
    UserAuthority authority = (pConfig == null) ? null : pConfig.getUserAuthority();
    Map rightsMap = (pConfig == null) ? null : pConfig.getAccessRightsMap();

    String[] entries = split(pAclString, ENTRY_SEPARATOR);
    for (int i = 0; i < entries.length; i++) {
      String entry = entries[i].trim();
      if (entry.length() == 0)
        continue;

      boolean negative = false;
      if (entry.regionMatches(true, 0, DENY_START, 0, DENY_START.length())) {
        if (entry.charAt(entry.length() - 1) != DENY_END)
          throw new InvalidAccessControlListException(entry);
        entry = entry.substring(DENY_START.length(), entry.length() - 1).trim();
        negative = true;
      }

      int colon = entry.lastIndexOf(PERSONA_SEPARATOR);
      if (colon <= 0 && !pTemplate)
        throw new InvalidAccessControlListException(entry);
      String personaName = (colon < 0) ? "" : entry.substring(0, colon).trim();

      Persona persona = null;
      if (personaName.length() > 0 || !pTemplate)
        persona = (authority == null) ? null : authority.getPersona(personaName);
      if (persona == null && (personaName.length() > 0 || !pTemplate)) {
        if (pBestEffort)
          continue;
        throw new InvalidPersonaException(personaName);
      }

      String[] rightNames = split(entry.substring(colon + 1), RIGHT_SEPARATOR);
      ArrayList rights = new ArrayList(rightNames.length);
      for (int j = 0; j < rightNames.length; j++) {
        String rightName = rightNames[j].trim();
        if (rightName.length() == 0)
          continue;
        AccessRight right = (rightsMap == null) ? null : (AccessRight) rightsMap.get(rightName);
        if (right == null) {
          if (pBestEffort)
            continue;
          throw new InvalidAccessRightException(rightName);
        }
        rights.add(right);
      }

      acl.add(new AccessControlEntry(persona,
                (AccessRight[]) rights.toArray(new AccessRight[rights.size()]), negative));
    }
    return acl;
  }

  //-------------------------------------
  /**
   * Parses the text form of an access control list into entries, looking
   * personae up in the given user authority and taking each right by name
   * (GenericAccessRight.fromString). Entries whose persona is not known are
   * left out, as is malformed text.
   */
  public static AccessControlEntry[] parse(String pAclString, UserAuthority pAuthority)
  {
    if (pAclString == null)
      return null;
    ArrayList result = new ArrayList();
    String[] entries = split(pAclString, ENTRY_SEPARATOR);
    for (int i = 0; i < entries.length; i++) {
      String entry = entries[i].trim();
      boolean negative = false;
      if (entry.regionMatches(true, 0, DENY_START, 0, DENY_START.length()) &&
          entry.charAt(entry.length() - 1) == DENY_END) {
        entry = entry.substring(DENY_START.length(), entry.length() - 1).trim();
        negative = true;
      }
      int colon = entry.lastIndexOf(PERSONA_SEPARATOR);
      if (colon <= 0)
        continue;
      Persona persona = (pAuthority == null) ? null
        : pAuthority.getPersona(entry.substring(0, colon).trim());
      if (persona == null)
        continue;
      String[] rightNames = split(entry.substring(colon + 1), RIGHT_SEPARATOR);
      ArrayList rights = new ArrayList(rightNames.length);
      for (int j = 0; j < rightNames.length; j++) {
        String rightName = rightNames[j].trim();
        if (rightName.length() > 0)
          rights.add(GenericAccessRight.fromString(rightName));
      }
      result.add(new AccessControlEntry(persona,
                   (AccessRight[]) rights.toArray(new AccessRight[rights.size()]), negative));
    }
    return (AccessControlEntry[]) result.toArray(new AccessControlEntry[result.size()]);
  }

  /** Splits at every occurrence of the character, keeping empty pieces */
  private static String[] split(String pString, char pSeparator)
  {
    ArrayList pieces = new ArrayList();
    int start = 0;
    int index;
    while ((index = pString.indexOf(pSeparator, start)) >= 0) {
      pieces.add(pString.substring(start, index));
      start = index + 1;
    }
    pieces.add(pString.substring(start));
    return (String[]) pieces.toArray(new String[pieces.size()]);
  }

  //=====================================
  // helpers over AccessControlEntry arrays

  /**
   * Returns the text form of the entries, or null for a null array.
   */
  public static String toString(AccessControlEntry[] pAcl)
  {
    if (pAcl == null)
      return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < pAcl.length; i++) {
      if (pAcl[i] == null)
        continue;
      if (sb.length() > 0)
        sb.append(ENTRY_SEPARATOR);
      sb.append(pAcl[i].toString());
    }
    return sb.toString();
  }

  //-------------------------------------
  /**
   * Returns a new array of the entries with the given entry added at the
   * end; a null array counts as empty.
   */
  public static AccessControlEntry[] add(AccessControlEntry[] pAcl, AccessControlEntry pEntry)
  {
    int length = (pAcl == null) ? 0 : pAcl.length;
    AccessControlEntry[] acl = new AccessControlEntry[length + 1];
    if (length > 0)
      System.arraycopy(pAcl, 0, acl, 0, length);
    acl[length] = pEntry;
    return acl;
  }

  //-------------------------------------
  /**
   * Returns a new array of the entries without those equal to the given
   * entry.
   */
  public static AccessControlEntry[] remove(AccessControlEntry[] pAcl, AccessControlEntry pEntry)
  {
    if (pAcl == null)
      return null;
    ArrayList result = new ArrayList(pAcl.length);
    for (int i = 0; i < pAcl.length; i++) {
      if (pAcl[i] != null && !pAcl[i].equals(pEntry))
        result.add(pAcl[i]);
    }
    return (AccessControlEntry[]) result.toArray(new AccessControlEntry[result.size()]);
  }

  //-------------------------------------
  /**
   * Returns true if the entries grant the right to the user: no denying
   * entry for one of the user's personae names the right, and a granting
   * one does. A null array grants nothing.
   */
  public static boolean hasAccessRight(User pUser, AccessRight pRight, AccessControlEntry[] pAcl)
  {
    if (pAcl == null || pUser == null)
      return false;
    for (int i = 0; i < pAcl.length; i++) {
      if (pAcl[i] != null && pAcl[i].hasAccessRight(pUser, pRight, AccessControlEntry.DENY))
        return false;
    }
    return GenericAccessManager.hasAccessRight(pUser, pRight, pAcl);
  }
}
