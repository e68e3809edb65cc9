package atg.versionmanager;

import java.io.Serializable;

/**
 * The version part of an asset version's <code>VersionManagerURI</code>: a version number, or
 * for a development line the id of its repository item.
 */
public class VersionID
  implements Serializable
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/VersionID.java#2 $$Change: 651448 $";

  /** the version as it stands in the URI */
  String mVersion;

  //-------------------------------------
  /**
   * Constructs a VersionID
   * @param pVersion the version string, "" for none
   */
  public VersionID(String pVersion) {
    mVersion = (pVersion == null) ? "" : pVersion;
  }

  //-------------------------------------
  /** the version as a String */
  public String getVersionAsString() {
    return mVersion;
  }

  //-------------------------------------
  /**
   * the version as an int
   * @exception NumberFormatException if the version is not a number
   */
  public int getVersionAsInt() {
    return Integer.parseInt(mVersion);
  }

  public String toString() {
    return mVersion;
  }

  public boolean equals(Object pOther) {
    return (pOther instanceof VersionID) && mVersion.equals(((VersionID)pOther).mVersion);
  }

  public int hashCode() {
    return mVersion.hashCode();
  }
}
