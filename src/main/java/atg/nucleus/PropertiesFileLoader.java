/*
 * Parses properties text into a Dictionary one logical line at a time: readLine fills a shared
 * char buffer with a line, joining backslash continuations and dropping leading whitespace, and
 * load splits it into key and value with the scanning helpers and appendString's escape decoding.
 * When given a list, load also records each line as a key, comment text or blank marker, so that
 * store can write the entries back in that layout, escaping them with writeEscaped and appending
 * unrecorded keys at the end. loadAndRead reads a whole stream into a char array, returns it as a
 * String and parses it through an inner stream over that array. Parsing state lives in instance
 * fields, so the parsing entry points lock the instance. main checks this parser against
 * java.util.Properties for the given files.
 */
package atg.nucleus;

import atg.core.util.StringUtils;
import atg.vfs.VirtualFile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * This class is used to either load properties from a provided InputStream or 
 * store properties to a provided OutputStream.  It functions similar to the
 * java.util.Properties loader, except it has a somewhat different algorithm.
 *
 * Instances of this class aren't synchronized for writing, however they are
 * for reading.
 *
 */
public class PropertiesFileLoader
{
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PropertiesFileLoader.java#2 $$Change: 651448 $";

  /**
   * Marks a blank line in the order list and is the value of a key line with no separator; store
   * compares it with equals, not identity.
   */
  static final String EMPTY_STRING = "";

  /**
   * Holds the current logical line: continuations joined, leading whitespace of each physical line
   * removed and a CR before LF dropped; load sizes it at 512 chars and readLine doubles it as
   * needed.
   */
  char[] mLineBuff;
  /**
   * Count of valid chars in mLineBuff; charAt, getString and appendString reject indexes at or
   * past it.
   */
  int mLineLength;
  /**
   * Set by readLine when a logical line's first non-whitespace char is '#' or '!'.
   */
  boolean mIsComment;
  /**
   * Whole input for loadAndRead, one char per byte, replayed by CharInputStream up to mCharsRead.
   */
  char[] mInputChars;
  int mCharsRead;
  byte[] mInputBytes;
  byte[] mOutputTempArray;
  /**
   * Platform line separator bytes, fetched on first write and then kept.
   */
  byte[] mLineSeparator;

  /**
   * Loads properties from the given input stream.
   * @param pDict Dictionary that will hold elements
   * @param pInputStream The input stream to be read
   */

  public 
    synchronized
    void load(Dictionary pDict, InputStream pInputStream)
       throws IOException
  {
    load(pDict, pInputStream, null);
  }

  /**
   * Same as load(Dictionary, InputStream), but a non-null pOrderArray also gets one entry per
   * logical line: "" for a blank line, the text with its '#' or '!' marker for a comment, and the
   * key otherwise.
   * store uses these entries to rebuild the layout.
   */
  public 
    synchronized
    void load(Dictionary pDict, InputStream pInputStream, ArrayList pOrderArray)
       throws IOException
  {
    // readLine reads mLineBuff.length without a null check, so the buffer must exist before the
    // first read; release sets it back to null.
    if (mLineBuff == null)
      mLineBuff = new char[512];
    int len;
    // readLine returns -1 only at end of stream, so a zero length means a blank or whitespace-only
    // line.
    while (0 <= (len = readLine(pInputStream)))
    {
      if (len == 0)
      {
        if (pOrderArray != null)
          pOrderArray.add(EMPTY_STRING);
        continue;
      }

      if (mIsComment)
      {
        if (pOrderArray != null)
        {
          StringBuilder strbufComment = new StringBuilder(len);
          // The comment keeps its marker and has escapes decoded, so "# a\tb" is recorded with a
          // real tab.
          appendString(strbufComment, 0, len);
          pOrderArray.add(strbufComment.toString());
        }
        continue;
      }

      int idxKeyBegin = nextNonWhitespace(0);
      if (idxKeyBegin == -1)
        continue;

      String strKey;
      String strValue;

      // nextSeparator stops at the first unescaped '=', ':' or whitespace; with none, as in
      // "flag", the whole line is the key and the value is empty.
      int idxSep = nextSeparator(idxKeyBegin);
      if (idxSep == -1)
      {
        strKey = getString(idxKeyBegin, len);
        strValue = EMPTY_STRING;
      }
      else
      {
        // Adding 1 to the last non-whitespace index before the separator gives the key's end: in
        // "key = value" the separator is the space at 3, so the key is [0,3), "key".
        strKey = getString(idxKeyBegin, previousNonWhitespace(idxSep) + 1);
        int idxSepEnd = nextNonWhitespace(idxSep);

        // There is ONE and ONLY one separator allowed to split the
        // key and value
        if ((idxSepEnd < mLineLength) &&
            ((':' == charAt(idxSepEnd)) || ('=' == charAt(idxSepEnd))) )
          idxSepEnd = nextNonWhitespace(idxSepEnd + 1);

        // Continuing that example, idxSepEnd moves to the '=' at 4 and past it to 6, so the value
        // is "value"; in "a==b" only the first '=' is consumed and the value is "=b".
        strValue = getString(nextNonWhitespace(idxSepEnd), len);
      }

      // A repeated key keeps its last value here, while the order list gets the key once per
      // occurrence.
      pDict.put(strKey, strValue);
      if (pOrderArray != null)
        pOrderArray.add(strKey);
    }
  }

  /**
   * Writes each char as ISO-8859-1 bytes in the escaped form appendString decodes. Keys pass true
   * so a reparse cannot end the key early at a space or '='.
   */
  private void writeEscaped(OutputStream pOut, String pString, boolean pEscapeSpaceAndEquals)
      throws IOException
  {
    int len = pString.length();
    for (int i = 0; i < len; ++i)
    {
      final char chCur = pString.charAt(i);
      switch(chCur)
      {
      case '\\':
        pOut.write('\\');
        pOut.write('\\');
        break;
      case '\t':
        pOut.write('\\');
        pOut.write('t');
        break;
      case '\n':
        pOut.write('\\');
        pOut.write('n');  // escape LF as \n
        break;
      case '\r':
        pOut.write('\\');
        pOut.write('r');
        break;
      case 12:
        pOut.write('\\');
        pOut.write('f');
        break;
      case ' ':
        // A value's leading space is escaped too, because load skips whitespace after the
        // separator and would drop it.
        if (i == 0 || pEscapeSpaceAndEquals)
        {
          pOut.write('\\');
        }
        pOut.write(' ');
        break;
      case '=':
        if (pEscapeSpaceAndEquals)
        {
          pOut.write('\\');
        }
        pOut.write('=');
        break;
      default:
        // Of the special save characters only ':', '#' and '!' reach this branch, as the cases
        // above handle the rest, so these three are escaped in values as well.
        if ((chCur >= ' ') && (chCur <= '~'))
        {
          if (SPECIAL_SAVE_CHARACTERS.indexOf(chCur) != -1)
          {
            pOut.write('\\'); // escape any special chars
          }

          pOut.write((byte)chCur); // otherwise just write them out.
        }
        else
        {
          // looks like it's not a simple ascii character, write it out as a unicode character.
          if (mOutputTempArray == null)
            mOutputTempArray = new byte[6];

          mOutputTempArray[0] = '\\';
          mOutputTempArray[1] = 'u';
          mOutputTempArray[2] = (byte)Character.forDigit((chCur & 0xf000) >> 12, 16);
          mOutputTempArray[3] = (byte)Character.forDigit((chCur & 0x0f00) >> 8, 16);
          mOutputTempArray[4] = (byte)Character.forDigit((chCur & 0x00f0) >> 4, 16);
          mOutputTempArray[5] = (byte)Character.forDigit((chCur & 0x000f) >> 0, 16);
          pOut.write(mOutputTempArray, 0, mOutputTempArray.length);
        }
        break;
      }
    }
  }

  private static final String SPECIAL_SAVE_CHARACTERS = "=: \t\r\n\f#!";

  /**
   * Writes escaped key, '=', escaped value and the line separator; load reads that '=' back as the
   * single separator.
   */
  void writeKeyValue(OutputStream pOutputStream, String pKey, String pValue)
      throws IOException
  {
    if (mLineSeparator == null)
      mLineSeparator = System.getProperty("line.separator").getBytes();

    writeEscaped(pOutputStream, pKey, true);
    pOutputStream.write('=');
    writeEscaped(pOutputStream, pValue, false);
    pOutputStream.write(mLineSeparator);
  }

  /**
   * Store properties to the given output stream
   * @param pOutputStream The output stream to be written to
   * @param pDict The dictionary that holds the properties.
   */
  public void store(OutputStream pOutputStream, Dictionary pDict) throws IOException
  {
    store(pOutputStream, pDict, null);
  }

  /**
   * Store properties to the given output stream
   * @param pOutputStream The output stream to be written to
   * @param pDict The dictionary that holds the properties.
   * @param pOrderArray An ArrayList that holds one entry per line of the
   * original data: a key, a comment, or an empty string.
   */
  public void store(OutputStream pOutputStream, Dictionary pDict, ArrayList pOrderArray)
      throws IOException
  {
    if (pOrderArray == null)
    {
      // Without an order list, entries come out in the dictionary's enumeration order with no
      // comments or blank lines.
      for (Enumeration enumKeys = pDict.keys(); enumKeys.hasMoreElements(); )
      {
        String strKey = (String)enumKeys.nextElement();
        String strValue = (String)pDict.get(strKey);
        writeKeyValue(pOutputStream, strKey, strValue);
      }
    }
    else
    {
      // Holds keys not yet written; each key met in the order list is removed, leaving only
      // unrecorded keys for the tail.
      Hashtable hashRemaining = new Hashtable();
      if (pDict instanceof Map)
        hashRemaining.putAll((Map)pDict);
      else
        for (Enumeration enumKeys = pDict.keys(); enumKeys.hasMoreElements(); )
        {
          Object objKey = enumKeys.nextElement();
          hashRemaining.put(objKey, pDict.get(objKey));
        }

      if (mLineSeparator == null)
        mLineSeparator = System.getProperty("line.separator").getBytes();

      int len = pOrderArray.size();
      for (int i = 0; i < len; ++i)
      {
        String strLine = (String)pOrderArray.get(i);
        // Entries are classed by content, so a key that decodes to start with '#' or '!' is
        // written as comment text and a key of "" as a blank line.
        if (strLine.startsWith("#") || strLine.startsWith("!"))
        {
          // comment line
          if (-1 != strLine.indexOf("\n"))
            strLine = StringUtils.replace(strLine, "\n", "\n#");

          // Comment text is written unescaped; chars outside ISO-8859-1 become '?'.
          byte[] rgbytes = strLine.getBytes("8859_1");
          pOutputStream.write(rgbytes, 0, rgbytes.length);
          pOutputStream.write(mLineSeparator);
        }
        else if (strLine.equals(EMPTY_STRING))
        {
          // empty line
          pOutputStream.write(mLineSeparator);
        }
        else
        {
          String strKey = strLine;
          // A key removed from the dictionary after loading gets null and is dropped; a key
          // recorded twice is written twice with its current value.
          String strValue = (String)pDict.get(strLine);
          if (strValue != null)
            writeKeyValue(pOutputStream, strKey, strValue);
          hashRemaining.remove(strKey);
        }
      }

      // write the new keys.
      if (hashRemaining.size() > 0)
      {
        // Keys added after loading go last, in the Hashtable's enumeration order.
        for (Enumeration enumKeys = hashRemaining.keys(); enumKeys.hasMoreElements(); )
        {
          String strKey = (String)enumKeys.nextElement();
          String strValue = (String)pDict.get(strKey);
          writeKeyValue(pOutputStream, strKey, strValue);
        }
      }
    }
  }

  /*
   * The following code is to read in ATG Java Properties files.
   */

  private void appendString(StringBuilder pBuffer, int pStart, int pEnd)
    throws IOException
  {
    if (pEnd <= pStart)
      return;
    else if (pEnd > mLineLength)
      throw new RuntimeException("Can't continue past end of line.");

    char chCur;
    for (int idxCur = pStart; idxCur < pEnd; ++idxCur)
    {
      chCur = charAt(idxCur);
      switch (chCur)
      {
      case '\\':
        ++idxCur;
        // charAt checks only mLineLength, not pEnd, so a backslash at pEnd-1 takes in the char at
        // pEnd: for "a\ =b" the key range is [0,2) yet the key is "a ". A backslash ending the
        // line throws IndexOutOfBoundsException.
        chCur = charAt(idxCur);

        switch (chCur)
        {
        case 't':  chCur = '\t'; break;
        case 'r':  chCur = '\r'; break;
        case 'n':  chCur = '\n'; break;
        case 'f':  chCur = 12; break;

          // 4 characters of unicode
        case 'u':
          int value = 0;    // actual unicode value;

          for (int i = 0; i < 4; ++i)
          {
            value <<= 4;
            ++idxCur;
            chCur = charAt(idxCur);
            switch (chCur)
            {
            case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9':
              value += chCur - '0';
              break;
            case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
              value += 10 + (chCur - 'a');
              break;
            case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
              value += 10 + (chCur - 'A');
              break;
            default:
              // Running out of line before four digits throws IndexOutOfBoundsException from
              // charAt instead.
              throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
            }
          }

          chCur = (char)value;
          break;
        }

        // fall through for escape character and default
      case '\t':
      case '\r':
      case '\f':
      case '=':
      case ':':
      case '#':
      case '!':
      case ' ':
      default:
        pBuffer.append(chCur);
        break;
      }
    }
  }

  /**
   * Returns "" for an empty or reversed range, which covers the key of a line like "=x", where
   * previousNonWhitespace gives -1.
   */
  private String getString(int pStart, int pEnd)
    throws IOException
  {
    if (pEnd <= pStart)
    {
      return EMPTY_STRING;
    }
    else if (pEnd > mLineLength)
      throw new RuntimeException("Can't continue past end of line.");

    StringBuilder strbuf = new StringBuilder(pEnd - pStart);
    appendString(strbuf, pStart, pEnd);

    return strbuf.toString();
  }

  /**
   * Checks against mLineLength rather than the array, since mLineBuff may still hold chars from a
   * longer earlier line.
   */
  private char charAt(int pIndex)
  {
    if (pIndex >= mLineLength)
      throw new IndexOutOfBoundsException(Integer.toString(pIndex));

    return mLineBuff[pIndex];
  }

  /**
   * Skips the char after each backslash and returns -1 with no separator; in "a\:b=c" the escaped
   * ':' is passed over and 4 is returned.
   */
  private int nextSeparator(int pBegin)
  {
    char chCur;
    for (int idxCur = pBegin; idxCur < mLineLength; ++idxCur)
    {
      chCur = mLineBuff[idxCur];

      switch (chCur)
      {
      case '=':
      case ':':
        return idxCur;

      case '\\':
        ++idxCur;
        break;

      default:
        if (isWhitespace(chCur))
          return idxCur;
        break;
      }
    }

    return -1;
  }

  /**
   * Returns mLineLength when no non-whitespace char is left.
   */
  private int nextNonWhitespace(int pBegin)
  {
    int idxCur;
    for (idxCur = pBegin; idxCur < mLineLength; ++idxCur)
    {
      if (!isWhitespace(mLineBuff[idxCur]))
      {
        break;
      }
    }

    return idxCur;
  }

  /**
   * Only space, form feed, LF, CR and tab count here, while previousNonWhitespace uses the broader
   * Character.isWhitespace.
   */
  private boolean isWhitespace(char pChar)
  {
    boolean bIsWhitespace = true;
    switch (pChar)
    {
    case ' ':   // 20
    case '\f':  // 0C
    case '\n':  // 0A
    case '\r':  // 0D
    case '\t':  // 09
      bIsWhitespace = true;
      break;

    default:
      bIsWhitespace = false;
      break;
    }
    return bIsWhitespace;
  }


  /**
   * Walks back from pBegin-1 and stops at 0 without testing it, so pBegin 0 yields -1.
   */
  private int previousNonWhitespace(int pBegin)
  {
    int idxCur = pBegin - 1;
    if (idxCur >= mLineLength)
      throw new IndexOutOfBoundsException(Integer.toString(pBegin));

    for (; idxCur > 0 && (Character.isWhitespace(mLineBuff[idxCur]));
	 --idxCur)
    {
    }

    return idxCur;
  }

  /**
   * Reads one logical line into mLineBuff and returns its length, -1 only if the stream is already
   * exhausted; LF ends a line and end of stream ends the last one.
   */
  private int readLine(InputStream pInputStream)
    throws IOException
  {
    mIsComment = false;
    mLineLength = 0;

    int max = mLineBuff.length;
    int chCur = pInputStream.read();
    boolean bReadNonWhitespace = false;
    boolean bInContinuation = false;

    // read until end of stream
    if (chCur == -1)
      return -1;
    else
    {
      // read whole line, too
      int read = 0;
      while ((chCur >= 0) && (chCur != '\n'))
      {
        boolean bAdd = true;
        if (!bReadNonWhitespace)
        {
          // Leading whitespace of a line and of each continued physical line is dropped, so
          // indentation after a continuation never reaches the value.
          if (isWhitespace((char)chCur))
          {
            bAdd = false;
          }
          else
          {
            // 35 and 33 are '#' and '!'; on a continued line they are ordinary text.
            if (((35 == chCur) || (33 == chCur)) &&
                !bInContinuation)
              mIsComment = true;

            bReadNonWhitespace = true;
          }
        }

        if (bAdd)
        {
          if (read >= max)
          {
            // Capacity doubles, 512 to 1024 and so on; an int overflow is capped at
            // Integer.MAX_VALUE.
            int newLength = max * 2;
            if (newLength < 0) {
              newLength = Integer.MAX_VALUE;
            }
            char[] newBuff = new char[newLength];
            System.arraycopy(mLineBuff, 0, newBuff, 0, read);
            max = newBuff.length;
            mLineBuff = newBuff;
          }

          mLineBuff[read++] = (char)chCur;
        }

        chCur = pInputStream.read();

        // Check for continuation of line
        if (chCur == '\n' && read > 0)
        {
          if (mLineBuff[read-1] == '\r')
            --read;

          if (read > 0 && mLineBuff[read-1] == '\\') // was a line continuation
          {
            // Check if that backslash is a seperator or is escaped
            boolean bEscaped = true;
            int idxCur = read-1;

            // Toggles over the trailing backslash run: "a\" toggles once and continues, "a\\"
            // toggles twice and ends the line, keeping one escaped backslash for appendString.
            for ( ; idxCur > 0 && mLineBuff[idxCur] == '\\'; --idxCur)
              bEscaped = !bEscaped;

            if (!bEscaped)
            {
              --read;
              // Reading past the LF keeps the loop on the next physical line, and resetting
              // bReadNonWhitespace skips its leading whitespace.
              chCur = pInputStream.read();
              bInContinuation = true;
              bReadNonWhitespace = false;
            }
          }
        }
      }

      mLineLength = read;

      return read;
    }
  }

  /**
   * Reads the whole stream into mInputChars, mapping each byte to the char of the same value
   * 0..255 as ISO-8859-1 does, and closes the stream even when reading fails.
   */
  private int readChars(InputStream pIn)
    throws IOException
  {
    if (mInputBytes == null)
      mInputBytes = new byte[4096];
    if (mInputChars == null)
      mInputChars = new char[4096];

    int len;
    mCharsRead = 0;

    try
    {
      while ((len = pIn.read(mInputBytes)) >= 0)
      {
        // One doubling suffices: mCharsRead never exceeds the array length, and a chunk is at most
        // 4096 while the array is at least 4096.
        if (mCharsRead + len > mInputChars.length)
        {
          char[] charsNew = new char[mInputChars.length * 2];
          System.arraycopy(mInputChars, 0, charsNew, 0, mCharsRead);
          mInputChars = charsNew;
        }
        for (int i = 0; i < len; ++i)
          mInputChars[i + mCharsRead] = (char)(mInputBytes[i] & 0xFF);
        mCharsRead += len;
      }

      return mCharsRead;
    }
    finally
    {
      pIn.close();
    }
  }

  private int readChars(VirtualFile f) throws IOException {
        InputStream fin = f.getInputStream();
        return readChars(fin);
  }
    /**
   * Loads properties for a given VirtualFile
   * This always closes the inputstream, even if this call fails
   * @param pDict Dictionary that will hold elements
   * @param pVirtualFile the virtual file to be read
   */
  public String loadAndRead(Dictionary pDict, VirtualFile pVirtualFile)
    throws IOException
  {
        // The returned String is the raw text, one char per byte, apart from the parsed entries.
        InputStream fin = pVirtualFile.getInputStream();
    return internalLoadAndRead(pDict, fin);
  }

  /**
   * Locks the instance because readChars and CharInputStream share mInputChars and mCharsRead;
   * load re-enters the same lock.
   */
  private synchronized String internalLoadAndRead(Dictionary pDict, InputStream pIn)
    throws IOException
  {
    int len = readChars(pIn);
    String strResult = new String(mInputChars, 0, mCharsRead);

    // Empty input skips parsing and leaves pDict untouched.
    if (len > 0)
    {
      load(pDict, new CharInputStream());
    }

    return strResult;
  }

  /**
   * Drops the input and line buffers; load and readChars reallocate them on next use, while the
   * output buffers stay.
   */
  public void release()
  {
    mLineBuff = null;
    mInputChars = null;
    mInputBytes = null;
    mCharsRead = 0;
  }

  /**
   * Replays mInputChars from index 0 as a stream for load; it is only meaningful after readChars
   * has filled the array, since read stops at mCharsRead.
   */
  class CharInputStream extends InputStream
  {
    int mIndex;

    /**
     * Read a single character and return it.
     *
     * @returns an int from 0->255 that represents the character read.
     */
    public int read()
      throws IOException
    {
      if (mIndex >= mCharsRead)
      {
        return -1;
      }

      return mInputChars[mIndex++];
    }

    /**
     * Skips over some bytes in the stream.
     */
    public long skip(long n)
      throws IOException
    {
      // Clamping keeps mIndex from wrapping negative; n is reported even when fewer chars
      // remained.
      if (mIndex + n > Integer.MAX_VALUE)
      {
        mIndex = Integer.MAX_VALUE;
      }
      else
      {
        mIndex += n;
      }

      return n;
    }
  }

  /**
   * Swaps so pDict1 is the larger, then prints every differing value with a char diff, ignoring
   * keys "#" and "!". Only when a key is missing from the smaller does it also walk pDict2's keys.
   */
  private static void compareAndReport(Dictionary pDict1, Dictionary pDict2)
  {
    if (pDict1.size() < pDict2.size())
    {
      Dictionary dictTemp = pDict1;
      pDict1 = pDict2;
      pDict2 = dictTemp;
    }

    Enumeration enumKeys = pDict1.keys();
    boolean bEncounteredNull = false;
    while (enumKeys.hasMoreElements())
    {
      Object key = enumKeys.nextElement();
      Object value1 = pDict1.get(key);
      Object value2 = pDict2.get(key);

      if (!value1.equals(value2) && !"#".equals(key) && !"!".equals(key))
      {
        System.out.println("Key '" + key + "' does not match (" +
                           quoted(value1) + " != " + quoted(value2) + ") (" +
                           pDict1.getClass().getName() + " != " + pDict2.getClass().getName() + ")");

        compareAndReport((String)value1, (String)value2);
        if (value2 == null)
          bEncounteredNull = true;
      }
    }

    if (bEncounteredNull)
    {
      enumKeys = pDict2.keys();
      while (enumKeys.hasMoreElements())
      {
        Object key = enumKeys.nextElement();
        Object value1 = pDict1.get(key);
        Object value2 = pDict2.get(key);

        if (!value2.equals(value1))
        {
          System.out.println("Key '" + key + "' does not match (" +
                             quoted(value1) + " != " + quoted(value2) + ") (" +
                             pDict1.getClass().getName() + " != " + pDict2.getClass().getName() + ")");

          compareAndReport((String)value1, (String)value2);
        }
      }
    }
  }

  /**
   * Prints each position where the strings differ, padding the shorter with char 0; "ab" against
   * "ac" prints "b != c(98 != 99)".
   */
  private static void compareAndReport(String pOne, String pTwo)
  {
    if (pOne == null || pTwo == null)
      return;

    char chCurOne, chCurTwo;
    int lenOne = pOne.length();
    int lenTwo = pTwo.length();

    int len = (lenOne > lenTwo)?lenOne:lenTwo;

    for (int i = 0; i < len; ++i)
    {
      chCurOne = (i >= lenOne)?(char)0:pOne.charAt(i);
      chCurTwo = (i >= lenTwo)?(char)0:pTwo.charAt(i);

      if (chCurOne != chCurTwo)
      {
        System.out.println("" + chCurOne + " != " + chCurTwo +
                           "(" + (int)chCurOne + " != " + (int)chCurTwo + ")");
      }
    }
  }

  static String quoted(Object pString)
  {
    if (pString == null)
      return "null";

    return "'" + pString + "'";
  }



  /**
   * With no arguments parses stdin and prints the table; otherwise parses each file here and with
   * java.util.Properties, reports differences, then writes the file back to stdout in its recorded
   * layout.
   */
  public static void main(String[] pArgs)
    throws IOException, FileNotFoundException
  {
    PropertiesFileLoader loader = new PropertiesFileLoader();

    if (pArgs.length == 0)
    {
      Hashtable hash = new Hashtable();
      loader.load(hash, System.in);
      System.out.println("Result = "+hash);
    }
    else
    {
      for (int i = 0; i < pArgs.length; ++i)
      {
        ArrayList alist = new ArrayList();
        Hashtable hash = new Hashtable();
        // Each file gets a fresh dictionary and order list while the loader and its buffers are
        // reused.
        try (FileInputStream finLoader = new FileInputStream(pArgs[i]))
        {
          loader.load(hash, finLoader, alist);
        }

        Properties properties = new Properties();
        try (FileInputStream finProps = new FileInputStream(pArgs[i]))
        {
          properties.load(finProps);
        }

        // Properties is a Hashtable, so equals compares the two key/value mappings.
        if (!properties.equals(hash))
        {
          System.out.println("--------------------------------------");
          System.out.println("unequal results on file: " + pArgs[i]);
          compareAndReport(properties, hash);
        }

        loader.store(System.out, hash, alist);
      }
    }
  }
}
