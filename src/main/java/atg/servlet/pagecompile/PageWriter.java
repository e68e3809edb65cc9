package atg.servlet.pagecompile;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import atg.service.filecache.ByteFileData;
import atg.service.filecache.ByteFileDataSink;
import atg.service.filecache.CharFileData;
import atg.service.filecache.CharFileDataSink;

/**
 * The "out" of a compiled page: the response's writer, which the text of
 * the files the page includes is also written to from the file cache
 * (_jspSubFileData.writeBytes(start, length, out)).
 */
public class PageWriter extends PrintWriter
  implements ByteFileDataSink, CharFileDataSink
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/PageWriter.java#1 $$Change: 651448 $";

  public PageWriter(Writer pOut) { super(pOut); }

  /** Writes the bytes as ISO-8859-1 characters, the encoding pages without one are read in */
  public void writeBytes(int pStart, int pLength, ByteFileData pFileData) throws IOException {
    byte[] b = new byte[pLength];
    pFileData.getBytes(pStart, pLength, b, 0);
    write(new String(b, "ISO-8859-1"));
  }

  public void writeChars(int pStart, int pLength, CharFileData pFileData) throws IOException {
    char[] c = new char[pLength];
    pFileData.getChars(pStart, pLength, c, 0);
    write(c);
  }
}
