package atg.servlet.jsp;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.WebPools;

/**
 * A BufferedBodyContent whose page writer writes characters to the
 * response's writer.
 */
public class CharBufferedBodyContent extends BufferedBodyContent
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/CharBufferedBodyContent.java#1 $$Change: 651448 $";

  /** The pool of char content buffers */
  public static ContentBufferPool sCharContentBufferPool = new ContentBufferPool();

  Writer mOut;

  /** Sets up a tag body */
  public void init(PageContext pContext, JspWriter pEnclosing, DynamoHttpServletResponse pResponse,
                   ByteArrayToWriterSource pByteSource, WebPools pPools) {
    initBody(pContext, pEnclosing, pResponse, pByteSource, pPools);
    mOut = null;
  }

  /** Sets up the page writer over the response's writer */
  public void init(PageContext pContext, Writer pOut, int pBufferSize, boolean pAutoFlush,
                   DynamoHttpServletResponse pResponse, ByteArrayToWriterSource pByteSource,
                   WebPools pPools) {
    initTop(pContext, pBufferSize, pAutoFlush, pResponse, pByteSource, pPools);
    mOut = pOut;
  }

  protected void writeToResponse(String pChars) throws IOException {
    mOut.write(pChars);
  }

  protected void flushResponse() throws IOException {
    mOut.flush();
  }
}
