package atg.applauncher.core.net;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Escapes and unescapes URL strings and parses query strings and posted data.
 */
public interface URLEscaper
{
  /**
   * Interface fields are implicitly public static final, so this string cannot be reassigned,
   * unlike the same-named fields in the implementing classes. Implementations decode in place and
   * never grow the array; the array-based parse and unescape methods overwrite the caller's array.
   * In the implementation shown here, each query key maps to a String[] of its values in order of
   * appearance.
   */
  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/core/net/URLEscaper.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * 
   * <p>
   * <b>Method signature: </b> void setHexPrefix(char hexPrefix)
   * </p>
   * <p>
   * <b>Summary: </b> Set the character that is used as the prefix for hex
   * encoding in the query string. By default this is set to the percent
   * character ('%'). This parameter cannot be alphanumeric.
   * </p>
   * 
   * @param hexPrefix
   *          prefix character for the hex encoding
   * @exception IllegalArgumentException
   *              if the hex prefix is a character or digit (alpha-numeric)
   */
  public void setHexPrefix(char hexPrefix);

  /**
   * 
   * <p>
   * <b>Method signature: </b> char getHexPrefix()
   * </p>
   * <p>
   * <b>Summary: </b> Returns the character used to designate the start of a hex
   * encoding in the url. This defaults to the percent character ('%').
   * </p>
   * 
   * @return hex prefix character
   */
  public char getHexPrefix();

  //-------------------------------------------------------------------------
  /**
   * 
   * <p>
   * <b>Method signature: </b> void setUnescaped(String cstr, boolean
   * legalCharacter)
   * </p>
   * <p>
   * <b>Summary: </b> Sets a whole string of characters to be escaped or not,
   * which are legal as URL characters.
   * </p>
   * 
   * @param cstr
   *          string of characters
   * @param legalCharacter
   *          true=unescaped, false=escaped
   */
  public void setUnescaped(String cstr, boolean legalCharacter);

  //-------------------------------------------------------------------------
  /**
   * 
   * <p>
   * <b>Method signature: </b> void setUnescaped(char outChars[], boolean
   * legalCharacter)
   * </p>
   * <p>
   * <b>Summary: </b> Sets a array of characters to be escaped or not in the
   * url. The characters must be legal as URL characters.
   * </p>
   * 
   * @param outChars
   *          array of characters
   * @param legalCharacter
   *          true=unescaped, false=escaped
   */
  public void setUnescaped(char outChars[], boolean legalCharacter);

  //-------------------------------------
  /**
   * 
   * <p>
   * <b>Method signature: </b> void setUnescaped(char outChars, boolean
   * legalCharacter)
   * </p>
   * <p>
   * <b>Summary: </b> Sets a single character to be escaped or not. The
   * character must be legal as a URL character.
   * </p>
   * 
   * @param outChars
   *          character to set
   * @param legalCharacter
   *          true=unescaped, false=escaped
   */
  public void setUnescaped(char outChars, boolean legalCharacter);

  //-------------------------------------
  /**
   * 
   * <p>
   * <b>Method signature: </b> boolean isUnescaped(char c)
   * </p>
   * <p>
   * <b>Summary: </b> Returns true if the character specified is unescaped. It
   * returns false if it is an undefined ASCII character or if the character is
   * an escaped character.
   * </p>
   * 
   * @param c
   *          character to query
   * @return true if unescaped, false otherwise
   */
  public boolean isUnescaped(char c);

  //=======================================================================
  // Unescape public methods

  //-------------------------------------
  /**
   * 
   * <p>
   * <b>Method signature: </b> String unescapeUrlString(String pString)
   * </p>
   * <p>
   * <b>Summary: </b> Unescape a string that has URL characters using escape
   * sequences (%XX).
   * </p>
   * 
   * @param pString
   *          string to unescape
   * @return unescaped string
   */
  public String unescapeUrlString(String pString);

  //-------------------------------------
  /**
   * 
   * <p>
   * <b>Method signature: </b> int unescapeUrl(char str[])
   * </p>
   * <p>
   * <b>Summary: </b> Unescape a character array in place that has URL
   * characters using escape sequences (%XX). The array will not be expanded, so
   * the passed array will be filled up to the specified length. If there are
   * "invalid" characters (e.g. NULLS) then the underlying buffer will not
   * necessarily have extra nulls appended (despite the return length).
   * </p>
   * 
   * @param str
   *          character array of escaped characters
   * @return length of the unescaped string
   */
  public int unescapeUrl(char str[]);

  //-------------------------------------
  /**
   * 
   * <p>
   * <b>Method signature: </b> int unescapeUrl(char str[], int size)
   * </p>
   * <p>
   * <b>Summary: </b> Unescape the first size characters of a character array
   * in place that has URL characters using escape sequences (%XX). The array
   * will not be expanded.
   * </p>
   * 
   * @param str
   *          the character array to unescape
   * @param size
   *          the number of characters to unescape
   * @return new length of the unescaped string
   */
  public int unescapeUrl(char str[], int size);

  //-------------------------------------------------------------------------
  /**
   * 
   * <p>
   * <b>Method signature: </b> String escapeUrlString(String pStr)
   * </p>
   * <p>
   * <b>Summary: </b> Escape a string so that URL characters use escape
   * sequences (%XX).
   * </p>
   * 
   * @param pStr
   *          source string to escape
   * @return escaped string
   */
  public String escapeUrlString(String pStr);

  /**
   * 
   * <p>
   * <b>Method signature: </b> void escapeAndAppendUrlString(StringBuffer
   * pDestBuffer, String pStr)
   * </p>
   * <p>
   * <b>Summary: </b> Escapes a string and appends it directly to a StringBuffer.
   * </p>
   * 
   * @param pDestBuffer
   *          string buffer to append to
   * @param pStr
   *          source string to escape
   */
  public void escapeAndAppendUrlString(StringBuffer pDestBuffer, String pStr);

  //-------------------------------------
  /**
   * 
   * <p>
   * <b>Method signature: </b> void escapeAndAppendUrl(StringBuffer buff, char
   * str[])
   * </p>
   * <p>
   * <b>Summary: </b> Escapes a character array and appends it directly to a
   * StringBuffer.
   * </p>
   * 
   * @param buff
   *          string buffer to append to
   * @param str
   *          character array to escape
   */
  public void escapeAndAppendUrl(StringBuffer buff, char str[]);

  //-------------------------------------------------------------------------
  /**
   * 
   * <p>
   * <b>Method signature: </b> Hashtable parseQueryString(String queryString)
   * </p>
   * <p>
   * <b>Summary: </b> Parses the query string passed into a hash table with the
   * escaped characters unescaped. Separates keys and values correctly and
   * handles multiple values for a given key. Default implementation assumes a
   * standard query string with &amp;, = and + characters.
   * </p>
   * 
   * @param queryString
   *          URL-escaped query string to parse
   * @return Hashtable with query keys and values
   */
  public Hashtable parseQueryString(String queryString);

  //-------------------------------------
  /**
   * 
   * <p>
   * <b>Method signature: </b> Hashtable parseQuery(char str[])
   * </p>
   * <p>
   * <b>Summary: </b> Parses the query character passed into a hash table with
   * the escaped characters unescaped. Separates keys and values correctly and
   * handles multiple values for a given key. Default implementation assumes a
   * standard query string with &amp;, = and + characters.
   * </p>
   * 
   * @param str
   *          URL-escaped query character array to parse
   * @return Hashtable with query keys and values
   */
  public Hashtable parseQuery(char str[]);

  //-------------------------------------
  /**
   * 
   * <p>
   * <b>Method signature: </b> Hashtable parsePostData(int len, InputStream in)
   * </p>
   * <p>
   * <b>Summary: </b> Parses the posted data passed into a hash table with the
   * escaped characters unescaped.
   * </p>
   * 
   * @param len
   *          Length of posted data
   * @param in
   *          Stream where data can be read
   * @exception IllegalArgumentException
   *              if <code>in</code> is <code>null</code>
   * @return Hashtable with query keys and values
   */
  public Hashtable parsePostData(int len, InputStream in);

}
