/*
 * Unchecked exception whose message is mMessage, "My sources say no." unless reassigned;
 * Magic8BallException can throw it. Any passed text is not kept.
 */
package atg.core.magic8ball;

public class MySourcesSayNoException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/MySourcesSayNoException.java#2 $$Change: 651448 $";


  //properties
  protected static String mMessage = "My sources say no.";


  //constructors
  public MySourcesSayNoException()
  {
    super(mMessage);
  }

  public MySourcesSayNoException(String pText)
  {
    super(mMessage);
  }

}
