/*
 * Unchecked exception whose message is mMessage, "It's Possible." unless reassigned;
 * Magic8BallException can throw it. Any passed text is not kept.
 */
package atg.core.magic8ball;

public class ItsPossibleException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/ItsPossibleException.java#2 $$Change: 651448 $";


  //properties
  protected static String mMessage = "It's Possible.";


  //constructors
  public ItsPossibleException()
  {
    super(mMessage);
  }

  public ItsPossibleException(String pText)
  {
    super(mMessage);
  }

}
