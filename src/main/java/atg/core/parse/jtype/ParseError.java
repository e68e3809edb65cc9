/*
 * Checked exception declared by the Jtype.parse methods, created with or without a message.
 */
package atg.core.parse.jtype;

public class ParseError extends Exception
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/parse/jtype/ParseError.java#2 $$Change: 651448 $";


  public ParseError ()
  {
    super();
  }


  public ParseError ( String pStr )
  {
    super(pStr);
  }


}
