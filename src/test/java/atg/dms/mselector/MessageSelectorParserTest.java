/*
 * Checks the message selector grammar: parse a selector into an Expression, prepare it, and
 * evaluate it against an EvaluationContextImpl. The context holds JMS header values and named
 * values. Well-formed selectors must give the expected Boolean, malformed ones must fail in the
 * parser, and a type mismatch must fail at evaluation.
 */
package atg.dms.mselector;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Test;

/** The selector grammar the local and SQL consumers rest on. */
public class MessageSelectorParserTest
{
  /**
   * Parses pSelector, then prepares the expression and evaluates it against pContext, giving the
   * selector text to both calls; syntax errors come out of MessageSelector() as ParseException.
   */
  static Object eval(String pSelector, EvaluationContextImpl pContext) throws Exception {
    Expression e = new MessageSelectorParser(new StringReader(pSelector)).MessageSelector();
    e.prepare(pSelector);
    return e.evaluate(pContext, pSelector);
  }

  /**
   * The identifier "missing" is never set, so it evaluates as unknown in the tests below.
   */
  static EvaluationContextImpl context() {
    EvaluationContextImpl c = new EvaluationContextImpl();
    c.setJMSType("atg.commerce.purchase");
    c.setJMSPriority(4);
    c.setContextValue("amount", Long.valueOf(150));
    c.setContextValue("region", "west");
    return c;
  }

  @Test
  public void operatorsAndPrecedence() throws Exception {
    EvaluationContextImpl c = context();
    assertEquals(Boolean.TRUE, eval("JMSType = 'atg.commerce.purchase' AND amount > 100", c));
    // Multiplication binds tighter than subtraction: 150 - (50 * 2) = 50.
    assertEquals(Boolean.TRUE, eval("amount - 50 * 2 = 50", c));
    assertEquals(Boolean.TRUE, eval("amount BETWEEN 100 AND 200 AND NOT region IN ('east', 'north')", c));
    // The LIKE is true, so OR gives TRUE even though the comparison with the unset "missing" is
    // unknown.
    assertEquals(Boolean.TRUE, eval("JMSType LIKE 'atg.%.purchase' OR missing = 1", c));
    // The escape makes "_" a literal underscore, and "atg.commerce.purchase" has "." after "atg",
    // so the result is FALSE.
    assertEquals(Boolean.FALSE, eval("JMSType LIKE 'atg\\_%' ESCAPE '\\'", c));
    assertEquals(Boolean.TRUE, eval("missing IS NULL AND region IS NOT NULL", c));
    // Unary minus on priority 4 gives -4, which is below -3.5.
    assertEquals(Boolean.TRUE, eval("-JMSPriority < -3.5", c));
  }

  @Test
  public void badSelectorsAreRejected() throws Exception {
    // In order: a comparison with no right side, a number in an IN list, an unclosed parenthesis,
    // an unterminated string literal.
    for (String s : new String[] { "amount >", "region IN (1)", "(amount = 1", "amount = 'x" }) {
      try { new MessageSelectorParser(new StringReader(s)).MessageSelector(); fail(s); }
      catch (ParseException expected) {}
    }
    // This one parses, but adding a number to the string "west" fails at evaluation.
    try { eval("region + 1 = 2", context()); fail(); }
    catch (EvaluationWarningException expected) {}
  }
}
