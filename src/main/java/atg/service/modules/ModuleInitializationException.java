package atg.service.modules;

//--------------------------------------------------------------------
// ModuleInitializationException
//--------------------------------------------------------------------
/**
 *
 * A ModuleInitializationException is thrown if anything goes wrong
 * when getting the initial state for a module.
 **/
public class ModuleInitializationException extends Exception
{

  //-----------------------------------------
  // Class Constants
  //-----------------------------------------

  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/modules/ModuleInitializationException.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // fields:

  /**
   * The real exception.
   */
  public Throwable detail;

  //-----------------------------------------
  // Constructors
  //-----------------------------------------

  /**
   * Constructs an ModuleInitializationException with an detail message
   * @param pMessage the detail message
   **/
  public ModuleInitializationException(String pMessage)
  {
    // The detail field stays null with this constructor.
    super(pMessage);
  } //-- ModuleInitializationException()

  //-----------------------------------------

  /**
   * Constructs an ModuleInitializationException with an detail message
   * and another exception.
   * @param pMessage the detail message
   **/
  public ModuleInitializationException(String pMessage, Throwable pThrowable)
  {
    // The cause is not handed to super. It lives only in the public detail field, so getCause()
    // stays null unless initCause is called. Read detail for the wrapped exception.
    super(pMessage);
    detail = pThrowable;
  } //-- ModuleInitializationException()

}
