/*
 * Named, access-controlled resource that can hold child resources keyed by name, usable as a
 * configurable service. Children live in a Hashtable created on first add or by the array
 * constructor. Access checks pass the current entry array to AccessControlList.hasAccessRight, and
 * the synchronized add and remove methods replace that array as a whole.
 */
package atg.security;

import atg.nucleus.GenericService;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings({ "serial", "unchecked" })
public class
GenericSecuredResourceService
  extends GenericService
  implements SecuredResource, Serializable
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericSecuredResourceService.java#2 $$Change: 651448 $";
  
  private String mName;
  private Hashtable mChildren;
  private volatile AccessControlEntry [] mAcl;

  //-------------------------------------
  //
  // Construction
  //
  //-------------------------------------

  public
  GenericSecuredResourceService ()
  {
  }

  public
  GenericSecuredResourceService (String pName)
  {
    mName = pName;
  }

  public
  GenericSecuredResourceService (String pName, SecuredResource [] pChildren)
  {
    mName = pName;
    mChildren = new Hashtable (11);
    // Children with the same name overwrite one another, so the last one in the array wins; a null
    // array throws NullPointerException.
    for (int i = 0; i < pChildren.length; i++)
    {
      mChildren.put (pChildren [i].getName (),
                     pChildren [i]);
    }
  }

  //-------------------------------------
  //
  // Bean-style property setters
  //
  //-------------------------------------

  public synchronized void
  addChild (SecuredResource pNewChild)
  {
    if (mChildren == null)
      mChildren = new Hashtable (11);
    // A child is keyed by its name at the moment it is added, and renaming it later does not rekey
    // it, so getChild still needs the old name.
    mChildren.put (pNewChild.getName (), pNewChild);
  }

  public synchronized void
  removeChild (SecuredResource pOldChild)
  {
    if (mChildren != null)
    {
      // Removal uses the child's current name, so a child renamed since it was added is not found
      // and stays.
      mChildren.remove (pOldChild.getName ());
    }
  }

  public synchronized void
  removeChild (String pChildName)
  {
    if (mChildren != null)
    {
      mChildren.remove (pChildName);
    }
  }

  public synchronized void
  setName (String pNewName)
  {
    mName = pNewName;
  }

  //-------------------------------------
  //
  // Methods defined by SecuredResource
  //
  //-------------------------------------
  
  public String
  getName ()
  {
    return mName;
  }

  public SecuredResource
  getChild (String pName) throws PermissionDeniedException
  {
    // Returns null rather than an empty result when no child was ever added; once the table
    // exists, it stays even if every child is removed.
    if (mChildren == null)
      return null;
    return (SecuredResource) mChildren.get (pName);
  }

  public Enumeration
  getChildren () throws PermissionDeniedException
  {
    if (mChildren == null)
      return null;
    return mChildren.elements ();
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
    // The returned array is stored back so that readers of the volatile field see the new entry.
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
    return AccessControlList.hasAccessRight (pUser, pDesiredAccess, mAcl);
  }

}


/* @version $Id: //product/DAS/version/10.0.3/Java/atg/security/GenericSecuredResourceService.java#2 $$Change: 651448 $
 */
