package atg.servlet.sessionsaver;

/**
 * A server of a session federation: the host (ip and port) a session
 * lives on, the backup server (ip and port) its session is saved to, and
 * the session's id.  Two nodes are equal when host, backup and session
 * are.
 */
public class SessionIdNode
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/SessionIdNode.java#1 $$Change: 651448 $";

  String mHostIpAddress;
  int mHostPort;
  String mBackupIpAddress;
  int mBackupPort;
  String mSessionId;

  public SessionIdNode(String pHostIpAddress, int pHostPort, String pBackupIpAddress,
                       int pBackupPort, String pSessionId) {
    mHostIpAddress = pHostIpAddress;
    mHostPort = pHostPort;
    mBackupIpAddress = pBackupIpAddress;
    mBackupPort = pBackupPort;
    mSessionId = pSessionId;
  }

  public String getHostIpAddress() { return mHostIpAddress; }
  public int getHostPort() { return mHostPort; }
  public String getBackupIpAddress() { return mBackupIpAddress; }
  public int getBackupPort() { return mBackupPort; }
  public String getSessionId() { return mSessionId; }

  public boolean equals(Object pOther) {
    if (!(pOther instanceof SessionIdNode)) return false;
    SessionIdNode o = (SessionIdNode) pOther;
    return mHostPort == o.mHostPort && mBackupPort == o.mBackupPort &&
      eq(mHostIpAddress, o.mHostIpAddress) && eq(mBackupIpAddress, o.mBackupIpAddress) &&
      eq(mSessionId, o.mSessionId);
  }

  static boolean eq(Object a, Object b) { return a == null ? b == null : a.equals(b); }

  public int hashCode() {
    return (mHostIpAddress == null ? 0 : mHostIpAddress.hashCode()) * 31 + mHostPort +
      (mSessionId == null ? 0 : mSessionId.hashCode());
  }

  public String toString() {
    return mHostIpAddress + ":" + mHostPort + " -> " + mBackupIpAddress + ":" + mBackupPort +
      " (" + mSessionId + ")";
  }
}
