package atg.core.util;

/**
 * Thrown when an object that does not implement Sortable is added to a SortedVector.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/NotSortableException.java $
 */
public class NotSortableException extends ClassCastException
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/NotSortableException.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  public NotSortableException() {
    super();
  }

  //-------------------------------------
  public NotSortableException(String pMessage) {
    super(pMessage);
  }
}
