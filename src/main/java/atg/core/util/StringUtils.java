package atg.core.util;

import java.util.ArrayList;

/**
 * Static string utilities: blank tests, splitting and joining, replacing,
 * case conversion and HTML escaping.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/StringUtils.java $
 */
public class StringUtils
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/StringUtils.java $";

  /** characters that have a meaning in a regular expression */
  static final String REGEX_SPECIALS = "\\[]{}()^$.|*+?";

  //-------------------------------------
  // Tests
  //-------------------------------------

  /**
   * Returns true if the string is null or holds only whitespace.
   */
  public static boolean isBlank(String pStr) {
    if (pStr == null) return true;
    for (int i = 0; i < pStr.length(); i++) {
      if (!Character.isWhitespace(pStr.charAt(i))) return false;
    }
    return true;
  }

  //-------------------------------------
  /**
   * Returns true if the string is null or has length 0.
   */
  public static boolean isEmpty(String pStr) {
    return pStr == null || pStr.length() == 0;
  }

  //-------------------------------------
  /**
   * Returns pDefault if the string is blank, the string otherwise.
   */
  public static String extractStringIfBlank(String pStr, String pDefault) {
    return isBlank(pStr) ? pDefault : pStr;
  }

  //-------------------------------------
  /**
   * Returns true if both arrays are null, or have equal strings in the
   * same order.
   */
  public static boolean arrayEquals(String[] pA, String[] pB) {
    if (pA == pB) return true;
    if (pA == null || pB == null || pA.length != pB.length) return false;
    for (int i = 0; i < pA.length; i++) {
      if (pA[i] == null ? pB[i] != null : !pA[i].equals(pB[i])) return false;
    }
    return true;
  }

  //-------------------------------------
  /**
   * Returns how many times the character occurs in the string.
   */
  public static int numOccurrences(String pStr, char pChar) {
    int count = 0;
    if (pStr != null) {
      for (int i = 0; i < pStr.length(); i++)
        if (pStr.charAt(i) == pChar) count++;
    }
    return count;
  }

  //-------------------------------------
  // Splitting and joining
  //-------------------------------------

  /**
   * Splits the string at each occurrence of the character.  Empty pieces
   * are kept, so "/a/b" gives {"", "a", "b"} and there is always at least
   * one piece.  Returns null for null.
   */
  public static String[] splitStringAtCharacter(String pStr, char pSep) {
    if (pStr == null) return null;
    ArrayList list = new ArrayList();
    int start = 0;
    int len = pStr.length();
    for (int i = 0; i <= len; i++) {
      if (i == len || pStr.charAt(i) == pSep) {
        list.add(pStr.substring(start, i));
        start = i + 1;
      }
    }
    return (String[]) list.toArray(new String[list.size()]);
  }

  //-------------------------------------
  /**
   * Splits the string at each occurrence of the separator string.  Empty
   * pieces are left out.  Returns null for null.
   */
  public static String[] splitStringAtString(String pStr, String pSep) {
    if (pStr == null) return null;
    if (isEmpty(pSep)) return new String[] { pStr };
    ArrayList list = new ArrayList();
    int start = 0;
    int idx;
    while ((idx = pStr.indexOf(pSep, start)) != -1) {
      if (idx > start) list.add(pStr.substring(start, idx));
      start = idx + pSep.length();
    }
    if (start < pStr.length()) list.add(pStr.substring(start));
    return (String[]) list.toArray(new String[list.size()]);
  }

  //-------------------------------------
  /**
   * Splits the string at the character, except where the character is
   * inside double quotes.  The quotes are removed from the pieces and a
   * backslash takes the next character as is.  So
   * <code>"a=1,2",b</code> gives {"a=1,2", "b"}.  Empty pieces are left
   * out; returns null for null.
   */
  public static String[] splitStringAtCharacterWithQuoting(String pStr, char pSep) {
    if (pStr == null) return null;
    ArrayList list = new ArrayList();
    StringBuilder cur = new StringBuilder();
    boolean inQuotes = false;
    boolean quoted = false;
    int len = pStr.length();
    for (int i = 0; i < len; i++) {
      char c = pStr.charAt(i);
      if (c == '\\' && i + 1 < len) {
        cur.append(pStr.charAt(++i));
      }
      else if (c == '"') {
        inQuotes = !inQuotes;
        quoted = true;
      }
      else if (c == pSep && !inQuotes) {
        if (cur.length() > 0 || quoted) list.add(cur.toString());
        cur.setLength(0);
        quoted = false;
      }
      else {
        cur.append(c);
      }
    }
    if (cur.length() > 0 || quoted) list.add(cur.toString());
    return (String[]) list.toArray(new String[list.size()]);
  }

  //-------------------------------------
  /**
   * Joins the strings with the separator; a string that holds the
   * separator, a quote or a backslash is put in double quotes (with
   * quotes and backslashes escaped), so that
   * {@link #splitStringAtCharacterWithQuoting} gives the strings back.
   */
  public static String joinStringsWithQuoting(String[] pStrs, char pSep) {
    if (pStrs == null) return null;
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < pStrs.length; i++) {
      if (i > 0) buf.append(pSep);
      String s = pStrs[i] == null ? "" : pStrs[i];
      if (s.indexOf(pSep) != -1 || s.indexOf('"') != -1 || s.indexOf('\\') != -1 || s.length() == 0) {
        buf.append('"');
        for (int j = 0; j < s.length(); j++) {
          char c = s.charAt(j);
          if (c == '"' || c == '\\') buf.append('\\');
          buf.append(c);
        }
        buf.append('"');
      }
      else {
        buf.append(s);
      }
    }
    return buf.toString();
  }

  //-------------------------------------
  /**
   * Joins the string forms of the objects with the separator.
   */
  public static String makeList(Object[] pObjects, String pSep) {
    if (pObjects == null) return null;
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < pObjects.length; i++) {
      if (i > 0) buf.append(pSep);
      buf.append(pObjects[i]);
    }
    return buf.toString();
  }

  //-------------------------------------
  // Changing strings
  //-------------------------------------

  /**
   * Replaces every occurrence of pOld in pStr with pNew.
   */
  public static String replace(String pStr, String pOld, String pNew) {
    if (pStr == null || isEmpty(pOld)) return pStr;
    int idx = pStr.indexOf(pOld);
    if (idx == -1) return pStr;
    if (pNew == null) pNew = "";
    StringBuilder buf = new StringBuilder(pStr.length() + 16);
    int start = 0;
    while (idx != -1) {
      buf.append(pStr, start, idx).append(pNew);
      start = idx + pOld.length();
      idx = pStr.indexOf(pOld, start);
    }
    buf.append(pStr, start, pStr.length());
    return buf.toString();
  }

  //-------------------------------------
  /**
   * Replaces every occurrence of the character in pStr with pNew.
   */
  public static String replace(String pStr, char pOld, String pNew) {
    return replace(pStr, String.valueOf(pOld), pNew);
  }

  //-------------------------------------
  /**
   * Removes every character of pChars from the string.
   */
  public static String removeCharacters(String pStr, String pChars) {
    if (pStr == null || pChars == null) return pStr;
    StringBuilder buf = new StringBuilder(pStr.length());
    for (int i = 0; i < pStr.length(); i++) {
      char c = pStr.charAt(i);
      if (pChars.indexOf(c) == -1) buf.append(c);
    }
    return buf.length() == pStr.length() ? pStr : buf.toString();
  }

  //-------------------------------------
  /**
   * Removes carriage returns and line feeds (header splitting).
   */
  public static String removeCRLF(String pStr) {
    return removeCharacters(pStr, "\r\n");
  }

  //-------------------------------------
  /**
   * Turns each run of whitespace into one space and trims the ends.
   */
  public static String normalizeWhitespace(String pStr) {
    if (pStr == null) return null;
    StringBuilder buf = new StringBuilder(pStr.length());
    boolean space = false;
    for (int i = 0; i < pStr.length(); i++) {
      char c = pStr.charAt(i);
      if (Character.isWhitespace(c)) {
        space = buf.length() > 0;
      }
      else {
        if (space) buf.append(' ');
        space = false;
        buf.append(c);
      }
    }
    return buf.toString();
  }

  //-------------------------------------
  /**
   * Escapes the characters that have a meaning in a regular expression,
   * so the result matches the string literally.
   */
  public static String literalizeForRegex(String pStr) {
    if (pStr == null) return null;
    StringBuilder buf = new StringBuilder(pStr.length() + 8);
    for (int i = 0; i < pStr.length(); i++) {
      char c = pStr.charAt(i);
      if (REGEX_SPECIALS.indexOf(c) != -1) buf.append('\\');
      buf.append(c);
    }
    return buf.toString();
  }

  //-------------------------------------
  /**
   * Upper case in a locale-independent way; returns the same string if
   * nothing changes.
   */
  public static String toUpperCase(String pStr) {
    return pStr == null ? null : pStr.toUpperCase(java.util.Locale.ENGLISH);
  }

  //-------------------------------------
  /**
   * Lower case in a locale-independent way.
   */
  public static String toLowerCase(String pStr) {
    return pStr == null ? null : pStr.toLowerCase(java.util.Locale.ENGLISH);
  }

  //-------------------------------------
  /**
   * Converts &lt;, &gt;, &amp; and &quot; to their HTML entities.
   */
  public static String escapeHtmlString(String pStr) {
    return escapeHtmlString(pStr, true);
  }

  //-------------------------------------
  /**
   * Converts &lt;, &gt; and &quot; (and &amp; if pEscapeAmp) to their
   * HTML entities.
   */
  public static String escapeHtmlString(String pStr, boolean pEscapeAmp) {
    if (pStr == null) return null;
    StringBuilder buf = null;
    for (int i = 0; i < pStr.length(); i++) {
      char c = pStr.charAt(i);
      String rep = null;
      switch (c) {
        case '<': rep = "&lt;"; break;
        case '>': rep = "&gt;"; break;
        case '"': rep = "&quot;"; break;
        case '&': if (pEscapeAmp) rep = "&amp;"; break;
      }
      if (rep != null && buf == null) {
        buf = new StringBuilder(pStr.length() + 16);
        buf.append(pStr, 0, i);
      }
      if (buf != null) {
        if (rep != null) buf.append(rep);
        else buf.append(c);
      }
    }
    return buf == null ? pStr : buf.toString();
  }
}
