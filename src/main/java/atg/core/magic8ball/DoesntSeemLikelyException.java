/*
 * Unchecked exception whose message is mMessage, "Doesn't Seem Likely." unless reassigned;
 * Magic8BallException can throw it. Any passed text is not kept.
 */
package atg.core.magic8ball;

public class DoesntSeemLikelyException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/DoesntSeemLikelyException.java#2 $$Change: 651448 $";


  //properties
  protected static String mMessage = "Doesn't Seem Likely.";


  //constructors
  public DoesntSeemLikelyException()
  {
    super(mMessage);
  }

  public DoesntSeemLikelyException(String pText)
  {
    super(mMessage);
  }

}
