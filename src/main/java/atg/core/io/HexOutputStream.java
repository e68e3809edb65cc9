package atg.core.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This output stream formats all output to be printable text characters (hex). This is
 * used for writing binary streams out to text files for debugging purposes.
 **/

public class HexOutputStream extends FilterOutputStream {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/HexOutputStream.java#2 $$Change: 651448 $";

    public HexOutputStream (OutputStream pOut) {
        super (pOut);
    }

    /**
     * Writes all bytes of the array to the stream by calling the offset/length
     * write method
     **/
    public void write (byte[] pBuf) throws IOException {
        write (pBuf, 0, pBuf.length);
    }

    /**
     * Writes number of raw bytes to the stream
     **/
    public void write (byte[] pBuf, int pOffset, int pLength)
      throws IOException
    {
        // A range running past the array end throws only after the earlier bytes have already been
        // written.
        while (pLength > 0) {
            // Each byte goes through write(int), so output is always twice the input length.
            write (pBuf[pOffset]);
            pOffset++;
            pLength--;
        }
    }

    /**
     * Writes the given integer value as a pair of hex characters (0-9a-f).
     * @param pVal an integer value between 0 and 255.
     * @exception IOException thrown if i/o error.
     **/
    public void write (int pVal) throws IOException {
        // Only the low 8 bits are used. A negative byte such as -1 prints as "ff", and 0x1A3
        // prints as "a3".
        out.write (sHexDigits[(pVal >> 4) & 0xf]);
        out.write (sHexDigits[pVal & 0xf]);
    }

    /** Holds values for hexadecimal ASCII characters. **/
    public static final byte[] sHexDigits =
      {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

}
