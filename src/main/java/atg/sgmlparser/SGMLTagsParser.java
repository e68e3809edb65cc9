/*
 * Scans a whole page held as one string with a single cursor and reports each piece, in page
 * order, to the processor. parse() jumps from one '<' to the next and checks "<%--" before "<%"
 * and "<!--" before "<!" so that the longer form wins. Text between recognised pieces is held back
 * and reported as one content piece just before the next piece, and once more at the end of the
 * page. parseAttributes shares the cursor with parse() and leaves it just after the last
 * attribute. Errors are handed to the processor or thrown, as the processor chooses.
 */
package atg.sgmlparser;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads an HTML (SGML) page and reports its pieces to an SGMLTagsProcessor:
 * text, start and end tags with their attributes, comments, server-side
 * includes (&lt;!--#name ... --&gt;), declarations (&lt;!...&gt;), and JSP
 * elements (&lt;% ... %&gt;, &lt;%-- ... --%&gt;).  Offsets are character
 * positions, lines are 1-based.
 */
public class SGMLTagsParser
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sgmlparser/SGMLTagsParser.java#1 $$Change: 651448 $";

  /**
   * The whole page; every offset handed to the processor indexes into it.
   */
  String mText;
  /**
   * Cursor shared by parse() and parseAttributes(); each branch moves it past what it consumed
   * before the next search.
   */
  int mPos;
  SGMLTagsProcessor mProcessor;

  SGMLTagsParser(String pText, SGMLTagsProcessor pProcessor) {
    mText = pText;
    mProcessor = pProcessor;
  }

  /** Parses the page the reader gives */
  public static void parse(Reader pIn, SGMLTagsProcessor pProcessor) throws ParseError, IOException {
    // Reads the reader to its end first, since the scan searches ahead with indexOf and needs the
    // whole text.
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[8192];
    for (int n; (n = pIn.read(buf)) > 0; ) sb.append(buf, 0, n);
    new SGMLTagsParser(sb.toString(), pProcessor).parse();
  }

  /**
   * Counts the newlines before the offset, so each call walks the text from its start; for "a\nb",
   * line(2) is 2.
   */
  int line(int pOffset) {
    int l = 1;
    for (int i = 0; i < pOffset && i < mText.length(); i++) if (mText.charAt(i) == '\n') l++;
    return l;
  }

  /**
   * When the processor takes errors, it gets the start line, the line of the cursor and a null
   * expected list, and the scan goes on from wherever the caller put mPos. Otherwise the error is
   * thrown with its start line and parsing stops.
   */
  void error(int pStart, String pMessage) throws ParseError {
    if (mProcessor.handleErrors())
      mProcessor.handleError(line(pStart), line(mPos), pMessage, null);
    else
      throw new ParseError(pMessage, line(pStart));
  }

  /**
   * Reports nothing for an empty range, so pieces that follow one another directly produce no
   * empty content.
   */
  void content(int pStart, int pEnd) {
    if (pEnd > pStart)
      mProcessor.handleContent(mText.substring(pStart, pEnd), pStart, pEnd, line(pStart), line(pEnd));
  }

  /**
   * textStart marks the first character not yet reported; each handled piece moves it to mPos at
   * the bottom of the loop.
   */
  void parse() throws ParseError {
    int textStart = 0;
    int len = mText.length();
    while (mPos < len) {
      int lt = mText.indexOf('<', mPos);
      if (lt < 0) break;
      int start = lt;
      if (mText.startsWith("<%--", lt)) {
        int end = mText.indexOf("--%>", lt + 4);
        // On an unclosed piece the cursor steps past the '<' and textStart stays put, so that '<'
        // and what follows are later reported as ordinary text.
        if (end < 0) { mPos = lt + 1; error(start, "unclosed JSP comment"); continue; }
        content(textStart, lt);
        mPos = end + 4;
        mProcessor.handleJSPComment(mText.substring(lt, mPos), lt, mPos, line(lt), line(mPos));
      }
      else if (mText.startsWith("<%", lt)) {
        int end = mText.indexOf("%>", lt + 2);
        if (end < 0) { mPos = lt + 1; error(start, "unclosed JSP element"); continue; }
        content(textStart, lt);
        int p = lt + 2;
        String name = "<%";
        Attributes atts = null;
        // Takes '=' or '!' into the name: for "<%= x %>" the start name is "<%=" and the end image
        // is " x %>".
        if (p < len && (mText.charAt(p) == '=' || mText.charAt(p) == '!')) name = "<%" + mText.charAt(p++);
        else if (p < len && mText.charAt(p) == '@') {
          name = "<%@";
          p++;
          while (p < end && Character.isWhitespace(mText.charAt(p))) p++;
          int ns = p;
          while (p < end && !Character.isWhitespace(mText.charAt(p))) p++;
          // A directive's name is its first word, e.g. "<%@ page".
          name = "<%@ " + mText.substring(ns, p);
          mPos = p;
          // Bounded by the "%>" so that '>' and "/>" inside the directive do not end the attribute
          // scan.
          atts = parseAttributes(end);
        }
        mProcessor.handleStartJSP(name, lt, p, line(lt), line(p), atts);
        mPos = end + 2;
        // A directive passes its end offset as both bounds, so its image is just "%>"; other
        // elements pass the code between the name and "%>".
        mProcessor.handleEndJSP(mText.substring(atts == null ? p : end, end) + "%>", p, mPos,
                                line(p), line(mPos));
      }
      else if (mText.startsWith("<!--", lt)) {
        int end = mText.indexOf("-->", lt + 4);
        if (end < 0) { mPos = lt + 1; error(start, "unclosed comment"); continue; }
        content(textStart, lt);
        // A '#' directly after "<!--" makes a server-side include; its name runs up to the first
        // whitespace.
        if (lt + 4 < len && mText.charAt(lt + 4) == '#') {
          int p = lt + 5;
          int ns = p;
          while (p < end && !Character.isWhitespace(mText.charAt(p))) p++;
          String ssi = mText.substring(ns, p);
          mPos = p;
          Attributes atts = parseAttributes(end);
          mPos = end + 3;
          mProcessor.handleSSI(ssi, lt, mPos, line(lt), line(mPos), atts);
        }
        else {
          mPos = end + 3;
          // The comment text excludes the "<!--" and "-->" delimiters.
          mProcessor.handleComment(mText.substring(lt + 4, end), lt, mPos, line(lt), line(mPos));
        }
      }
      else if (mText.startsWith("<!", lt)) {
        int end = mText.indexOf('>', lt + 2);
        if (end < 0) { mPos = lt + 1; error(start, "unclosed declaration"); continue; }
        content(textStart, lt);
        mPos = end + 1;
        // Declaration text without "<!" and ">", e.g. "DOCTYPE html" for "<!DOCTYPE html>".
        mProcessor.handleMarkup(mText.substring(lt + 2, end), lt, mPos, line(lt), line(mPos));
      }
      else if (lt + 1 < len && mText.charAt(lt + 1) == '/' && lt + 2 < len &&
               Character.isLetter(mText.charAt(lt + 2))) {
        int end = mText.indexOf('>', lt + 2);
        if (end < 0) { mPos = lt + 1; error(start, "unclosed end tag"); continue; }
        content(textStart, lt);
        mPos = end + 1;
        // The name is everything up to '>' with its spaces trimmed, so "</p >" gives "p".
        mProcessor.handleEndTag(mText.substring(lt + 2, end).trim(), lt, mPos, line(lt), line(mPos));
      }
      else if (lt + 1 < len && Character.isLetter(mText.charAt(lt + 1))) {
        int p = lt + 1;
        // The name stops at whitespace, '>' or "/>", so "<br/>" gives "br".
        while (p < len && !Character.isWhitespace(mText.charAt(p)) && mText.charAt(p) != '>' &&
               !(mText.charAt(p) == '/' && p + 1 < len && mText.charAt(p + 1) == '>')) p++;
        String name = mText.substring(lt + 1, p);
        content(textStart, lt);
        mPos = p;
        Attributes atts = parseAttributes(-1);
        // Steps over the '/' of "/>" so that the '>' test below passes for self-closing tags.
        if (mPos < len && mText.charAt(mPos) == '/') mPos++;
        if (mPos >= len || mText.charAt(mPos) != '>') {
          error(start, "unclosed tag " + name);
          // Moves textStart past the tag, so the text of an unclosed tag is not reported as
          // content.
          textStart = mPos;
          continue;
        }
        mPos++;
        mProcessor.handleStartTag(name, lt, mPos, line(lt), line(mPos), atts);
        // Script and style bodies are reported as one content piece up to the first "</script" or
        // "</style" in any case, with no end tag required; tags inside are never parsed. Without
        // such an end tag, the body runs to the end of the page.
        if (name.equalsIgnoreCase("script") || name.equalsIgnoreCase("style")) {
          int end = mText.toLowerCase().indexOf("</" + name.toLowerCase(), mPos);
          if (end < 0) end = len;
          content(mPos, end);
          mPos = end;
        }
      }
      else {
        // A '<' that starts nothing recognised, as in "a < b", stays part of the pending text.
        mPos = lt + 1;
        continue;
      }
      textStart = mPos;
    }
    content(textStart, len);
    mProcessor.handleEOF(len, line(len));
  }

  /**
   * Reads attributes from mPos up to the end of the tag ('>' or "/>"), or
   * up to pEnd when it is given.
   */
  Attributes parseAttributes(int pEnd) throws ParseError {
    Attributes atts = new Attributes();
    // With pEnd given, the scan stops there and '>' or "/>" do not end it; with pEnd below 0 it
    // runs to the end of the text and stops at '>' or "/>".
    int len = pEnd >= 0 ? pEnd : mText.length();
    while (true) {
      while (mPos < len && Character.isWhitespace(mText.charAt(mPos))) mPos++;
      if (mPos >= len) break;
      char c = mText.charAt(mPos);
      if (pEnd < 0 && (c == '>' || (c == '/' && mPos + 1 < len && mText.charAt(mPos + 1) == '>'))) break;
      int ns = mPos;
      while (mPos < len && !Character.isWhitespace(mText.charAt(mPos)) && mText.charAt(mPos) != '=' &&
             mText.charAt(mPos) != '>' && !(pEnd < 0 && mText.charAt(mPos) == '/' &&
                                              mPos + 1 < len && mText.charAt(mPos + 1) == '>')) mPos++;
      // A character that can start no name, such as a stray '=', is skipped so the loop always
      // advances.
      if (mPos == ns) { mPos++; continue; }
      AttributeName name = new AttributeName(mText.substring(ns, mPos));
      int p = mPos;
      while (p < len && Character.isWhitespace(mText.charAt(p))) p++;
      AttributeValue value = null;
      if (p < len && mText.charAt(p) == '=') {
        p++;
        while (p < len && Character.isWhitespace(mText.charAt(p))) p++;
        // Zero stands for no value character left after '='.
        char q = p < len ? mText.charAt(p) : 0;
        if (q == '"' || q == '\'') {
          int end = mText.indexOf(q, p + 1);
          // Returns the attributes read so far with the cursor at the limit; if the error is
          // thrown, the whole parse stops.
          if (end < 0) { mPos = len; error(ns, "unclosed attribute value"); return atts; }
          value = new AttributeValue(mText.substring(p + 1, end), q);
          p = end + 1;
        }
        else {
          int vs = p;
          while (p < len && !Character.isWhitespace(mText.charAt(p)) && mText.charAt(p) != '>') p++;
          // An unquoted value ends at whitespace or '>' and is stored with quote 0.
          value = new AttributeValue(mText.substring(vs, p), (char) 0);
        }
        mPos = p;
      }
      // A name with no '=' is stored with a null value.
      atts.addAttribute(new Attribute(name, value));
    }
    return atts;
  }
}
