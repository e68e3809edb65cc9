package atg.nucleus;

/**
 * This exception is thrown if we have trouble compiling a java source
 * file (probably a syntax error... )
 *
 **/

public class JavaConfigurationException
  extends Exception
{
  /**
   * This constant is used for tracking revisions.
   * <br>Value is: <code>
   * $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/JavaConfigurationException.java#2 $$Change: 651448 $
   * </code></br>
   */

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/JavaConfigurationException.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constructors
  
  /**
   * The JavaConfigurationException is thrown when the java source for
   * the configuration cannot be translated
   */
  public JavaConfigurationException() {
    super();
  }
  
  /**
   * The JavaConfigurationException is thrown when the java source for
   * the configuration cannot be translated
   */
  public JavaConfigurationException(String pStr) {
    // When thrown by JavaConfigurationCompiler, the message is the compiler output or a wrapped
    // run error.
    super(pStr);
  }
}
