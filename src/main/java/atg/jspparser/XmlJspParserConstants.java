package atg.jspparser;

/**
 * This interface provides an easy way to import constants needed for
 * parsing XML JSP documents into classes that need the constants in order to
 * perform interesting actions.
 */
public interface XmlJspParserConstants
{

  //----------------------------------------
  // Static Members
  //----------------------------------------

  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/XmlJspParserConstants.java#2 $$Change: 651448 $";


  //----------------------------------------
  // Top-Level State Constants
  //----------------------------------------

  // top level state numbers.  mTopParseState must always be set to one of these 
  // states

  /** Beginning state: nothing pertinent has been parsed */
  public int TOPSTATE_NONE = 0;

  /** 
   * State after parsing <jsp:root>, or after parsing an action.  This state means
   * that any action or runtime expression is legal.
   */
  public int TOPSTATE_JSPROOT_OR_ACTION = 1;

  /** State after parsing a <jsp:directive> tag, but before parsing the end tag. */
  public int TOPSTATE_JSPDIRECTIVE = 2;

  /** State after parsing a <jsp:declaration> tag, but before parsing the end tag. */
  public int TOPSTATE_JSPDECLARATION = 3;

  /** State after parsing a <jsp:scriptlet> tag, but before parsing the end tag. */
  public int TOPSTATE_JSPSCRIPTLET = 4;

  /** State after parsing a <jsp:expression> tag, but before parsing the end tag. */
  public int TOPSTATE_JSPEXPRESSION = 5;

  /** State after parsing a <jsp:text> tag, but before parsing the end tag. */
  public int TOPSTATE_JSPTEXT = 6;


  //----------------------------------------
  // Inner State Constants
  //----------------------------------------

  /** No inner state. */
  public int INNERSTATE_NONE = 0;

  /** Are we in a CDATA section? */
  public int INNERSTATE_CDATASEC = 1;

}
