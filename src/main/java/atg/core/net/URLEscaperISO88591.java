package atg.core.net;

import java.util.Hashtable;

/**
 * This is an implementation of the URLEscaper that simply escapes or
 * unescapes each 8-bit character as its own character, as per the
 * ISO-8859-1 character set standard.
 **/
public class URLEscaperISO88591 extends AbstractURLEscaper implements URLEscaper {
  /**
   * Class version string
   **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/URLEscaperISO88591.java#2 $$Change: 651448 $";

  /** Creates an empty URLEscaperISO88591 */
  public URLEscaperISO88591() {
    super();
  }

  /**
   * This constructor can be passed a boolean array that represents
   * characters that should not be translated for URLs.  If the boolean
   * at index i in unescaped is true, then the character represented by
   * character code i (char)i will not be escaped.  If the boolean
   * is false, it will be escaped.
   */
  public URLEscaperISO88591(boolean[] unescaped) {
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
    // Returns 0 for a null buffer. It returns -1, leaving str unchanged, when the first len chars
    // hold nothing to decode; callers must read -1 as "use the input as is", not as a length.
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

    // At first position jj == ii, so we don't even need to copy any
    // characters
    int jj = ii;

    char cc;
    // Decoding is in place. Each pass writes at most one char and reads at least one, so jj never
    // passes ii. An escape reads three chars and writes one, so six chars holding one escape
    // shrink to four.
    while (ii < len) {
      cc = str[ii];
      if (cc == '+') {
        str[jj] = ' ';
      }
      else if (cc == mHexPrefix) {
        // ii now points at the second hex digit, and the ii++ below moves past it.
        ii += 2;

        // If the search string terminates with a stray "%" followed by
        // fewer than two characters, then just drop the sequence.
        if (ii >= len)
          continue;

        str[jj] = URLUtils.hex2Char(str[ii-1], str[ii]);
        // A decoded 0 stops decoding. The returned length ends before it, and the rest of the
        // buffer is ignored.
        if (str[jj] == 0)
          return jj;
      }
      else
        str[jj] = cc;

      ii++;
      jj++;
    }
    return jj;
  }

  /**
   * Escapes and appends the buffer as a URL string.
   * @param bufToAppend the buffer to which to append the escaped string
   * @param str the str to escape
   */
  public void escapeAndAppendUrl(StringBuffer bufToAppend, char[] str) {
    if (str == null)
      return;

    for (int i=0; i<str.length; i++) {
      char c = str[i];
      // The >= 0x80 test comes first, so the table is only indexed with ASCII values. Every other
      // char is written as the prefix plus two hex digits.
      if ((c >= 0x80) || !mUnencodedCharacters[c]) {
        bufToAppend.append(mHexPrefix);
        bufToAppend.append(sDigitCharacters[(c >> 4) & 0x0f]);
        bufToAppend.append(sDigitCharacters[c & 0x0f]);
      } else {
        // Space becomes '+' only when it is in the unescaped set; otherwise it is hex-escaped.
        if (c == ' ')
          c = '+';
        bufToAppend.append(c);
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
    // Names and values are compacted to the front of q while scanning. This works because index
    // never passes ii.
    Hashtable ht = new Hashtable ();
    if (q == null)
      return ht;

    // Actually pull the query parameters out of the query string
    String key = null;
    int index = 0;
    int strLength = q.length;
    for (int ii=0; ii<strLength; ii++) {
      char cc = q[ii];

      // Hex sequences are decoded in place
      if (cc == mHexPrefix) {
        // Escapes are decoded here and skip the switch, so an escaped '&' or '=' stays part of the
        // name or value. A prefix among the last two chars is dropped.
        ii += 2;
        if (ii < strLength) {
          q[index] = URLUtils.hex2Char(q[ii - 1], q[ii]);
          index++;
        }
        continue;
      }

      switch (cc) {
      case '+':
        q[index] = ' ';
        index++;
        break;

      case '&':
        // If there is no "name=value" pair, then just throw away this name
        // and not add it to the Hashtable output
        if (key == null) {
          // A name with no '=' is discarded, so "a&b=1" yields only b.
          index = 0;
          break;
        }

        String val = new String(q, 0, index);
        index = 0;

        String[] oldVals;
        String[] valArray;
        // Repeated names keep every value in order, so "a=1&a=2" maps a to {"1","2"}.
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

      // With an empty name the '=' is ignored, and the chars after it collect as a name. As a
      // result, "=x&b=1" also yields only b.
      case '=':
        // Always disallow "=value" parameters
        if (index == 0)
          break;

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
      // An '=' with nothing after it still stores an empty value.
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
