/*
 * Receives a FunctionCall and returns the object to use in its place.
 */
package atg.core.parse.jtype;

public interface FunctionCallHandler
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/parse/jtype/FunctionCallHandler.java#2 $$Change: 651448 $";


  public Object handleFunctionCall ( FunctionCall pCall );
  
}
