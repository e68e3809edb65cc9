/*
 * Picks a random answer. Neither constructor ever completes normally, because both call
 * pickException. That method fills a fifteen-slot array with one instance of each answer exception
 * and throws one of them, chosen at random.
 */
package atg.core.magic8ball;

public class Magic8BallException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/Magic8BallException.java#2 $$Change: 651448 $";


  //properties
  private RuntimeException [] mAnswers = new RuntimeException[15];


  //constructors
  private void pickException()
    throws RuntimeException
  {
    mAnswers [0] = new TryAgainException();
    mAnswers [1] = new OutlookNotGoodException();
    mAnswers [2] = new OutlookGoodException();
    mAnswers [3] = new ItsPossibleException();
    mAnswers [4] = new YesException();
    mAnswers [5] = new NoException();
    mAnswers [6] = new MaybeException();
    mAnswers [7] = new ConcentrateAndAskAgainException();
    mAnswers [8] = new TooSoonToTellException();
    mAnswers [9] = new MySourcesSayNoException();
    mAnswers[10] = new MySourcesSayYesException();
    mAnswers[11] = new NotAtThisTimeException();
    mAnswers[12] = new AnswerABitHazyNowException();
    mAnswers[13] = new YesDefinitlyException();
    mAnswers[14] = new DoesntSeemLikelyException();

    int numAnswers = mAnswers.length;
    // Math.random lies in [0,1), so the product is below 15. For example, 0.999 * 15 = 14.985
    // truncates to 14, and the checks below keep the index within 0..14.
    int which = (int)(Math.random() * numAnswers);
    if (which < 0)
    {
      which = 0;
    }
    else if (which >= numAnswers)
    {
      which = numAnswers -1;
    }
    throw mAnswers[which];
  }

  public Magic8BallException()
  {
    pickException();
  }

  public Magic8BallException(String pText)
  {
    pickException();
  }

}
