package atg.servlet.jsp;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.WebPools;

/**
 * A BufferedBodyContent whose page writer writes the characters, encoded
 * in the response's character encoding, to the response's output stream.
 */
public class ByteBufferedBodyContent extends BufferedBodyContent
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/ByteBufferedBodyContent.java#1 $$Change: 651448 $";

  /** The pool of byte content buffers */
  public static ContentBufferPool sByteContentBufferPool = new ContentBufferPool();

  OutputStream mOut;

  /** Sets up a tag body */
  public void init(PageContext pContext, JspWriter pEnclosing, DynamoHttpServletResponse pResponse,
                   ByteArrayToWriterSource pByteSource, WebPools pPools) {
    initBody(pContext, pEnclosing, pResponse, pByteSource, pPools);
    mOut = null;
  }

  /** Sets up the page writer over the response's output stream */
  public void init(PageContext pContext, OutputStream pOut, int pBufferSize, boolean pAutoFlush,
                   DynamoHttpServletResponse pResponse, ByteArrayToWriterSource pByteSource,
                   WebPools pPools) {
    initTop(pContext, pBufferSize, pAutoFlush, pResponse, pByteSource, pPools);
    mOut = pOut;
  }

  protected void writeToResponse(String pChars) throws IOException {
    String enc = (mResponse == null) ? null : mResponse.getCharacterEncoding();
    mOut.write(pChars.getBytes(enc == null ? "ISO-8859-1" : enc));
  }

  protected void flushResponse() throws IOException {
    mOut.flush();
  }
}
