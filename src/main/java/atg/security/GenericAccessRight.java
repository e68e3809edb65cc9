/*
 * Represents a named access right and keeps a shared table of them, so fromString returns the same
 * instance whenever it is given the same name. The parse method splits a comma-separated string
 * and resolves each piece through that table, while toString(AccessRight[]) joins the names back
 * with commas. Equality and hashing use only the name, so rights built directly through the
 * constructors still compare equal to pooled ones with the same name.
 */
package atg.security;

import atg.core.util.StringUtils;

import java.io.Serializable;
import java.util.Hashtable;

//-----------------------------------------------------------------------------
/**
 * This class is a standard implementation of the {@link AccessRight} interface.
 *
 */

public class GenericAccessRight implements AccessRight, Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericAccessRight.java#2 $$Change: 651448 $";

  /**
   * Shared by every caller of fromString; each key is a right name and each value is the instance
   * handed out for it.
   */
  static private Hashtable mRightsByName = new Hashtable();

  private final String mName;
  private final String mDisplayName;
  private final String mDescription;

  //---------------------------------------------------------------------------

  public GenericAccessRight(String name)
  {
    mName        = name;
    mDisplayName = name;
    mDescription = null;
  }

  public GenericAccessRight(String name, String description)
  {
    mName        = name;
    mDisplayName = name;
    mDescription = description;
  }

  //---------------------------------------------------------------------------

  /**
   * This will return an AccessRight that uniquely corresponds to the
   * name given.
   *
   * @param pRightName the right to turn into an AccessRight object.
   */

  public static AccessRight fromString(String pRightName)
  {
    AccessRight right;

    // The first lookup skips the lock; on a miss, the second lookup inside the synchronized block
    // makes two threads racing on one new name both return the single stored instance.
    right = (AccessRight)mRightsByName.get(pRightName);
    if (right == null)
    {
      synchronized(mRightsByName)
      {
        right = (AccessRight)mRightsByName.get(pRightName);
        if (right == null) {
          right = new GenericAccessRight(pRightName);
          mRightsByName.put(pRightName, right);
        }
      }
    }
    return right;
  }

  //---------------------------------------------------------------------------

  public static AccessRight[] parse(String pRightString)
  {
    // For example, "read,write" yields two entries and so an array of two rights, read and write.
    String entries[] = StringUtils.splitStringAtCharacter(pRightString, ',');
    AccessRight rights[] = new AccessRight[entries.length];
    for (int i = 0; i < entries.length; i++)
      rights[i] = fromString(entries[i]);
    return rights;
  }

  //---------------------------------------------------------------------------

  public static String toString(AccessRight[] pRights)
  {
    // A null array gives an empty string; rights named read and write give "read,write", with a
    // comma placed only before the second and later names.
    StringBuffer sb = new StringBuffer();
    if (pRights != null) {
      for (int i = 0; i < pRights.length; i++) {
        if (i > 0)
          sb.append(',');
        sb.append(pRights[i].getName());
      }
    }
    return sb.toString();
  }

  //---------------------------------------------------------------------------

  public String getName() {
    return mName;
  }

  public String getDisplayName()
  {
    if (mDisplayName == null)
      return mName;
    return mDisplayName;
  }

  public String getDescription() {
    return mDescription;
  }

  //---------------------------------------------------------------------------

  public boolean equals(Object object)
  {
    if(!(object instanceof GenericAccessRight)) {
      return false;
    }
    // Only names are compared, so this agrees with hashCode below and lets pooled and directly
    // constructed rights match as table keys.
    return (this == object || mName.equals(((GenericAccessRight)object).
                                           getName()));
  }

  //---------------------------------------------------------------------------

  public int hashCode() {
    return mName.hashCode();
  }

  //---------------------------------------------------------------------------

  public String toString() {
    return getName();
  }

}// end of class
