/*
 * Unchecked exception whose message is mMessage, "Concentrate and ask again." unless reassigned;
 * Magic8BallException can throw it. Any passed text is not kept.
 */
package atg.core.magic8ball;

public class ConcentrateAndAskAgainException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/ConcentrateAndAskAgainException.java#2 $$Change: 651448 $";


  //properties
  protected static String mMessage = "Concentrate and ask again.";


  //constructors
  public ConcentrateAndAskAgainException()
  {
    super(mMessage);
  }

  public ConcentrateAndAskAgainException(String pText)
  {
    super(mMessage);
  }

}
