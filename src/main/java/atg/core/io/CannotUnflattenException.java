package atg.core.io;

/**
 * Thrown when data read back is not in the Flatten format.
 *
 * @version $Id: //product/DAS/Java/atg/core/io/CannotUnflattenException.java $
 */
public class CannotUnflattenException extends java.io.IOException
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/io/CannotUnflattenException.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  public CannotUnflattenException() {
    super();
  }

  //-------------------------------------
  public CannotUnflattenException(String pMessage) {
    super(pMessage);
  }
}
