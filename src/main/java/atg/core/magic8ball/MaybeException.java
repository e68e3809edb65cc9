/*
 * Unchecked exception whose message is mMessage, "Maybe." unless reassigned; Magic8BallException
 * can throw it. Any passed text is not kept.
 */
package atg.core.magic8ball;

public class MaybeException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/MaybeException.java#2 $$Change: 651448 $";


  //properties
  protected static String mMessage = "Maybe.";


  //constructors
  public MaybeException()
  {
    super(mMessage);
  }

  public MaybeException(String pText)
  {
    super(mMessage);
  }

}
