/*
 * Turns selector text into an Expression tree by recursive descent, with one method per grammar
 * level, from or down to unary, each calling the next tighter level. The methods share a one-token
 * lookahead in mKind, mToken and mValue that next() fills by scanning mText from mPos. Every
 * method therefore finds its first token already read and calls next() once it has consumed that
 * token. MessageSelector must be the entry point, since it reads the first token and checks that
 * the whole text was used.
 */
package atg.dms.mselector;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a JMS message selector into an Expression tree:
 * <pre>
 *   selector   := or
 *   or         := and { OR and }
 *   and        := not { AND not }
 *   not        := NOT not | comparison
 *   comparison := sum [ (= | &lt;&gt; | &lt; | &gt; | &lt;= | &gt;=) sum
 *                     | [NOT] BETWEEN sum AND sum
 *                     | [NOT] IN ( string {, string} )
 *                     | [NOT] LIKE string [ESCAPE string]
 *                     | IS [NOT] NULL ]
 *   sum        := product { (+ | -) product }
 *   product    := unary { (* | /) unary }
 *   unary      := (+ | -) unary | ( or ) | literal | identifier
 * </pre>
 * Keywords are case insensitive; the identifiers JMSDeliveryMode,
 * JMSPriority, JMSMessageID, JMSTimestamp, JMSCorrelationID and JMSType
 * name message headers, any other identifier a message property.
 */
public class MessageSelectorParser
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/mselector/MessageSelectorParser.java#1 $";

  /**
   * Header identifiers, matched case sensitively. The index plus one is what HeaderExpression
   * receives, so JMSDeliveryMode gives 1 and JMSType gives 6.
   */
  static final String[] HEADERS = {
    "JMSDeliveryMode", "JMSPriority", "JMSMessageID",
    "JMSTimestamp", "JMSCorrelationID", "JMSType"
  };

  // token kinds
  static final int EOF = 0, IDENT = 1, STRING = 2, NUMBER = 3, OP = 4;

  /**
   * The entire selector, read up front by the constructor.
   */
  String mText;
  /**
   * Scan position in mText; once next() has returned, it points just past the current token.
   */
  int mPos;
  int mKind;
  String mToken;
  /**
   * Parsed value of a STRING token (quotes removed, doubled quotes collapsed) or a NUMBER token
   * (Long or Double); null for other kinds.
   */
  Object mValue;

  //-------------------------------------
  public MessageSelectorParser (Reader pReader)
  {
    StringBuilder buf = new StringBuilder();
    char[] chars = new char[512];
    int n;
    try {
      while ((n = pReader.read (chars)) > 0) buf.append (chars, 0, n);
    }
    catch (IOException exc) {
      // A read failure leaves the text empty, and parsing it then fails with "unexpected end of
      // selector".
      buf.setLength (0);
    }
    mText = buf.toString();
  }

  //-------------------------------------
  /**
   * Parses the whole selector.
   */
  public Expression MessageSelector () throws ParseException
  {
    next();
    Expression ret = or();
    // Anything left after a full expression, such as a stray ')', is an error rather than being
    // ignored.
    if (mKind != EOF) throw error ("unexpected " + mToken);
    return ret;
  }

  //-------------------------------------
  Expression or () throws ParseException
  {
    Expression ret = and();
    // The loops build left-associative trees, so a OR b OR c becomes (a OR b) OR c. OR binds
    // loosest, AND tighter and NOT tighter still.
    while (keyword ("OR")) {
      next();
      ret = CompoundExpression.createBinaryExpression (ret, and(), CompoundExpression.OR);
    }
    return ret;
  }

  Expression and () throws ParseException
  {
    Expression ret = not();
    while (keyword ("AND")) {
      next();
      ret = CompoundExpression.createBinaryExpression (ret, not(), CompoundExpression.AND);
    }
    return ret;
  }

  Expression not () throws ParseException
  {
    if (keyword ("NOT")) {
      next();
      // NOT recurses, so NOT NOT a nests two NotExpressions.
      return new NotExpression (not());
    }
    return comparison();
  }

  Expression comparison () throws ParseException
  {
    Expression left = sum();
    // An operator token that is not a comparison, such as ')' or ',', ends the comparison and is
    // left for the caller.
    if (mKind == OP) {
      int op = 0;
      if (mToken.equals ("=")) op = CompoundExpression.EQ;
      else if (mToken.equals ("<>")) op = CompoundExpression.NE;
      else if (mToken.equals ("<")) op = CompoundExpression.LT;
      else if (mToken.equals (">")) op = CompoundExpression.GT;
      else if (mToken.equals ("<=")) op = CompoundExpression.LE;
      else if (mToken.equals (">=")) op = CompoundExpression.GE;
      if (op != 0) {
        next();
        return CompoundExpression.createBinaryExpression (left, sum(), op);
      }
      return left;
    }
    if (keyword ("IS")) {
      next();
      boolean negate = keyword ("NOT");
      if (negate) next();
      if (!keyword ("NULL")) throw error ("NULL expected after IS");
      next();
      // IS NULL and IS NOT NULL become an equality or inequality test against a null constant.
      return CompoundExpression.createBinaryExpression
        (left, new ConstantExpression (null),
         negate ? CompoundExpression.NE : CompoundExpression.EQ);
    }
    // A leading NOT here belongs to BETWEEN, IN or LIKE, and the result is wrapped in a
    // NotExpression at the end.
    boolean negate = keyword ("NOT");
    if (negate) next();
    Expression ret;
    if (keyword ("BETWEEN")) {
      next();
      // The bounds are parsed with sum(), not and(), so the AND that follows is taken as BETWEEN's
      // own. a BETWEEN 1 AND 5 becomes (a >= 1) AND (a <= 5), with the left operand shared by both
      // tests.
      Expression low = sum();
      if (!keyword ("AND")) throw error ("AND expected in BETWEEN");
      next();
      Expression high = sum();
      ret = CompoundExpression.createBinaryExpression
        (CompoundExpression.createBinaryExpression (left, low, CompoundExpression.GE),
         CompoundExpression.createBinaryExpression (left, high, CompoundExpression.LE),
         CompoundExpression.AND);
    }
    else if (keyword ("IN")) {
      next();
      expect ("(");
      // IN accepts only string literals, at least one, separated by commas.
      List values = new ArrayList();
      values.add (string());
      while (mKind == OP && mToken.equals (",")) {
        next();
        values.add (string());
      }
      expect (")");
      ret = new InExpression (left, (String[]) values.toArray (new String[values.size()]));
    }
    else if (keyword ("LIKE")) {
      next();
      String pattern = string();
      // null means there is no ESCAPE clause; LikeExpression checks the escape's length in
      // prepare.
      String escape = null;
      if (keyword ("ESCAPE")) {
        next();
        escape = string();
      }
      ret = new LikeExpression (left, pattern, escape);
    }
    else if (negate) throw error ("BETWEEN, IN or LIKE expected after NOT");
    else return left;
    // Only the BETWEEN, IN and LIKE forms reach this line, so negate wraps exactly those.
    return negate ? new NotExpression (ret) : ret;
  }

  Expression sum () throws ParseException
  {
    Expression ret = product();
    while (mKind == OP && (mToken.equals ("+") || mToken.equals ("-"))) {
      int op = mToken.equals ("+") ? CompoundExpression.PLUS : CompoundExpression.MINUS;
      next();
      ret = CompoundExpression.createBinaryExpression (ret, product(), op);
    }
    return ret;
  }

  Expression product () throws ParseException
  {
    Expression ret = unary();
    while (mKind == OP && (mToken.equals ("*") || mToken.equals ("/"))) {
      int op = mToken.equals ("*") ? CompoundExpression.TIMES : CompoundExpression.DIVIDE;
      next();
      ret = CompoundExpression.createBinaryExpression (ret, unary(), op);
    }
    return ret;
  }

  Expression unary () throws ParseException
  {
    if (mKind == OP && mToken.equals ("-")) {
      next();
      // Unary minus nests, so --a becomes two UnaryMinusExpressions. Unary plus is dropped and
      // creates no node.
      return new UnaryMinusExpression (unary());
    }
    if (mKind == OP && mToken.equals ("+")) {
      next();
      return unary();
    }
    if (mKind == OP && mToken.equals ("(")) {
      next();
      Expression ret = or();
      expect (")");
      return ret;
    }
    if (mKind == STRING || mKind == NUMBER) {
      Object val = mValue;
      next();
      return new ConstantExpression (val);
    }
    if (mKind == IDENT) {
      String name = mToken;
      next();
      // TRUE and FALSE are recognised in any case, but header names only in their exact case, so
      // jmspriority becomes a property identifier.
      if (name.equalsIgnoreCase ("TRUE")) return new ConstantExpression (Boolean.TRUE);
      if (name.equalsIgnoreCase ("FALSE")) return new ConstantExpression (Boolean.FALSE);
      for (int i = 0; i < HEADERS.length; i++)
        if (HEADERS[i].equals (name)) return new HeaderExpression (i + 1);
      return new IdentifierExpression (name);
    }
    throw error (mKind == EOF ? "unexpected end of selector" : "unexpected " + mToken);
  }

  //-------------------------------------
  // tokens
  //-------------------------------------

  boolean keyword (String pKeyword)
  {
    // Keywords are identifiers compared ignoring case, so and, And and AND all match. A keyword
    // therefore cannot name a property in a place where that keyword is tested.
    return mKind == IDENT && mToken.equalsIgnoreCase (pKeyword);
  }

  String string () throws ParseException
  {
    if (mKind != STRING) throw error ("string literal expected");
    String ret = (String) mValue;
    next();
    return ret;
  }

  void expect (String pOp) throws ParseException
  {
    if (mKind != OP || !mToken.equals (pOp)) throw error (pOp + " expected");
    next();
  }

  ParseException error (String pMessage)
  {
    // The position reported is mPos, which points past the token once that token has been read.
    return new ParseException (pMessage + " at position " + mPos + " in \"" + mText + "\"");
  }

  void next () throws ParseException
  {
    int len = mText.length();
    while (mPos < len && Character.isWhitespace (mText.charAt (mPos))) mPos++;
    // Cleared for each token, so only STRING and NUMBER tokens carry a value.
    mValue = null;
    if (mPos >= len) {
      mKind = EOF;
      mToken = "";
      return;
    }
    int start = mPos;
    char c = mText.charAt (mPos);
    // Identifiers follow Java rules: a letter, currency sign or '_' first, then letters, digits
    // and the like.
    if (Character.isJavaIdentifierStart (c)) {
      while (mPos < len && Character.isJavaIdentifierPart (mText.charAt (mPos))) mPos++;
      mKind = IDENT;
      mToken = mText.substring (start, mPos);
    }
    else if (c == '\'') {
      StringBuilder buf = new StringBuilder();
      mPos++;
      while (true) {
        if (mPos >= len) throw error ("unterminated string");
        char s = mText.charAt (mPos++);
        if (s == '\'') {
          // Two single quotes inside a literal stand for one, so 'it''s' gives it's. A lone quote
          // ends the literal.
          if (mPos < len && mText.charAt (mPos) == '\'') { buf.append ('\''); mPos++; }
          else break;
        }
        else buf.append (s);
      }
      mKind = STRING;
      // mToken keeps the raw text with its quotes, which is used only in error messages.
      mToken = mText.substring (start, mPos);
      mValue = buf.toString();
    }
    else if (Character.isDigit (c) || (c == '.' && mPos + 1 < len && Character.isDigit (mText.charAt (mPos + 1)))) {
      // A number may begin with '.' only when a digit follows, as in .5.
      boolean floating = false;
      while (mPos < len) {
        char d = mText.charAt (mPos);
        // Any '.', 'e' or 'E' makes the number a Double, and a sign is taken only right after e or
        // E. So 42 is Long 42, 1e3 is Double 1000.0, and 12abc is scanned as 12 followed by the
        // identifier abc.
        if (d == '.' || d == 'e' || d == 'E') floating = true;
        else if ((d == '+' || d == '-') && (mText.charAt (mPos - 1) == 'e' || mText.charAt (mPos - 1) == 'E'));
        else if (!Character.isDigit (d)) break;
        mPos++;
      }
      mKind = NUMBER;
      mToken = mText.substring (start, mPos);
      try {
        if (floating) mValue = Double.valueOf (mToken);
        else mValue = Long.valueOf (mToken);
      }
      catch (NumberFormatException exc) {
        // Text that scans as a number but does not parse is a ParseException. Examples are 1.2.3,
        // or a Long that overflows, such as 99999999999999999999.
        throw error ("bad number " + mToken);
      }
    }
    else {
      String two = mPos + 1 < len ? mText.substring (mPos, mPos + 2) : "";
      // Two-character operators are tried first so that <= is not split into < and =. Any
      // character outside the listed ones, such as '!', is rejected.
      if (two.equals ("<>") || two.equals ("<=") || two.equals (">=")) mPos += 2;
      else if ("=<>+-*/(),".indexOf (c) >= 0) mPos++;
      else throw error ("unexpected character '" + c + "'");
      mKind = OP;
      mToken = mText.substring (start, mPos);
    }
  }
}
