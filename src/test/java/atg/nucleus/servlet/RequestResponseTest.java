package atg.nucleus.servlet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Dictionary;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletResponseWrapper;

import org.junit.Test;

import atg.servlet.ByteArrayServletOutputStream;
import atg.servlet.CgiServlet;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.GenericHttpServletRequest;
import atg.servlet.GenericHttpServletResponse;
import atg.servlet.ParameterUtils;
import atg.servlet.PathTranslator;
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

  /** a form POST of the body, stating the given Content-Length */
  static GenericHttpServletRequest formPost(String pBody, int pContentLength) throws Exception {
    final ByteArrayInputStream body = new ByteArrayInputStream(pBody.getBytes("ISO-8859-1"));
    GenericHttpServletRequest req = new GenericHttpServletRequest();
    req.setMethod("POST");
    req.setContentType("application/x-www-form-urlencoded");
    req.setContentLength(pContentLength);
    req.setInputStream(new ServletInputStream() {
      public int read() { return body.read(); }
    });
    return req;
  }

  /** a form pair with a malformed escape is left out; the other pairs are read */
  @Test
  public void formWithMalformedEscape() throws Exception {
    String form = "a=1&b=50%&c=x%2By";
    Dictionary p = ParameterUtils.getPostParameters(formPost(form, form.length()), null, null, null);
    assertEquals("1", p.get("a"));
    assertEquals("x+y", p.get("c"));
    assertEquals(2, p.size());
  }

  /** a form shorter than its stated Content-Length is read as sent */
  @Test
  public void formShorterThanItsContentLength() throws Exception {
    assertEquals("1", ParameterUtils.getPostParameters(formPost("a=1", Integer.MAX_VALUE), null, null, null).get("a"));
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

  /** a CGI program that logs much to its error stream still gets its output served */
  @Test(timeout = 20000)
  public void cgiProgramLoggingMuch() throws Exception {
    final File dir = Files.createTempDirectory("cgi").toFile();
    WebAppRunner.write(dir, "log.sh", "i=0; while [ $i -lt 5000 ]; do echo \"warning: line $i\" >&2; i=$((i+1)); done\n" +
                       "printf 'Content-type: text/plain\\n\\nhello %s\\n' \"$QUERY_STRING\"\n");
    GenericHttpServletRequest greq = new GenericHttpServletRequest();
    greq.setMethod("GET");
    greq.setRequestURI("/log.sh?a=1");
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    req.setRequest(greq);
    req.setAttribute(DynamoHttpServletRequest.PATH_TRANSLATOR, new PathTranslator() {
      public String getRealPath(DynamoHttpServletRequest pRequest, String pPath) { return new File(dir, pPath).getPath(); }
    });
    GenericHttpServletResponse gres = new GenericHttpServletResponse();
    ByteArrayServletOutputStream out = new ByteArrayServletOutputStream();
    gres.setOutputStream(out);
    DynamoHttpServletResponse res = new DynamoHttpServletResponse();
    res.setResponse(gres);
    res.setRequest(req);
    CgiServlet cgi = new CgiServlet();
    cgi.setInterpreter("/bin/sh");
    cgi.service(req, res);
    assertEquals("text/plain", gres.getContentType());
    assertEquals("hello a=1\n", new String(out.toByteArray(), "ISO-8859-1"));
  }
}
