package atg.servlet.jsp;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Something that turns bytes written to a byte stream into characters on
 * a JspWriter, keeping partial character sequences between calls.
 */
public interface ByteArrayToWriterSource
{
  public ByteArrayToWriter writeBytesToWriter(JspWriter pWriter, byte[] pBytes, int pStart, int pLength)
    throws IOException;
}
