package atg.core.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * This class is an abstract implementation of the URLEscaper interface. It
 * contains the shared state and helper methods of a URLEscaper.
 * <p>
 * To implement a URL escapement system just 1) Extend this class
 * 2) Override setHexPrefix and reset the chars in the
 * mUnencodedCharacters array as needed
 */
public abstract class AbstractURLEscaper implements URLEscaper {

	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/AbstractURLEscaper.java#2 $$Change: 651448 $";

	// 'default' hex prefix is the percent
	protected char mHexPrefix = '%';

	// default constructor is a simple copy of the static, 
	// default, array. Don't duplicate unless it needs to be
	// edited.
	protected boolean[] mUnencodedCharacters = sUnencodedCharacters;

	// calling setUnescaped on this instance will set mIsDefault to
	// false, and therefore, we copy the static array into its
	// IVAR
	private boolean mIsDefault = true;

	// The hex digits written after the hex prefix
	protected static final char[] sDigitCharacters = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
			'D', 'E', 'F' };

	// Characters which are unencoded by default.
	private static final boolean[] sUnencodedCharacters = new boolean[128];
	static {
		// Builds the shared default table once; every instance uses it until its first edit.
		int i;
		for (i = 0; i < 128; i++) {
			sUnencodedCharacters[i] = false;
		}
		// Leave a-z A-Z 0-9 . - _ * ~ ! ' ( ) space / unencoded
		for (i = 'a'; i <= 'z'; i++) {
			sUnencodedCharacters[i] = true;
		}
		for (i = 'A'; i <= 'Z'; i++) {
			sUnencodedCharacters[i] = true;
		}
		for (i = '0'; i <= '9'; i++) {
			sUnencodedCharacters[i] = true;
		}
		sUnencodedCharacters['.'] = true;
		sUnencodedCharacters['-'] = true;
		sUnencodedCharacters['_'] = true;
		sUnencodedCharacters['*'] = true;
		sUnencodedCharacters['~'] = true;
		sUnencodedCharacters['!'] = true;
		sUnencodedCharacters['\''] = true;
		sUnencodedCharacters['('] = true;
		sUnencodedCharacters[')'] = true;
		sUnencodedCharacters[' '] = true;
		sUnencodedCharacters['/'] = true;
	}

	/**
	 * An escaper which encodes all but the default unencoded
	 * characters. i.e. not encoding: a-z A-Z 0-9 . - _ * ~ ! ' ( ) space /
	 *
	 */
	public AbstractURLEscaper() {
		super();
	}

	/**
	 * An escaper which leaves unencoded exactly the characters flagged in the
	 * given 128-element array.
	 */
	public AbstractURLEscaper(boolean[] iUnescaped) {
		super();
		// The array must have exactly one flag per ASCII code, 0 to 127.
		if (iUnescaped == null) {
			throw new IllegalArgumentException("Unescape array is null");
		}
		if (iUnescaped.length != 128) {
			throw new IllegalArgumentException("Unescape array is not 128 elements");
		}
		// Copied, so later changes to the caller's array do not affect this escaper.
		copyArray(iUnescaped);
	}

	/**
	 * Overrides the default hex prefix, which is the '%'. Also, doesn't allow a
	 * letter or digit to be the hex prefix
	 */
	public void setHexPrefix(char iHexPrefix) {
		// Letters, digits and the query separators are rejected because they would be ambiguous
		// after the prefix.
		if (Character.isLetterOrDigit(iHexPrefix)) {
			throw new IllegalArgumentException("Hex delimiter '" + iHexPrefix + "' cannot be alphanumeric");
		} else if ("+=&? ".indexOf(iHexPrefix) != -1) {
			throw new IllegalArgumentException("Hex delimiter '" + iHexPrefix + "' cannot be '+=&? '");
		} else {
			mHexPrefix = iHexPrefix;
			// The prefix itself is marked as escaped, so a literal prefix character in input is
			// always hex-encoded.
			setUnescaped(mHexPrefix, false);
			return;
		}
	}

	/**
	 * @return the hex prefix character has been set or reset
	 */
	public char getHexPrefix() {
		return mHexPrefix;
	}

	/**
	 * Set all the characters in the string to be marked as unencoded in the
	 * instance escape array
	 *
	 */
	public void setUnescaped(String iUnescaped, boolean flag) {
		for (int i = 0; i < iUnescaped.length(); i++) {
			setUnescaped(iUnescaped.charAt(i), flag);
		}
	}

	/**
	 * Set all the characters in the array to be marked as unencoded in the
	 * instance escape array
	 */
	public void setUnescaped(char[] iUnescaped, boolean flag) {
		for (int i = 0; i < iUnescaped.length; i++) {
			setUnescaped(iUnescaped[i], flag);
		}
	}

	/**
	 * Set the character to be unencoded in the instance's escape array
	 * constructs a brand new instance array if this is the first setting
	 */
	public void setUnescaped(char iUnescaped, boolean flag) {
		// The first edit copies the shared default table, so other instances keep the default
		// flags.
		if (mIsDefault) copyArray(sUnencodedCharacters);
		// Characters 128 and above cannot be flagged; isUnescaped always reports them as escaped.
		if (iUnescaped < 128) 
			mUnencodedCharacters[iUnescaped] = flag;
	}

	/**
	 * This instance checks to see if the given character is escapable given its
	 * instances char array.
	 */
	public boolean isUnescaped(char pChar) {
		if (pChar > 127) { 
			return false;
		} else {
			return mUnencodedCharacters[pChar];
		}
	}

	/**
	 * Unescapes the String passed as parameter. Returns the unescaped
	 * string, or the original one if nothing changed.
	 *
	 */
	public String unescapeUrlString(String pString) {
		// A null input yields an empty string, never null.
		if (pString == null) {
			return "";
		}
		char[] str = pString.toCharArray();
		int len = unescapeUrl(str, str.length);
		// A result of -1 means nothing was unescaped, so the original string is returned without
		// copying.
		if (len == -1) { // No changes
			return pString;
		}
		return new String(str, 0, len);
	}

	/**
	 * Unescapes the URL escaped characters in the character string passed as a
	 * parameter. Return the total number of characters in the unescaped
	 * character string.
	 */
	public int unescapeUrl(char[] str) {
		// A null array counts as zero characters.
		if (str == null) {
			return 0;
		}
		return unescapeUrl(str, str.length);
	}

	/**
	 * Escapes the String passed as parameter. Returns the string received
	 * in the URL escaped form.
	 */
	public String escapeUrlString(String pStr) {
		if (pStr == null) {
			return "";
		}
		// Initial capacity is the input length; escaping only adds characters.
		StringBuffer sb = new StringBuffer(pStr.length());
		escapeAndAppendUrl(sb, pStr.toCharArray());
		return sb.toString();
	}

	/**
	 * Escapes the String passed as parameter. Appends the string received in the
	 * URL escaped form to the StringBuffer pDestBuffer.
	 */
	public void escapeAndAppendUrlString(StringBuffer pDestBuffer, String pStr) {
		// A null string appends nothing.
		if (pStr == null) {
			return;
		}
		char[] chars = pStr.toCharArray();
		escapeAndAppendUrl(pDestBuffer, chars);
	}

	/**
	 * Parses the string QString as a query string and returns a hashtable
	 * containing keys and values. The keys and values are Strings that are
	 * unescaped.
	 */
	public Hashtable parseQueryString(String iQString) {
		// A null query string yields an empty table, never null.
		if (iQString == null) {
			return new Hashtable();
		}
		return parseQuery(iQString.toCharArray());
	}

	public Hashtable parsePostData(int iContentLength, InputStream is) throws IllegalArgumentException {
		// A null stream throws, but a length of zero or less yields an empty table.
		if (is == null) throw new IllegalArgumentException();

		if (iContentLength <= 0) return new Hashtable();
		byte bytes[];
		try {
			// Read what's there, then procede
			int chunkSize = Math.min(iContentLength, 8192);
			ByteArrayOutputStream received = new ByteArrayOutputStream(chunkSize);
			byte chunk[] = new byte[chunkSize];
			int remaining = iContentLength;
			do {
				int nRead = is.read(chunk, 0, Math.min(chunk.length, remaining));
				// A stream that ends early discards everything read, and the method returns an
				// empty table.
				if (nRead <= 0) {
					throw new IOException();
				} else {
					received.write(chunk, 0, nRead);
					remaining -= nRead;
				}
			} while (remaining > 0);
			bytes = received.toByteArray();
		} catch (IOException ioe) {
			return new Hashtable();
		}
		char postedChars[] = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) 
			postedChars[i] = (char) (bytes[i] & 0xFF);

		return parseQuery(postedChars);
	}

	/**
	 * This method copies the given unescaped flags into this instance's own
	 * 128-element array.
	 *
	 */
	private void copyArray(boolean[] pUnencArray) {
		// Always allocates a fresh table, so the shared default and the caller's array are never
		// written through.
		mUnencodedCharacters = new boolean[128];
		System.arraycopy(pUnencArray, 0, mUnencodedCharacters, 0, 128);
		mIsDefault = false; // no longer default array
	}
}
