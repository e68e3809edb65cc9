package atg.applauncher.core.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The URL Escaper is responsible for changing a String URL into an escaped
 * string where all of the bad characters are represented as escaped character
 * encodings (e.g. a space becomes %20).
 */
public abstract class AbstractURLEscaper implements URLEscaper
{
  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/core/net/AbstractURLEscaper.java#2 $$Change: 651448 $";

  /**
   * Characters that are left unescaped by this instance. The index of this
   * array is the character, the value is true if the character is unescaped.
   */
  protected boolean[] mUnencodedCharacters;

  //-------------------------------------
  /**
   * Constructor for use by derived classes.
   */
  public AbstractURLEscaper()
  {
    // The static table is shared, not copied; mIsDefault makes the first setUnescaped call take a
    // private copy, so changes never reach other instances.
    mUnencodedCharacters = sUnencodedCharacters;
    mIsDefault = true;
  }

  //-------------------------------------
  /**
   * Constructs an URLEscaper with the specified array of unescaped characters.
   */
  public AbstractURLEscaper(boolean[] unescaped)
  {
    if (unescaped == null)
      throw new IllegalArgumentException("Unescape array is null");

    // The table is indexed by character code and only codes 0 to 127 are looked up, so exactly 128
    // entries are required.
    if (unescaped.length != 128)
      throw new IllegalArgumentException("Unescape array is not 128 elements");

    // Copied so that later changes to the caller's array and to this instance stay independent;
    // this also clears mIsDefault.
    copyArray(unescaped);
  }

  //-------------------------------------
  /**
   * Set the character that is used as the prefix for hex encoding in the query
   * string. By default this is set to the percent character ('%'). This
   * parameter cannot be alphanumeric, nor one of '+', '=', '&amp;', '?' or
   * space.
   * 
   * This character is marked as escaped, so a literal occurrence of it is
   * hex encoded.
   * 
   * @param hex
   *          prefix character for the hex encoding
   * 
   * @exception IllegalArgumentException
   *              if the hex prefix is a character or digit (alpha-numeric)
   */
  public void setHexPrefix(char hex)
  {
    if (Character.isLetterOrDigit(hex))
      throw new IllegalArgumentException("Hex delimiter '" + hex + "' cannot be alphanumeric");

    // These characters are checked against the prefix by the decoders, so a prefix equal to one of
    // them would be read as an escape instead of its own meaning.
    if ("+=&? ".indexOf(hex) != -1)
      throw new IllegalArgumentException("Hex delimiter '" + hex
          + "' cannot be '+=&? '");

    mHexPrefix = hex;
    // A literal prefix in the input is then written as prefix plus two hex digits, so decoding
    // never takes it for the start of an escape.
    setUnescaped(hex, false);
  }

  //-------------------------------------
  /**
   * Returns the character used to designate the start of a hex encoding in the
   * url. This defaults to the percent character ('%').
   * 
   * @return hex prefix character
   */
  public char getHexPrefix()
  {
    return mHexPrefix;
  }

  //-------------------------------------------------------------------------
  /**
   * Sets a whole string of characters to be escaped or not, which are legal as
   * URL characters.
   * 
   * @param cstr
   *          string of characters
   * @param flag
   *          true=unescaped, false=escaped
   */
  public void setUnescaped(String cstr, boolean flag)
  {
    for (int i = 0; i < cstr.length(); i++)
      setUnescaped(cstr.charAt(i), flag);
  }

  //-------------------------------------------------------------------------
  /**
   * Sets a array of characters to be escaped or not in the url. The characters
   * must be legal as URL characters.
   * 
   * @param charr
   *          array of characters
   * @param flag
   *          true=unescaped, false=escaped
   */
  public void setUnescaped(char[] charr, boolean flag)
  {
    for (int i = 0; i < charr.length; i++)
      setUnescaped(charr[i], flag);
  }

  //-------------------------------------
  /**
   * Sets a single character to be escaped or not. The character must be legal
   * as a URL character.
   * 
   * @param c
   *          character to set
   * @param flag
   *          true=unescaped, false=escaped
   */
  public void setUnescaped(char c, boolean flag)
  {
    // Don't reuse the static array if we have modifications of our own
    if (mIsDefault)
      copyArray(sUnencodedCharacters);

    // Characters 128 and above have no entry; setting them is ignored and they are always escaped.
    if (c < 128)
      mUnencodedCharacters[c] = flag;
  }

  //-------------------------------------
  /**
   * Returns true if the character specified is unescaped. It returns false if
   * it is an undefined ASCII character or if the character is an escaped
   * character.
   * 
   * @param c
   *          character to query
   * @return true if unescaped, false otherwise
   */
  public boolean isUnescaped(char c)
  {
    // Non-ASCII characters always report as escaped, matching how escapeAndAppendUrl treats them.
    return (c > 127 ? false : mUnencodedCharacters[c]);
  }

  //=======================================================================
  // Unescape public methods

  //-------------------------------------
  /**
   * Unescape a string that has URL characters using escape sequences (%XX).
   * 
   * @param pString
   *          string to unescape
   * @return unescaped string
   */
  public String unescapeUrlString(String pString)
  {
    // A null string gives an empty string, never null.
    if (pString == null)
      return "";

    char[] str = pString.toCharArray();
    int len = unescapeUrl(str, str.length);
    // -1 means no '+' or prefix was found, so the input is returned as is without building a new
    // string.
    if (len == -1)
      return pString;

    return new String(str, 0, len);
  }

  //-------------------------------------
  /**
   * Unescape a character array in place that has URL characters using escape
   * sequences (%XX). The array will not be expanded, so the passed array will
   * be filled up to the specified length. If there are "invalid" characters
   * (e.g. NULLS) then the underlying buffer will not necessarily have extra
   * nulls appended (despite the return length).
   * 
   * @param str
   *          character array of escaped characters
   * @return length of the unescaped string
   */
  public int unescapeUrl(char[] str)
  {
    // A null array gives length 0.
    if (str == null)
      return 0;

    return unescapeUrl(str, str.length);
  }

  //-------------------------------------------------------------------------
  /**
   * Escape a string so that URL characters use escape sequences (%XX).
   * 
   * @param pStr
   *          source string to escape
   * @return escaped string
   */
  public String escapeUrlString(String pStr)
  {
    // A null string gives an empty string.
    if (pStr == null)
      return "";

    // The capacity is only a starting size; each escaped character takes three characters, and the
    // buffer grows as needed.
    StringBuffer sb = new StringBuffer(pStr.length());
    escapeAndAppendUrl(sb, pStr.toCharArray());
    return sb.toString();
  }

  //-------------------------------------
  /**
   * Escapes a string and appends it directly to a StringBuffer.
   * 
   * @param pDestBuffer
   *          string buffer to append to
   * @param pStr
   *          source string to escape
   */
  public void escapeAndAppendUrlString(StringBuffer pDestBuffer, String pStr)
  {
    if (pStr == null)
      return;

    escapeAndAppendUrl(pDestBuffer, pStr.toCharArray());
  }

  //-------------------------------------------------------------------------
  /**
   * Parses the query string passed into a hash table with the escaped
   * characters unescaped. Separates keys and values correctly and handles
   * multiple values for a given key. Default implementation assumes a standard
   * query string with &amp;, = and + characters.
   * 
   * @param queryString
   *          URL-escaped query string to parse
   * @return Hashtable with query keys and values
   */
  public Hashtable parseQueryString(String queryString)
  {
    // A null query gives an empty table rather than null.
    if (queryString == null)
      return new Hashtable();

    return parseQuery(queryString.toCharArray());
  }

  //-------------------------------------
  /**
   * Parses the posted data passed into a hash table with the escaped characters
   * unescaped.
   * 
   * @param len
   *          Length of posted data
   * @param in
   *          Stream where data can be read
   * @exception IllegalArgumentException
   *              if <CODE>in</CODE> is <CODE>null</CODE>
   * @return Hashtable with query keys and values
   */
  public Hashtable parsePostData(int len, InputStream in)
      throws IllegalArgumentException
  {
    // A null stream is rejected even when len is zero; a zero or negative len then returns an
    // empty table without reading.
    if (in == null)
      throw new IllegalArgumentException();

    if (len <= 0)
      return new Hashtable();

    char[] postedChars = new char[len];
    byte[] postedBytes = new byte[len];
    int offset = 0;

    try
    {
      for (;;)
      {
        // A read may return fewer bytes than asked for, so reading repeats until all len bytes are
        // in.
        int nRead = in.read(postedBytes, offset, len - offset);
        // End of stream before len bytes counts as a failure; any read failure gives an empty
        // table rather than partial data.
        if (nRead <= 0)
          throw new IOException();

        offset += nRead;
        if (offset >= len)
          break;
      }
    }
    catch (IOException ioe)
    {
      return new Hashtable();
    }

    // Since this data started as bytes, we treat it as ISO Latin, because
    // that's what appears on the wire, and convert each byte to a char.
    for (int i = 0; i < len; i++)
    {
      postedChars[i] = (char) (postedBytes[i] & 0xFF);
    }

    return parseQuery(postedChars);
  }

  //=======================================================================
  // Private instance methods

  //-------------------------------------
  /**
   * Make a new private copy of our "unescaped" array, since we are modifying it.
   */
  private void copyArray(boolean[] unescaped)
  {
    // Always exactly 128 entries; callers pass either the static table or an array already checked
    // to have 128 elements.
    mUnencodedCharacters = new boolean[128];
    System.arraycopy(unescaped, 0, mUnencodedCharacters, 0, 128);
    mIsDefault = false;
  }

  //=======================================================================
  // Class members

  /**
   * Character used as the prefix for hex encoding.
   */
  protected char mHexPrefix = '%';

  /**
   * Static character array of valid digits.
   */
  protected static final char[] sDigitCharacters = { '0', '1', '2', '3', '4',
      '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  /**
   * Characters that can be left unescaped in a URL. The index of this array
   * is the character, the value is a boolean which is true if the character is
   * unescaped.
   */
  private static final boolean[] sUnencodedCharacters = new boolean[128];

  /**
   * Default unescaped set: letters, digits and . - _ * ~ ! ' ( ) space /. Everything else, and
   * every non-ASCII character, is escaped.
   */
  static
  {
    //-------------------------------------------------------------------
    // Standard plain ANSI characters
    int i;

    // Initialize all to false
    for (i = 0; i < 128; i++)
      sUnencodedCharacters[i] = false;

    // Lowercase
    for (i = 'a'; i <= 'z'; i++)
      sUnencodedCharacters[i] = true;

    // Uppercase
    for (i = 'A'; i <= 'Z'; i++)
      sUnencodedCharacters[i] = true;

    // digits
    for (i = '0'; i <= '9'; i++)
      sUnencodedCharacters[i] = true;

    // special characters unencoded
    sUnencodedCharacters['.'] = true;
    sUnencodedCharacters['-'] = true;
    sUnencodedCharacters['_'] = true;
    sUnencodedCharacters['*'] = true;
    sUnencodedCharacters['~'] = true;
    sUnencodedCharacters['!'] = true;
    sUnencodedCharacters['\''] = true;
    sUnencodedCharacters['('] = true;
    sUnencodedCharacters[')'] = true;
    sUnencodedCharacters[' '] = true; // These turn into +
    // The slash is left unescaped, so path separators pass through unchanged.
    sUnencodedCharacters['/'] = true;
  }

  /**
   * Indicates whether the URLEscaper is using the default unescaped character
   * array.
   */
  private boolean mIsDefault;
}
