package atg.nucleus;

import java.util.Hashtable;

/**
 * Utility class for checking whether classes are among a set of
 * allowed classes.
 */

public class
AllowedClasses
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/AllowedClasses.java#2 $$Change: 651448 $";

  //-----------------------------------
  // constructors
  //-----------------------------------

  public
    AllowedClasses
    (Class[] pAllowedClasses)
  {
    setAllowedClasses (pAllowedClasses);
  }

  //-----------------------------------
  // properties
  //-----------------------------------

  // allowed classes

  Class [] mAllowedClasses;

  /**
   * Sets the allowed classes and clears the cache of earlier results.
   */

  public void
  setAllowedClasses (Class[] pAllowedClasses)
  {
    mAllowedClasses = pAllowedClasses;
    // A fresh cache is made because results computed for the old list may no longer hold.
    mDeterminedAllowed = new Hashtable ();
  }

  //-----------------------------------
  // methods
  //-----------------------------------

  // cache
  Hashtable mDeterminedAllowed;

  /**
   * Checks whether the specified class is one of the allowed classes set
   * by a call to {@link #setAllowedClasses}. If mAllowedClasses is null
   * all classes are allowed.
   */
  public boolean
    isAllowedClass
    (Class pClass)
  {
    // A null list allows every class, and this case is never cached.
    if (mAllowedClasses == null)
        return true;

    // Results are cached per Class, so each distinct class is checked against the list only once.
    Boolean ret = (Boolean) mDeterminedAllowed.get (pClass);
    if (ret == null)
      {
        ret = determineAllowed (pClass);
        mDeterminedAllowed.put (pClass, ret);
      }
    return ret.booleanValue ();
  }

  //-----------------------------------
  // local methods
  //-----------------------------------

  /**
   * Checks whether the specified class is exactly one of the allowed
   * classes set by a call to {@link #setAllowedClasses}
   */
  boolean
    determineAllowed
    (Class pClass)
  {
    for (int i = 0; i < mAllowedClasses.length; i++)
      {
        Class cl = mAllowedClasses[i];

        // Only identity counts. With Number allowed, Integer.class is rejected, because subclasses
        // do not match.
        if (cl == pClass)
          return true;
      }
    return false;
  }

  //-----------------------------------
}
