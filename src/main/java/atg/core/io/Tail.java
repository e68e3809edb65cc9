package atg.core.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a window of lines of a (growing) text file such as a log: the
 * last lines (<code>tail</code>), then the window before or after.  The
 * file is read again on each call, so new lines are seen.
 *
 * @version $Id: //product/DAS/Java/atg/core/io/Tail.java $
 */
public class Tail
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/io/Tail.java $";

  /** the file */
  File mFile;

  /** lines in a window */
  int mNumberOfLines = 20;

  /** index of the first line of the current window */
  int mStart;

  //-------------------------------------
  /**
   * @exception FileNotFoundException if the file cannot be read
   */
  public Tail(String pFileName) throws IOException {
    mFile = new File(pFileName);
    if (!mFile.canRead())
      throw new FileNotFoundException(pFileName);
  }

  //-------------------------------------
  /** Sets how many lines a window shows. */
  public void setNumberOfLines(int pNumberOfLines) {
    mNumberOfLines = Math.max(1, pNumberOfLines);
  }

  //-------------------------------------
  public int getNumberOfLines() {
    return mNumberOfLines;
  }

  //-------------------------------------
  /** Returns the last lines of the file. */
  public String tail() {
    List lines = readLines();
    mStart = Math.max(0, lines.size() - mNumberOfLines);
    return window(lines);
  }

  //-------------------------------------
  /** Returns the lines before the current window. */
  public String prev() {
    List lines = readLines();
    mStart = Math.max(0, mStart - mNumberOfLines);
    return window(lines);
  }

  //-------------------------------------
  /** Returns the lines after the current window. */
  public String next() {
    List lines = readLines();
    mStart = Math.max(0, Math.min(mStart + mNumberOfLines, lines.size() - mNumberOfLines));
    return window(lines);
  }

  //-------------------------------------
  String window(List pLines) {
    StringBuilder buf = new StringBuilder();
    int end = Math.min(pLines.size(), mStart + mNumberOfLines);
    for (int i = mStart; i < end; i++)
      buf.append(pLines.get(i)).append('\n');
    return buf.toString();
  }

  //-------------------------------------
  List readLines() {
    List lines = new ArrayList();
    try (BufferedReader in = new BufferedReader(new FileReader(mFile))) {
      String line;
      while ((line = in.readLine()) != null)
        lines.add(line);
    }
    catch (IOException exc) {
      // a file that went away shows as empty
    }
    return lines;
  }
}
