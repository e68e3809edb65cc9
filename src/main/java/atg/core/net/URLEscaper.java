package atg.core.net;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * This interface defines the methods to be implemented for escaping and
 * unescaping strings.
 */
public interface URLEscaper {
  /**
   * In both implementations in this package, unescapeUrl returns -1 when the text holds neither
   * '+' nor the hex prefix, and in that case the buffer is left untouched. parseQuery overwrites
   * the char array it is given, and it stores every value as a String[] in the order the values
   * appear. The ISO-8859-1 escaper writes one escape per char, while the UTF-8 escaper writes one
   * escape per encoded byte.
   */
  final public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/URLEscaper.java#2 $$Change: 651448 $";

  /**
   * Set the character that indicates a hex sequence encoding.  If this
   * is set to '@', for instance, '@' would be encoded as "@40".
   */
  public void setHexPrefix(char hexPrefix);

  /** Return the character currently used for hex encoding prefix. */
  public char getHexPrefix();

  /**
   * Set the list of characters that should be left unescaped for URLs.
   * If the appendToListFlag is true, the characters will simply be added
   * to the existing list.  If it is false, the default list of
   * unencoded characters will be reset before the new characters are
   * added.
   */
  public void setUnescaped(String unencodedChars, boolean appendToListFlag);

  /**
   * Set the list of characters that should be left unescaped for URLs.
   * If the appendToListFlag is true, the characters will simply be added
   * to the existing list.  If it is false, the default list of
   * unencoded characters will be reset before the new characters are
   * added.
   */
  public void setUnescaped(char[] unencodedChars, boolean appendToListFlag);

  /**
   * Set this character to be unencoded when escaping URL strings.
   * If the appendToListFlag is true, the character will simply be added
   * to the existing list.  If it is false, the default list of
   * unencoded characters will be reset, and <CODE>unencodedChar</CODE>
   * will be the only character to be unencoded.
   */
  public void setUnescaped(char unencodedChar, boolean appendToListFlag);

  /**
   * Return true if this character will remain unencoded when escaping
   * URL strings
   */
  public boolean isUnescaped(char c);

  /** Unescapes a URL string, handling multibyte characters properly */
  public String unescapeUrlString(String str);

  /**
   * Unescapes a URL string, handling multibyte characters properly, using
   * the passed in array.
   */
  public int unescapeUrl(char[] str);

  /**
   * Unescapes a URL string, handling multibyte characters properly, using
   * the passed in array.
   */
  public int unescapeUrl(char[] str, int urlLen);

  /** Escapes a URL string, handling multibyte characters properly */
  public String escapeUrlString(String str);

  /** Escapes and appends a URL string, handling multibyte characters properly */
  public void escapeAndAppendUrlString(StringBuffer bufToAppend, String str);

  /** Escapes and appends the char[] string, handling multibyte characters properly */
  public void escapeAndAppendUrl(StringBuffer bufToAppend, char[] str);

  /** Returns a hashtable of the query parameters on a URL */
  public Hashtable parseQueryString(String q);

  /** Returns a hashtable of the query parameters in a char[] URL query */
  public Hashtable parseQuery(char[] q);

  /**
   * Parse URL-encoded data from an input stream.
   * @param inlen length of the content for this request
   * @param in stream from which to read content data
   */
  public Hashtable parsePostData(int inlen, InputStream in);
}
