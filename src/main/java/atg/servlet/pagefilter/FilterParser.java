package atg.servlet.pagefilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import atg.servlet.DynamoHttpServletRequest;

/**
 * The base of the page filters that read a page character by character
 * and copy it to an output, changing parts of it on the way (URL encoding
 * of links, inserted markup).  A subclass describes its grammar as a
 * state machine: a transition table [state][character] gives the next
 * state, an action table [old state][new state] the action that
 * handleAction performs for the character.
 */
public abstract class FilterParser
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagefilter/FilterParser.java#1 $$Change: 651448 $";

  /** Characters collected for the token being read */
  protected StringBuilder mBuf = new StringBuilder();
  /** The current state */
  protected int mState;
  /** The position of the current character in the input */
  protected int mPos;
  /** The action of the current character */
  protected int mAction;
  /** The request whose URLs are encoded */
  protected DynamoHttpServletRequest mRequest;
  /** The byte output, or null */
  protected OutputStream mOut;
  /** The character output, or null */
  protected Writer mWriter;
  /** The transition table in use */
  protected int[][] mTransitionTable;
  /** The action table in use */
  protected int[][] mActionTable;

  public FilterParser(OutputStream pOut, DynamoHttpServletRequest pRequest) {
    mOut = pOut;
    mRequest = pRequest;
    mTransitionTable = getTransitionTable();
    mActionTable = getActionTable();
  }

  public FilterParser(Writer pWriter, DynamoHttpServletRequest pRequest) {
    mWriter = pWriter;
    mRequest = pRequest;
    mTransitionTable = getTransitionTable();
    mActionTable = getActionTable();
  }

  //-------------------------------------
  // the grammar

  /** The transition table [state][character] of the subclass */
  protected abstract int[][] getTransitionTable();

  /** The action table [old state][new state] of the subclass */
  protected abstract int[][] getActionTable();

  /** Performs the action for the character */
  protected abstract void handleAction(int pChar, int pAction) throws IOException;

  /** Lets a subclass consume a character outside the tables; true if it did */
  protected boolean speciallyHandleChar(int pChar) throws IOException {
    return false;
  }

  /** The character the tables are indexed with (non-Latin-1 characters count as letters) */
  protected int getEffectiveTransitionChar(int pChar, int pCurrentState) {
    return (pChar > 255 || pChar < 0) ? 'z' : pChar;
  }

  /** The action to perform for the table's action */
  protected int getEffectiveAction(int pAction, int pChar) {
    return pAction;
  }

  /** Sets every transition of the row to the state */
  protected static void assignAllTransitions(int[] pRow, int pState) {
    for (int i = 0; i < pRow.length; i++)
      pRow[i] = pState;
  }

  /** Sets the transitions of the printable non-space characters of the row to the state */
  protected static void assignNonWhitePrintableTransitions(int[] pRow, int pState) {
    for (int i = 0; i < pRow.length; i++)
      if (i > ' ' && i != 127 && !(i >= 128 && i < 160))
        pRow[i] = pState;
  }

  //-------------------------------------
  // parsing

  /** Starts over at the beginning of an input */
  protected void resetState() {
    mBuf = new StringBuilder();
    mState = 0;
    mPos = 0;
    mAction = 0;
  }

  /** Reads one character */
  public void parseChar(int pChar) throws IOException {
    if (!speciallyHandleChar(pChar)) {
      int oldState = mState;
      int newState = mTransitionTable[oldState][getEffectiveTransitionChar(pChar, oldState)];
      mAction = getEffectiveAction(mActionTable[oldState][newState], pChar);
      mState = newState;
      handleAction(pChar, mAction);
    }
    mPos++;
  }

  /** Parses a byte input (each byte one character) */
  protected void parseInputStream(InputStream pIn) throws IOException {
    resetState();
    byte[] buf = new byte[4096];
    for (int n; (n = pIn.read(buf)) > 0; )
      for (int i = 0; i < n; i++)
        parseChar(buf[i] & 0xff);
    flush();
  }

  /** Parses a character input */
  protected void parseReader(Reader pIn) throws IOException {
    resetState();
    char[] buf = new char[4096];
    for (int n; (n = pIn.read(buf)) > 0; )
      for (int i = 0; i < n; i++)
        parseChar(buf[i]);
    flush();
  }

  /** Flushes the output */
  protected void flush() throws IOException {
    if (mOut != null) mOut.flush();
    if (mWriter != null) mWriter.flush();
  }

  //-------------------------------------
  // output

  void writeChar(int pChar) throws IOException {
    if (mOut != null) mOut.write(pChar);
    if (mWriter != null) mWriter.write(pChar);
  }

  /** Writes a character that belongs to a tag */
  public void writeTagChar(int pChar) throws IOException {
    writeChar(pChar);
  }

  /** Writes a character of text */
  public void writeTextChar(int pChar) throws IOException {
    writeChar(pChar);
  }

  /** Writes characters that belong to a tag */
  public void writeTagChars(CharSequence pChars) throws IOException {
    for (int i = 0; i < pChars.length(); i++)
      writeTagChar(pChars.charAt(i));
  }

  /** Writes characters of text */
  public void writeTextChars(CharSequence pChars) throws IOException {
    for (int i = 0; i < pChars.length(); i++)
      writeTextChar(pChars.charAt(i));
  }

  /** Writes a (rewritten) part of a tag */
  public void writeTag(String pText) throws IOException {
    if (pText != null)
      writeTagChars(pText);
  }
}
