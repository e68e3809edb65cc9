/*
 * Reads Jtype values from a byte stream with one byte of lookahead. peek fills mPeek on demand,
 * and next consumes that byte and counts lines for error messages. inputElement looks at the first
 * non-space byte and dispatches to the reader for arrays, dictionaries, strings, characters,
 * numbers or names, which call back into inputElement for nested elements. The dictionary factory
 * and function-call handler are read each time a dictionary or call is built, so they take effect
 * only if set before parsing. Each byte is cast straight to a char.
 */
package atg.core.parse.jtype;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Parser of the Jtype grammar, a Java-like notation for simple values:
 * <pre>
 *   element  := null | true | false | number | char | string
 *             | '[' [element (',' element)*] ']'
 *             | '{' (element '=' element [','])* '}'
 *             | name '(' [element (',' element)*] ')'
 *   number   := Java integer or floating literal; suffix l/L for long,
 *               f/F for float, d/D (or a '.' or exponent) for double
 *   char     := '\'' character-or-escape '\''
 *   string   := '"' (character-or-escape)* '"'
 * </pre>
 * Escapes are those of Java (\n \t \b \r \f \\ \' \" octal \xyz and
 * \\uXXXX).  Dictionaries are made by the DictionaryFactory (a Hashtable by
 * default) and function calls are passed to the FunctionCallHandler (a
 * FunctionCall object is the value without one).  The stream is read one
 * byte at a time; after a number or a name the byte that ends it is used
 * up.
 **/
public class JtypeParser
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/parse/jtype/JtypeParser.java $";

  InputStream mIn;
  /**
   * -2 means nothing is buffered; -1 is end of input as read returns it.
   */
  int mPeek = -2;
  /**
   * Counts the '\n' bytes consumed by next, starting at 1.
   */
  int mLine = 1;
  DictionaryFactory mDictionaryFactory;
  FunctionCallHandler mFunctionCallHandler;

  //-------------------------------------
  public JtypeParser(InputStream pIn) {
    mIn = pIn;
  }

  //-------------------------------------
  public void setDictionaryFactory(DictionaryFactory pFactory) {
    mDictionaryFactory = pFactory;
  }

  //-------------------------------------
  public void setFunctionCallHandler(FunctionCallHandler pHandler) {
    mFunctionCallHandler = pHandler;
  }

  //-------------------------------------
  int peek() throws ParseError {
    if (mPeek == -2) {
      try {
        mPeek = mIn.read();
      }
      catch (IOException exc) {
        // Stream failures surface as a ParseError carrying the exception's text.
        throw new ParseError(exc.toString());
      }
    }
    return mPeek;
  }

  //-------------------------------------
  int next() throws ParseError {
    int c = peek();
    mPeek = -2;
    if (c == '\n') mLine++;
    return c;
  }

  //-------------------------------------
  ParseError error(String pMessage) {
    return new ParseError("line " + mLine + ": " + pMessage);
  }

  //-------------------------------------
  int skipSpace() throws ParseError {
    // Stops at the first non-space byte and leaves it in the lookahead.
    while (peek() != -1 && Character.isWhitespace((char) peek()))
      next();
    return peek();
  }

  //-------------------------------------
  void expect(char pChar) throws ParseError {
    if (skipSpace() != pChar)
      throw error("expected '" + pChar + "'" + found());
    next();
  }

  //-------------------------------------
  String found() throws ParseError {
    int c = peek();
    return c == -1 ? " at end of input" : " but found '" + (char) c + "'";
  }

  //-------------------------------------
  /**
   * Reads one element.
   * @exception ParseError at the end of input or on bad syntax
   */
  public Object inputElement() throws ParseError {
    int c = skipSpace();
    if (c == -1) throw error("end of input");
    if (c == '[') return array();
    if (c == '{') return dictionary();
    if (c == '"') return string();
    if (c == '\'') return character();
    // A leading '.', sign or digit selects number, so ".5" and "-3" both go there.
    if (c == '-' || c == '+' || c == '.' || Character.isDigit((char) c)) return number();
    if (Character.isJavaIdentifierStart((char) c)) return name();
    throw error("unexpected '" + (char) c + "'");
  }

  //-------------------------------------
  Object[] elements(char pEnd) throws ParseError {
    ArrayList list = new ArrayList();
    // An empty list directly after the opening bracket, as in "[]" or "()".
    if (skipSpace() == pEnd) {
      next();
      return list.toArray();
    }
    while (true) {
      list.add(inputElement());
      int c = skipSpace();
      // The separator is consumed before it is tested, and end of input also fails here.
      next();
      if (c == pEnd) return list.toArray();
      if (c != ',') throw error("expected ',' or '" + pEnd + "'");
    }
  }

  //-------------------------------------
  Object array() throws ParseError {
    next();
    return elements(']');
  }

  //-------------------------------------
  Object dictionary() throws ParseError {
    next();
    // A new dictionary for each '{', a Hashtable when no factory is set.
    Dictionary dict = mDictionaryFactory == null ? new Hashtable() : mDictionaryFactory.newDictionary();
    while (true) {
      int c = skipSpace();
      if (c == '}') {
        next();
        return dict;
      }
      // Commas between entries are optional and repeated ones are skipped, so "{1=2 3=4}" and
      // "{1=2,,3=4}" both parse.
      if (c == ',') {
        next();
        continue;
      }
      Object key = inputElement();
      expect('=');
      Object value = inputElement();
      // Entries whose key or value is the literal null are dropped, since a Hashtable rejects
      // null.
      if (key != null && value != null) dict.put(key, value);
    }
  }

  //-------------------------------------
  char escaped() throws ParseError {
    int c = next();
    switch (c) {
      case 'n': return '\n';
      case 't': return '\t';
      case 'b': return '\b';
      case 'r': return '\r';
      case 'f': return '\f';
      case '\\': return '\\';
      case '\'': return '\'';
      case '"': return '"';
      case 'u': {
        int v = 0;
        for (int i = 0; i < 4; i++) {
          // At end of input next returns -1, which as a char is not a hex digit, so a short escape
          // is an error.
          int d = Character.digit((char) next(), 16);
          if (d < 0) throw error("bad \\u escape");
          v = (v << 4) | d;
        }
        return (char) v;
      }
      default:
        // Up to three octal digits are read, so "\101" gives 65; any later digit stays in the
        // text.
        if (c >= '0' && c <= '7') {
          int v = c - '0';
          for (int i = 0; i < 2 && peek() >= '0' && peek() <= '7'; i++)
            v = (v << 3) | (next() - '0');
          return (char) v;
        }
        throw error("bad escape");
    }
  }

  //-------------------------------------
  Object string() throws ParseError {
    next();
    StringBuilder buf = new StringBuilder();
    while (true) {
      int c = next();
      if (c == -1) throw error("unterminated string");
      if (c == '"') return buf.toString();
      // A backslash starts an escape; every other byte is appended as it is.
      buf.append(c == '\\' ? escaped() : (char) c);
    }
  }

  //-------------------------------------
  Object character() throws ParseError {
    next();
    int c = next();
    if (c == -1) throw error("unterminated character");
    char ch = c == '\\' ? escaped() : (char) c;
    // Exactly one char or escape must sit between the quotes.
    if (next() != '\'') throw error("unterminated character");
    return Character.valueOf(ch);
  }

  //-------------------------------------
  Object number() throws ParseError {
    StringBuilder buf = new StringBuilder();
    while (peek() != -1) {
      char c = (char) peek();
      if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '+') {
        // A sign inside the number is kept only right after e or E, so "1e-5" stays whole while
        // "3-4" stops at "3".
        if ((c == '-' || c == '+') && buf.length() > 0) {
          char prev = buf.charAt(buf.length() - 1);
          if (prev != 'e' && prev != 'E') break;
        }
        buf.append(c);
        next();
      }
      else break;
    }
    // The byte that ends the number is consumed unless the caller still needs it as a delimiter;
    // in "12 ]" the space is used up.
    if (peek() != -1 && !isDelimiter(peek())) next();
    String s = buf.toString();
    try {
      char last = Character.toLowerCase(s.charAt(s.length() - 1));
      boolean hex = s.startsWith("0x") || s.startsWith("0X") || s.startsWith("-0x") || s.startsWith("-0X")
        || s.startsWith("+0x") || s.startsWith("+0X");
      // The l/L suffix is cut before decoding, so "0x10L" gives Long 16.
      if (last == 'l') return Long.decode(s.substring(0, s.length() - 1));
      // Hex literals skip the float and double tests because f, d and e are hex digits, so "0x1F"
      // is Integer 31.
      if (!hex && last == 'f') return Float.valueOf(s);
      if (!hex && (last == 'd' || s.indexOf('.') != -1 || s.indexOf('e') != -1 || s.indexOf('E') != -1))
        return Double.valueOf(s);
      // Integer.decode reads a leading 0 as octal: "010" gives 8, and "08" fails as a bad number.
      return Integer.decode(s);
    }
    catch (RuntimeException exc) {
      // NumberFormatException, or a RuntimeException from an odd form, becomes a ParseError with
      // the line.
      throw error("bad number " + s);
    }
  }

  //-------------------------------------
  boolean isDelimiter(int pChar) {
    return pChar == ',' || pChar == ']' || pChar == '}' || pChar == ')' || pChar == '=';
  }

  //-------------------------------------
  Object name() throws ParseError {
    StringBuilder buf = new StringBuilder();
    // Names may contain '.', so "a.b(1)" is a call of the function "a.b".
    while (peek() != -1 && (Character.isJavaIdentifierPart((char) peek()) || peek() == '.'))
      buf.append((char) next());
    String name = buf.toString();
    if (peek() == '(') {
      next();
      FunctionCall call = new FunctionCall(name, elements(')'));
      // The handler's return value becomes the element; without a handler the FunctionCall itself
      // is returned.
      return mFunctionCallHandler == null ? call : mFunctionCallHandler.handleFunctionCall(call);
    }
    if (name.equals("null")) return null;
    if (name.equals("true")) return Boolean.TRUE;
    if (name.equals("false")) return Boolean.FALSE;
    // Only null, true and false are accepted as bare names.
    throw error("unknown name " + name);
  }
}
