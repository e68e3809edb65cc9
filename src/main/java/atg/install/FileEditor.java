package atg.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Edits a text file line by line: read() loads the lines (through the
 * read filter, if any), the line methods change them, and write() saves
 * them back to the file.
 */
public class FileEditor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/FileEditor.java#2 $$Change: 651448 $";

  File mFile;
  Vector mLines = new Vector();
  FileReadFilter mReadFilter;

  public FileEditor(File pFile)
  {
    mFile = pFile;
  }

  public File getFile() { return mFile; }

  public void setReadFilter(FileReadFilter pReadFilter) { mReadFilter = pReadFilter; }

  /** Reads the lines of the file that the filter accepts */
  public void read() throws IOException
  {
    mLines.removeAllElements();
    if (mReadFilter != null)
      mReadFilter.init();
    BufferedReader in = new BufferedReader(new FileReader(mFile));
    try {
      String line;
      while ((line = in.readLine()) != null) {
        if (mReadFilter == null || mReadFilter.accept(line))
          mLines.addElement(line);
        if (mReadFilter != null && mReadFilter.isDone())
          break;
      }
    }
    finally {
      in.close();
    }
  }

  /** Writes the lines to the file */
  public void write() throws IOException
  {
    PrintWriter out = new PrintWriter(new FileWriter(mFile));
    try {
      for (int i = 0; i < mLines.size(); i++)
        out.println((String)mLines.elementAt(i));
    }
    finally {
      out.close();
    }
    if (out.checkError())
      throw new IOException("Error writing " + mFile);
  }

  public int getLineCount() { return mLines.size(); }

  public String getLine(int pIndex) { return (String)mLines.elementAt(pIndex); }

  public void setLineAt(int pIndex, String pLine) { mLines.setElementAt(pLine, pIndex); }

  /** Inserts a line before the given index (at the end if the index is past it) */
  public void insertLineAt(int pIndex, String pLine)
  {
    if (pIndex < 0 || pIndex > mLines.size())
      mLines.addElement(pLine);
    else
      mLines.insertElementAt(pLine, pIndex);
  }

  public void appendLine(String pLine) { mLines.addElement(pLine); }

  static boolean contains(String pLine, String pText, boolean pCaseSensitive)
  {
    return pCaseSensitive ? pLine.indexOf(pText) >= 0 :
      pLine.toLowerCase().indexOf(pText.toLowerCase()) >= 0;
  }

  static boolean startsWith(String pLine, String pText, boolean pCaseSensitive)
  {
    return pCaseSensitive ? pLine.startsWith(pText) :
      pLine.regionMatches(true, 0, pText, 0, pText.length());
  }

  /** The index of the first line containing the text, or -1 */
  public int firstIndexOf(String pText, boolean pCaseSensitive)
  {
    for (int i = 0; i < mLines.size(); i++)
      if (contains(getLine(i), pText, pCaseSensitive)) return i;
    return -1;
  }

  /** The index of the last line containing the text, or -1 */
  public int lastIndexOf(String pText, boolean pCaseSensitive)
  {
    for (int i = mLines.size() - 1; i >= 0; i--)
      if (contains(getLine(i), pText, pCaseSensitive)) return i;
    return -1;
  }

  /** The index of the first line starting with the text, or -1 */
  public int firstLineStartingWith(String pText, boolean pCaseSensitive)
  {
    for (int i = 0; i < mLines.size(); i++)
      if (startsWith(getLine(i), pText, pCaseSensitive)) return i;
    return -1;
  }

  /** The index of the last line starting with the text, or -1 */
  public int lastLineStartingWith(String pText, boolean pCaseSensitive)
  {
    for (int i = mLines.size() - 1; i >= 0; i--)
      if (startsWith(getLine(i), pText, pCaseSensitive)) return i;
    return -1;
  }
}
