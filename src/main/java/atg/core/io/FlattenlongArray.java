/*
 * Converts a long[] to and from a byte stream and also renders and compares such arrays. flatten
 * writes the byte 18, then a four-byte length, then eight bytes per element, so {7, 8} takes 1 + 4
 * + 16 = 21 bytes. unflatten begins at the length, so that leading byte must already have been
 * consumed.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * This class is responsible for flattening and unflattening long arrays. That is, it
 * converts entire arrays of long to and from byte streams. 
 **/

class FlattenlongArray implements FlattenObject {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenlongArray.java#2 $$Change: 651448 $";

    public void flatten (Object pVal, DataOutput pOut) 
      throws IOException, CannotFlattenException
    {
        pOut.write (18);
        long[] val = (long[]) pVal;

        pOut.writeInt (val.length);

        for (int i = 0; i < val.length; i++) {
            pOut.writeLong (val[i]);
        }
    }

    public Object unflatten (DataInput pIn)
      throws IOException, CannotUnflattenException
    {
        // A negative length read here is rejected; the array grows as elements are read.
        int size = pIn.readInt();
        if (size < 0)
            throw new CannotUnflattenException ("Invalid long array length: " + size);

        long[] val = new long [Math.min (size, 1024)];
        for (int i = 0; i < size; i++) {
            // When the buffer fills, its length doubles, computed in long so it cannot overflow,
            // and is clamped to the declared size so the result has exactly size elements.
            if (i == val.length)
                val = Arrays.copyOf (val, (int) Math.min ((long) size, 2L * val.length));
            val[i] = pIn.readLong();
        }

        return val;
    }

    public String toString (Object pVal)
    {
        long[] val = (long[]) pVal;

        int size = val.length;
        // Elements are separated by single spaces with none trailing, so {1, 2} prints as long[1
        // 2] and an empty array as long[].
        StringBuffer buf = new StringBuffer ("long[");
        for (int i = 0; i < size; i++) {
            buf.append (val[i]);
            if (i < size - 1)
                buf.append (" ");
        }
        buf.append ("]");
        return buf.toString();
    }

    public boolean equals (Object pVal1, Object pVal2)
    {
        long[] v1 = (long[]) pVal1;
        long[] v2 = (long[]) pVal2;
        if (v1.length != v2.length)
            return false;

        for (int i = 0; i < v1.length; i++) {
            if (v1[i] != v2[i])
                return false;
        }
        
        return true;
    }
}
