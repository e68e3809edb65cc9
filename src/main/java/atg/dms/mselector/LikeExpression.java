/*
 * Matches a string against a LIKE pattern by turning the pattern into a regular expression once,
 * in prepare, and then matching each evaluated value against it. prepare must run before evaluate,
 * since mRegex stays null until then. An unknown operand gives an unknown result.
 */
package atg.dms.mselector;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

/**
 * expression LIKE pattern [ESCAPE escape]: '_' stands for any one
 * character, '%' for any sequence of characters, and the escape
 * character makes the character after it stand for itself.
 */
class LikeExpression
  extends Expression
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/LikeExpression.java#1 $";

  Expression mExpression;
  String mPattern;
  String mEscape;
  /**
   * Compiled form of mPattern. Every literal character is quoted, so regex metacharacters such as
   * '.' or '*' in the pattern only match themselves.
   */
  Pattern mRegex;

  public LikeExpression (Expression pExpression, String pPattern, String pEscape)
  {
    mExpression = pExpression;
    mPattern = pPattern;
    mEscape = pEscape;
  }

  /**
   * Translates the pattern into a regular expression.
   */
  public void prepare (String pMessageSelector) throws JMSException
  {
    mExpression.prepare (pMessageSelector);
    // The escape, when given, must be exactly one character; an empty or longer one is rejected
    // with InvalidSelectorException.
    if (mEscape != null && mEscape.length() != 1)
      throw new InvalidSelectorException
        (MessageFormat.format (Constants.BAD_LIKE_ESCAPE, mEscape, pMessageSelector));
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < mPattern.length(); i++) {
      char c = mPattern.charAt (i);
      if (mEscape != null && c == mEscape.charAt (0)) {
        // The escape consumes the character after it, and an escape at the very end, with nothing
        // left to escape, is rejected. With escape '\', the pattern 10\% becomes quoted '1', '0'
        // and '%' and matches only the text 10%.
        if (++i == mPattern.length())
          throw new InvalidSelectorException
            (MessageFormat.format (Constants.BAD_LIKE_ESCAPE_CHAR, mEscape, pMessageSelector));
        regex.append (Pattern.quote (String.valueOf (mPattern.charAt (i))));
      }
      else if (c == '%') regex.append (".*");
      else if (c == '_') regex.append ('.');
      else regex.append (Pattern.quote (String.valueOf (c)));
    }
    // DOTALL lets '_' and '%' also match line terminators. matches() below requires the whole
    // value to fit, so a_% accepts "ab" and "abc" but not "a".
    mRegex = Pattern.compile (regex.toString(), Pattern.DOTALL);
  }

  public Object evaluate (EvaluationContext pContext, String pMessageSelector)
    throws JMSException, EvaluationWarningException
  {
    Object val = mExpression.evaluate (pContext, pMessageSelector);
    // A null operand, such as a missing property, is unknown and yields null rather than FALSE; a
    // non-string value is reported as a warning.
    if (val == null) return null;
    if (!(val instanceof String))
      throw new EvaluationWarningException
        (MessageFormat.format (Constants.LIKE_EXPRESSION_MISMATCH,
                               val + "", val.getClass().getName(), pMessageSelector));
    return mRegex.matcher ((String) val).matches() ? Boolean.TRUE : Boolean.FALSE;
  }

  public String toString()
  {
    return "LikeExpression(expression: " + mExpression + ", pattern: " + mPattern + ")";
  }
}
