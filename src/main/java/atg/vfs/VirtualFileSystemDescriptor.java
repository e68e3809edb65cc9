package atg.vfs;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A VirtualFileSystemDescriptor specifies a virtual file system's
 * name and capabilities.
 *
 */
public class VirtualFileSystemDescriptor
  implements Serializable
{
  /**
   * A fixed serial version keeps serialized descriptors compatible when the class is recompiled.
   */
  static final long serialVersionUID = -1493223869544071820L;

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFileSystemDescriptor.java#2 $$Change: 651448 $";

  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  //-------------------------------------
  // member variables
  //-------------------------------------

  String mName;

  String mDisplayName;

  boolean mReadOnly = false;

  Dictionary mAttributes = new Hashtable();

  String[] mFileTypes = null;

  //-------------------------------------
  // constructor
  //-------------------------------------
  public VirtualFileSystemDescriptor(String name)
  {
    // The name and the display name start out equal, so toString shows just the name.
    mDisplayName = name;
    mName = name;
  }

  //-------------------------------------
  // property: Name
  //-------------------------------------

  /**
   * Sets the name of a VirtualFileSystem.
   */
  public void setName(String pName)
  {
    mName = pName;
  }

  /**
   * Returns the name of a VirtualFileSystem.
   */
  public String getName()
  {
    return mName;
  }

  //-------------------------------------
  // property: DisplayName
  //-------------------------------------

  /**
   * Sets the display name for administration displays.
   */
  public void setDisplayName(String pDisplayName)
  {
    mDisplayName = pDisplayName;
  }

  /**
   * Returns the display name, or the name if no display name is set.
   */
  public String getDisplayName()
  {
    // If the display name is later set to null, the name is used in its place.
    if (mDisplayName == null)
      return getName();
    else
      return mDisplayName;
  }

  /**
   * @param pReadOnly
   * @beaninfo defaultValue: false
   */
  public void setReadOnly(boolean pReadOnly)
  {
    mReadOnly = pReadOnly;
  }

  public boolean isReadOnly()
  {
    return mReadOnly;
  }

  //-------------------------------------
  // property: Attribute
  //-------------------------------------
  public Object getAttribute(String key)
  {
    return mAttributes.get(key);
  }

  public void setAttribute(String key, Object value)
  {
    mAttributes.put(key, value);
  }

  public Enumeration listAttributeNames()
  {
    return mAttributes.keys();
  }

  /**
   * Replaces the whole attribute store. The given dictionary is used directly, not copied.
   */
  protected void setAttributeDictionary(Dictionary dict)
  {
    mAttributes = dict;
  }

  //-------------------------------------
  // property: AllFileTypes
  //-------------------------------------
  public void setAllFileTypes(String[] strings)
  {
    // Null means no types; getAllFileTypes then returns a shared empty array.
    mFileTypes = strings;
  }

  public String[] getAllFileTypes()
  {
    // A non-null array is returned exactly as stored.
    if (mFileTypes != null)
      return mFileTypes;
    else
      return EMPTY_STRING_ARRAY;
  }

  //-------------------------------------
  // utilities
  //-------------------------------------
  @Override
  public String toString()
  {
    // The display name appears only when it differs from the name. For example, display "Docs" and
    // name "docs" give "Docs (docs)".
    if ((mDisplayName == null) || mDisplayName.equals(mName))
      return getName();

    return getDisplayName() + " (" + getName() + ")";
  }

  /**
   * Returns a hashcode for this object.
   */
  @Override
  public int hashCode()
  {
    // Equality and hashing use only the name, so both require it to be non-null.
    return getName().hashCode();
  }

  /**
   * Compares this object to the specified object.
   * @return true if the objects are the same, false otherwise.
   */
  @Override
  public boolean equals(Object obj)
  {
    if ((obj instanceof VirtualFileSystemDescriptor) &&
        ((VirtualFileSystemDescriptor)obj).getName().equals(getName()))
      return true;
    else
      return false;
  }
}
