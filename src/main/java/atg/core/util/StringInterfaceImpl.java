package atg.core.util;

/**
 * A default implementation of StringInterface.
 * This implementation of the StringInterface provides a skeleton
 * that can easily be "filled-in".  By overriding the charAt, setCharAt
 * methods,  a String-like object can quickly be made to work with code that
 * uses the StringInterface.
 */
public abstract class StringInterfaceImpl implements StringInterface {


  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/StringInterfaceImpl.java#2 $$Change: 651448 $";

  // Protected Fields

  protected String mCachedString = null;

  //---------------------------------------------------------------------------

  //
  // StringInterface Methods
  //

  //---------------------------------------------------------------------------

  // Exactly as char really, except its declared to return bytes.
  public byte byteAt(int index) {
    // byteAt and charAt call each other, as do setByteAt and setCharAt; a subclass must override
    // at least one method of each pair, or calls recurse until StackOverflowError. Only the low 8
    // bits survive: char 0x263A reads as byte 0x3A.
    return (byte)(charAt(index)&0xFF);
  }

  //---------------------------------------------------------------------------

  // Implemented in terms of byteAt; subclasses override one of the two.
  public char charAt(int index) {
    // The 0xFF mask stops sign extension: byte -23 (0xE9) becomes char 233, not 0xFFE9.
    return (char)(byteAt(index)&0xFF);
  }

  //---------------------------------------------------------------------------

  // Exactly as setChar really, except its declared to take bytes.
  public void setByteAt(int index,  byte pByte) {
    // Masking keeps negative bytes in 0..255: byte -1 is stored as char 255.
    setCharAt(index, (char) (pByte&0xFF));
  }

  //---------------------------------------------------------------------------

  public void setCharAt(int index,  char pChar) {
    // Chars above 0xFF lose their high bits when only setByteAt is overridden.
    setByteAt(index,(byte)(pChar&0xFF));
  }

  //---------------------------------------------------------------------------

  // This method exists because a lot of conversion from
  // String to other data types can be performed directly on a
  // byte[] without first converting to char[].
  public void getBytes(int srcBegin, int srcEnd, byte dst[], int dstBegin) {
    // srcEnd <= srcBegin copies nothing; other bounds are checked only by the array accesses.
    int len = srcEnd-srcBegin;
    for(int i=0;i<len;i++)
      dst[dstBegin+i]=byteAt(srcBegin+i);

  }  // getBytes

  //---------------------------------------------------------------------------

  // Should be overriden by decendents if this is important
  public void getChars(int srcBegin, int srcEnd, char dst[], int dstBegin) {
    int len = srcEnd-srcBegin;
    for(int i=0;i<len;i++) dst[dstBegin+i]=charAt(srcBegin+i);
  }  // getChars

  //---------------------------------------------------------------------------

  public static boolean compareChars(boolean ignoreCase, char ch1, char ch2) {
    // Upper and lower forms are both compared, because some character pairs match in one case
    // mapping but not in the other.
    return ch1 == ch2 ||
      (ignoreCase &&
       (Character.toUpperCase(ch1)==Character.toUpperCase(ch2) ||
        Character.toLowerCase(ch1)==Character.toLowerCase(ch2)));
  }

  //---------------------------------------------------------------------------

  public boolean equals(Object anObject) {

    // If anObject holds a StringInterface
    if (anObject instanceof StringInterface) {

      StringInterface str = (StringInterface) anObject;

      // Equality is by chars against a StringInterface or a String. String.equals(this) is still
      // false, and hashCode differs from String.hashCode, so do not mix the two as keys in one
      // hash table.
      int len = str.length();
      if (len != length())
        return false;

      for (int i = 0; i < len; i++) {
        if (charAt(i) != str.charAt(i)) return false;
      }
      return true;
    }

    // else we intelligently check for a String object
    else if (anObject instanceof String) {

      String str = (String) anObject;

      int len = str.length();
      if (len != length())
        return false;

      // If the lengths are the same
      // do a long comparison of each individual char value
      for (int i = 0; i < len; i++) {
        if (charAt(i) != str.charAt(i)) return false;
      }
      return true;
    }


    // We return false if anObject wasn't the StringInterface we were looking
    // for.
    else {
      // Any other type, null included, is unequal.
      return false;
    }
  }  // equals

  //---------------------------------------------------------------------------

  public boolean equalsIgnoreCase(Object anObject) {

    // If anObject holds a StringInterface
    if (anObject instanceof StringInterface) {

      StringInterface str = (StringInterface) anObject;

      int len = str.length();
      if (len != length())
        return false;

      for (int i = 0; i < len; i++) {
        if (!compareChars(true, charAt(i), str.charAt(i))) return false;
      }
      return true;
    }

    // else we intelligently check for a String object
    else if (anObject instanceof String) {

      String str = (String) anObject;

      int len = str.length();
      if (len != length())
        return false;

      // If the lengths are the same
      // do a long comparison of each individual char value
      for (int i = 0; i < len; i++) {
        if (!compareChars(true, charAt(i), str.charAt(i))) return false;
      }
      return true;
    }


    // We return false if anObject wasn't the StringInterface we were looking
    // for.
    else {
      return false;
    }

  }  // equalsIgnoreCase

  //---------------------------------------------------------------------------

  public int compareTo(String anotherString) {

    // Returns only -1, 0 or 1, never a char or length difference; a null argument throws
    // NullPointerException.
    int len1 = length();
    int len2 = anotherString.length();

    // If any characters are greater/less than the corresponding
    // characters return 1 or -1 appropriately
    for (int i = 0; ((i < len1) && (i < len2)); i++) {
      char ch1 = charAt(i);
      char ch2 = anotherString.charAt(i);
      if (ch1 < ch2) {
        return -1;
      } else if (ch1 > ch2) {
        return 1;
      }
    }

    // If they have the same start characters and have different
    // lengths, shortest length is least, otherwise they're equal
    if (len1 < len2) {
      return -1;
    } else if (len1 > len2) {
      return 1;
    } else {
      return 0;
    }
  }

  //---------------------------------------------------------------------------

  public boolean regionMatches(int toffset, String other, int ooffset, int len) {
    return regionMatches(false, toffset, other, ooffset, len);
  }

  //---------------------------------------------------------------------------

  public boolean regionMatches(boolean ignoreCase, int toffset,
             String other, int ooffset, int len) {
    int len1 = length();
    int len2 = other.length();

    // If the offsets and lengths are ok and the String matches
    // up until and including the length then true, otherwise false.
    if (toffset >= 0 && toffset+len <= len1 && ooffset >= 0 && ooffset+len <= len2) {
      for(int i=0;i<len;i++)
        if (!compareChars(ignoreCase, charAt(toffset+i),other.charAt(ooffset+i)))
          return false;
      return true;

    } else {
      return false;
    }
  }

  //---------------------------------------------------------------------------

  public boolean startsWith(String prefix, int toffset) {
    return  regionMatches(toffset,prefix, 0, prefix.length());
  }

  //---------------------------------------------------------------------------

  public boolean startsWith(String prefix) {
    return startsWith(prefix, 0);
  }

  //---------------------------------------------------------------------------

  public boolean endsWith(String suffix) {
    int len = suffix.length();
    // A suffix longer than this object gives a negative offset, which regionMatches rejects with
    // false.
    return regionMatches(length()-len, suffix, 0, len);
  }

  //---------------------------------------------------------------------------

  public int hashCode() {

    int h = 0;

    // Short strings hash every char, longer ones sample about 8 chars
    int len = length();
    // Strings that differ only in unsampled positions collide. With length 40, skip is 5 and
    // positions 0, 5, ..., 35 are hashed; with length 23, skip is 2 and 12 positions are hashed.
    if (len < 16) {
      for(int i=0;i<len;i++)
        h = h * 37 + charAt(i);
    } else {
      int skip = len / 8;
      for(int i=0;i<len;i+=skip)
        h = h * 39 + charAt(i);
    }

    // return the calculated hash code
    return h;
  }

  //---------------------------------------------------------------------------

  public int indexOf(char ch) {
    return indexOf(ch, 0);
  }

  //---------------------------------------------------------------------------

  public int indexOf(char ch, int fromIndex) {

    // For each character find where the first occurrence of the char is.
    int len = length();
    // A fromIndex at or past the end finds nothing and returns -1.
    for (int i = fromIndex; i < len; i++) {
      if (charAt(i) == ch) {
        return i;
      }
    }

    // didn't find the char.
    return -1;
  }

  //---------------------------------------------------------------------------

  public int lastIndexOf(int ch) {
    // An empty object gives lastIndexOf(ch, -1), which returns -1.
    return lastIndexOf(ch, length()-1);
  }

  //---------------------------------------------------------------------------

  public int lastIndexOf(int ch, int fromIndex) {

    // scan backwards looking for a match.
    for (int i=fromIndex;i >= 0; i--) {
      if (charAt(i) == ch) {
        return i;
      }
    }

    // didn't find one.
    return -1;
  }

  //---------------------------------------------------------------------------

  public int indexOf(String str)  {
    return indexOf(str, 0);
  }

  //---------------------------------------------------------------------------

  public int indexOf(String str, int fromIndex) {

    // For each character find where the first occurrence of the String is.
    int len = str.length();
    // Last start at which str still fits: for length 5 and a two-char str, limit is 3 and starts 0
    // through 3 are tried. An empty str matches at fromIndex.
    int limit = length() - len;
    for (int i = fromIndex; i <= limit; i++) {
      if (regionMatches(i,str,0,len))
        return i;
    }

    // didn't find the String.
    return -1;
  }

  //---------------------------------------------------------------------------

  public int lastIndexOf(String str) {
    // A str longer than this object gives a negative start and -1.
    return lastIndexOf(str, length()-str.length());
  }

  //---------------------------------------------------------------------------

  public int lastIndexOf(String str, int fromIndex) {

    // scan backwards looking for a match.
    int len = str.length();
    for (int i=fromIndex;i >= 0; i--) {
      if (regionMatches(i,str,0,len)) {
        return i;
      }
    }

    // didn't find one.
    return -1;
  }

  //---------------------------------------------------------------------------

  public void substring(int beginIndex) {
    // The two-argument substring comes from the subclass; this method and trim() both reduce to
    // it.
    substring(beginIndex, length());
  }

  //---------------------------------------------------------------------------

  public void replace(char oldChar, char newChar) {
    int len = length();

    for (int i = 0; i < len; i++) {
      if (charAt(i) == oldChar) {
        setCharAt(i, newChar);
      }
    }
    // setCharAt does not clear the cached String, so bulk mutators clear it once after the loop.
    invalidateCachedString();
  }

  //---------------------------------------------------------------------------

  public void toLowerCase() {

    int len = length();
    // Each char is mapped on its own with no locale, so the length never changes.
    for(int i=0;i<len;i++)
      setCharAt(i,Character.toLowerCase(charAt(i)));

    invalidateCachedString();
  }

  //---------------------------------------------------------------------------

  public void toUpperCase() {

    int len = length();
    for(int i=0;i<len;i++)
      setCharAt(i, Character.toUpperCase(charAt(i)));

    invalidateCachedString();
  }

  //---------------------------------------------------------------------------

  public void trim() {

    int beginIndex = 0;
    int len = length();

    // find the first non-whitespace character
    while ((beginIndex < len) && (charAt(beginIndex) <= ' ')) {
      beginIndex++;
    }

    // find the last non-whitespace character.
    int endIndex = len;
    while ((endIndex > beginIndex) && (charAt(endIndex-1) <= ' ')) {
      endIndex--;
    }

    // grab that substring
    substring(beginIndex, endIndex);
  }

  //---------------------------------------------------------------------------

  public void invalidateCachedString() {
    mCachedString = null;
  }

  //---------------------------------------------------------------------------

}  // StringInterfaceImpl
