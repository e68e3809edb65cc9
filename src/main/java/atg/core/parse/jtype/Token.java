/*
 * Plain holder for a token: its kind code, start and end line and column, text image, and a link
 * to a following token.
 */
package atg.core.parse.jtype;

public class Token
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/parse/jtype/Token.java#2 $$Change: 651448 $";

  // Public Data

  public int kind;
  public int beginLine, beginColumn, endLine, endColumn;
  public String image;
  public Token next;


}
