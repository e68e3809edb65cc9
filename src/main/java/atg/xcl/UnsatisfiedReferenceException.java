package atg.xcl;

/**
 * This class should be thrown by ObjectBuilder and PropertyBuilder
 * implementations that need to postpone the assignment of some reference that is required
 * to build or initialize some component object.
 *
 * @see ObjectBuilder
 **/
public class UnsatisfiedReferenceException
  extends Exception
{
/**
 * CLASS VERSION.
 */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/UnsatisfiedReferenceException.java#2 $$Change: 651448 $";

  /**
   * This is a checked exception, so builders must declare it.
   */
  public UnsatisfiedReferenceException(String pMessage) {
    super(pMessage);
  }
}
