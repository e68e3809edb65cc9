/*
 * Pairs a persona with an array of access rights and a flag marking the entry as a deny rather
 * than a grant. Only the constructors and clone assign the fields, and the AclEntry-style mutators
 * return false or do nothing. The rights array is kept by reference, though, so a caller can still
 * change it. Access checks match rights by equals; the user overloads also require the user to
 * hold the persona and the entry's type to match. equals compares rights as sets regardless of
 * order, and parsing is handed to AccessControlList.
 */
package atg.security;

import atg.core.util.ArrayEnumeration;

import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;

/**
 * Exists to hold a user Persona and its associated rights.
 */
public class AccessControlEntry
  implements Serializable, Cloneable
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccessControlEntry.java#2 $$Change: 651448 $";

  
  //-------------------------------------
  // static fields
  public static final AccessControlEntry[] NO_ACES = new AccessControlEntry[0];

  // constants for type
  public static final int GRANT = 1;
  /**
   * Only DENY is tested for: constructors taking an int type treat any other value, such as 0, as
   * a grant.
   */
  public static final int DENY = 2;

  //-------------------------------------
  // properties

  private Persona mPersona;
  private AccessRight[] mRights;
  /**
   * true for a deny entry; getType maps it back to DENY or GRANT.
   */
  private boolean mNegative;

  //=====================================
  public AccessControlEntry (Persona pPersona)
  {
    mPersona = pPersona;
    // An empty array rather than null lets hasAccessRight, equals and toString loop over it and
    // find no rights.
    mRights = new AccessRight [0];
    mNegative = false;
  }

  //---------------------------------------------------------------------
  public AccessControlEntry (Persona pPersona, AccessRight pRight)
  {
    mPersona = pPersona;
    mRights = new AccessRight [] { pRight };
    mNegative = false;
  }

  //---------------------------------------------------------------------
  public AccessControlEntry (Persona pPersona, AccessRight pRight, int pType)
  {
    mPersona = pPersona;
    mRights = new AccessRight [] { pRight };
    mNegative = (pType == DENY);
  }

  //---------------------------------------------------------------------
  public AccessControlEntry (Persona pPersona, AccessRight pRight, boolean pNegative)
  {
    mPersona = pPersona;
    mRights = new AccessRight [] { pRight };
    mNegative = pNegative;
  }

  //---------------------------------------------------------------------
  public AccessControlEntry (Persona pPersona, AccessRight[] pRights)
  {
    mPersona = pPersona;
    // The caller's array is stored as is, not copied, so later changes to it show through in this
    // entry and in getAccessRights.
    mRights = pRights;
    mNegative = false;
  }

  //---------------------------------------------------------------------
  public AccessControlEntry (Persona pPersona, AccessRight[] pRights, int pType)
  {
    mPersona = pPersona;
    mRights = pRights;
    mNegative = (pType == DENY);
  }

  //---------------------------------------------------------------------
  public AccessControlEntry (Persona pPersona, AccessRight[] pRights, boolean pNegative)
  {
    mPersona = pPersona;
    mRights = pRights;
    mNegative = pNegative;
  }

  //---------------------------------------------------------------------
  public Persona getPersona ()
  {
    return mPersona;
  }

  //---------------------------------------------------------------------
  public AccessRight[] getAccessRights ()
  {
    return mRights;
  }

  //---------------------------------------------------------------------
  public int getType ()
  {
    return mNegative ? DENY : GRANT;
  }

  //---------------------------------------------------------------------
  public boolean hasAccessRight (AccessRight pRight)
  {
    AccessRight[] rights = mRights;
    // Linear scan comparing each held right to the argument with equals.
    for (int i = 0; i < rights.length; i++)
    {
      if (rights[i].equals (pRight))
        return true;
    }
    return false;
  }

  //---------------------------------------------------------------------
  public boolean hasAccessRights (AccessRight[] pRights)
  {
    // A null or empty request yields false, not true; otherwise every requested right must be
    // held, so requesting right1 and right2 from an entry holding only right1 gives false.
    boolean hasRights = (pRights != null && pRights.length > 0);

    getAccessRights();

    // The loop stops as soon as one requested right is missing.
    for (int ii=0; hasRights && ii < pRights.length; ii++)
      hasRights &= hasAccessRight(pRights[ii]);

    return hasRights;
  }

  //---------------------------------------------------------------------
  public boolean hasAccessRight (User pUser, AccessRight pRight)
  {
    if (pUser == null)
      return false;

    // This overload matches grant entries only: a deny entry returns false even when the user
    // holds the persona and the right.
    return (mNegative == false &&
            pUser.hasPersona (mPersona) &&
            hasAccessRight (pRight));
  }

  //---------------------------------------------------------------------
  public boolean hasAccessRight (User pUser, AccessRight pRight, int pType)
  {
    if (pUser == null)
      return false;

    // The requested type must equal the entry's: DENY matches only deny entries, and any other
    // value matches only grants.
    boolean negative = (pType == DENY);
    return (negative == mNegative &&
            pUser.hasPersona (mPersona) &&
            hasAccessRight (pRight));
  }

  //---------------------------------------------------------------------
  public static AccessControlEntry[] parse (String pRightsString, SecurityContext pContext)
    throws SecurityException
  {
    // Strict parsing, with best effort off.
    return parse (pRightsString, pContext, false);
  }

  //---------------------------------------------------------------------
  /**
   * Parses the text form of an access control list (see AccessControlList.parse).
   */
  public static AccessControlEntry[] parse (String pRightsString, SecurityContext pContext, boolean pBestEffort)
    throws SecurityException
  {
    // Parses a whole access control list and returns its entries.
    return AccessControlList.parse (pRightsString, pContext, pBestEffort).getAccessControlEntries ();
  }

  //---------------------------------------------------------------------
  /**
   * @return true if, and only if, this is equal to the specified
   * argument; false otherwise
   */
  public boolean equals (Object pObject)
  {
    // Also covers null, since null is not an instance of any type.
    if (pObject instanceof AccessControlEntry == false)
      return false;

    AccessControlEntry ace = (AccessControlEntry) pObject;

    // Identity shortcut, taken after the type test.
    if (ace == this)
      return true;

    // check negative - if one matches and the other doesn't, they don't equal
    if (ace.isNegative () != mNegative)
      return false;

    // check persona
    if (mPersona.equals (ace.getPersona ()) == false)
      return false;

    // check rights
    AccessRight[] myRights = mRights;
    AccessRight[] hisRights = ace.getAccessRights ();

    // Rights are compared as sets, ignoring order: {right1, right2} equals {right2, right1}.
    if (myRights.length != hisRights.length)
      return false;

    for (int i = 0; i < myRights.length; i++)
    {
      AccessRight myRight = myRights[i];

      boolean foundIt = false;
      for (int j = 0; j < hisRights.length; j++)
      {
        if (myRight.equals (hisRights[j]))
        {
          foundIt = true;
          break;
        }
      }

      if (foundIt == false)
        return false;
    }

    // The reverse pass catches repeats: {right1, right1} and {right1, right2} have equal lengths
    // and pass the first loop, but right2 is missing from the first array, so they differ. Repeat
    // counts still need not match: {right1, right1, right2} equals {right1, right2, right2}.
    for (int i = 0; i < hisRights.length; i++)
    {
      AccessRight hisRight = hisRights[i];

      boolean foundIt = false;
      for (int j = 0; j < myRights.length; j++)
      {
        if (hisRight.equals (myRights[j]))
        {
          foundIt = true;
          break;
        }
      }

      if (foundIt == false)
        return false;
    }

    return true;
  }

  //---------------------------------------------------------------------
  public String toString()
  {
    // The format is persona:rights, comma-separated and wrapped in deny{...} for deny entries. For
    // example, a_role with right1 and right2 gives "a_role:right1,right2", or
    // "deny{a_role:right1,right2}" as a deny entry. A null persona prints as <null>.
    StringBuffer sb = new StringBuffer();

    if (mNegative)
      sb.append("deny{");

    if (mPersona == null)
      sb.append("<null>");
    else
      sb.append(mPersona.getName());

    sb.append (':');

    AccessRight[] rights = mRights;
    for (int i = 0; i < rights.length; i++)
    {
      if (i > 0)
        sb.append (',');
      sb.append (rights[i].getName());
    }

    if (mNegative)
      sb.append('}');

    return(sb.toString());
  }

  //=========================================
  // Implementation of AclEntry

  //---------------------------------------------------------------------
  /**
   * AccessControlEntries are immutable: this method always returns false
   */
  public boolean addPermission(AccessRight pPermission)
  {
    return(false);
  }

  //---------------------------------------------------------------------
  /**
   * determine whether the specified Permission (AccessRight) is held by this
   * AccessControlEntry
   * @param pPermission The Permission (AccessRight) to be tested.
   * @return true if, and only if, the specified Permission (AccessRight) is held
   * by this AccessControlEntry.
   */
  public boolean checkPermission(AccessRight pPermission)
  {
    // The instanceof test is false only for null, so a null argument returns false without
    // scanning the rights.
    if (pPermission instanceof AccessRight)
      return hasAccessRight (pPermission);
    return false;
  }

  //---------------------------------------------------------------------
  public Object clone()
  {
    try
    {
      // Object.clone already copies all three fields; the assignments below repeat that copy.
      AccessControlEntry newEntry = (AccessControlEntry) super.clone();
      // the persona and rights are shared with the copy
      newEntry.mPersona = mPersona;
      newEntry.mRights = mRights;
      newEntry.mNegative = mNegative;
      return(newEntry);
    }
    catch (CloneNotSupportedException e)
    {
      // we know it is in fact cloneable...
      throw new RuntimeException(e);
    }
  }

  //---------------------------------------------------------------------
  public Principal getPrincipal ()
  {
    // The persona serves as the entry's principal.
    return mPersona;
  }

  //---------------------------------------------------------------------
  /**
   * Determine whether this AccessControlEntry represents a negative ACE
   */
  public boolean isNegative()
  {
    return(mNegative);
  }

  //---------------------------------------------------------------------
  public Enumeration permissions()
  {
    // Enumerates the stored rights array in its order.
    return(new ArrayEnumeration(mRights));
  }

  //---------------------------------------------------------------------
  /**
   * AccessControlEntries are immutable: this method always returns false
   */
  public boolean removePermission(AccessRight pPermission)
  {
    return(false);
  }

  /**
   * AccessControlEntry objects can represent negative (Deny) ACLs, but
   * it cannot be changed from the negative state to non-negative. AccessControlEntry
   * objects must be deleted and re-created in order to change their type.
   *
   * This method has no effect - once a negative AccessControlEntry has been
   * created, it may not be modified.
   */
  public void setNegativePermissions()
  {
  }

  //---------------------------------------------------------------------
  /**
   * AccessControlEntries are immutable: this method has no effect
   */
  public boolean setPrincipal(Principal pPrincipal)
  {
    return(false);
  }

  //=====================================
  // test code

  //---------------------------------------------------------------------
  public static void main (String[] args)
  {
    // Self-test: builds two personas and three rights, then runs numbered checks on entries with
    // no rights, one right and two rights; only failing checks print.
    UserAuthority authority = new GenericUserAuthority();
    Persona role1 = new GenericPersona("a_role", authority);
    Persona role2 = new GenericPersona("another_role", authority);

    AccessRight right1 = new GenericAccessRight("right1");
    AccessRight right2 = new GenericAccessRight("right2");
    AccessRight right3 = new GenericAccessRight("right3");

    // no rights
    AccessControlEntry ace = new AccessControlEntry(role1);
    test(1, "!hasAccessRight(right1)", ! ace.hasAccessRight(right1));

    test(2, "ace.equals(ace)", ace.equals(ace));

    AccessControlEntry ace2 = new AccessControlEntry(role1);
    test(3, "ace.equals(ace2)", ace.equals(ace2));

    ace2 = new AccessControlEntry(role2);
    // A different persona alone makes two entries unequal, even with no rights.
    test(4, "!ace.equals(ace2)", ! ace.equals(ace2));

    test(5, "!ace.equals(null)", ! ace.equals(null));


    // with one right
    ace = new AccessControlEntry(role1, right1);
    test(6, "ace.hasAccessRight(right1)", ace.hasAccessRight(right1));
    test(7, "!ace.hasAccessRight(right2)", ! ace.hasAccessRight(right2));

    test(8, "ace.equals(ace)", ace.equals(ace));

    // ace2 still holds role2 with no rights from test 4.
    test(9, "!ace.equals(ace2)", ! ace.equals(ace2));

    test(10, "!ace.equals(null)", ! ace.equals(null));

    ace2 = new AccessControlEntry(role1, right2);
    // Same persona with a different single right.
    test(11, "!ace.equals(ace2)", ! ace.equals(ace2));

    ace2 = new AccessControlEntry(role1, right1);
    test(12, "ace.equals(ace2)", ace.equals(ace2));

    ace2 = new AccessControlEntry(role2, right1);
    test(13, "!ace.equals(ace2)", ! ace.equals(ace2));

    // with two rights
    ace = new AccessControlEntry(role1, new AccessRight[] { right1, right2 });
    test(14, "ace.hasAccessRight(right1)", ace.hasAccessRight(right1));
    test(15, "ace.hasAccessRight(right2)", ace.hasAccessRight(right2));
    test(16, "!ace.hasAccessRight(right3)", ! ace.hasAccessRight(right3));

    test(17, "ace.equals(ace)", ace.equals(ace));

    // ace2 here is role2 with right1, left from test 13.
    test(18, "!ace.equals(ace2)", ! ace.equals(ace2));

    ace2 = new AccessControlEntry(role1, new AccessRight[] { right1, right2 });
    // Same rights in the same order; equals would also pass with them reversed.
    test(19, "ace.equals(ace2)", ace.equals(ace2));

    ace2 = new AccessControlEntry(role1, new AccessRight[] { right1, right2, right3 });
    // Fails on the length check before any right is compared.
    test(20, "!ace.equals(ace2)", ! ace.equals(ace2));

    test(21, "!ace.equals(null)", ! ace.equals(null));
  }

  //---------------------------------------------------------------------
  private static void test(int pTestNum, String pExpression, boolean pValue)
  {
    // Passing checks print nothing.
    if (pValue)
      return;

    System.err.println("Test #" + pTestNum + " failed: " + pExpression);
  }
}
