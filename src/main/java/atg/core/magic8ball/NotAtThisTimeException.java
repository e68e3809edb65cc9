/*
 * Unchecked exception whose message is mMessage, "Not at this time." unless reassigned;
 * Magic8BallException can throw it. Any passed text is not kept.
 */
package atg.core.magic8ball;

public class NotAtThisTimeException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/NotAtThisTimeException.java#2 $$Change: 651448 $";


  //properties
  protected static String mMessage = "Not at this time.";


  //constructors
  public NotAtThisTimeException()
  {
    super(mMessage);
  }

  public NotAtThisTimeException(String pText)
  {
    super(mMessage);
  }

}
