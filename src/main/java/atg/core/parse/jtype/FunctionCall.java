/*
 * Carries a function name and its argument values; Jtype prints one as name(arguments), and
 * FunctionCallHandler receives one to act on.
 */
package atg.core.parse.jtype;

public class FunctionCall
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/parse/jtype/FunctionCall.java#2 $$Change: 651448 $";

  // Protected Data

  protected String mName;
  protected Object[] mArguments;


  //---------------------------------------------------------------------
  // Constructor
  //---------------------------------------------------------------------
  
  public FunctionCall ( String pName, Object[] pArguments )
  {
    mName = pName;
    // The array is stored as given and getArguments returns that same array, so a change made
    // through either side is seen by the other.
    mArguments = pArguments;
  }
  

  //---------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------

  public String getName ()
  {
    return mName;
  }


  public Object[] getArguments ()
  {
    return mArguments;
  }


}
