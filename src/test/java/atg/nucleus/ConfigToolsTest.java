/*
 * Captures standard output while PropertyConfigurationFinder.main runs for a configured and an
 * unconfigured component over three layers, then checks the printed merge; it also runs
 * PrintClassVersion in a child JVM and checks its exit code and printed version.
 */
package atg.nucleus;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The small command-line tools: PropertyConfigurationFinder prints the
 * configuration merged over the config path, PrintClassVersion a class's
 * CLASS_VERSION (run in its own JVM, since it exits).
 */
public class ConfigToolsTest
{
  @Test
  public void finderPrintsMergedConfigurationAndPrintClassVersionPrintsVersion() throws Exception {
    // Layers are joined with the platform separator in override order: src/main/config first and
    // layer2 last, so layer2's values and file win.
    String path = "src/main/config" + File.pathSeparator + "src/test/resources/atg/nucleus/layer1"
      + File.pathSeparator + "src/test/resources/atg/nucleus/layer2";
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      PropertyConfigurationFinder.main(new String[] { path, "/test/Bean" });
      PropertyConfigurationFinder.main(new String[] { path, "/test/Missing" });
    } finally {
      // Restored in finally so that a throwing finder does not leave System.out writing into the
      // buffer for later tests.
      System.setOut(out);
    }
    String text = bytes.toString();
    assertTrue(text, text.contains("Configuration (/test/Bean):"));
    // the later layer wins; += appends to GLOBAL.properties and the earlier layer
    assertTrue(text, text.contains("count = 4"));
    assertTrue(text, text.contains("names = a,b,c"));
    assertTrue(text, text.contains("layer2" + File.separator + "test" + File.separator + "Bean.properties"));
    assertTrue(text, text.contains("No configuration found"));

    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                                   System.getProperty("java.class.path"),
                                   "atg.nucleus.PrintClassVersion", "atg.nucleus.Nucleus")
      .redirectErrorStream(true).start();
    // Output is read to its end before waitFor, so the child never blocks on a full pipe; stderr
    // is merged in, so an error shows in the assertion message.
    String version = new String(p.getInputStream().readAllBytes());
    assertEquals(version, 0, p.waitFor());
    assertTrue(version, version.startsWith("atg.nucleus.Nucleus.CLASS_VERSION=" + Nucleus.CLASS_VERSION));
  }
}
