package atg.core.io;

/**
 * Thrown when an object cannot be written in the Flatten format.
 *
 * @version $Id: //product/DAS/Java/atg/core/io/CannotFlattenException.java $
 */
public class CannotFlattenException extends java.io.IOException
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/io/CannotFlattenException.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  public CannotFlattenException() {
    super();
  }

  //-------------------------------------
  public CannotFlattenException(String pMessage) {
    super(pMessage);
  }
}
