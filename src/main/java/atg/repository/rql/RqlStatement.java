/*
 * Parses RQL text into an RqlStatement that holds a condition tree, sort entries and range bounds,
 * and runs it against a RepositoryView. The nested Parser first splits the whole text into tokens
 * ending in an END token. It then descends through or, and, not, primary, predicate and operand to
 * build RqlQuery nodes, and statement() adds the ORDER BY and RANGE parts and rejects anything
 * left over. At run time executeQuery builds the Query from the tree and resolves sort names and
 * range values against that call's parameters. It passes QueryOptions only when a sort or range
 * was given.
 */
package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed statement of the Repository Query Language:
 * <pre>
 *   query [ORDER BY prop [SORT] [ASC|DESC] [CASE IGNORECASE], ...] [RANGE [start]+[count]]
 * </pre>
 * where a query is made of comparisons (<code>= != &lt; &lt;= &gt; &gt;=</code>),
 * <code>[NOT] STARTS WITH / ENDS WITH / CONTAINS [IGNORECASE]</code>,
 * <code>INCLUDES [ANY|ALL]</code>, <code>INCLUDES ITEM (query)</code>,
 * <code>IS [NOT] NULL</code>, <code>MATCHES</code> (text search),
 * <code>ID IN { ... }</code>, <code>ALL</code>, joined by <code>AND</code>,
 * <code>OR</code>, <code>NOT</code> and parentheses. Operands are property
 * paths (<code>address.city</code>), <code>COUNT(prop)</code>, strings in
 * double quotes, numbers, <code>true</code>/<code>false</code>,
 * <code>date("yyyy-MM-dd")</code>, <code>timestamp("yyyy-MM-dd HH:mm:ss")</code>,
 * lists <code>{ a, b }</code> and parameters <code>?0</code>, <code>?1</code>...
 * Keywords are not case sensitive.
 */
public class RqlStatement implements Serializable
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/rql/RqlStatement.java#2 $$Change: 651448 $";

  /** statements parsed with the cache on, by text */
  static final Map<String, RqlStatement> sCache = new HashMap<String, RqlStatement>();

  /**
   * Condition tree; executeQuery and executeCountQuery each build a fresh Query from it on every
   * call.
   */
  RqlQuery mQuery;
  /**
   * Entries are added in ORDER BY order, so the first listed key becomes the first directive; the
   * direction holds a SortDirective DIR_ constant and the flag is false only after CASE
   * IGNORECASE.
   */
  List<Object[]> mSort = new ArrayList<Object[]>(); // {RqlQuery.Node path, Integer dir, Boolean caseSensitive}
  /**
   * Kept as nodes rather than ints so a parameter such as ?0 is resolved per execution; null when
   * that side of RANGE was left out.
   */
  RqlQuery.Node mRangeStart;
  RqlQuery.Node mRangeCount;
  /**
   * Text as handed to the parser, with null turned into "", and what toString returns.
   */
  String mText;

  //-------------------------------------
  RqlStatement() {
  }

  //-------------------------------------
  /** Parses an RQL statement. */
  public static RqlStatement parseRqlStatement(String pStatement) throws RepositoryException {
    // The Parser constructor tokenizes the whole text at once, so a bad character or unterminated
    // string fails before any grammar is checked.
    return new Parser(pStatement).statement();
  }

  /**
   * Parses an RQL statement; with pCache true a statement already parsed
   * from the same text is reused.
   */
  public static RqlStatement parseRqlStatement(String pStatement, boolean pCache)
    throws RepositoryException
  {
    if (!pCache)
      return parseRqlStatement(pStatement);
    // Lookup and insert happen under one lock, so concurrent callers with the same text get one
    // shared instance; a parse failure throws before put, so bad text is never stored and is
    // parsed again on the next call.
    synchronized (sCache) {
      RqlStatement s = sCache.get(pStatement);
      if (s == null) {
        s = parseRqlStatement(pStatement);
        sCache.put(pStatement, s);
      }
      return s;
    }
  }

  /** Parses the RQL statement read from the stream (UTF-8). */
  public static RqlStatement parseRqlStatement(InputStream pStream) throws RepositoryException {
    StringBuilder sb = new StringBuilder();
    try {
      Reader r = new InputStreamReader(pStream, "UTF-8");
      char[] buf = new char[1024];
      int n;
      // Reads in chunks of up to 1024 chars until read signals end of stream with -1.
      while ((n = r.read(buf)) > 0)
        sb.append(buf, 0, n);
    }
    catch (IOException e) {
      // Read failures are rethrown as RepositoryException, the only checked exception the parse
      // methods declare.
      throw new RepositoryException(e);
    }
    return parseRqlStatement(sb.toString());
  }

  //-------------------------------------
  /** The query part of the statement. */
  public RqlQuery getQuery() { return mQuery; }

  //-------------------------------------
  /**
   * Runs the statement against the view.
   * @param pParameters the values of ?0, ?1, ...
   * @return the matching items, or null if none
   */
  public RepositoryItem[] executeQuery(RepositoryView pView, Object[] pParameters)
    throws RepositoryException
  {
    // The context carries builder, view and parameters so sort and range nodes evaluate against
    // this call's ?n values.
    RqlQuery.Context c = new RqlQuery.Context(pView.getQueryBuilder(), pView, pParameters);
    Query q = mQuery.createQuery(c.mBuilder, pView, pParameters);
    SortDirectives sd = getSortDirectives(c);
    // Worked example: RANGE 10+20 gives start 10 and end 10+20=30; RANGE +5 gives start 0 and end
    // 5; RANGE 10+ gives start 10 and end -1.
    int start = mRangeStart == null ? 0 : toInt(mRangeStart.value(c));
    int end = mRangeCount == null ? -1 : start + toInt(mRangeCount.value(c));
    // With neither ORDER BY nor RANGE the plain executeQuery overload is used and no QueryOptions
    // are built.
    if (sd == null && mRangeStart == null && mRangeCount == null)
      return pView.executeQuery(q);
    return pView.executeQuery(q, new QueryOptions(start, end, sd, null));
  }

  /** Counts the items the statement's query matches. */
  public int executeCountQuery(RepositoryView pView, Object[] pParameters)
    throws RepositoryException
  {
    // Only the condition tree is used here; ORDER BY and RANGE have no effect on the count.
    return pView.executeCountQuery(mQuery.createQuery(pView.getQueryBuilder(), pView, pParameters));
  }

  SortDirectives getSortDirectives(RqlQuery.Context pContext) throws RepositoryException {
    // Returning null lets executeQuery tell a statement without ORDER BY apart and skip
    // QueryOptions.
    if (mSort.isEmpty())
      return null;
    SortDirectives sd = new SortDirectives();
    for (Object[] s : mSort) {
      RqlQuery.Node n = (RqlQuery.Node) s[0];
      // A Property node is named by its toString; any other node, such as ?0 or a quoted string,
      // is evaluated and its value's string form becomes the property name, so ORDER BY ?0 takes
      // the name from the call's parameters.
      String prop = n instanceof RqlQuery.Property ? n.toString() : String.valueOf(n.value(pContext));
      sd.addDirective(new SortDirective(prop, (Integer) s[1], (Boolean) s[2]));
    }
    return sd;
  }

  /**
   * Numbers go through intValue, so 2.9 gives 2; anything else is parsed as decimal text, so "15"
   * gives 15, while "abc" or null (read as "null") raises RepositoryException.
   */
  static int toInt(Object pValue) throws RepositoryException {
    if (pValue instanceof Number)
      return ((Number) pValue).intValue();
    try {
      return Integer.parseInt(String.valueOf(pValue));
    }
    catch (NumberFormatException e) {
      throw new RepositoryException("RQL range value is not a number: " + pValue);
    }
  }

  //-------------------------------------
  public String toString() { return mText; }

  //-------------------------------------
  // The parser
  //-------------------------------------

  /** recursive-descent parser over a token list */
  static class Parser {
    /**
     * Token kinds, stored as Integer in slot 0 of each token array; slot 1 holds the token text.
     */
    static final int WORD = 0, STRING = 1, NUMBER = 2, SYMBOL = 3, PARAM = 4, END = 5;

    String mText;
    List<Object[]> mTokens = new ArrayList<Object[]>(); // {Integer kind, String text}
    /**
     * Index of the next unread token; it is only ever advanced, never moved back.
     */
    int mPos;

    Parser(String pText) throws RepositoryException {
      // Null text is treated as empty, which tokenizes to just END; or() then asks for an operand
      // and fails with an unexpected "" error.
      mText = pText == null ? "" : pText;
      tokenize();
    }

    /**
     * Returns the exception instead of throwing it, so call sites write throw error(...) and the
     * compiler sees the branch end.
     */
    RepositoryException error(String pMessage) {
      return new RepositoryException("RQL syntax error: " + pMessage + " in \"" + mText + "\"");
    }

    void tokenize() throws RepositoryException {
      String s = mText;
      int i = 0, n = s.length();
      while (i < n) {
        char ch = s.charAt(i);
        if (Character.isWhitespace(ch)) {
          i++;
        }
        else if (ch == '"') {
          StringBuilder sb = new StringBuilder();
          i++;
          while (i < n && s.charAt(i) != '"') {
            // A backslash makes the next char literal, so \" keeps a quote and \\ a backslash
            // inside the string; a backslash as the very last char is kept, and the string then
            // counts as unterminated.
            if (s.charAt(i) == '\\' && i + 1 < n)
              i++;
            sb.append(s.charAt(i++));
          }
          if (i >= n)
            throw error("unterminated string");
          i++;
          mTokens.add(new Object[] {STRING, sb.toString()});
        }
        else if (ch == '?' && i + 1 < n && Character.isDigit(s.charAt(i + 1))) {
          int j = i + 1;
          while (j < n && Character.isDigit(s.charAt(j)))
            j++;
          mTokens.add(new Object[] {PARAM, s.substring(i + 1, j)});
          i = j;
        }
        else if (Character.isDigit(ch) ||
                 (ch == '-' && i + 1 < n && Character.isDigit(s.charAt(i + 1)) && !lastIsOperand())) {
          int j = i + 1;
          // Digits and dots are taken together, so "3.5" is one NUMBER token; operand later makes
          // any number containing a dot a Double.
          while (j < n && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.'))
            j++;
          mTokens.add(new Object[] {NUMBER, s.substring(i, j)});
          i = j;
        }
        else if (Character.isJavaIdentifierStart(ch)) {
          int j = i + 1;
          // Dots stay inside words, so "address.city" is one WORD token that operand splits into
          // path parts; keywords, true/false and function names are WORD tokens too.
          while (j < n && (Character.isJavaIdentifierPart(s.charAt(j)) || s.charAt(j) == '.'))
            j++;
          mTokens.add(new Object[] {WORD, s.substring(i, j)});
          i = j;
        }
        else if ((ch == '!' || ch == '<' || ch == '>') && i + 1 < n && s.charAt(i + 1) == '=') {
          mTokens.add(new Object[] {SYMBOL, s.substring(i, i + 2)});
          i += 2;
        }
        else if ("=<>(){},+".indexOf(ch) >= 0) {
          mTokens.add(new Object[] {SYMBOL, String.valueOf(ch)});
          i++;
        }
        else
          throw error("unexpected character '" + ch + "'");
      }
      // The END sentinel lets peek and the checks in statement() detect the end of input without
      // bounds tests.
      mTokens.add(new Object[] {END, ""});
    }

    /**
     * Decides whether a following '-' begins a negative number: only a literal, parameter, closing
     * parenthesis or non-keyword word counts as an operand.
     */
    boolean lastIsOperand() {
      if (mTokens.isEmpty())
        return false;
      Object[] t = mTokens.get(mTokens.size() - 1);
      int k = (Integer) t[0];
      return k == NUMBER || k == STRING || k == PARAM || (k == SYMBOL && t[1].equals(")")) ||
        (k == WORD && !isKeyword((String) t[1]));
    }

    /**
     * Only these ten words are keywords here; others such as IS, STARTS or INCLUDES count as
     * operands, so a '-' right after them is rejected.
     */
    static boolean isKeyword(String pWord) {
      return java.util.Arrays.asList("AND", "OR", "NOT", "IN", "ORDER", "BY", "RANGE", "SORT", "ASC",
                                     "DESC").contains(pWord.toUpperCase());
    }

    Object[] peek() { return mTokens.get(mPos); }
    /**
     * Clamps to the last index, so looking ahead past the end returns the END token.
     */
    Object[] peek(int pAhead) { return mTokens.get(Math.min(mPos + pAhead, mTokens.size() - 1)); }
    Object[] next() { return mTokens.get(mPos++); }

    /**
     * Keywords match in any letter case; symbols must match exactly.
     */
    boolean isWord(Object[] pToken, String pWord) {
      return (Integer) pToken[0] == WORD && ((String) pToken[1]).equalsIgnoreCase(pWord);
    }
    boolean isSymbol(Object[] pToken, String pSymbol) {
      return (Integer) pToken[0] == SYMBOL && pToken[1].equals(pSymbol);
    }
    /**
     * Consumes the token only on a match; the expect methods below throw instead, quoting the
     * token found, which is "" at END.
     */
    boolean acceptWord(String pWord) {
      if (isWord(peek(), pWord)) {
        mPos++;
        return true;
      }
      return false;
    }
    boolean acceptSymbol(String pSymbol) {
      if (isSymbol(peek(), pSymbol)) {
        mPos++;
        return true;
      }
      return false;
    }
    void expectWord(String pWord) throws RepositoryException {
      if (!acceptWord(pWord))
        throw error("expected " + pWord + " at \"" + peek()[1] + "\"");
    }
    void expectSymbol(String pSymbol) throws RepositoryException {
      if (!acceptSymbol(pSymbol))
        throw error("expected '" + pSymbol + "' at \"" + peek()[1] + "\"");
    }

    //-------------------------------------
    RqlStatement statement() throws RepositoryException {
      RqlStatement st = new RqlStatement();
      st.mText = mText;
      // The condition is parsed greedily; it stops at the first token that cannot continue it,
      // such as ORDER, RANGE or END.
      st.mQuery = new RqlQuery(or());
      if (acceptWord("ORDER")) {
        expectWord("BY");
        do {
          // A sort key may be any operand, so ?0 or a quoted string can name the property,
          // resolved later by getSortDirectives.
          RqlQuery.Node prop = operand();
          acceptWord("SORT");
          // Ascending is the default; SORT and ASC are optional and only DESC changes the
          // direction.
          int dir = SortDirective.DIR_ASCENDING;
          if (acceptWord("DESC"))
            dir = SortDirective.DIR_DESCENDING;
          else
            acceptWord("ASC");
          boolean caseSensitive = true;
          if (acceptWord("CASE")) {
            expectWord("IGNORECASE");
            caseSensitive = false;
          }
          st.mSort.add(new Object[] {prop, dir, caseSensitive});
        } while (acceptSymbol(","));
      }
      // Worked example: "RANGE 10+20" sets start 10 and count 20, "RANGE +20" leaves start null,
      // and "RANGE 10+" leaves count null; the '+' itself is always required.
      if (acceptWord("RANGE")) {
        if (!isSymbol(peek(), "+"))
          st.mRangeStart = operand();
        expectSymbol("+");
        if ((Integer) peek()[0] != END)
          st.mRangeCount = operand();
      }
      // Any leftover token is an error, so "a = 1 b = 2" fails at b.
      if ((Integer) peek()[0] != END)
        throw error("unexpected \"" + peek()[1] + "\"");
      return st;
    }

    /**
     * OR binds loosest, then AND, then NOT; "a = 1 OR b = 2 AND c = 3" becomes OR[a=1, AND[b=2,
     * c=3]], and "x OR y OR z" gives one Logical with three elements.
     */
    RqlQuery.Node or() throws RepositoryException {
      RqlQuery.Node first = and();
      // A lone operand is returned unwrapped, so no one-element Logical is ever built.
      if (!isWord(peek(), "OR"))
        return first;
      // false is the flag used for OR nodes here, true the one used for AND.
      RqlQuery.Logical l = new RqlQuery.Logical(false);
      l.mElements.add(first);
      while (acceptWord("OR"))
        l.mElements.add(and());
      return l;
    }

    RqlQuery.Node and() throws RepositoryException {
      RqlQuery.Node first = not();
      if (!isWord(peek(), "AND"))
        return first;
      RqlQuery.Logical l = new RqlQuery.Logical(true);
      l.mElements.add(first);
      while (acceptWord("AND"))
        l.mElements.add(not());
      return l;
    }

    RqlQuery.Node not() throws RepositoryException {
      // Recursing into not() lets negations stack: "NOT NOT x" gives two nested Not nodes.
      if (acceptWord("NOT"))
        return new RqlQuery.Not(not());
      return primary();
    }

    RqlQuery.Node primary() throws RepositoryException {
      if (acceptSymbol("(")) {
        // Parentheses restart at the loosest level, so any full condition may appear inside.
        RqlQuery.Node q = or();
        expectSymbol(")");
        return q;
      }
      // ALL stands alone only when no comparison operator follows; "ALL = 1" instead compares a
      // property named ALL.
      if (isWord(peek(), "ALL") && !isOperatorStart(peek(1))) {
        mPos++;
        return new RqlQuery.All();
      }
      // Two-token lookahead: "ID IN {...}" builds IdIn, while "ID = 5" compares a property named
      // ID.
      if (isWord(peek(), "ID") && isWord(peek(1), "IN")) {
        mPos += 2;
        return new RqlQuery.IdIn(operand());
      }
      RqlQuery.Node left = operand();
      return predicate(left);
    }

    boolean isOperatorStart(Object[] pToken) {
      return (Integer) pToken[0] == SYMBOL &&
        java.util.Arrays.asList("=", "!=", "<", "<=", ">", ">=").contains(pToken[1]);
    }

    RqlQuery.Node predicate(RqlQuery.Node pLeft) throws RepositoryException {
      Object[] t = peek();
      // Any symbol after the left operand must be a comparison; "(" or "," here raises an
      // unexpected-symbol error.
      if ((Integer) t[0] == SYMBOL) {
        String op = (String) t[1];
        int code;
        if (op.equals("=")) code = QueryBuilder.EQUALS;
        else if (op.equals("!=")) code = QueryBuilder.NOT_EQUALS;
        else if (op.equals("<")) code = QueryBuilder.LESS_THAN;
        else if (op.equals("<=")) code = QueryBuilder.LESS_THAN_OR_EQUALS;
        else if (op.equals(">")) code = QueryBuilder.GREATER_THAN;
        else if (op.equals(">=")) code = QueryBuilder.GREATER_THAN_OR_EQUALS;
        else
          throw error("unexpected '" + op + "'");
        mPos++;
        return new RqlQuery.Comparison(pLeft, code, operand());
      }
      // "IS NOT NULL" wraps the IsNull node in Not instead of having a separate node type.
      if (acceptWord("IS")) {
        boolean negate = acceptWord("NOT");
        expectWord("NULL");
        RqlQuery.Node q = new RqlQuery.IsNull(pLeft);
        return negate ? new RqlQuery.Not(q) : q;
      }
      // A NOT before a word operator negates it: name NOT STARTS WITH "x" gives Not(PatternMatch);
      // this covers EQUALS, INCLUDES and MATCHES too.
      boolean negate = acceptWord("NOT");
      RqlQuery.Node q;
      if (acceptWord("STARTS")) {
        expectWord("WITH");
        q = pattern(pLeft, QueryBuilder.STARTS_WITH);
      }
      else if (acceptWord("ENDS")) {
        expectWord("WITH");
        q = pattern(pLeft, QueryBuilder.ENDS_WITH);
      }
      else if (acceptWord("CONTAINS")) {
        q = pattern(pLeft, QueryBuilder.CONTAINS);
      }
      else if (acceptWord("EQUALS")) {
        // Plain EQUALS builds the same Comparison as "="; only EQUALS IGNORECASE becomes a
        // case-ignoring PatternMatch.
        if (acceptWord("IGNORECASE"))
          q = new RqlQuery.PatternMatch(pLeft, QueryBuilder.EQUALS, true, operand());
        else
          q = new RqlQuery.Comparison(pLeft, QueryBuilder.EQUALS, operand());
      }
      else if (acceptWord("INCLUDES")) {
        // INCLUDES ANY and ALL take an operand, ITEM takes a parenthesized subcondition, and a
        // bare INCLUDES compares against a single operand (ONE).
        if (acceptWord("ANY"))
          q = new RqlQuery.Includes(pLeft, RqlQuery.Includes.ANY, operand());
        else if (acceptWord("ALL"))
          q = new RqlQuery.Includes(pLeft, RqlQuery.Includes.ALL, operand());
        else if (acceptWord("ITEM")) {
          expectSymbol("(");
          RqlQuery.Node sub = or();
          expectSymbol(")");
          q = new RqlQuery.Includes(pLeft, RqlQuery.Includes.ITEM, sub);
        }
        else
          q = new RqlQuery.Includes(pLeft, RqlQuery.Includes.ONE, operand());
      }
      else if (acceptWord("MATCHES")) {
        RqlQuery.Node text = operand();
        // The USING format is optional and left null when absent.
        RqlQuery.Node format = acceptWord("USING") ? operand() : null;
        q = new RqlQuery.TextSearch(pLeft, text, format);
      }
      else
        throw error("expected an operator after " + pLeft + " at \"" + peek()[1] + "\"");
      return negate ? new RqlQuery.Not(q) : q;
    }

    RqlQuery.Node pattern(RqlQuery.Node pLeft, int pOperator) throws RepositoryException {
      // IGNORECASE must follow the operator words directly, as in CONTAINS IGNORECASE "x".
      boolean ignoreCase = acceptWord("IGNORECASE");
      return new RqlQuery.PatternMatch(pLeft, pOperator, ignoreCase, operand());
    }

    RqlQuery.Node operand() throws RepositoryException {
      // The token is consumed before its kind is checked, so the final error quotes the offending
      // token.
      Object[] t = next();
      int kind = (Integer) t[0];
      String text = (String) t[1];
      switch (kind) {
        case STRING:
          return new RqlQuery.Constant(text);
        case PARAM:
          // "?3" becomes Parameter(3), an index into the pParameters array given to executeQuery.
          return new RqlQuery.Parameter(Integer.parseInt(text));
        case NUMBER:
          if (text.indexOf('.') >= 0)
            return new RqlQuery.Constant(Double.valueOf(text));
          // Worked example: "42" gives Integer 42, "3000000000" exceeds int range and gives a
          // Long, and "2.5" was already made a Double above.
          long l = Long.parseLong(text);
          return new RqlQuery.Constant(l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ?
                                       (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l));
        case SYMBOL:
          // Lists may be empty ("{}") or hold any operands, nested lists included: {1, "a", ?0}
          // has three elements.
          if (text.equals("{")) {
            RqlQuery.ConstantList list = new RqlQuery.ConstantList();
            if (!acceptSymbol("}")) {
              do {
                list.mElements.add(operand());
              } while (acceptSymbol(","));
              expectSymbol("}");
            }
            return list;
          }
          break;
        case WORD:
          // true and false in any case become Boolean constants, so these words never name a
          // property.
          if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
            return new RqlQuery.Constant(Boolean.valueOf(text.toLowerCase()));
          // COUNT is a function only when "(" follows; otherwise it is read as a property named
          // COUNT.
          if (text.equalsIgnoreCase("COUNT") && isSymbol(peek(), "(")) {
            mPos++;
            RqlQuery.Node coll = operand();
            expectSymbol(")");
            return new RqlQuery.Count(coll);
          }
          if ((text.equalsIgnoreCase("date") || text.equalsIgnoreCase("timestamp")) &&
              isSymbol(peek(), "(")) {
            mPos++;
            // The token inside the parentheses is used by its text whatever its kind, normally a
            // quoted string.
            Object[] v = next();
            expectSymbol(")");
            return new RqlQuery.Constant(parseDate((String) v[1], text.equalsIgnoreCase("date")));
          }
          // Any other word is a property path split on dots: "address.city" gives the parts
          // address and city.
          RqlQuery.Property p = new RqlQuery.Property();
          for (String part : text.split("\\."))
            p.mPath.add(part);
          return p;
        default:
          break;
      }
      throw error("unexpected \"" + text + "\"");
    }

    Object parseDate(String pText, boolean pDate) throws RepositoryException {
      // Formats are tried in order with strict parsing, in the default time zone; date() returns a
      // java.util.Date and timestamp() a Timestamp, and timestamp text with only a date part falls
      // back to midnight.
      String[] formats = pDate ? new String[] {"yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"}
                               : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
      for (String f : formats) {
        try {
          SimpleDateFormat df = new SimpleDateFormat(f);
          df.setLenient(false);
          // DateFormat.parse reads from the start and may ignore trailing text, so date() given a
          // full date-time text matches the first format and drops the time.
          java.util.Date d = df.parse(pText);
          return pDate ? d : new Timestamp(d.getTime());
        }
        catch (ParseException e) {
          // try the next format
        }
      }
      // Reached only after every format failed.
      throw error("bad date \"" + pText + "\"");
    }
  }
}
