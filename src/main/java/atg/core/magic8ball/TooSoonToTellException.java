/*
 * Unchecked exception whose message is mMessage, "Too Soon to Tell." unless reassigned;
 * Magic8BallException can throw it. Any passed text is not kept.
 */
package atg.core.magic8ball;

public class TooSoonToTellException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/TooSoonToTellException.java#2 $$Change: 651448 $";


  //properties
  protected static String mMessage = "Too Soon to Tell.";


  //constructors
  public TooSoonToTellException()
  {
    super(mMessage);
  }

  public TooSoonToTellException(String pText)
  {
    super(mMessage);
  }

}
