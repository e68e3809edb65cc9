package atg.nucleus;

/**
 * <P>This interface defines a Nucleus service which supports validating itself
 * after its configuration properties have been set.  If the component is not
 * capable of running based on the configuration, then a ValidationException
 * should be thrown.
 *
 **/

public interface Validateable {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/Validateable.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * This method is called when the component is ready to validate itself, meaning that
   * all of its properties have been set, and it can check to make sure all of those
   * properties are valid.
   **/
  public void validateService() throws ValidationException;

}
