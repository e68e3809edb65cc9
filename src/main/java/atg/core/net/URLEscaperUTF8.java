package atg.core.net;

import java.util.Hashtable;

/**
 * This is an implementation of the URLEscaper that performs URL escaping
 * using UTF-8 multibyte characters.
 **/
public class URLEscaperUTF8 extends AbstractURLEscaper implements URLEscaper {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/URLEscaperUTF8.java#2 $$Change: 651448 $";

  /**
   * U+FFFD, the Unicode replacement character, written in place of byte sequences that are not
   * valid UTF-8.
   */
  private static final char sUNKNOWN_CHAR = (char)0xfffd;

  /** Creates an empty URLEscaperUTF8 */
  public URLEscaperUTF8() {
    super();
  }

  /**
   * This constructor can be passed a boolean array that represents
   * characters that should not be translated for URLs.  If the boolean
   * at index i in unescaped is true, then the character represented by
   * character code i (char)i will not be escaped.  If the boolean
   * is false, it will be escaped.
   */
  public URLEscaperUTF8(boolean[] unescaped) {
    super(unescaped);
  }

  /**
   * Unescapes the buffer in place, with the assumption the str params given is
   * escaped.
   * @param str the str to unescape in place
   * @param len the length to consider
   * @return the resulting length
   */
  public int unescapeUrl(char[] str, int len) {
    if (str == null)
      return 0;

    // First check to see if the string needs to be decoded at all
    boolean decodeURI = false;
    int ii;

    // NOTE: Is it better to use str.length here, or the length of
    // the filled buffer?  Which is more likely to lead to a string
    // not filled entirely with %-encodings?  (As opposed to a string
    // where str.length is much larger than the area actually filled...)
    for (ii = 0; ii < len; ii++) {
      char cc = str[ii];
      if (cc == '+' || cc == mHexPrefix) {
        decodeURI = true;
        break;
      }
    }

    // If the string doesn't need to be decoded, don't sweat it
    if (!decodeURI)
      return -1;

    // An unrecognized byte sequence is replaced with a single
    // replacement character.

    boolean lastTrail = false;
    // inMultibyteChar is set after a lead byte. lastTrail is true when the next continuation byte
    // is the final one, and cval collects the bits until then.
    boolean inMultibyteChar = false;

    char cc, cval = 0;
    // At first position jj == ii, so we don't even need to copy any
    // characters
    int jj = ii;

    while (ii < len) {
      cc = str[ii];
      try {
        if (cc == '+') {
          // Control character in the middle of a multibyte sequence is
          // erroneous UTF-8
          if (inMultibyteChar)
            throw new BadUTF8Exception(0);

          str[jj] = ' ';
          jj++;
        }
        else if (cc == mHexPrefix) {
          ii += 2;

          // If the search string terminates with a stray "%" followed by
          // fewer than two characters, then just drop the sequence.
          if (ii >= len)
            continue;

          char bval = URLUtils.hex2Char(str[ii-1], str[ii]);
          // A decoded 0 ends the output here, even in the middle of a multibyte sequence.
          if (bval == 0)
            return jj;

          // If it is just a simple ANSI character, then we have to make
          // sure that we're not in the middle of a multibyte character
          if ((bval & 0x80) == 0) {
            if (inMultibyteChar)
              throw new BadUTF8Exception(-2);

            str[jj] = bval;
            jj++;
          }
          else if ((bval & 0x40) == 0) {
            // The value is either a trailing or mangled byte.  If we're
            // not expecting a trailing byte, then replace the last character
            if (!inMultibyteChar) {
              // A continuation byte with no lead byte before it becomes one replacement char and
              // is consumed.
              str[jj] = sUNKNOWN_CHAR;
              jj++;
            }
            // If we're in a longer multibyte sequence, then we can decode
            // this character.  "lastTrail" keeps track of whether we already
            // handled the second-to-last character in the sequence; after
            // the second-to-last we still have more trailing bytes to consume
            else if (lastTrail) {
              // The final continuation byte supplies the low 6 bits. Example: C3 A9 gives (0x03 <<
              // 6) | 0x29 = 0xE9.
              cval |= bval & 0x3f;

              str[jj] = cval;
              jj++;

              inMultibyteChar = false;
            }
            else {
              // The middle byte of a three-byte sequence supplies bits 6 to 11. Example: E2 82 AC
              // gives 0x2000 | (0x02 << 6) | 0x2C = 0x20AC.
              cval |= (0x3f & bval) << 6;
              lastTrail = true;
            }
          }
          else if ((bval & 0x20) == 0) {
            if (inMultibyteChar)
              throw new BadUTF8Exception(-2);

            // The lead byte 110xxxxx starts a two-byte sequence, so the next continuation byte is
            // already the last.
            cval = (char)((bval & 0x1f) << 6);

            inMultibyteChar = true;
            lastTrail = true;
          }
          else {
            // A lead byte with 0x10 set starts a sequence for a value above 0xFFFF, which cannot
            // fit in one char.
            if ((bval & 0x10) != 0)
              throw new BadUTF8Exception(1);

            if (inMultibyteChar)
              throw new BadUTF8Exception(-2);

            cval = (char)((bval & 0xf) << 12);
            inMultibyteChar = true;
            lastTrail = false;
          }
        }
        else {
          // Control character in the middle of a multibyte sequence is
          // erroneous UTF-8
          if (inMultibyteChar)
            throw new BadUTF8Exception(0);

          str[jj] = cc;
          jj++;
        }

        // Increment the source string and target string
        ii++;
      }
      catch (BadUTF8Exception butf8e) {
        // Writes one replacement char and drops the pending sequence. The normal ii++ is skipped,
        // so the scan position moves only by the exception's increment.
        str[jj] = sUNKNOWN_CHAR;
        jj++;

        inMultibyteChar = false;
        ii += butf8e.getIncrement();
      }
    }
    return jj;
  }

  /**
   * Escapes and appends the buffer as a URL string.  This method uses
   * UTF-8 multibyte sequences for characters outside of ASCII.
   * @param bufToAppend the string buffer to append to
   * @param str the str to escape
   */
  public void escapeAndAppendUrl(StringBuffer bufToAppend, char[] str) {
    if (str == null)
      return;

    for (int i=0; i<str.length; i++) {
      char c = str[i];
      // NUL chars produce no output.
      if (c == 0)
        continue;

      if (c < 0x80) {
        if (mUnencodedCharacters[c]) {
          if (c == ' ')
            c = '+';
          bufToAppend.append(c);
        }
        else {
          bufToAppend.append(mHexPrefix);
          // Masking with 7 is enough, because below 0x80 the high nibble is at most 7.
          bufToAppend.append(sDigitCharacters[(c >> 4) & 7]);
          bufToAppend.append(sDigitCharacters[c & 0x0f]);
        }
      }
      else if (c < 0x0800) {
        // Two-byte form 110xxxxx 10xxxxxx, used for 0x80 to 0x7FF. Example: 0xE9 gives C3 A9.
        bufToAppend.append(mHexPrefix);
        bufToAppend.append(sDigitCharacters[0xc | (c >> 10) & 1]);
        bufToAppend.append(sDigitCharacters[(c >> 6) & 0x0f]);

        bufToAppend.append(mHexPrefix);
        bufToAppend.append(sDigitCharacters[8 | (c >> 4) & 3]);
        bufToAppend.append(sDigitCharacters[c & 0x0f]);
      }
      else if (c < 0xfffd) {
        // Three-byte form 1110xxxx 10xxxxxx 10xxxxxx. Example: 0x20AC gives E2 82 AC.
        bufToAppend.append(mHexPrefix);
        bufToAppend.append(sDigitCharacters[0xe]);
        bufToAppend.append(sDigitCharacters[(c >> 12) & 0x0f]);

        bufToAppend.append(mHexPrefix);
        bufToAppend.append(sDigitCharacters[8 | (c >> 10) & 3]);
        bufToAppend.append(sDigitCharacters[(c >> 6) & 0x0f]);

        bufToAppend.append(mHexPrefix);
        bufToAppend.append(sDigitCharacters[8 | (c >> 4) & 3]);
        bufToAppend.append(sDigitCharacters[c & 0x0f]);
      }
    }
  }

  /**
   * This is a convenience method that checks a string for URL query
   * parameters and then parses the values (name, value), storing the
   * result in a Hashtable.  The values are stored in a
   * <code>String[]</code> because a query parameter may appear
   * multiple times in a forms request.
   *
   * @param q the query string that will be scanned.
   * @return a Hashtable containing the parsed parameters.
   */
  public Hashtable parseQuery(char[] q) {
    Hashtable ht = new Hashtable ();
    if (q == null)
      return ht;

    // Actually pull the query parameters out of the query string
    String key = null;
    int index = 0;
    int strLength = q.length;
    // Escapes are kept raw while scanning, and a whole name or value is decoded once it ends, so
    // the bytes of one multibyte char are decoded together. needUnescape marks a segment that
    // holds an escape.
    boolean needUnescape = false;
    for (int ii=0; ii<strLength; ii++) {
      char cc = q[ii];

      if (cc == mHexPrefix) {
        // The prefix is kept only when two chars follow it. Otherwise it is dropped, and the chars
        // after it are handled as plain text.
        if (ii + 2 < strLength) {
          needUnescape = true;
          q[index] = cc;
          index++;
        }
        continue;
      }

      switch (cc) {
      case '+':
        q[index] = ' ';
        index++;
        break;

      case '%':
        // The last character has to have at least two characters after it
        if (ii + 2 >= strLength)
          break;
        else
          needUnescape = true;

        q[index] = cc;
        index++;
        break;

      case '&':
        // If there is no "name=value" pair, then just throw away this name
        // and not add it to the Hashtable output
        if (key == null) {
          index = 0;
          // Cleared so that an escape in a discarded name does not force decoding of the next
          // segment.
          needUnescape = false;
          break;
        }

        if (needUnescape) {
          index = unescapeUrl(q, index);
          needUnescape = false;
        }

        String val = new String(q, 0, index);
        index = 0;

        String[] oldVals;
        String[] valArray;
        if (ht.containsKey(key)) {
          oldVals = (String[])ht.get(key);
          valArray = new String[oldVals.length+1];
          for (int jj=0; jj<oldVals.length; jj++)
            valArray[jj] = oldVals[jj];
          valArray[oldVals.length] = val;
        }
        else {
          valArray = new String[1];
          valArray[0] = val;
        }

        ht.put(key, valArray);
        key = null;
        break;

      case '=':
        // Always disallow "=value" parameters
        if (index == 0)
          break;

        key = new String(q, 0, index);

        // The name is decoded before the stored key string is built.
        if (needUnescape) {
          index = unescapeUrl(q, index);
          needUnescape = false;
        }

        key = new String(q, 0, index);
        index = 0;
        break;

      default:
        q[index] = cc;
        index++;
        break;
      }
    }

    // If we still have a param left over at the end of the loop,
    // put it in the hashtable
    if (key != null) {
      // A trailing value is decoded the same way as one that ends at '&'.
      if (needUnescape)
        index = unescapeUrl(q, index);

      String val = new String(q, 0, index);

      String[] oldVals;
      String[] valArray;
      if (ht.containsKey(key)) {
        oldVals = (String[])ht.get(key);
        valArray = new String[oldVals.length+1];
        for (int jj=0; jj<oldVals.length; jj++)
          valArray[jj] = oldVals[jj];
        valArray[oldVals.length] = val;
      }
      else {
        valArray = new String[1];
        valArray[0] = val;
      }

      ht.put(key, valArray);
    }

    return ht;
  }
}
