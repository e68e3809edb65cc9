package atg.server.loadmanagement;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The load distribution figures of one server: where it is, whether it
 * takes new sessions, its load, and the probability the load manager
 * gives it of receiving a new session. One entry of a CMLDRP reply.
 */
public class LoadDistStats implements CMLDRP
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/loadmanagement/LoadDistStats.java#1 $";

  InetAddress mAddress;
  int mPort;
  boolean mAccepting = true;
  double mProbability;
  int mLoad;

  //-------------------------------------
  public LoadDistStats (InetAddress pAddress, int pPort) {
    mAddress = pAddress;
    mPort = pPort;
  }

  //-------------------------------------
  public InetAddress getAddress () { return mAddress; }
  public int getPort () { return mPort; }

  /** Whether the server takes new sessions */
  public boolean isAccepting () { return mAccepting; }
  public void setAccepting (boolean pAccepting) { mAccepting = pAccepting; }

  /** The probability that a new session goes to the server */
  public double getProbability () { return mProbability; }
  public void setProbability (double pProbability) { mProbability = pProbability; }

  /** The load the server reported */
  public int getLoad () { return mLoad; }
  public void setLoad (int pLoad) { mLoad = pLoad; }

  //-------------------------------------
  /** Writes this entry into pData at pOffset (kEntrySize bytes) */
  public void write (byte[] pData, int pOffset) {
    byte[] addr = mAddress.getAddress();
    // an IPv6 address has no place in the entry: its last four bytes stand in
    System.arraycopy(addr, addr.length - 4, pData, pOffset, 4);
    putInt(pData, pOffset + 4, ((mPort & 0xffff) << 16) | (mAccepting ? kFlagAccepting : 0));
    putInt(pData, pOffset + 8, Float.floatToIntBits((float) mProbability));
    putInt(pData, pOffset + 12, mLoad);
  }

  /** Reads an entry from pData at pOffset */
  public static LoadDistStats read (byte[] pData, int pOffset) throws UnknownHostException {
    byte[] addr = new byte[4];
    System.arraycopy(pData, pOffset, addr, 0, 4);
    int portAndFlags = getInt(pData, pOffset + 4);
    LoadDistStats stats = new LoadDistStats(InetAddress.getByAddress(addr), portAndFlags >>> 16);
    stats.setAccepting((portAndFlags & kFlagAccepting) != 0);
    stats.setProbability(Float.intBitsToFloat(getInt(pData, pOffset + 8)));
    stats.setLoad(getInt(pData, pOffset + 12));
    return stats;
  }

  //-------------------------------------
  static void putInt (byte[] pData, int pOffset, int pValue) {
    for (int i = 0; i < 4; i++) pData[pOffset + i] = (byte) (pValue >>> (24 - 8 * i));
  }

  static int getInt (byte[] pData, int pOffset) {
    int value = 0;
    for (int i = 0; i < 4; i++) value = (value << 8) | (pData[pOffset + i] & 0xff);
    return value;
  }

  public String toString () {
    return mAddress.getHostAddress() + ":" + mPort + " p=" + mProbability +
      " load=" + mLoad + (mAccepting ? "" : " (not accepting)");
  }
}
