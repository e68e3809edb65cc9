/*
 * Records where a piece of configuration came from: a virtual file system descriptor, a path
 * within it, and a flag marking the source as specific. The name getters delegate to the
 * descriptor. baseSource picks a representative source from an array.
 */
package atg.nucleus;

import atg.vfs.VirtualFileSystemDescriptor;

import java.io.Serializable;

public class ConfigurationSource
  implements Serializable
{
  static final long serialVersionUID = -7340953937067518845L;

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationSource.java#2 $$Change: 651448 $";

  VirtualFileSystemDescriptor mFileSystemDescriptor;
  String mPath;
  boolean mSpecific;

  public ConfigurationSource(VirtualFileSystemDescriptor pDescriptor,
                             String pPath,
                             boolean pSpecific)
  {
    mFileSystemDescriptor = pDescriptor;
    mPath = pPath;
    mSpecific = pSpecific;
  }

  public VirtualFileSystemDescriptor getFileSystemDescriptor()
  {
    return mFileSystemDescriptor;
  }

  public String getFileSystemName()
  {
    return mFileSystemDescriptor.getName();
  }

  public String getFileSystemDisplayName()
  {
    return mFileSystemDescriptor.getDisplayName();
  }

  public String getPath()
  {
    return mPath;
  }

  public boolean isSpecific()
  {
    return mSpecific;
  }

  public String toString()
  {
    return getPath();
  }

  /**
   * Returns the first specific source, otherwise the first element, or null for an empty array;
   * e.g. [general, specific1, specific2] gives specific1, and [general] gives general.
   */
  public static ConfigurationSource baseSource(ConfigurationSource sources[])
  {
    for (int i = 0; i < sources.length; i++) {
      if (sources[i].isSpecific())
        return sources[i];
    }
    return (sources.length > 0) ? sources[0] : null;
  }
}
