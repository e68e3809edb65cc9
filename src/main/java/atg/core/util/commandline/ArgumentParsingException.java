package atg.core.util.commandline;

/**
 * Thrown when a command line cannot be parsed.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/commandline/ArgumentParsingException.java $
 */
public class ArgumentParsingException extends Exception
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/commandline/ArgumentParsingException.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  public ArgumentParsingException() {
    super();
  }

  //-------------------------------------
  public ArgumentParsingException(String pMessage) {
    super(pMessage);
  }
}
