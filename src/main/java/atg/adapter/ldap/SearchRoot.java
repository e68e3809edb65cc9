package atg.adapter.ldap;

/**
 * A subtree in the LDAP hierarchy to search. Also whether we are to
 * search recursively or not.
 *
 */
class SearchRoot {

  //---------------------------------------
  /** Class version string **/
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPRepositoryView.java#2 $$Change: 651448 $";

  //---------------------------------------
  /**
   * The DN of the subtree to search, as it is configured in the repository.
   * (The DN is canonicalized internally.)
   */
  String mDN;

  //---------------------------------------
  /** Whether to search recursively or not. **/
  boolean mRecursive = true;

  //---------------------------------------
  /** Whether to test the objectClass attribute on the object. */
  boolean mCheckObjectClasses = true;

  //---------------------------------------
  /** Basic constructor with just a dn. **/
  
  SearchRoot (String pDN)
  {
    setDN (pDN);
    
  } // SearchRoot (String)

  //---------------------------------------
  /** Constructor. **/
  
  SearchRoot (String pDN, boolean pRecursive, boolean pCheckObjectClasses)
  {
    setDN   (pDN);
    setRecursive (pRecursive);
    setCheckObjectClasses (pCheckObjectClasses);

  } // SearchRoot (String, boolean, boolean)

  //---------------------------------------
  /**
   * Return the DN, canonicalized internally but not with segments reversed.
   */
  
  String getDN () {
    return mDN;
  }

  //---------------------------------------
  /** Set the DN. */
  
  void setDN (String pDN) {
    mDN = Utils.canonicalizeDN (pDN);
  }

  //---------------------------------------
  /** Returns whether to search recursively or not. **/
  
  boolean isRecursive () {
    return mRecursive;
  }

  //---------------------------------------
  /** Set whether to search recursively or not. **/
  
  void setRecursive (boolean pRecursive) {
    mRecursive = pRecursive;
  }

  //---------------------------------------
  /** Returns whether to test the objectClass attribute or not. **/

  boolean getCheckObjectClasses () {
    return mCheckObjectClasses;
  }

  //---------------------------------------
  /** Set whether to test the objectClass attribute or not. **/

  void setCheckObjectClasses (boolean pCheckObjectClasses) {
    mCheckObjectClasses = pCheckObjectClasses;
  }
  
} // SearchRoot
