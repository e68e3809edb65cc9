/*
 * Stand-in for the old JDK compiler entry sun.tools.javac.Main (used by
 * atg.core.util.JavaCompiler), which later JDKs no longer have. It hands the
 * arguments on to the system Java compiler of javax.tools, writing the
 * compiler's messages to the given stream.
 */
package sun.tools.javac;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Command-line style compiler: <code>compile(args)</code> takes javac arguments.
 */
public class Main {

  /** Where the compiler's messages go */
  private final OutputStream mOut;

  /** The program name used in messages */
  private final String mProgram;

  /**
   * @param pOut the stream the compiler's messages are written to
   * @param pProgram the program name used in messages
   */
  public Main(OutputStream pOut, String pProgram) {
    mOut = pOut;
    mProgram = pProgram;
  }

  /**
   * Compiles with the given javac arguments.
   * @return true if the compilation succeeded
   */
  public boolean compile(String[] pArgs) {
    PrintStream out = new PrintStream(mOut, true);
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    if (compiler == null) {
      out.println(mProgram + ": no Java compiler in this runtime");
      return false;
    }
    int rc = compiler.run(null, out, out, pArgs);
    out.flush();
    return rc == 0;
  }
}
