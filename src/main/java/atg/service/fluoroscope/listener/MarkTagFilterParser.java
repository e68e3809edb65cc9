package atg.service.fluoroscope.listener;

import atg.servlet.DynamoHttpServletRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.ServletOutputStream;

/**
 * Filters a response's output: the mark tags
 * (&lt;&lt;&lt;atg:content&gt;&gt;&gt;) written into it are taken out (or
 * kept, if tags are emitted) and handed to handleEndTag with their
 * position; everything else passes through. A copy of the unfiltered
 * output can be echoed to another writer.
 */
public class MarkTagFilterParser {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/MarkTagFilterParser.java#2 $$Change: 651448 $";

  static final String TAG_START = "<<<atg:";
  static final String TAG_END = ">>>";

  protected DynamoHttpServletRequest mRequest;
  OutputStream mOutputStream;
  Writer mWriter;
  /** Characters that may begin a tag */
  StringBuilder mPending = new StringBuilder();
  /** The content of the tag being read, or null outside a tag */
  StringBuilder mTagContent;
  long mNoTagPos;
  boolean mEmittingTags;
  Writer mInputEchoingOutputWriter;

  public MarkTagFilterParser(OutputStream pOutput, DynamoHttpServletRequest pRequest) {
    mOutputStream = pOutput;
    mRequest = pRequest;
  }

  public MarkTagFilterParser(Writer pWriter, DynamoHttpServletRequest pRequest) {
    mWriter = pWriter;
    mRequest = pRequest;
  }

  /** If true, the mark tags are left in the output */
  public void setEmittingTags(boolean pEmittingTags) { mEmittingTags = pEmittingTags; }
  public boolean isEmittingTags() { return mEmittingTags; }

  /** A writer that gets a copy of everything written, tags included */
  public void setInputEchoingOutputWriter(Writer pWriter) { mInputEchoingOutputWriter = pWriter; }
  public Writer getInputEchoingOutputWriter() { return mInputEchoingOutputWriter; }

  /** Called for each mark tag found */
  protected void handleEndTag(MarkTag pTag) {
  }

  //-------------------------------------
  // parsing
  //-------------------------------------

  /** Filters one character of output */
  public synchronized void parseChar(int pChar) throws IOException {
    if (mInputEchoingOutputWriter != null)
      mInputEchoingOutputWriter.write(pChar);
    char c = (char) pChar;
    if (mTagContent != null) {
      mTagContent.append(c);
      int len = mTagContent.length();
      if (len >= TAG_END.length() && mTagContent.lastIndexOf(TAG_END) == len - TAG_END.length()) {
        String content = mTagContent.substring(0, len - TAG_END.length());
        mTagContent = null;
        if (mEmittingTags)
          writeRaw(TAG_START + content + TAG_END);
        handleEndTag(new MarkTag(content, mNoTagPos));
      }
      return;
    }
    mPending.append(c);
    while (mPending.length() > 0) {
      String p = mPending.toString();
      if (TAG_START.startsWith(p)) {
        if (p.length() == TAG_START.length()) {
          mPending.setLength(0);
          mTagContent = new StringBuilder();
        }
        return;
      }
      // the first pending character is text; the rest may still begin a tag
      writeText(mPending.charAt(0));
      mPending.deleteCharAt(0);
    }
  }

  /** Writes out what is held back at the end of the output */
  public synchronized void flushPending() throws IOException {
    for (int i = 0; i < mPending.length(); i++)
      writeText(mPending.charAt(i));
    mPending.setLength(0);
    if (mTagContent != null) {
      writeRaw(TAG_START);
      for (int i = 0; i < mTagContent.length(); i++)
        writeText(mTagContent.charAt(i));
      mTagContent = null;
    }
  }

  void writeText(char pChar) throws IOException {
    mNoTagPos++;
    if (mWriter != null)
      mWriter.write(pChar);
    else
      mOutputStream.write(pChar);
  }

  void writeRaw(String pText) throws IOException {
    if (mWriter != null)
      mWriter.write(pText);
    else
      for (int i = 0; i < pText.length(); i++)
        mOutputStream.write(pText.charAt(i));
  }

  void flushTarget() throws IOException {
    if (mWriter != null)
      mWriter.flush();
    else
      mOutputStream.flush();
  }

  void closeTarget() throws IOException {
    flushPending();
    if (mWriter != null)
      mWriter.close();
    else
      mOutputStream.close();
  }

  //-------------------------------------
  // filtering streams
  //-------------------------------------

  /** A servlet output stream whose bytes go through the filter */
  public ServletOutputStream getFilteringServletOutputStream() {
    return new ServletOutputStream() {
        public void write(int pByte) throws IOException { parseChar(pByte & 0xff); }
        public void flush() throws IOException { flushTarget(); }
        public void close() throws IOException { closeTarget(); }
      };
  }

  /** A print writer whose characters go through the filter */
  public PrintWriter getFilteringPrintWriter() {
    return new PrintWriter(new Writer() {
        public void write(char[] pBuf, int pOff, int pLen) throws IOException {
          for (int i = 0; i < pLen; i++)
            parseChar(pBuf[pOff + i]);
        }
        public void flush() throws IOException { flushTarget(); }
        public void close() throws IOException { closeTarget(); }
      });
  }
}
