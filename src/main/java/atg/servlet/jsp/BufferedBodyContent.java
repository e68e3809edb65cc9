/*
 * Holds JSP output in a growable character buffer that plays one of two roles, chosen by initBody
 * or initTop before use. As a tag body it only accumulates text, which callers read back through
 * getString, getReader or writeOut. As the page writer it pushes the buffer to the response
 * through the subclass's writeToResponse, either when the buffer reaches bufferSize with autoflush
 * on, or on flush and close. It also offers lazily built output-stream and writer views that feed
 * the same buffer. reset clears all per-use state, so an instance can be reused.
 */
package atg.servlet.jsp;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

import javax.servlet.ServletOutputStream;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;

import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.WebPools;

/**
 * The body content (and page writer) of the built-in JSP runtime: a
 * character buffer that either belongs to an enclosing writer (a tag
 * body) or, at the top of a page, is written to the response when it
 * fills (autoflush) or is flushed.  It also offers itself as the
 * response's output stream and writer, so servlet output lands in it.
 */
public abstract class BufferedBodyContent extends BodyContent
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/BufferedBodyContent.java#1 $$Change: 651448 $";

  /**
   * Platform dependent, so newLine output differs between operating systems.
   */
  static final String LINE_SEPARATOR = System.getProperty("line.separator");

  StringBuilder mBuffer = new StringBuilder();
  /**
   * Null for the page writer; set only by initBody.
   */
  JspWriter mEnclosing;
  PageContext mPageContext;
  DynamoHttpServletResponse mResponse;
  ByteArrayToWriterSource mByteSource;
  WebPools mWebPools;
  boolean mClosed;
  /**
   * Decides whether checkFull, flush and close ever reach the response.
   */
  boolean mTopLevel;
  ServletOutputStream mOutputStream;
  PrintWriter mWriter;

  /**
   * The superclass gets no enclosing writer; this class keeps its own in mEnclosing and returns
   * that from getEnclosingWriter.
   */
  protected BufferedBodyContent() {
    super(null);
  }

  /** Sets up a tag body that belongs to the enclosing writer */
  protected void initBody(PageContext pContext, JspWriter pEnclosing,
                          DynamoHttpServletResponse pResponse,
                          ByteArrayToWriterSource pByteSource, WebPools pPools) {
    reset(pContext, pResponse, pByteSource, pPools);
    mEnclosing = pEnclosing;
    mTopLevel = false;
    // A body never overflows, because checkFull also requires mTopLevel.
    bufferSize = UNBOUNDED_BUFFER;
    autoFlush = false;
  }

  /** Sets up the page writer, which writes to the response */
  protected void initTop(PageContext pContext, int pBufferSize, boolean pAutoFlush,
                         DynamoHttpServletResponse pResponse,
                         ByteArrayToWriterSource pByteSource, WebPools pPools) {
    reset(pContext, pResponse, pByteSource, pPools);
    mEnclosing = null;
    mTopLevel = true;
    bufferSize = pBufferSize;
    autoFlush = pAutoFlush;
  }

  /**
   * Also drops the cached stream and writer views, so they are rebuilt for the next use.
   */
  void reset(PageContext pContext, DynamoHttpServletResponse pResponse,
             ByteArrayToWriterSource pByteSource, WebPools pPools) {
    mBuffer.setLength(0);
    mPageContext = pContext;
    mResponse = pResponse;
    mByteSource = pByteSource;
    mWebPools = pPools;
    mClosed = false;
    mOutputStream = null;
    mWriter = null;
  }

  /** Writes characters to the response (page writer only) */
  protected abstract void writeToResponse(String pChars) throws IOException;

  /** Flushes the response output (page writer only) */
  protected abstract void flushResponse() throws IOException;

  //-------------------------------------
  public JspWriter getEnclosingWriter() {
    return mEnclosing;
  }

  public boolean isClosed() {
    return mClosed;
  }

  void ensureOpen() throws IOException {
    if (mClosed) throw new IOException("Stream closed");
  }

  public void write(char[] cbuf, int off, int len) throws IOException {
    ensureOpen();
    mBuffer.append(cbuf, off, len);
    checkFull();
  }

  public void write(String s) throws IOException {
    ensureOpen();
    mBuffer.append(s);
    checkFull();
  }

  void checkFull() throws IOException {
    // The check runs after the append, so one write can overshoot. With bufferSize 8192, 8190
    // buffered chars and a 5-char write, the buffer reaches 8195: with autoflush all 8195 go out,
    // without it the write throws. Sizes of zero or below never trigger this.
    if (mTopLevel && bufferSize > 0 && mBuffer.length() >= bufferSize) {
      if (autoFlush) flushBuffer();
      else throw new IOException("JSP buffer overflow");
    }
  }

  void flushBuffer() throws IOException {
    // An empty buffer makes no call to writeToResponse.
    if (mBuffer.length() > 0) {
      writeToResponse(mBuffer.toString());
      mBuffer.setLength(0);
    }
  }

  public void newLine() throws IOException { write(LINE_SEPARATOR); }
  public void print(boolean b) throws IOException { write(String.valueOf(b)); }
  public void print(char c) throws IOException { write(String.valueOf(c)); }
  public void print(int i) throws IOException { write(String.valueOf(i)); }
  public void print(long l) throws IOException { write(String.valueOf(l)); }
  public void print(float f) throws IOException { write(String.valueOf(f)); }
  public void print(double d) throws IOException { write(String.valueOf(d)); }
  public void print(char[] s) throws IOException { write(s, 0, s.length); }
  public void print(String s) throws IOException { write(String.valueOf(s)); }
  public void print(Object o) throws IOException { write(String.valueOf(o)); }
  public void println() throws IOException { newLine(); }
  public void println(boolean x) throws IOException { print(x); newLine(); }
  public void println(char x) throws IOException { print(x); newLine(); }
  public void println(int x) throws IOException { print(x); newLine(); }
  public void println(long x) throws IOException { print(x); newLine(); }
  public void println(float x) throws IOException { print(x); newLine(); }
  public void println(double x) throws IOException { print(x); newLine(); }
  public void println(char[] x) throws IOException { print(x); newLine(); }
  public void println(String x) throws IOException { print(x); newLine(); }
  public void println(Object x) throws IOException { print(x); newLine(); }

  public void clear() throws IOException {
    mBuffer.setLength(0);
  }

  public void clearBuffer() throws IOException {
    mBuffer.setLength(0);
  }

  public void flush() throws IOException {
    // Flushing a closed writer is silently ignored instead of failing through ensureOpen; on a
    // body, flush does nothing.
    if (mClosed) return;
    if (mTopLevel) {
      flushBuffer();
      flushResponse();
    }
  }

  public void close() throws IOException {
    if (mClosed) return;
    // Closing a body leaves its text in the buffer, still readable via getString or writeOut.
    if (mTopLevel) flush();
    mClosed = true;
  }

  public int getRemaining() {
    // With bufferSize 8192 and 8000 chars buffered, this gives 192. Sizes of zero or below give 0.
    return bufferSize <= 0 ? 0 : Math.max(0, bufferSize - mBuffer.length());
  }

  public Reader getReader() {
    // Takes a snapshot, so writes made after this call are not seen by the returned reader.
    char[] c = new char[mBuffer.length()];
    mBuffer.getChars(0, c.length, c, 0);
    return new CharArrayReader(c);
  }

  public String getString() {
    return mBuffer.toString();
  }

  public void writeOut(Writer pOut) throws IOException {
    pOut.write(mBuffer.toString());
  }

  //-------------------------------------
  /** A stream that writes the bytes, decoded, into this buffer */
  public ServletOutputStream getOutputStream() {
    if (mOutputStream == null) {
      final BufferedBodyContent self = this;
      mOutputStream = new ServletOutputStream() {
        public void write(int b) throws IOException {
          // A single byte goes through the array path, so it is decoded the same way.
          write(new byte[] { (byte) b }, 0, 1);
        }
        public void write(byte[] b, int off, int len) throws IOException {
          // The byte source keeps a character split across calls until its remaining bytes arrive.
          // Without one, each byte becomes one char as ISO-8859-1.
          if (mByteSource != null)
            mByteSource.writeBytesToWriter(self, b, off, len);
          else
            self.write(new String(b, off, len, "ISO-8859-1"));
        }
        public void flush() throws IOException {
          self.flush();
        }
      };
    }
    return mOutputStream;
  }

  /** A PrintWriter onto this buffer */
  public PrintWriter getWriter() {
    if (mWriter == null)
      mWriter = new PrintWriter(this);
    return mWriter;
  }
}
