package atg.core.exception;

/**
 * Thrown when a named item (a cache entry, a component, a site event...) cannot be found.
 *
 * @version $Id: //product/DAS/Java/atg/core/exception/ItemNotFoundException.java $
 */
public class ItemNotFoundException extends Exception
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/exception/ItemNotFoundException.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  public ItemNotFoundException() {
    super();
  }

  //-------------------------------------
  public ItemNotFoundException(String pMessage) {
    super(pMessage);
  }
}
