/*
 * Unchecked exception whose message is mMessage, "Yes." unless reassigned; Magic8BallException can
 * throw it. Any passed text is not kept.
 */
package atg.core.magic8ball;

public class YesException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/YesException.java#2 $$Change: 651448 $";


  //properties
  protected static String mMessage = "Yes.";


  //constructors
  public YesException()
  {
    super(mMessage);
  }

  public YesException(String pText)
  {
    super(mMessage);
  }

}
