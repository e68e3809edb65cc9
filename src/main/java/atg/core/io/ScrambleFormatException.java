package atg.core.io;

/**
 * Thrown when a scrambled alphanumeric string cannot be decoded.
 *
 * @version $Id: //product/DAS/Java/atg/core/io/ScrambleFormatException.java $
 */
public class ScrambleFormatException extends Exception
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/io/ScrambleFormatException.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  public ScrambleFormatException() {
    super();
  }

  //-------------------------------------
  public ScrambleFormatException(String pMessage) {
    super(pMessage);
  }
}
