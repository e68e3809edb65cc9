package atg.security;

import java.util.Comparator;

/**
 * This is a implementation of java.util.Comparator to compare two accounts.
 * The types of comparators available compare by description, first name,
 * or last name.
 * <P>
 * To use a comparator, you simply pass the appropriate static field to
 * Collections.sort:
 * <PRE>
 *	Collections.sort (accounts, AccountComparator.BY_LAST_NAME); 
 * </PRE>
 **/
public abstract class AccountComparator implements Comparator {

  /**  CLASS_VERSION **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccountComparator.java#2 $$Change: 651448 $";

  // utility methods to compare (and test equality of) two possibly-null strings
  protected static int compareStrings (String s1, String s2) {
    // Null sorts before any non-null string, and two nulls compare equal. The comparison ignores
    // case, so "smith" and "Smith" give 0.
    if (s1 == null) {
      if (s2 == null) return 0;
      return -1;
    }
    if (s2 == null) return 1;
    return s1.compareToIgnoreCase (s2);
  }

  /**
   * Unlike compareStrings, this is case-sensitive: "Smith" and "smith" compare as 0 but are not
   * equal here.
   */
  protected static boolean equalStrings (String s1, String s2) {
    if (s1 == null) {
      return (s2 == null);
    }
    if (s2 == null) {
      return false;
    }
    return s1.equals (s2);
  }

  // the key fields in an Account.  They may not be defined
  public static String getDescription (Account pAccount) {
    // Null when the manager defines no description attribute, so every account of that manager has
    // a null key and sorts as equal on it.
    String attribName = pAccount.getAccountManager().getDescriptionAttribute();
    if (attribName == null) {
      return null;
    }
    return pAccount.getAttribute (attribName);
  }

  public static String getFirstName (Account pAccount) {
    String attribName = pAccount.getAccountManager().getFirstNameAttribute();
    if (attribName == null) {
      return null;
    }
    return pAccount.getAttribute (attribName);
  }

  public static String getLastName (Account pAccount) {
    String attribName = pAccount.getAccountManager().getLastNameAttribute();
    if (attribName == null) {
      return null;
    }
    return pAccount.getAttribute (attribName);
  }
    
  /**
   * This compares two Account objects by their descriptions.  We can safely
   * cast to the simple interface because everything we need is defined by
   * the Account interface.
   **/
  public static final Comparator BY_DESCRIPTION =
    new AccountComparator.DescriptionComparator();

  /**
   * This compares two Account objects by their first names.  We can safely
   * cast to the simple interface because everything we need is defined by
   * the Account interface.
   **/
  public static final Comparator BY_FIRST_NAME = 
    new AccountComparator.FirstNameComparator();

  /**
   * This compares two Account objects by their last names.  We can safely
   * cast to the simple interface because everything we need is defined by
   * the Account interface.
   **/
  public static final Comparator BY_LAST_NAME =
    new AccountComparator.LastNameComparator();

  /**
   * This tests whether two Account objects are equal.  This simply
   * compares that all of the various attributes of the two accounts are equal.
   **/
  public static boolean equals (Object o1, Object o2)
  {
    // Casts without checking, so a non-Account argument throws ClassCastException. Account name,
    // description, first name and last name must all match exactly.
    Account a1 = (Account) o1;
    Account a2 = (Account) o2;
    if (! equalStrings (a1.getAccountName(), a2.getAccountName()))
        return false;
    if (!equalStrings (AccountComparator.getDescription (a1),
                       AccountComparator.getDescription (a2))) return false;
    if (!equalStrings (AccountComparator.getFirstName (a1),
                       AccountComparator.getFirstName (a2))) return false;
    return equalStrings (AccountComparator.getLastName (a1),
                         AccountComparator.getLastName (a2));
  }

  //
  //
  // Subclasses of the comparators
  //
  //

  // Compares by account name, then last name, then first name.
  static class LoginComparator extends AccountComparator {
    /**
     * Orders by account name, then last name, then first name.
     */
    public int compare (Object o1, Object o2) {
      Account a1 = (Account) o1;
      Account a2 = (Account) o2;
      int result = compareStrings (a1.getAccountName(),
                                   a2.getAccountName());
      if (result != 0) return result;
      result = compareStrings (AccountComparator.getLastName (a1),
                               AccountComparator.getLastName (a2));
      if (result != 0) return result;
      return compareStrings (AccountComparator.getFirstName (a1),
                             AccountComparator.getFirstName (a2));
    }
  }
  
  /**
   * Accounts whose descriptions are equal, ignoring case, fall back to account name.
   */
  static class DescriptionComparator extends AccountComparator {
    public int compare (Object o1, Object o2) {
      Account a1 = (Account) o1;
      Account a2 = (Account) o2;
      int result = compareStrings (AccountComparator.getDescription (a1),
                                   AccountComparator.getDescription (a2));
      if (result != 0) return result;
      result = compareStrings (a1.getAccountName(),
                               a2.getAccountName());
      return result;
    }
  }
  
  /**
   * Orders by first name, then last name, then account name, so a full tie needs all three equal
   * ignoring case.
   */
  static class FirstNameComparator extends AccountComparator {
    public int compare (Object o1, Object o2) {
      Account a1 = (Account) o1;
      Account a2 = (Account) o2;
      int result = compareStrings (AccountComparator.getFirstName (a1), 
                                   AccountComparator.getFirstName (a2));
      if (result != 0) return result;
      result = compareStrings (AccountComparator.getLastName (a1), 
                               AccountComparator.getLastName (a2));
      if (result != 0) return result;
      return compareStrings (a1.getAccountName(), a2.getAccountName());
    }
  }
  
  /**
   * Orders by last name, then first name, then account name; nulls in any key sort first.
   */
  static class LastNameComparator extends AccountComparator {
    public int compare (Object o1, Object o2) {
      Account a1 = (Account) o1;
      Account a2 = (Account) o2;
      int result = compareStrings (AccountComparator.getLastName (a1), 
                                   AccountComparator.getLastName (a2));
      if (result != 0) return result;
      result = compareStrings (AccountComparator.getFirstName (a1), 
                               AccountComparator.getFirstName (a2));
      if (result != 0) return result;
      return compareStrings (a1.getAccountName(), a2.getAccountName()); 
    }
  }
}
