package atg.applauncher.core.net;

import java.util.Hashtable;

/**
 * This class escapes ISO Latin-1 (ISO 8859-1) encoded strings. To set
 * additional characters as being "unescaped" in the URL, the call
 * <code>setUnescaped(char, boolean)</code> should be called.
 * <p>
 * The format is to take any non-URL legal characters, or characters specified
 * as "escaped" set up with the <code>setUnescaped()</code> calls and turn them
 * into the hex character counterpart. The prefix for these characters is by
 * default the <code>%</code> character. The method
 * <code>setHexPrefix(char)</code> permits a different prefix to be specified.
 * The value must be non-alphanumeric for this functionality.
 * </p>
 * 
 * <p>
 * Usage
 * 
 * <pre>
 * URLEscaperISO88591 coder = new URLEscaperISO88591();
 * 
 * coder.setUnescaped(char,boolean);
 * coder.setHexPrefix(char); // must not be alpha-numeric
 * coder.getHexPrefix(); // query hex prefix
 * coder.isUnescaped(char); // check to see if a character is unescaped
 * 
 * ... several instances of the following:
 * coder.escapeUrlString(String);
 * coder.escapeAndAppendUrlString(StringBuffer, String);
 * coder.unescapeUrlString(String);
 * coder.parseQueryString(String);
 * coder.escapeAndAppendUrl(StringBuffer, char[]);
 * coder.unescapeUrl(char[], int);
 * coder.unescapeUrl(char[]);
 * </pre>
 * 
 * </p>
 */
public class URLEscaperISO88591 extends AbstractURLEscaper implements URLEscaper
{
  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/core/net/URLEscaperISO88591.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Default constructor
   */
  public URLEscaperISO88591()
  {
    super();
  }

  //-------------------------------------
  /**
   * Constructs an URLEscaper with the specified array of unescaped characters.
   */
  public URLEscaperISO88591(boolean[] unescaped)
  {
    super(unescaped);
  }

  //-------------------------------------------------------------------------
  /**
   * 
   * <p>
   * <b>Method signature: </b> int unescapeUrl(char[] str, int length)
   * </p>
   * <p>
   * <b>Summary: </b> Unescape a character array in place that has URL
   * characters using escape sequences (%XX). The array will not be expanded, so
   * the passed array will be filled up to the specified length. A decoded null
   * character ends the unescaped string. If the array contains no escape
   * characters, -1 is returned and the array is left unchanged.
   * </p>
   * 
   * @param str
   *          character array of escaped characters
   * @param len
   *          number of characters to unescape
   * @return length of the unescaped string, or -1 if nothing was escaped
   */
  public int unescapeUrl(char[] str, int len)
  {
    // A null array gives 0, not -1.
    if (str == null)
      return 0;

    boolean decodeURI = false;
    int ii;

    // Check for presence of escape characters
    for (ii = 0; ii < len; ii++)
    {
      char cc = str[ii];
      // Everything before the first '+' or prefix is already in its final place, so decoding
      // starts there with the read and write positions equal.
      if (cc == '+' || cc == mHexPrefix)
      {
        decodeURI = true;
        break;
      }
    }

    // -1 tells callers that the array was not changed.
    if (!decodeURI)
      return -1;

    // jj is the write position. It never passes ii, because an escape reads three characters and
    // writes one, so decoding in place never overwrites unread input.
    int jj = ii;
    char cc;

    // replace % signs with the correct character values
    while (ii < len)
    {
      cc = str[ii];
      if (cc == '+')
        str[jj] = ' ';
      else if (cc == mHexPrefix)
      {
        // Verify there are enough string to match
        ii += 2;
        // A prefix with fewer than two characters after it ends decoding and is dropped: "a%4"
        // with len 3 returns 1, leaving "a".
        if (ii >= len)
          break;

        // Set the character in its place
        str[jj] = URLUtils.hex2Char(str[ii - 1], str[ii]);

        // A decoded null character ends the string
        if (str[jj] == 0)
          return jj;

      }
      else
      {
        str[jj] = cc;
      }

      ++ii;
      ++jj;
    }

    return jj;
  }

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
  public void escapeAndAppendUrl(StringBuffer buff, char[] str)
  {
    if (str == null)
      return;

    // Iterate through all of the characters. If it is in the "unescaped" list,
    // append it as is. Otherwise encode it and append it.
    for (int i = 0; i < str.length; i++)
    {
      char c = str[i];

      // If we are in the legal range and it is a legal character, append it as is
      if (c < 128 && mUnencodedCharacters[c])
      {
        // Space is unescaped by default but written as '+', which both decoders turn back into a
        // space.
        if (c == ' ')
          c = '+';

        buff.append(c);
      }
      else
      {
        buff.append(mHexPrefix); // %
        // Each character becomes the prefix plus two uppercase hex digits of its low eight bits;
        // for example, 'é' (0xE9) gives "%E9" and '&' gives "%26".
        buff.append(sDigitCharacters[(c >> 4) & 0xf]); // High digit
        buff.append(sDigitCharacters[c & 0xf]); // Low digit
      }
    }
  }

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
  public Hashtable parseQuery(char[] str)
  {
    Hashtable ht = new Hashtable();
    if (str == null)
      return ht;

    // We will do all processing in the original buffer, since we know
    // that % characters will shorten as well.

    // Key for current value
    String key = null;

    // Second "record" pointer for character moves
    int index = 0;

    int strLength = str.length;

    // Read through the string and parse for escaping
    char cc;
    // ii reads and index writes, and index never passes ii, so the caller's array is overwritten
    // in place as it is parsed.
    for (int ii = 0; ii < strLength; ii++)
    {
      cc = str[ii];

      // Escapes are decoded before the switch, so an encoded '&', '=' or '+' ends up as a literal
      // in the key or value instead of splitting it.
      if (cc == mHexPrefix)
      {
        // A prefix with fewer than two characters left is dropped, and the loop then ends.
        ii += 2; // Move to the second hex digit

        // Make sure there is enough string
        if (ii < strLength)
        {
          str[index] = URLUtils.hex2Char(str[ii - 1], str[ii]);
          ++index;
        }

        continue;
      }

      switch (cc)
      {
      case '&':
      {
        // If we haven't gotten a key, then just continue
        if (key == null)
        {
          // A segment with no key is discarded: "a&b=1" stores only b, mapped to ["1"].
          index = 0;
          continue;
        }

        // Add the value to the hashtable
        String val = new String(str, 0, index);
        String[] valArray;
        index = 0;

        // Repeated keys keep every value in order: "a=1&a=2" stores a, mapped to ["1", "2"].
        if (ht.containsKey(key))
        {
          String[] oldVals = (String[]) ht.get(key);
          valArray = new String[oldVals.length + 1];

          for (int jj = 0; jj < oldVals.length; jj++)
          {
            valArray[jj] = oldVals[jj];
          }

          valArray[oldVals.length] = val;
        }
        else
        {
          valArray = new String[1];
          valArray[0] = val;
        }

        ht.put(key, valArray);
        // The next value needs its own '='. A trailing "&x" with no '=' is dropped.
        key = null; // Get next key
        break;
      }

      case '=':
      {
        // If we haven't got a zero-length key, make a key
        if (index != 0)
        {
          // A zero-length key is ignored, so "=x" adds nothing.
          key = new String(str, 0, index);
          index = 0;
        }

        break;
      }

      case '+':
      {
        str[index] = ' ';
        ++index;
        break;
      }

      default:
      {
        str[index] = cc;
        ++index;
        break;
      }
      }
    }

    // If we still have a key, process it
    if (key != null)
    {
      // Add the value to the hashtable
      String val = new String(str, 0, index);
      // The last pair has no closing '&', so it is stored here using the same append rule.
      String[] valArray;

      if (ht.containsKey(key))
      {
        String[] oldVals = (String[]) ht.get(key);
        valArray = new String[oldVals.length + 1];

        for (int jj = 0; jj < oldVals.length; jj++)
        {
          valArray[jj] = oldVals[jj];
        }

        valArray[oldVals.length] = val;
      }
      else
      {
        valArray = new String[1];
        valArray[0] = val;
      }

      ht.put(key, valArray);
    }

    return ht;
  }
}
