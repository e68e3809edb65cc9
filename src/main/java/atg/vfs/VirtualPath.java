package atg.vfs;

import atg.core.util.StringUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An immutable representation of a virtual path.
 * 
 */
public class VirtualPath implements Serializable
{
    static final long serialVersionUID = -2970970067348594224L;
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualPath.java#2 $$Change: 651448 $";
    /**
     * A path with no elements; getPath of it yields an empty string and getName yields null.
     */
    public static final VirtualPath ROOT_PATH = new VirtualPath(new String[0], 0, 0);
  
    /**
     * Constructor.
     * @param pPathname a string representing a path relative to the root
     * @param pSeparator the separator character
     */
    public VirtualPath(String pPathname, String pSeparator) {
	// get rid of any leading / (or other) characters
	while (pPathname.startsWith(pSeparator) && pPathname.length() > 0) {
	    // Strips one character per pass, so this removes exactly the leading separators only when
	    // pSeparator is a single character.
	    pPathname = pPathname.substring(1);
	}

        // Only the first character of pSeparator is used as the split point.
        mElements = StringUtils.splitStringAtCharacter(pPathname,
                                                       pSeparator.charAt(0));
        mStart = 0;
        mLength = mElements.length;

	// get rid of any leading blank elements
	while (mStart < mLength && mElements[mStart].length() == 0) {
	    mStart++;
	    mLength--;
	}

        // get rid of any trailing empty elements
        while (mLength > 0 && mElements[mStart + mLength - 1].length() == 0) {
            // For example, "a/b/" is reduced to the two elements "a" and "b" if the split yields a
            // trailing empty element.
            mLength--;
        }
    }
    
  
    /**
     * Constructor.
     * @param pElements the array of individual string elements of the path
     */
    public VirtualPath(String[] pElements, int pStart, int pLength) {
        // The array is shared, not copied, and prefixes and suffixes share it too. Immutability
        // holds only while no caller changes the array.
        mElements = pElements;
        mStart = pStart;
        mLength = pLength;
    }
    
  
    /**
     * @return the last path component
     */
    public String getName() {
        // Null for a path with no elements.
        return (mLength > 0) ? mElements[mStart + mLength - 1] : null;
    }
    
  
    /**
     * @return the parent Path
     */  
    public VirtualPath getParent()
    {
	// On an empty path this asks for length -1, so the parent of the root is null.
	return getPrefix(mLength - 1);
    }
  

    /**
     * Return a Path of the first <code>pLength</code>  elements of
     * this Path, or null if <code>pLength</code> is negative.
     *
     * @param pLength the length of the desired Path prefix
     *
     * @return a Path representing the prefix of length <code>pLength</code>
     */
    public VirtualPath getPrefix(int pLength)
    {
	// pLength is not checked against size(). Callers must keep it at most size() or the result
	// reaches past this path's window.
	if (pLength >= 0) {
	    return new VirtualPath(mElements, mStart, pLength);
	}
	else {
	    return null;
	}
    }  
    
  
    /**
     * Return a Path of the last <code>pLength</code> elements of
     * this Path, or null if <code>pLength</code> is negative.
     *
     * @param pLength the length of the desired Path suffix
     *
     * @return a Path representing the suffix of length <code>pLength</code>
     */
    public VirtualPath getSuffix(int pLength)
    {
        if (pLength >= 0) {
            // The window ends where this one ends. For example, start 1, length 4 and pLength 2
            // give start 3, length 2.
            return new VirtualPath(mElements,
                                   mStart + mLength - pLength,
                                   pLength);
        }
        else {
            return null;
        }
    }  
  
    
    /**
     * Return a String representation of this Path
     */  
    public String getPath(String pSeparator)
    {
        // Elements are joined with no leading or trailing separator; an empty path gives "".
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < mLength; i++) {
            if (i > 0) {
                buf.append(pSeparator);
            }
            buf.append(mElements[mStart + i]);
        }
        return buf.toString();
    }  


    /**
     * Return the String path element at position <code>pIndex</code>
     */
    public String getElement(int pIndex)
    {
	// pIndex is relative to this path's window and is bounded only by the backing array, not by
	// size().
	return mElements[mStart + pIndex];
    }
  
  
    /**
     * Return a String representation of the path prefix of length
     * <code>pLength</code>.  This is the String representation which
     * would be produced if <code>getPrefix(pLength)</code>
     * were called, followed by a fetch of the toString() value.  In
     * fact, however, the value is produced as a String directly
     * without intermediate Path objects.  <code>IllegalArgumentException</code>
     * is thrown if <code>pLength</code> is greater than the length of
     * this Path.
     *
     * @param pLength the length of the desired Path prefix
     *
     * @return a String representing the path prefix of length <code>pLength</code>
     */
    public String getPathPrefix(int pLength, String pSeparator)
    {
	// A negative pLength passes this check and yields "", because the loop never runs.
	if (pLength > mLength)
	  throw new IllegalArgumentException("requested prefix greather than length");
	
	StringBuffer buf = new StringBuffer();
        for (int i = 0; i < pLength; i++) {
            if (i > 0) {
                buf.append(pSeparator);
            }
            buf.append(mElements[mStart + i]);
        }
        return buf.toString(); 
    }
  
  
    /**
     * @return the number of elements in this Path
     */
    public int size()
    {
        return mLength;
    }
    
  
    /**
     * Return the Path element at position i
     * @param i the desired element
     */
    public String elementAt(int i)
    {
	return mElements[mStart + i];
    }
  
  
    /**
     * Return an Enumeration over the Path elements
     */
    public Enumeration elements() {
        return new Enumeration() {
                int i = mStart;
                // The bound is recomputed on each call; the fields it reads never change after
                // construction.
                public boolean hasMoreElements() { return i < mStart + mLength; }
                public Object nextElement()  {
                    if (hasMoreElements()) {
                        return mElements[i++];
                    }
                    else {
                        throw new NoSuchElementException();
                    }
                }
            };
    }
    
  
    /**
     * Return a new path composed of the elements of two Paths concatenated
     */
    public VirtualPath append(VirtualPath pPath)
    {
        // The result always gets a fresh array of exact size starting at 0, so it shares nothing
        // with either operand.
        String[] elements = new String[mLength + pPath.mLength];
        System.arraycopy(mElements, mStart, elements, 0, mLength);
        System.arraycopy(pPath.mElements, pPath.mStart, elements, mLength,
                         pPath.mLength);  
        return new VirtualPath(elements, 0, elements.length);
    }
  
  
    /**
     * Return a new path composed of the Path plus a path component.
     */
    public VirtualPath append(String pName)
    {
        String[] elements = new String[mLength + 1];
        System.arraycopy(mElements, mStart, elements, 0, mLength);
        elements[mLength] = pName;  
        return new VirtualPath(elements, 0, elements.length);
    }
  
  
    /**
     * Test the prefix of a Path to see whether it is equal to a second Path
     */
    public boolean startsWith(VirtualPath pPath)
    {
	// The length check must come first so that getPrefix is never asked for more elements than
	// this path holds.
	return pPath.mLength <= mLength && pPath.equals(this.getPrefix(pPath.mLength));
    }
    
  
    /**
     * Return the path with the supplied parent path stripped off,
     * or null if the supplied path is not a parent of this path.
     */
    public VirtualPath getPathRelativeTo(VirtualPath parentPath)
    {
	if (startsWith(parentPath)) {
	    // For example, "a/b/c" relative to "a" gives "b/c". A path relative to itself gives an
	    // empty path.
	    return getSuffix(mLength - parentPath.mLength);
	}
	return null;
    }
    
  
    /*
     * Test a Path for equality to this one
     */
    public boolean equals(Object object) {
	boolean equal = false;

	if (object != null && object instanceof VirtualPath) {
	    if (this == object) {
                equal = true;
            }
	    else {
                VirtualPath path = (VirtualPath) object;

                // Comparing hashes is a cheap early rejection. The hash depends only on the
                // elements, not on the window offset, so equal paths always hash alike.
                if (mLength == path.mLength &&
                    path.hashCode() == this.hashCode()) {

                    equal = true;

                    for (int i = 0; equal && i < mLength; i++) {
                        equal = mElements[mStart + i].equals(path.mElements[path.mStart + i]);
                    }
                }
            }
	}
	return equal;
    }
    
  
    /*
     * Return the hash code for this Path
     */  
    public int hashCode()
    {
        // 0 means "not yet computed". A path whose XOR is 0, such as the empty path or "a/a", is
        // recomputed on every call.
        int hash = mHashCode;
        if (hash == 0) {
            for (int i = 0; i < mLength; i++) {
                // XOR ignores order, so "a/b" and "b/a" share a hash; equals tells them apart
                // element by element.
                hash ^= mElements[mStart + i].hashCode();
            }
            // The volatile write lets threads that race here store the same value, which is
            // harmless.
            mHashCode = hash;
        }
        return hash;
    }  
    
  
    /**
     * Return the String value for this path.
     */
    public String toString() {
	// Always uses "/", whatever separator the path was parsed with.
	return getPath("/");
    }
  
  
    //
    // Members
    //
  
    /**
     * The path components
     */  
    String[] mElements;
  
    /**
     * The offset of the first component.  This allows us to form
     * new VirtualPath objects by chopping components off the front
     * of an existing VirtualPath's array w/o having to do any
     * data copying.
     */
    int mStart;
  
    /**
     * The number of components in this path.
     */
    int mLength;
  
    /**
     * Caches the computed hash code.  We can safely cache this because
     * VirtualPath instances are immutable.
     */  
    volatile int mHashCode;  
}
