/*
 * Reformats bracketed text as it is written. After each [ comes a newline and two more spaces of
 * indent, before each ] a newline at two fewer, and after each , a newline, so [a,b] prints as
 * four lines: [, then a, and b indented two spaces, then ].
 */
package atg.core.io;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * This output stream adds extra indentation and line breaks around brackets and
 * commas to make the output easier to read.
 **/

public class IndentPrintStream extends PrintStream {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/IndentPrintStream.java#2 $$Change: 651448 $";

    protected int mIndent = 0;

    public IndentPrintStream (OutputStream pOut) {
        super (pOut);
    }

    public void indent () {
        super.write ('\n');
        for (int i = 0; i < mIndent; i++) {
            super.write (' ');
        }
    }

    public void write (int b) {
        if (b == '[') {
            super.write (b);
            mIndent += 2;
            indent();
        }
        else if (b == ']') {
            mIndent -= 2;
            indent();
            super.write (b);
        }
        else if (b == ',') {
            super.write (b);
            indent();
        }
        else {
            super.write (b);
        }
    }

    /**
     * Routes each byte through write(int) so bulk writes get the same bracket handling.
     */
    public void write (byte[] b, int off, int len) {
        for (int i = 0; i < len; i++)
            write (b[off+i]);
    }
}
