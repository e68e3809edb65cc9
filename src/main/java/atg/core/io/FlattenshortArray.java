/*
 * Converts a short[] to and from a byte stream and also renders and compares such arrays. flatten
 * writes the byte 16, then a four-byte length, then two bytes per element, so a 3-element array
 * takes 1 + 4 + 6 = 11 bytes. unflatten reads from the length onward, past that leading byte.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * This class is responsible for flattening and unflattening short arrays. That is, it
 * converts entire arrays of short to and from byte streams. 
 **/

class FlattenshortArray implements FlattenObject {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenshortArray.java#2 $$Change: 651448 $";

    public void flatten (Object pVal, DataOutput pOut) 
      throws IOException, CannotFlattenException
    {
        pOut.write (16);
        short[] val = (short[]) pVal;

        pOut.writeInt (val.length);

        for (int i = 0; i < val.length; i++) {
            pOut.writeShort (val[i]);
        }
    }

    public Object unflatten (DataInput pIn)
      throws IOException, CannotUnflattenException
    {
        // A negative length read here is rejected; the array grows as elements are read.
        int size = pIn.readInt();
        if (size < 0)
            throw new CannotUnflattenException ("Invalid short array length: " + size);

        // A size of 0 allocates no elements and skips the loop. Larger declared sizes start at no
        // more than 1024 slots, so a stream that ends early throws from readShort before a large
        // buffer exists.
        short[] val = new short [Math.min (size, 1024)];
        for (int i = 0; i < size; i++) {
            if (i == val.length)
                val = Arrays.copyOf (val, (int) Math.min ((long) size, 2L * val.length));
            val[i] = pIn.readShort();
        }

        return val;
    }

    public String toString (Object pVal)
    {
        short[] val = (short[]) pVal;

        int size = val.length;
        StringBuffer buf = new StringBuffer ("short[");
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
        short[] v1 = (short[]) pVal1;
        short[] v2 = (short[]) pVal2;
        // Arrays match only when their lengths and every element pair are equal; arguments of
        // another type fail the cast with ClassCastException.
        if (v1.length != v2.length)
            return false;

        for (int i = 0; i < v1.length; i++) {
            if (v1[i] != v2[i])
                return false;
        }
        
        return true;
    }
}
