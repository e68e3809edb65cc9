package atg.jspparser;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Parses a JSP page in standard syntax into a ParsedFile: template text,
 * comments, directives, declarations, scriptlets, expressions and the
 * actions of the <code>jsp</code> prefix and of the tag libraries the page
 * declares.  "<code>&lt;\%</code>" in template text stands for
 * "<code>&lt;%</code>".  Errors are recorded in the ParsedFile; include
 * directives are followed by subclasses (see ExtendedJspParser).
 */
public class JspParser
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/JspParser.java#1 $$Change: 651448 $";

  /** The character set a page is read in until it declares one */
  public static final String LATIN1 = "ISO-8859-1";

  //-------------------------------------
  ParserHandler mHandler;
  String mURI;
  ParseContext mContext;
  /** The character set the page is parsed in, null for Latin-1 */
  String mCharset;
  /** If true, each escape in template text starts a new template element */
  boolean mSplitTemplateForEscapes;
  ParsedFile mParsedFile;

  /** The character set the current parse reads the page in */
  String mReadCharset = LATIN1;
  /** Prefixes used in template tags before a taglib directive declared them */
  HashSet mTemplatePrefixes = new HashSet();

  // scanning state
  String mText;
  int mPos;
  Location mLocation;
  StringBuffer mTemplate = new StringBuffer();
  Location mTemplateStart;

  //-------------------------------------
  public JspParser(ParserHandler pHandler, String pURI,
                   ParseContext pContext, String pCharset) {
    mHandler = pHandler;
    mURI = pURI;
    mContext = pContext;
    mCharset = pCharset;
    mParsedFile = new ParsedFile(pURI, pContext);
  }

  //-------------------------------------
  /** The result of the parse */
  public ParsedFile getParsedFile() {
    return mParsedFile;
  }

  /** Parse the page read as Latin-1 */
  public ParsedFile parseAsLatin1(ParserHandler pHandler, String pURI, ParseContext pContext)
    throws FileNotFoundException, IOException
  {
    return parse(pHandler, pURI, pContext, LATIN1);
  }

  /** Parse the page read in the given character set */
  public ParsedFile parseAsCharset(ParserHandler pHandler, String pURI,
                                   ParseContext pContext, String pCharset)
    throws FileNotFoundException, UnsupportedEncodingException, IOException
  {
    return parse(pHandler, pURI, pContext, pCharset);
  }

  ParsedFile parse(ParserHandler pHandler, String pURI, ParseContext pContext, String pCharset)
    throws IOException
  {
    mHandler = pHandler;
    mURI = pURI;
    mContext = pContext;
    mReadCharset = pCharset;
    mParsedFile = new ParsedFile(pURI, pContext);
    InputStream in = pHandler.getInputStreamForURI(pURI);
    try {
      processFile(in);
    }
    finally {
      in.close();
    }
    return mParsedFile;
  }

  /** True if the character set reads a page the same as Latin-1 does */
  public static boolean isLatin1Equivalent(String pCharset) {
    String cs = pCharset.trim().toUpperCase().replace('_', '-');
    return cs.equals("ISO-8859-1") || cs.equals("ISO8859-1") || cs.equals("LATIN1") ||
      cs.equals("8859-1") || cs.equals("US-ASCII") || cs.equals("ASCII");
  }

  //-------------------------------------
  /** Add an element to the parsed file */
  void addParsedElement(ParsedElement pElement) {
    mParsedFile.addElement(pElement);
  }

  /** Act on a directive: page character set, tag library prefixes, includes */
  void processDirective(ParsedDirective pDirective) {
    String name = pDirective.getName();
    if ("page".equals(name)) {
      String cs = null;
      ParsedAttribute enc = pDirective.getAttribute("pageEncoding");
      ParsedAttribute type = pDirective.getAttribute("contentType");
      if (enc != null)
        cs = enc.getValue();
      else if (type != null) {
        int i = type.getValue().toLowerCase().indexOf("charset=");
        if (i >= 0)
          cs = type.getValue().substring(i + 8).trim();
      }
      if (cs != null && cs.length() > 0 && mContext.getCharset() == null)
        mContext.setCharset(cs);
    }
    else if ("taglib".equals(name)) {
      ParsedAttribute prefix = pDirective.getAttribute("prefix");
      ParsedAttribute uri = pDirective.getAttribute("uri");
      if (prefix == null)
        addError(Constants.TAGLIB_WITHOUT_PREFIX_ATTR, pDirective.getRange().getStart());
      else if (uri == null)
        addError(Constants.TAGLIB_WITHOUT_URI_ATTR, pDirective.getRange().getStart());
      else {
        if (mTemplatePrefixes.contains(prefix.getValue()))
          addError(MessageFormat.format(Constants.TAGLIB_PREFIX_WAS_TEMPLATE, prefix.getValue()),
                   pDirective.getRange().getStart());
        mContext.addTaglib(prefix.getValue(), uri.getValue());
      }
    }
    else if (pDirective instanceof ParsedIncludeDirective) {
      processIncludeDirective((ParsedIncludeDirective) pDirective);
    }
  }

  /** Follow an include directive; this parser does not */
  void processIncludeDirective(ParsedIncludeDirective pDirective) {
  }

  /** A URI relative to the page's directory made absolute */
  String relativeToAbsoluteURI(String pURI) {
    if (pURI.startsWith("/"))
      return pURI;
    String dir = mURI.substring(0, mURI.lastIndexOf('/') + 1);
    String uri = dir + pURI;
    // resolve "." and ".." segments
    List segs = new ArrayList();
    String[] parts = uri.split("/");
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].length() == 0 || parts[i].equals(".")) continue;
      if (parts[i].equals("..")) {
        if (!segs.isEmpty()) segs.remove(segs.size() - 1);
      }
      else segs.add(parts[i]);
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < segs.size(); i++)
      sb.append('/').append(segs.get(i));
    return sb.toString();
  }

  void addError(String pMessage, Location pLocation) {
    mParsedFile.addError(pMessage, pLocation);
  }

  /** Print the command line usage */
  static void usage() {
    System.err.println("usage: java atg.jspparser.ExtendedJspParser <root-directory> <uri> -dump|-jsp|-xml <output-file>");
    System.err.println("  Example: java atg.jspparser.ExtendedJspParser . /test.jsp -xml test.xml");
  }

  //-------------------------------------
  // Scanning
  //-------------------------------------

  /** Read the page and parse its elements */
  void processFile(InputStream pIn) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = pIn.read(buf)) > 0; )
      bytes.write(buf, 0, n);
    mText = new String(bytes.toByteArray(), mReadCharset);
    mPos = 0;
    mLocation = new Location(0, 1, 1);
    mTemplate.setLength(0);

    while (mPos < mText.length()) {
      if (startsWith("<%--")) {
        Location start = startElement(4);
        String text = scanTo("--%>", Constants.UNEXPECTED_EOF, start);
        addParsedElement(new ParsedComment(text, range(start)));
      }
      else if (startsWith("<%@")) {
        scanDirective();
      }
      else if (startsWith("<%!")) {
        Location start = startElement(3);
        addParsedElement(new ParsedDeclaration(scanTo("%>", Constants.END_TAG_EXPECTED, start), range(start)));
      }
      else if (startsWith("<%=")) {
        Location start = startElement(3);
        addParsedElement(new ParsedExpression(scanTo("%>", Constants.END_TAG_EXPECTED, start), range(start)));
      }
      else if (startsWith("<%")) {
        Location start = startElement(2);
        addParsedElement(new ParsedScriptlet(scanTo("%>", Constants.END_TAG_EXPECTED, start), range(start)));
      }
      else if (startsWith("<\\%")) {
        if (mSplitTemplateForEscapes) flushTemplate();
        templateChars("<%", 3);
        if (mSplitTemplateForEscapes) flushTemplate();
      }
      else if (startsWith("</") && actionPrefix(mPos + 2) != null) {
        scanEndAction();
      }
      else if (startsWith("<") && actionPrefix(mPos + 1) != null) {
        scanAction();
      }
      else {
        if (startsWith("<")) {
          // a tag of an undeclared prefix is template text
          String name = nameAt(mPos + (startsWith("</") ? 2 : 1));
          if (name.indexOf(':') > 0)
            mTemplatePrefixes.add(name.substring(0, name.indexOf(':')));
        }
        templateChars(mText.substring(mPos, mPos + 1), 1);
      }
    }
    flushTemplate();
  }

  boolean startsWith(String pPrefix) {
    return mText.startsWith(pPrefix, mPos);
  }

  /** Consume pCount characters */
  void advance(int pCount) {
    for (int i = 0; i < pCount && mPos < mText.length(); i++)
      mLocation.advance(mText.charAt(mPos++));
  }

  Location here() {
    return new Location(mLocation);
  }

  LocationRange range(Location pStart) {
    return new LocationRange(pStart, here());
  }

  /** End the template text before an element; skip the element's opening */
  Location startElement(int pOpenLength) {
    flushTemplate();
    Location start = here();
    advance(pOpenLength);
    return start;
  }

  void templateChars(String pChars, int pLength) {
    if (mTemplate.length() == 0)
      mTemplateStart = here();
    mTemplate.append(pChars);
    advance(pLength);
  }

  void flushTemplate() {
    if (mTemplate.length() > 0) {
      addParsedElement(new ParsedTemplateText(mTemplate.toString(), range(mTemplateStart)));
      mTemplate.setLength(0);
    }
  }

  /** The text up to pEnd, consuming pEnd; at end of file an error */
  String scanTo(String pEnd, String pError, Location pStart) {
    int end = mText.indexOf(pEnd, mPos);
    if (end < 0) {
      addError(pError, pStart);
      String text = mText.substring(mPos);
      advance(text.length());
      return text;
    }
    String text = mText.substring(mPos, end);
    advance(end - mPos + pEnd.length());
    return text;
  }

  /** The tag name at pAt (letters, digits, _ . - :) */
  String nameAt(int pAt) {
    int i = pAt;
    while (i < mText.length()) {
      char c = mText.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-' || c == ':'))
        break;
      i++;
    }
    return mText.substring(pAt, i);
  }

  /** The prefix of an action's name at pAt, if "jsp" or a declared tag library's */
  String actionPrefix(int pAt) {
    String name = nameAt(pAt);
    int colon = name.indexOf(':');
    if (colon <= 0 || colon == name.length() - 1)
      return null;
    String prefix = name.substring(0, colon);
    return (prefix.equals("jsp") || mContext.isTaglibPrefix(prefix)) ? prefix : null;
  }

  void skipWhitespace() {
    while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos)))
      advance(1);
  }

  //-------------------------------------
  void scanDirective() {
    Location start = startElement(3);
    skipWhitespace();
    String name = nameAt(mPos);
    advance(name.length());
    List atts = new ArrayList();
    while (true) {
      skipWhitespace();
      if (mPos >= mText.length()) {
        addError(Constants.DIRECTIVE_END_TAG_EXPECTED, start);
        break;
      }
      if (startsWith("%>")) {
        advance(2);
        break;
      }
      if (startsWith("/>")) {
        addError(Constants.UNEXPECTED_DIRECTIVE_END_TAG, here());
        advance(2);
        break;
      }
      if (startsWith("%")) {
        addError(Constants.UNEXPECTED_DIRECTIVE_PERCENT, here());
        advance(1);
        continue;
      }
      ParsedAttribute att = scanAttribute(Constants.DIRECTIVE_VALUE_REQUIRED);
      if (att == null) {
        addError(Constants.DIRECTIVE_END_TAG_EXPECTED, start);
        break;
      }
      atts.add(att);
    }
    ParsedDirective directive = "include".equals(name)
      ? new ParsedIncludeDirective(name, atts, range(start))
      : new ParsedDirective(name, atts, range(start));
    addParsedElement(directive);
    processDirective(directive);
  }

  /**
   * An attribute: name="value", name='value' or name="&lt;%= expr %&gt;".
   * Null, with nothing consumed, if no attribute name is at the position.
   */
  ParsedAttribute scanAttribute(String pValueRequired) {
    Location start = here();
    String name = nameAt(mPos);
    if (name.length() == 0)
      return null;
    advance(name.length());
    skipWhitespace();
    if (!startsWith("=")) {
      addError(MessageFormat.format(pValueRequired, name), start);
      return new ParsedAttribute(name, "", false, range(start));
    }
    advance(1);
    skipWhitespace();
    char quote = mPos < mText.length() ? mText.charAt(mPos) : 0;
    if (quote != '"' && quote != '\'') {
      addError(MessageFormat.format(pValueRequired, name), start);
      return new ParsedAttribute(name, "", false, range(start));
    }
    advance(1);
    if (startsWith("<%=")) {
      // a runtime expression may hold the quote character
      advance(3);
      int end = mText.indexOf("%>", mPos);
      if (end < 0) {
        addError(MessageFormat.format(Constants.BAD_RUNTIME_EXPRESSION, name), start);
        end = mText.length();
      }
      String expr = mText.substring(mPos, end);
      advance(end - mPos + 2);
      if (startsWith(String.valueOf(quote)))
        advance(1);
      else
        addError(MessageFormat.format(Constants.BAD_RUNTIME_EXPRESSION, name), start);
      return new ParsedAttribute(name, expr, true, range(start));
    }
    int end = mText.indexOf(quote, mPos);
    if (end < 0) {
      addError(Constants.UNEXPECTED_EOF, start);
      end = mText.length();
    }
    String value = mText.substring(mPos, end);
    advance(end - mPos + 1);
    return new ParsedAttribute(name, value, false, range(start));
  }

  void scanAction() {
    Location start = startElement(1);
    String name = nameAt(mPos);
    advance(name.length());
    int colon = name.indexOf(':');
    List atts = new ArrayList();
    boolean empty = false;
    while (true) {
      skipWhitespace();
      if (mPos >= mText.length()) {
        addError(MessageFormat.format(Constants.TAG_END_EXPECTED, name), start);
        break;
      }
      if (startsWith("/>")) {
        advance(2);
        empty = true;
        break;
      }
      if (startsWith(">")) {
        advance(1);
        break;
      }
      ParsedAttribute att = scanAttribute(Constants.ATTRIBUTE_VALUE_REQUIRED);
      if (att == null) {
        addError(MessageFormat.format(Constants.TAG_END_EXPECTED, name), start);
        advance(1);
        continue;
      }
      atts.add(att);
    }
    addParsedElement(new ParsedAction(name.substring(0, colon), name.substring(colon + 1),
                                      atts, empty, range(start)));
  }

  void scanEndAction() {
    Location start = startElement(2);
    String name = nameAt(mPos);
    advance(name.length());
    skipWhitespace();
    if (startsWith(">"))
      advance(1);
    else
      addError(MessageFormat.format(Constants.TAG_END_EXPECTED, name), start);
    int colon = name.indexOf(':');
    addParsedElement(new ParsedEndAction(name.substring(0, colon), name.substring(colon + 1),
                                         range(start)));
  }
}
