/*
 * Unchecked exception whose message is mMessage, "No." unless reassigned; Magic8BallException can
 * throw it. Any passed text is not kept.
 */
package atg.core.magic8ball;

public class NoException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/NoException.java#2 $$Change: 651448 $";


  //properties
  protected static String mMessage = "No.";


  //constructors
  public NoException()
  {
    super(mMessage);
  }

  public NoException(String pText)
  {
    super(mMessage);
  }

}
