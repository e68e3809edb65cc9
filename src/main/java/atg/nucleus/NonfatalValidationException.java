/*
 * Marks a ValidationException as nonfatal; both constructors pass straight through to the
 * superclass, one with a message and one without.
 */
package atg.nucleus;

public class NonfatalValidationException extends ValidationException
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/NonfatalValidationException.java#2 $$Change: 651448 $";

  public NonfatalValidationException() 
  {
    super();
  }
 
  public NonfatalValidationException(String pMessage)
  {
    super(pMessage);
  }

}
