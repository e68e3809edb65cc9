package atg.core.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This is a utility class for URL parsing & creation.
 */

public class URLParts {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/URLParts.java#2 $$Change: 651448 $";

  private String mProtocol;
  private String mHost;

  /**
   * -1 means no port was given, and toExternalForm then leaves the port out.
   */
  private int mPort = -1;

  private String mFile;
  private String mRef;

  /**
   * Create a new URLParts object.
   * @param iProtocol The protocol for this URL (e.g., "http")
   * @param iHost The host for this URL (e.g., "www")
   * @param iPort The port for this URL (e.g., "80")
   * @param iFile The file for this URL
   */
  public URLParts(String iProtocol, String iHost, int iPort, String iFile) {
    set(iProtocol, iHost, iPort, iFile, null);
  }

  /**
   * Create a new URLParts object.
   * @param iProtocol The protocol for this URL (e.g., "http")
   * @param iHost The host for this URL (e.g., "www")
   * @param iFile The file for this URL
   */
  public URLParts(String iProtocol, String iHost, String iFile) {
    this(iProtocol, iHost, -1, iFile);
  }

  /**
   * Create a new URLParts object. If iSpec is a relative URL, then the mProtocol
   * must be removed/reset before calling sameFile().
   * @param iSpec The specification string for this URL
   */
  public URLParts(String iSpec) {
    this(null, iSpec);
  }

  /**
   * Create a new URLParts object.
   * @param iContext The url context
   * @param iSpec The specification string for this URL
   */
  public URLParts(URLParts iContext, String iSpec) {
    int start = 0;
    int limit;
    String newProtocol = null;

    // Any character at or below ' ' counts as whitespace, including control characters.
    limit = iSpec.length();
    while ((limit > 0) && (iSpec.charAt(limit - 1) <= ' '))
      limit--;		//eliminate trailing whitespace
    while ((start < limit) && (iSpec.charAt(start) <= ' '))
      start++;	// eliminate leading whitespace

    if (iSpec.regionMatches(true, start, "url:", 0, 4))
      start += 4;
    int c;
    for (int i = start; (i < limit) && ((c = iSpec.charAt(i)) != '/'); i++) {
      if (c != ':')
        continue;
      newProtocol = iSpec.substring(start, i).toLowerCase();
      start = i + 1;
      break;
    }
    // mProtocol may have been reset when iSpec was a relative URL
    if ((iContext != null) &&
        ((newProtocol == null) || (newProtocol.equals(iContext.getProtocol())))) {
      // Context fields are inherited only when the spec has no protocol or the same one. A
      // different protocol keeps host null, port -1 and file null.
      mProtocol = iContext.getProtocol();
      mHost = iContext.getHost();
      mPort = iContext.getPort();
      mFile = iContext.getFile();
    }
    else {
      mProtocol = newProtocol;
    }

    // The fragment is split off before parsing, so limit no longer covers the "#..." part.
    // parseURL keeps mRef through getRef.
    int i = iSpec.indexOf('#', start);
    if (i >= 0) {
      mRef = iSpec.substring(i + 1, limit);
      limit = i;
    }

    parseURL(this, iSpec, start, limit);
  }

  /**
   * Parse the URL info from the speced URL portion
   * @param ioURL The URLParts object to be updated.
   * @param iSpec The specification string for this URL
   * @param iStart The start index of the specification string
   * @param iLimit The limit index of the specification string
   */
  protected void parseURL(URLParts ioURL, String iSpec, int iStart, int iLimit) {
    String protocol = ioURL.getProtocol();
    String host = ioURL.getHost();
    int port = ioURL.getPort();
    String file = ioURL.getFile();
    String ref = ioURL.getRef();

    // An authority is parsed only when the spec starts with "//". The host ends at the next '/' or
    // at limit.
    if ((iStart <= iLimit - 2) && (iSpec.charAt(iStart) == '/') &&
      (iSpec.charAt(iStart + 1) == '/')) {
      iStart += 2;
      int i = iSpec.indexOf('/', iStart);
      if ((i < 0) || (i > iLimit))
        i = iLimit;
      int p = iSpec.indexOf(':', iStart);
      // The port is reset to -1 first, so text after ':' that is not numeric leaves -1 without an
      // error.
      port = -1;
      if ((p >= i) || (p < 0)) {
        host = iSpec.substring(iStart, i);
      }
      else {
        try {
          port = Integer.parseInt(iSpec.substring(p + 1, i));
        }
        catch (Exception pe) {
        }
        // An empty host before ':' (as in "//:8080/x") keeps the host taken from the context.
        if (p > iStart)
          host = iSpec.substring(iStart, p);
      }
      iStart = i;
      // A new authority drops the context file, so a relative path cannot resolve against another
      // host's directory.
      file = null;
    }
    else if (host == null) {
      // With no authority and no context host, the host becomes "", which getHost reports as null.
      host = "";
    }

    if (iStart < iLimit) {
      if (iSpec.charAt(iStart) == '/')
        file = iSpec.substring(iStart, iLimit);
      else {
        // A relative path replaces the last segment of the context file: "/a/b.html" plus "c.html"
        // gives "/a/c.html".
        file = (file != null ? file.substring(0, file.lastIndexOf('/')) : "") + '/' + iSpec.substring(iStart, iLimit);
      }

    }

    if ((file == null) || (file.length() == 0))
      file = "/";
    int i;
    // Removes "/./" segments: "/a/./b" becomes "/a/b".
    while ((i = file.indexOf("/./")) >= 0) {
      file = file.substring(0, i) + file.substring(i + 2);
    }
    // Each "/../" removes the segment before it: "/a/b/../c" becomes "/a/c". With no earlier
    // segment, "/../c" becomes "/c". iLimit is reused here only as a scratch index.
    while ((i = file.indexOf("/../")) >= 0)
      if ((iLimit = file.lastIndexOf('/', i - 1)) >= 0)
        file = file.substring(0, iLimit) + file.substring(i + 3);
      else
        file = file.substring(i + 3);
    ioURL.set(protocol, host, port, file, ref);
  }

  /**
   * Sets the fields of the URL.
   * @param iProtocol The protocol for this URL (e.g., "http")
   * @param iHost The host for this URL (e.g., "www")
   * @param iPort The port for this URL (e.g., "80")
   * @param iFile The file for this URL
   * @param iRef The reference for this URL
   */
  protected void set(String iProtocol, String iHost, int iPort, String iFile, String iRef) {
    mProtocol = iProtocol;
    mHost = iHost;
    mPort = iPort;
    mFile = iFile;
    mRef = iRef;
  }

  /**
   * Get the protocol.
   * @return The protocol in String
   */
  public String getProtocol() {
    // The getters turn empty strings into null, so callers need to test only for null.
    return ((mProtocol != null) && (mProtocol.length() > 0) ? mProtocol : null);
  }

  /**
   * Get the host.
   * @return The host part in String
   */
  public String getHost() {
    return ((mHost != null) && (mHost.length() > 0) ? mHost : null);
  }

  /**
   * Get the port.
   * @return The port in int. If port is not specified, return -1
   */
  public int getPort() {
    return mPort;
  }

  /**
   * Get the file.
   * @return The file name for this URL
   */
  public String getFile() {
    return ((mFile != null) && (mFile.length() > 0) ? mFile : null);
  }

  /**
   * Get the reference.
   * @return The reference part for this URL
   */
  public String getRef() {
    return ((mRef != null) && (mRef.length() > 0) ? mRef : null);
  }

  /**
   * Compare this object with the specified object.
   * @param iObj The object used in comparison
   * @return True if both this object and the specified object are URLParts objects and
   * have the same protocol, host, port and file
   */
  public boolean equals(Object iObj) {
    return ((iObj instanceof URLParts) && (sameFile((URLParts) iObj)));
  }

  /**
   * Compare whether two hosts are the same.
   * @return True if their IP address is the same (even if spelt differently)
   */
  boolean hostsEqual(String iHost1, String iHost2) {
    // When the names differ, both are resolved by name lookup, which may block on the network. A
    // name that cannot be resolved or a lookup that is refused counts as not equal.
    if ((iHost1 == null) || (iHost2 == null))
      return (iHost1 == iHost2);
    if (iHost1.equals(iHost2))
      return true;
    try {
      InetAddress a1 = InetAddress.getByName(iHost1);
      InetAddress a2 = InetAddress.getByName(iHost2);
      return a1.equals(a2);
    }
    catch (UnknownHostException e) {
    }
    catch (SecurityException e) {
    }
    return false;
  }

  /**
   * Compare two URLParts objects to see if they have the same fields.
   * @param iOther Another URLParts object to be compared
   * @return True when the compared object has the same protocol, host, port and file
   */
  public boolean sameFile(URLParts iOther) {
    // The ref is not compared, so "/a#x" and "/a#y" count as the same file.
    return ((getProtocol() == null ? iOther.getProtocol() == null : getProtocol().equals(iOther.getProtocol())) &&
      (hostsEqual(getHost(), iOther.getHost())) &&
      (getPort() == iOther.getPort()) &&
      (getFile() == null ? iOther.getFile() == null : getFile().equals(iOther.getFile())));
  }

  /**
   * Convert this object into a printable String
   * @return A String representation for this URL
   */
  public String toString() {
    return toExternalForm();
  }

  /**
   * Convert this object into an externalized String
   * @return An external String representation for this URL
   */
  public String toExternalForm() {
    String result = "";
    if (getProtocol() != null)
      result = result + mProtocol + ':';
    if (getHost() != null) {
      result = result + "//" + mHost;
      // The port is written only together with a host.
      if (mPort != -1)
        result = result + ':' + mPort;
    }
    if (getFile() != null)
      result = result + mFile;
    if (getRef() != null)
      result = result + '#' + mRef;
    return result;
  }

  /**
   * Return a hash code for this url.  This hash is taken from the
   * protocol, port and file of this url.
   * @return  a hash code for this url.
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public int hashCode() {
    // The host and ref are left out, as equals ignores the ref and compares hosts by address.
    return (getProtocol() + ":" + getPort() + ":" + getFile()).hashCode();
  }
}
