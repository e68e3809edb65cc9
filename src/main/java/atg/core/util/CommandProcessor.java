package atg.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a system command and collects its output (standard output and
 * standard error together).
 *
 * @version $Id: //product/DAS/Java/atg/core/util/CommandProcessor.java $
 */
public class CommandProcessor
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/CommandProcessor.java $";

  /** the command line */
  String mCommand;

  /** the output of the last run */
  String mOutput = "";

  //-------------------------------------
  /**
   * @param pCommand the command line; words are split at whitespace
   */
  public CommandProcessor(String pCommand) {
    mCommand = pCommand;
  }

  //-------------------------------------
  /**
   * Runs the command, waits for it and returns its exit status.
   */
  public int exec() throws IOException {
    String[] words = new java.util.StringTokenizer(mCommand).countTokens() == 0 ? new String[0]
      : mCommand.trim().split("\\s+");
    ProcessBuilder pb = new ProcessBuilder(words);
    pb.redirectErrorStream(true);
    Process p = pb.start();
    p.getOutputStream().close();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    InputStream in = p.getInputStream();
    byte[] buf = new byte[4096];
    int n;
    while ((n = in.read(buf)) != -1)
      out.write(buf, 0, n);
    in.close();
    mOutput = out.toString();
    try {
      return p.waitFor();
    }
    catch (InterruptedException exc) {
      Thread.currentThread().interrupt();
      throw new IOException("Interrupted while running " + mCommand);
    }
  }

  //-------------------------------------
  /** Returns the output of the last run. */
  public String getOutput() {
    return mOutput;
  }
}
