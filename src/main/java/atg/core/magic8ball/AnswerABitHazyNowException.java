/*
 * Unchecked exception whose message is mMessage, "Answer a bit hazy now." unless reassigned;
 * Magic8BallException can throw it. Any passed text is not kept.
 */
package atg.core.magic8ball;

public class AnswerABitHazyNowException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/AnswerABitHazyNowException.java#2 $$Change: 651448 $";


  //properties
  protected static String mMessage = "Answer a bit hazy now.";


  //constructors
  public AnswerABitHazyNowException()
  {
    super(mMessage);
  }

  public AnswerABitHazyNowException(String pText)
  {
    super(mMessage);
  }

}
