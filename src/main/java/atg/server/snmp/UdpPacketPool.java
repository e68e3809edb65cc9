package atg.server.snmp;

import java.util.ArrayList;

import atg.nucleus.GenericService;

/**
 * A pool of datagram packets of one size, checked out with co and
 * back in with ci, so that servers sending many packets do not allocate
 * a buffer for each.
 */
public class UdpPacketPool extends GenericService
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/snmp/UdpPacketPool.java#1 $";

  int mPacketSize = 2048;
  int mMaxFree = 16;
  ArrayList mFree = new ArrayList();

  //-------------------------------------
  /** The size of the buffer of each new packet */
  public int getPacketSize () { return mPacketSize; }
  public void setPacketSize (int pPacketSize) { mPacketSize = pPacketSize; }

  /** How many checked-in packets are kept for reuse */
  public int getMaxFree () { return mMaxFree; }
  public void setMaxFree (int pMaxFree) { mMaxFree = pMaxFree; }

  //-------------------------------------
  /**
   * Checks a packet out for pUser, with its length set to its whole
   * buffer.
   */
  public synchronized UdpPooledPacket co (String pUser) {
    UdpPooledPacket packet = mFree.isEmpty() ? new UdpPooledPacket(mPacketSize)
                                             : (UdpPooledPacket) mFree.remove(mFree.size() - 1);
    packet.mUser = pUser;
    byte[] data = packet.getDatagramPacket().getData();
    packet.getDatagramPacket().setData(data, 0, data.length);
    if (isLoggingDebug()) logDebug("packet checked out by " + pUser);
    return packet;
  }

  //-------------------------------------
  /** Checks a packet back in */
  public synchronized void ci (UdpPooledPacket pPacket) {
    if (isLoggingDebug()) logDebug("packet checked in by " + pPacket.mUser);
    pPacket.mUser = null;
    if (mFree.size() < mMaxFree && !mFree.contains(pPacket)) mFree.add(pPacket);
  }
}
