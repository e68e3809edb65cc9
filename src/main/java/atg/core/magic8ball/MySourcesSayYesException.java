/*
 * Unchecked exception whose message is mMessage, "My Sources say Yes." unless reassigned;
 * Magic8BallException can throw it. Any passed text is not kept.
 */
package atg.core.magic8ball;

public class MySourcesSayYesException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/MySourcesSayYesException.java#2 $$Change: 651448 $";


  //properties
  protected static String mMessage = "My Sources say Yes.";


  //constructors
  public MySourcesSayYesException()
  {
    super(mMessage);
  }

  public MySourcesSayYesException(String pText)
  {
    super(mMessage);
  }

}
