/*
 * Represents one registry entry for display and sorting. Its path, local name and type come from a
 * Descriptor, and it counts as a directory when the type value is "directory". Equality is by full
 * path, while ordering puts directories first and then compares local names ignoring case. Static
 * and instance helpers split and join slash-separated paths. Security queries go to an optional
 * ClientSecuredObject, with fixed defaults where the methods check for null; four boolean flags
 * are only stored for callers.
 */
package atg.service.registry;

import atg.security.AccessRight;
import atg.security.ClientSecuredObject;

import java.io.Serializable;

/**
 *
 *
 * A registry tree object is an item within a Registry.  Directories are objects, items are
 * objects...everything is an object.
 *
 **/
public class RegistryTreeObject
  implements ClientSecuredObject, Comparable, Serializable
{
  /**
   * A fixed value keeps serialized instances readable after compatible class changes.
   */
  static final long serialVersionUID = -5976055408083280698L;

  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/RegistryTreeObject.java#2 $$Change: 651448 $";

  private Descriptor mDescriptor;
  private String mPathname;
  private String mName;
  /**
   * Cache filled by getDisplayName; subclasses can set it directly because it is protected.
   */
  protected String mDisplayName;
  protected String mDisplayPath;

  /**
   * Optional; when null, isSecured and doesAccessRightApply return false and hasAccess returns
   * true.
   */
  ClientSecuredObject mSecuredObjectImpl;

  private boolean mHasSubdirectories;
  private boolean mCheckedOut;
  private boolean mAdded;
  private boolean mForeign;

  /**
   * Leaves the descriptor and path null, so most getters throw NullPointerException until
   * setDescriptor is called.
   */
  public RegistryTreeObject()
  {
  }

  public RegistryTreeObject(Descriptor pDescriptor)
  {
    setDescriptor(pDescriptor);
  }

  public void setDescriptor(Descriptor pDescriptor)
  {
    mDescriptor = pDescriptor;
    // The descriptor and its ID must be non-null, or NullPointerException is thrown here or at
    // lastIndexOf.
    mPathname =  getDescriptor().getID();

    String pathname = getPathname();

    int index = pathname.lastIndexOf("/");
    // Examples: "/a/b.xml" gives "b.xml", "/" stays "/", and a path with no slash, such as "a", is
    // its own name. The cached display name is not reset here.
    if (index < 0 || pathname.equals("/"))
    {
      mName = pathname;
    }
    else
    {
      mName = pathname.substring(index+1);
    }
  }

  public Descriptor getDescriptor()
  {
    return mDescriptor;
  }

  /**
   *  All directories sort at the top.  All ignoring case.
   */
  public int compareTo(Object pObject)
  {
    RegistryTreeObject object = (RegistryTreeObject) pObject;
    // True when exactly one of the two is a directory; that one sorts first, so directory "zeta"
    // comes before item "Alpha".
    if (isDirectory() ^ object.isDirectory())
    {
      return isDirectory()?-1:1;
    }

    // Only local names are compared, so equal names under different parents compare as 0, while
    // equals treats them as different.
    return getName().compareToIgnoreCase(object.getName());
  }

  public boolean equals(Object pObject)
  {
    // Arguments of another type throw ClassCastException.
    RegistryTreeObject object = (RegistryTreeObject) pObject;
    return object != null && getPathname().equals(object.getPathname());
  }

  public int hashCode()
  {
    // Consistent with equals: identity is the full pathname.
    String pathname = getPathname();
    return pathname == null ? 0 : pathname.hashCode();
  }


  public boolean getAllowsChildren()
  {
    return isDirectory();
  }

  public String getPathname()
  {
    return mPathname;
  }

  public String getParentPathname()
  {
    // 47 is the char code of '/'. "/a/b" gives "/a"; "/a" (slash at index 0) and "a" (no slash)
    // both give "/".
    int index = mPathname.lastIndexOf(47);
    if (index <= 0)
    {
      return "/";
    }

    return mPathname.substring(0, index);
  }

  public static String getParentPathname(String pPath)
  {
    int index = pPath.lastIndexOf(47);
    if (index <= 0)
    {
      return "/";
    }

    return pPath.substring(0, index);
  }

  public String getChildPathname(String pName)
  {
    // Avoids a doubled slash: parent "/" with "x" gives "/x", and parent "/a" gives "/a/x".
    if (mPathname.endsWith("/"))
    {
      return mPathname + pName;
    }

    return mPathname + "/" + pName;
  }


  public static String getChildPathname(String pParent, String pName)
  {
    if (pParent.endsWith("/"))
    {
      return pParent + pName;
    }

    return pParent + "/" + pName;
  }


  public boolean isDirectory()
  {
    // Calling equals on the constant makes a missing type give false instead of throwing.
    return Descriptor.DIRECTORY_TYPE.equals(getType());
  }


  public String getType()
  {
    // Read from the descriptor on every call, so changes to a mutable descriptor show up here.
    return getDescriptor().getValue(Descriptor.TYPE_KEY);

  }

  public String getDescription()
  {
    return getDescriptor().getValue(Descriptor.DESCRIPTION_KEY);
  }

  public String getTitle()
  {
    return getDescriptor().getValue(Descriptor.TITLE_KEY);
  }

  public String getName()
  {
    return mName;
  }

  /**
   * This method provides a "Human-Readable" version of the
   * full name of the item.  Named items are generaly displayed with their title.
   * If no title is found, the item name (minus its extension) is used.
   */
  public String getDisplayName()
  {
  // Computed once and then cached. A title is used if present; otherwise the local name without
  // its last extension, so "report.v2.xml" becomes "report.v2".
  if (mDisplayName == null)
  {
    mDisplayName = getTitle();
    if (mDisplayName == null)
    {
      mDisplayName = getName();
      int idx = mDisplayName.lastIndexOf('.');
      if (idx >= 0)
        mDisplayName = mDisplayName.substring(0, idx);
    }
  }

  return mDisplayName;
  }

  /**
   * This flag and the three below are plain stored values that nothing in this class reads.
   */
  public boolean getHasSubdirectories()
  {
  return mHasSubdirectories;
  }

  public void setHasSubdirectories(boolean pHasSubdirectories)
  {
  mHasSubdirectories = pHasSubdirectories;
  }


  public boolean isCheckedOut()
  {
    return mCheckedOut;
  }

  public void setCheckedOut(boolean pCheckedOut)
  {
    mCheckedOut = pCheckedOut;
  }


  public boolean isAdded()
  {
    return mAdded;
  }

  public void setAdded(boolean pAdded)
  {
    mAdded = pAdded;
  }


  public boolean isForeign()
  {
    return mForeign;
  }

  public void setForeign(boolean pForeign)
  {
    mForeign = pForeign;
  }


  //==========================================================================================
  // Custom method that sets the client secured object interface used to do security
  public void setClientSecuredObject(ClientSecuredObject pObj)
  {
    mSecuredObjectImpl = pObj;
  }

  public boolean isSecured()
  {
    if (mSecuredObjectImpl == null)
      return false;
    return mSecuredObjectImpl.isSecured();
  }


  public boolean isOwnerSupported()
  {
    // Unlike most of the security methods, this has no null check, so setClientSecuredObject must
    // have been called first; the same holds for isACLSupported.
    return mSecuredObjectImpl.isOwnerSupported();
  }


  public boolean isACLSupported()
  {
    return mSecuredObjectImpl.isACLSupported();
  }

  public boolean doesAccessRightApply( AccessRight pRight )
  {
    // Both AccessRight overloads defer to the name-based versions; pRight must be non-null.
    return doesAccessRightApply(pRight.getName());
  }


  public boolean doesAccessRightApply(String pRightName)
  {
    if (mSecuredObjectImpl == null)
      return false;

    return mSecuredObjectImpl.doesAccessRightApply(pRightName);
  }


  public boolean hasAccess( AccessRight pRight )
  {
    return hasAccess(pRight.getName());
  }


  public boolean hasAccess(String pRightName)
  {
    // With no security object, every right is granted.
    if (mSecuredObjectImpl == null)
      return true;

    return mSecuredObjectImpl.hasAccess(pRightName);
  }



  //==========================================================================================


  public String toString()
  {
    // Returns the local name, not the display name or the full path.
    return getName();
  }
}
