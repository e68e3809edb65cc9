package atg.repository;

import java.util.Arrays;

/**
 * This class provides a basic implementation of a
 * <code>CompositeKey</code>.
 * @see atg.repository.CompositeKey
 * @see atg.repository.CompositeKeyRepository
 */
public class CompositeKeyImpl 
  implements CompositeKey
{
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/CompositeKeyImpl.java#2 $$Change: 651448 $";


    //-------------------------------------
    /**
     * Construct a <code>CompositeKeyImpl</code> object with the
     * specified values
     */
    public CompositeKeyImpl(Object [] pVals)
    {
        // The array is kept by reference. Changing it after hashCode has run leaves a stale cached
        // hash.
        mVals = pVals;
    }

    //-------------------------------------
    /**
     * Construct a <code>CompositeKeyImpl</code> object with no
     * values.  Values can be subsequently set by extending this
     * class and adding a setter method.
     */
    public CompositeKeyImpl()
    {
    }

    /**
     * Zero means "not yet computed", so a key whose real hash is 0 is recomputed on every call.
     */
    private int mHashcode = 0;

    //-------------------------------------
    /**
     * An array of the values
     */
    private Object [] mVals;

    //-------------------------------------
    /**
     * Return the array of values for this composite key
     */
    public Object [] getValues()
    {
        return mVals;
    }

    //-------------------------------------
    /**
     *      Returns the number of values in this composite key, this is more efficient than calling
     *        getValues().length.
     */
    public int getValueCount()
    {
        // A key with no array counts as having zero values.
        return (getValues() == null) ? 0 : getValues().length;
    }

    //-------------------------------------
    /**
     *      Returns if this key consists of all null values.
     */
    public boolean isEmpty()
    {
        Object [] vals = getValues();
        // A null array, a zero-length array and an array of all nulls all count as empty.
        if( vals == null ) return true;
        for( int i=0; i<vals.length; i++ )
        {
            if( vals[i] != null ) return false;
        }
        return true;
    }

    //-------------------------------------
    /**
     * Return a string of the form:  [val_0, val_1, ..., val_n]
     */
    public String toString()
    {
        // The capacity is an estimate of eight characters per value; the buffer grows if that is
        // too few.
        StringBuffer buff = new StringBuffer( getValueCount() * 8 );
        buff.append("[");

        for(int i = 0; i < getValueCount(); i++)
        {
            // Anything after the opening bracket means a value was already written, so the
            // separator only ever goes between values.
            if(buff.length() > 1)
                buff.append(", ");
            String val = String.valueOf(getValues()[i]);
            buff.append(val);
        }
        buff.append("]");
        return buff.toString();
    }

    //-------------------------------------
    /**
     * return true if the the pObj is an instance of
     * <code>CompositeKeyImpl</code> and the values contained in
     * this key has the same types and values, in the same order, as
     * those in pObj.</p>
     *
     * Two key are considered equal if their values (given the above
     * conditions) are equal using their equals method as long as there
     * are values.  IE: if the keys contain arrays, they must be the
     * same reference in order to be equal.
     * @see java.lang.Object#equals
     */
    public boolean equals( Object pObj )
    {
        // A key whose array is null equals nothing, not even itself.
        if( pObj != null
            && getValues() != null
            && pObj instanceof CompositeKeyImpl ) 
        {
            // Elements are compared with their own equals, so nested arrays match only when they
            // are the same reference.
            return Arrays.equals( getValues(), ((CompositeKeyImpl) pObj).getValues() );
        }
        return false;
    }

    //-------------------------------------
    /**
     * return the hashCode of this object.  The value is computed once
     * and cached.
     * @see java.lang.Object#hashCode
     */
    public int hashCode()
    {
        Object [] vals = getValues();
        // A null array hashes to 0 and nothing is cached.
        if( vals == null ) return 0;
        int h = mHashcode;
        if (h == 0)
        {
            int   len = vals.length;
            for (int i = 0; i < len; i++)
            {
                Object  o = vals[i];
                // This starts from 0, unlike Arrays.hashCode. For example, two values hashing to 2
                // and 5 give 31*2+5 = 67. Equal arrays still give equal hashes, which keeps this
                // consistent with equals.
                h = 31*h + (o==null ? 0 : o.hashCode());
            }
            mHashcode = h;
        }
        return h;
    }
}
