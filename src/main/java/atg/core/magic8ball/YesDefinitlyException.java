/*
 * Unchecked exception whose message is mMessage, "Yes, definitely." unless reassigned;
 * Magic8BallException can throw it. Any passed text is not kept.
 */
package atg.core.magic8ball;

public class YesDefinitlyException
  extends RuntimeException
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/YesDefinitlyException.java#2 $$Change: 651448 $";


  //properties
  protected static String mMessage = "Yes, definitely.";


  //constructors
  public YesDefinitlyException()
  {
    super(mMessage);
  }

  public YesDefinitlyException(String pText)
  {
    super(mMessage);
  }

}
