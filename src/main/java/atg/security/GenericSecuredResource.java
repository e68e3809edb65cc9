/*
 * Named resource holding an array of access control entries; it decides whether a user holds a
 * right by passing both to AccessControlList.hasAccessRight. The volatile array field lets readers
 * see the latest array without locking, while the synchronized add and remove keep two concurrent
 * edits from losing one another.
 */
package atg.security;

import java.io.Serializable;

@SuppressWarnings("serial")
public class
GenericSecuredResource
  implements SecuredResource, Serializable
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericSecuredResource.java#2 $$Change: 651448 $";
  
  private String mName;
  private volatile AccessControlEntry [] mAcl;

  //-------------------------------------
  //
  // Construction
  //
  //-------------------------------------

  public
  GenericSecuredResource (String pName)
  {
    mName = pName;
  }

  //-------------------------------------
  //
  // Methods defined by SecuredResource
  //
  //-------------------------------------
  
  public synchronized void
  setName (String pNewName)
  {
    mName = pNewName;
  }

  public String
  getName ()
  {
    return mName;
  }

  public AccessControlEntry []
  getAccessControlList ()
  {
    return mAcl;
  }

  public void
  setAccessControlList (AccessControlEntry [] pNewAcl)
    throws PermissionDeniedException
  {
    mAcl = pNewAcl;
  }

  public synchronized void
  addAccessControlEntry (AccessControlEntry pNewAce)
       throws PermissionDeniedException
  {
    // The helper returns the array to keep, and it is written back so the field refers to the
    // latest array.
    mAcl = AccessControlList.add (mAcl, pNewAce);
  }

  public synchronized void
  removeAccessControlEntry (AccessControlEntry pOldAce)
       throws PermissionDeniedException
  {
    mAcl = AccessControlList.remove (mAcl, pOldAce);
  }

  public boolean
  hasAccess (User pUser, AccessRight pDesiredAccess)
  {
    // The current array is read once per check, so a concurrent edit takes effect from the next
    // call.
    return AccessControlList.hasAccessRight (pUser, pDesiredAccess, mAcl);
  }

}


/* @version $Id: //product/DAS/version/10.0.3/Java/atg/security/GenericSecuredResource.java#2 $$Change: 651448 $
 */
