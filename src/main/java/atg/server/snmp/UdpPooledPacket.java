package atg.server.snmp;

import java.net.DatagramPacket;

/**
 * A DatagramPacket lent out by a UdpPacketPool. The pool hands out the
 * same packets again once they are checked back in.
 */
public class UdpPooledPacket
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/snmp/UdpPooledPacket.java#1 $";

  DatagramPacket mDatagramPacket;

  /** Who has the packet checked out, null while it is in the pool */
  String mUser;

  //-------------------------------------
  public UdpPooledPacket (int pSize) {
    mDatagramPacket = new DatagramPacket(new byte[pSize], pSize);
  }

  //-------------------------------------
  /** The packet itself */
  public DatagramPacket getDatagramPacket () {
    return mDatagramPacket;
  }

  //-------------------------------------
  /**
   * Gives the packet a buffer of at least pSize bytes, keeping the
   * bytes it holds; the packet's length becomes the new buffer size.
   */
  public static void resizeBuffer (DatagramPacket pPacket, int pSize) {
    byte[] old = pPacket.getData();
    if (old.length >= pSize) return;
    byte[] data = new byte[pSize];
    System.arraycopy(old, 0, data, 0, old.length);
    pPacket.setData(data, 0, pSize);
  }
}
