/*
 * Converts an int[] to and from a byte stream and also renders and compares such arrays. flatten
 * writes the byte 17, then a four-byte length, then four bytes per element, so {5, -1} takes 1 + 4
 * + 8 = 13 bytes. unflatten starts reading at the length, so the stream must already be past that
 * leading byte.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * This class is responsible for flattening and unflattening integer arrays. That is, it
 * converts entire arrays of integer to and from byte streams. 
 **/

class FlattenintArray implements FlattenObject {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenintArray.java#2 $$Change: 651448 $";

    public void flatten (Object pVal, DataOutput pOut) 
      throws IOException, CannotFlattenException
    {
        pOut.write (17);
        int[] val = (int[]) pVal;

        pOut.writeInt (val.length);

        for (int i = 0; i < val.length; i++) {
            pOut.writeInt (val[i]);
        }
    }

    public Object unflatten (DataInput pIn)
      throws IOException, CannotUnflattenException
    {
        // A negative length read here is rejected; the array grows as elements are actually read.
        int size = pIn.readInt();
        if (size < 0)
            throw new CannotUnflattenException ("Invalid int array length: " + size);

        // Capping the first allocation at 1024 keeps a corrupt length from allocating its full
        // size up front. A length of 3000 starts at 1024, doubles to 2048 at i = 1024, then is
        // clamped to 3000 at i = 2048.
        int[] val = new int [Math.min (size, 1024)];
        for (int i = 0; i < size; i++) {
            // The new length is computed in long so 2 * length cannot overflow int, and is clamped
            // to size so the returned array is exactly size long.
            if (i == val.length)
                val = Arrays.copyOf (val, (int) Math.min ((long) size, 2L * val.length));
            val[i] = pIn.readInt();
        }

        return val;
    }

    public String toString (Object pVal)
    {
        int[] val = (int[]) pVal;

        int size = val.length;
        StringBuffer buf = new StringBuffer ("int[");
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
        int[] v1 = (int[]) pVal1;
        int[] v2 = (int[]) pVal2;
        if (v1.length != v2.length)
            return false;

        for (int i = 0; i < v1.length; i++) {
            if (v1[i] != v2[i])
                return false;
        }
        
        return true;
    }
}
