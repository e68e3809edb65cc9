/*
 * Command-line fortune teller. main passes its first argument to ask, which answers only by
 * throwing: building a Magic8BallException throws one of fifteen answer exceptions, and main
 * prints the caught exception's description.
 */
package atg.core.magic8ball;

public class Magic8Ball
{
  //static data
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/magic8ball/Magic8Ball.java#2 $$Change: 651448 $";


  public String ask(String pQuestion)
    throws Throwable
  {
    throw new Magic8BallException();
  }


  public static void main(String[] args)
    throws Exception
  {
    if (args.length < 1)
    {
      System.out.println("usage: Magic8Ball <Question>");
      System.exit(-1);
    }

    try
    {
      Magic8Ball magic8ball = new Magic8Ball();
      System.out.println(magic8ball.ask(args[0]));
    }
    catch (Throwable exc)
    {
      System.out.println(exc);
    }
  }

}
