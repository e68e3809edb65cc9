package atg.security;

//-----------------------------------------------------------------------------
/**
 * This class checks access rights against access control lists.
 *
 */

public class GenericAccessManager
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericAccessManager.java#2 $$Change: 651448 $";

  //-----------------------------------
  /**
   * Check if this user has the specified access right.
   * @return true if the user has the specified access right
   */

  public static boolean hasAccessRight(User pUser, AccessRight pDesiredRight,
				       AccessControlEntry[] pAcl)
  {
    // A null list grants nothing. A single entry granting the right is enough, so entry order
    // doesn't change the result.
    if (pAcl == null)
      return false;

    for (int i = 0; i < pAcl.length; i++)
      if (pAcl[i].hasAccessRight(pUser, pDesiredRight))
        return true;
    return false;
  }

}// end of class
