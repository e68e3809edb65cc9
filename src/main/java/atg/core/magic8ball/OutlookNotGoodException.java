/*
 * Unchecked exception whose message is mMessage, "Outlook Not Good." unless reassigned;
 * Magic8BallException can throw it. Any passed text is not kept.
 */
package atg.core.magic8ball;

public class OutlookNotGoodException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/OutlookNotGoodException.java#2 $$Change: 651448 $";


  //properties
  protected static String mMessage = "Outlook Not Good.";


  //constructors
  public OutlookNotGoodException()
  {
    super(mMessage);
  }

  public OutlookNotGoodException(String pText)
  {
    super(mMessage);
  }

}
