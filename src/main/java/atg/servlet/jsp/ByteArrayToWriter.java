package atg.servlet.jsp;

import java.io.IOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes bytes in a character encoding and writes the characters to a
 * writer.  A character split between two calls is kept until its rest
 * arrives; malformed input is replaced, and the first such error kept.
 */
public class ByteArrayToWriter
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/ByteArrayToWriter.java#1 $$Change: 651448 $";

  CharsetDecoder mDecoder;
  ByteBuffer mPending = ByteBuffer.allocate(0);
  CharacterCodingException mMalformed;

  public ByteArrayToWriter(String pEncoding) {
    Charset cs;
    try {
      cs = Charset.forName(pEncoding == null ? "ISO-8859-1" : pEncoding);
    }
    catch (Exception e) {
      cs = Charset.forName("ISO-8859-1");
    }
    mDecoder = cs.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
      .onUnmappableCharacter(CodingErrorAction.REPLACE);
  }

  /** Decodes the bytes and writes them to the writer */
  public void writeToWriter(Writer pWriter, byte[] pBytes, int pStart, int pLength)
    throws IOException
  {
    ByteBuffer in = ByteBuffer.allocate(mPending.remaining() + pLength);
    in.put(mPending).put(pBytes, pStart, pLength).flip();
    CharBuffer out = CharBuffer.allocate(in.remaining() + 16);
    while (true) {
      CoderResult r = mDecoder.decode(in, out, false);
      if (r.isMalformed()) {
        if (mMalformed == null)
          mMalformed = new CharacterCodingException();
        in.position(in.position() + r.length());
        out.put('\ufffd');
        continue;
      }
      if (r.isOverflow()) {
        out.flip();
        pWriter.write(out.toString());
        out.clear();
        continue;
      }
      break;
    }
    out.flip();
    pWriter.write(out.toString());
    mPending = ByteBuffer.allocate(in.remaining());
    mPending.put(in).flip();
  }

  /** The first malformed input error, or null; an incomplete sequence at the end counts */
  public CharacterCodingException getIncompleteMalformedException() {
    if (mMalformed == null && mPending.hasRemaining())
      return new CharacterCodingException();
    return mMalformed;
  }
}
