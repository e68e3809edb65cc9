/*
 * Describes a directory path. The constructor fills a small string map with type "directory" and
 * the display name, and getValue, getKeys and setValue read and change that map. The ID is the
 * path given at construction and cannot be changed afterwards.
 */
package atg.service.registry;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *
 *
 * This descriptor simply declares that a particular
 * pathname is a valid directory.
 *
 **/
public class DirectoryDescriptor
  implements Descriptor, Serializable
{
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/DirectoryDescriptor.java#2 $$Change: 651448 $";

  String mPathID = null;
  String mDisplayName = null;
  Map mValueHashMap = null;

  public DirectoryDescriptor (String pPath, String pDisplayName)
  {
    mPathID = pPath;
    mDisplayName = pDisplayName;
    // Capacity 3 fits the two entries put here; setValue can add more, and the map then grows.
    mValueHashMap = new HashMap(3);
    mValueHashMap.put(Descriptor.TYPE_KEY, Descriptor.DIRECTORY_TYPE);
    // A null display name is stored as a null value, so getValue returns null for it, just as for
    // a missing key.
    mValueHashMap.put(Descriptor.DISPLAYNAME_KEY, mDisplayName);
  }

  //------------------------------------
  public Iterator getKeys()
  {
    Iterator iterator = null;
    if (mValueHashMap != null)
    {
      Set set = mValueHashMap.keySet();
      // The iterator covers the live key set; adding a new key with setValue during iteration can
      // make it throw ConcurrentModificationException.
      iterator = set.iterator();
    }
    return iterator;
  }

  //------------------------------------
  public String getValue(String pKey)
  {
    String value = null;
    if (mValueHashMap != null)
      value = (String) mValueHashMap.get(pKey);
    return value;
  }

  //------------------------------------
  public void setValue(String pKey, String pValue)
  {
    if (mValueHashMap == null)
      mValueHashMap = new HashMap();
    mValueHashMap.put(pKey, pValue);
  }

  //------------------------------------
  public String getID()
  {
    return mPathID;
  }

  //------------------------------------
  public String toString()
  {
    return "DirectoryDescriptor: " + getID();
  }
}
