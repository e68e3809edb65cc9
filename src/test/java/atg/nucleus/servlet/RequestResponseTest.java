package atg.nucleus.servlet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Dictionary;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletResponseWrapper;

import org.junit.Test;

import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.GenericHttpServletRequest;
import atg.servlet.GenericHttpServletResponse;
import atg.servlet.ParameterUtils;
import atg.servlet.PrintWriterServletOutputStream;

/**
 * The request and response objects of the web tier on their own, without a server.
 */
public class RequestResponseTest
{
  static PrintWriterServletOutputStream utf8(StringWriter pText) {
    return new PrintWriterServletOutputStream(new PrintWriter(pText), "UTF-8");
  }

  /** a character split across two byte writes is decoded once both halves are in; flush then works */
  @Test(timeout = 10000)
  public void characterSplitAcrossWrites() throws Exception {
    StringWriter text = new StringWriter();
    PrintWriterServletOutputStream out = utf8(text);
    byte[] b = "a\u00e9\u20ac".getBytes("UTF-8");
    out.write(b, 0, 2);
    out.write(b, 2, b.length - 2);
    out.flush();
    assertEquals("a\u00e9\u20ac", text.toString());
  }

  /** single-byte writes are decoded in the stream's charset */
  @Test
  public void singleByteWrites() throws Exception {
    StringWriter text = new StringWriter();
    PrintWriterServletOutputStream out = utf8(text);
    for (byte c : "\u00e9t\u00e9".getBytes("UTF-8"))
      out.write(c);
    out.flush();
    assertEquals("\u00e9t\u00e9", text.toString());
  }

  /** a form pair with a malformed escape is left out; the other pairs are read */
  @Test
  public void formWithMalformedEscape() throws Exception {
    final ByteArrayInputStream body = new ByteArrayInputStream("a=1&b=50%&c=x%2By".getBytes("ISO-8859-1"));
    GenericHttpServletRequest req = new GenericHttpServletRequest();
    req.setMethod("POST");
    req.setContentType("application/x-www-form-urlencoded");
    req.setContentLength(body.available());
    req.setInputStream(new ServletInputStream() {
      public int read() { return body.read(); }
    });
    Dictionary p = ParameterUtils.getPostParameters(req, null, null, null);
    assertEquals("1", p.get("a"));
    assertEquals("x+y", p.get("c"));
    assertEquals(2, p.size());
  }

  /** the character encoding can be set before any content type */
  @Test
  public void characterEncodingBeforeContentType() throws Exception {
    DynamoHttpServletResponse res = new DynamoHttpServletResponse();
    res.setResponse(new HttpServletResponseWrapper(new GenericHttpServletResponse()) {
      String mCharset;
      public void setCharacterEncoding(String pCharset) { mCharset = pCharset; }
      public String getCharacterEncoding() { return mCharset; }
    });
    res.setCharacterEncoding("UTF-8");
    assertEquals("UTF-8", res.getCharacterEncoding());
  }

  /** a request with a method other than GET or POST reads its query parameters */
  @Test
  public void parametersOfAPut() throws Exception {
    GenericHttpServletRequest req = new GenericHttpServletRequest();
    req.setMethod("PUT");
    req.setRequestURI("/items?id=7");
    assertEquals("7", req.getParameter("id"));
  }
}
