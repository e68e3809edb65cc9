package atg.server.loadmanagement;

/**
 * The layout of CMLDRP (Connection Manager to Load Distribution
 * Protocol) packets. All numbers are big-endian.
 * <p>A request: a 4-byte timestamp, a 2-byte magic number, the 2-byte
 * length of the requester's id and the id itself.
 * <p>A reply: the request's timestamp and magic number, a 2-byte status,
 * the 8-byte time of the load manager, the 2-byte number of servers, and
 * for each server an entry of 16 bytes: its 4-byte IPv4 address, its
 * 2-byte DRP port, 2 bytes of flags, the 4-byte (float) probability that
 * a new session goes to it and its 4-byte load.
 */
public interface CMLDRP
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/loadmanagement/CMLDRP.java#1 $";

  /** The size of a request header, before the id */
  public static final int kRequestHeaderSize = 8;
  /** Where the id length stands in a request */
  public static final int kIdLengthOffset = 6;
  /** The size of a reply header, before the entries */
  public static final int kReplyHeaderSize = 18;
  /** Where the status stands in a reply */
  public static final int kStatusOffset = 6;
  /** Where the load manager's time stands in a reply */
  public static final int kTimeOffset = 8;
  /** Where the number of servers stands in a reply */
  public static final int kNumServersOffset = 16;
  /** The size of one server entry of a reply */
  public static final int kEntrySize = 16;

  /** Reply status: the servers follow */
  public static final int kStatusOk = 0;
  /** Entry flag: the server takes new sessions */
  public static final int kFlagAccepting = 1;
}
