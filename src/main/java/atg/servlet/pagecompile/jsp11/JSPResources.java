/*
 * Holds the messages of the JSP 1.1 page compiler as a list bundle, with one key and one
 * MessageFormat pattern per row. formatError looks up a key in the bundle that JSPConstants holds,
 * then fills {0} with a line number and {1} with the name the message is about. Patterns without
 * {1} simply ignore that argument.
 */
package atg.servlet.pagecompile.jsp11;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * The messages of the JSP 1.1 page compiler (the bundle JSPConstants
 * loads by this class's name); {0} is the line, {1} what the message is
 * about.
 */
public class JSPResources extends ListResourceBundle
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/JSPResources.java#1 $$Change: 651448 $";

  /**
   * Each row pairs a key with its pattern; a key that is not in the table makes getString in
   * formatError throw MissingResourceException.
   */
  static final Object[][] sContents = {
    { "beanInvalidCreateError", "Line {0}: the create attribute of bean must be yes or no" },
    { "beanInvalidIntrospectError", "Line {0}: the introspect attribute of bean must be yes or no" },
    { "beanInvalidScopeError", "Line {0}: the scope attribute of bean must be request or session" },
    { "beanInvalidSubTagError", "Line {0}: bean may only contain param tags, not {1}" },
    { "beanMissingNameError", "Line {0}: bean needs a name attribute" },
    { "beanUnknownAttributeError", "Line {0}: unknown bean attribute {1}" },
    { "beanUnquotedAttributeValueError", "Line {0}: the value of bean attribute {1} must be quoted" },
    { "directiveAttributeNotDynamic", "Line {0}: the directive attribute {1} cannot have a dynamic value" },
    { "directiveBadAttributeValueError", "Line {0}: bad value for the directive attribute {1}" },
    { "directiveIncludeCircularity", "Line {0}: the page includes itself through {1}" },
    { "directiveIncludeException", "Line {0}: error including a file: {1}" },
    { "directiveIncludeFileNotFound", "Line {0}: included file {1} not found" },
    { "directiveIncludeFileNotReadable", "Line {0}: included file {1} cannot be read" },
    { "directiveIncludeMissingFile", "Line {0}: the include directive needs a file attribute" },
    { "directiveUnknownAttributeError", "Line {0}: unknown directive attribute {1}" },
    { "directiveUnquotedAttributeValueError", "Line {0}: the value of directive attribute {1} must be quoted" },
    { "expInHtmlCommentNotClosed", "Line {0}: an expression in an HTML comment is not closed" },
  };

  /**
   * ListResourceBundle builds its lookup table from this array, so a new message needs only a new
   * row here.
   */
  protected Object[][] getContents() { return sContents; }

  /** The bundle (an instance of this class, loaded by JSPConstants) */
  public static ResourceBundle sResourceBundle = JSPConstants.sResourceBundle;

  /** The message of pKey with the line and argument filled in */
  public static String formatError(String pKey, int pLine, String pArg) {
    return MessageFormat.format(sResourceBundle.getString(pKey), Integer.valueOf(pLine), pArg);
  }
}
