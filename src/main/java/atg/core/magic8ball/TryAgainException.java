/*
 * Unchecked exception whose message is mMessage, "Try Again." unless reassigned;
 * Magic8BallException can throw it. Any passed text is not kept.
 */
package atg.core.magic8ball;

public class TryAgainException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/TryAgainException.java#2 $$Change: 651448 $";


  //properties
  protected static String mMessage = "Try Again.";


  //constructors
  public TryAgainException()
  {
    super(mMessage);
  }

  public TryAgainException(String pText)
  {
    super(mMessage);
  }

}
