package atg.repository.loader;

/**
 * The element type is a boolean, so there are exactly two kinds. BatchImpl separates its single
 * mixed element list using this flag.
 */
public interface BatchElement
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/BatchElement.java#2 $$Change: 651448 $";

  /**
   *  The element type is of the Result class.
   */
  public static final boolean RESULT_TYPE = true;
  /**
   *  The element type is of the Error class.
   */
  public static final boolean ERROR_TYPE = false;

  /**
   * Return the element type indicator - either RESULT_TYPE or ERROR_TYPE.
   * @return RESULT_TYPE if this object is of type Results; ERROR_TYPE if this object is of type Error.
   */
  public boolean getElementType();
  

  /**
   * Return the Batch container object, if the element has been added to one.
   * Otherwise return null;
   * @return the container class instance in which this object has been added; null if this object isn't in a container.
   */
  public Batch getContainer();
}
