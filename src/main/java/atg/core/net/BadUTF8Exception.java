package atg.core.net;

/**
 * Thrown while decoding a URL string that holds a malformed UTF-8
 * sequence.  The increment says how far the decoder moves its scan
 * position before going on.
 *
 * @version $Id: //product/DAS/Java/atg/core/net/BadUTF8Exception.java $
 */
public class BadUTF8Exception extends Exception
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/net/BadUTF8Exception.java $";

  static final long serialVersionUID = 1L;

  /** how far to move the scan position */
  int mIncrement;

  //-------------------------------------
  public BadUTF8Exception(int pIncrement) {
    super("bad UTF-8 sequence");
    mIncrement = pIncrement;
  }

  //-------------------------------------
  /** Returns how far to move the scan position. */
  public int getIncrement() {
    return mIncrement;
  }
}
