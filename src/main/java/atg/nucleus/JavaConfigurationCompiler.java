package atg.nucleus;

import atg.core.io.FileUtils;
import atg.core.util.CommandProcessor;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * This compiles configurations into a .class file that is placed in
 * the class directory of the Nucleus.  One instance of this object
 * exists for the Nucleus
 **/

public class JavaConfigurationCompiler
{
  /**
   * This constant is used for tracking revisions.
   * <br>Value is: <code>
   * $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/JavaConfigurationCompiler.java#2 $$Change: 651448 $
   * </code></br>
   */

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/JavaConfigurationCompiler.java#2 $$Change: 651448 $";

  // local variables
  Nucleus mNucleus;

  //-------------------------------------
  /**
   * Creates a new JavaConfigurationCompiler
   * @param pNucleus nucleus associated with this compiler
   **/  
  public JavaConfigurationCompiler (Nucleus pNucleus)
  {
    mNucleus = pNucleus;
  }

  //-------------------------------------
  /**
   * Forms system command to compile java file.  All parameters are passed into the
   * message format to be inserted into the final command
   */

  public String formSystemCommand (String pSourceFile)
  {
    // This is a MessageFormat pattern: {0} is the source file, {1} the classpath and {2} the build
    // directory. Single quotes in it act as MessageFormat escapes.
    String cmd = mNucleus.getConfigurationCompileCommand ();

		// keep the unquoted path for extracting directories
		String sourcePath = pSourceFile;

		// validate file path and enclose within quotes if needed
		if (pSourceFile.indexOf(' ') != -1) {
			// A path with spaces is quoted so it stays one argument, and the unquoted copy is kept
			// for path extraction.
			pSourceFile = "\"" + pSourceFile + "\"";
		}

		// extract configuration path from file path
    String buildPath = FileUtils.getParent(sourcePath);
		if (buildPath.indexOf(' ') != -1) {
			buildPath = "\"" + buildPath + "\"";
		}

    // get the classpath
    String classPath = DynamoEnv.getProperty ("java.class.path");

    // prepend configuration path to classpath
		int ix = sourcePath.lastIndexOf (File.separatorChar);
		// Example on Unix: "/cfg/a/Foo.java" puts "/cfg/a:" in front of the classpath.
		if (ix >= 0) {
			String path = sourcePath.substring(0, ix);
			classPath = path + File.pathSeparatorChar + classPath;
		}
    // The whole classpath is quoted if any part of it contains a space.
    if (classPath.indexOf(' ') != -1) {
			classPath = "\"" + classPath + "\"";
		}

    // form the command
    cmd = MessageFormat.format (cmd, pSourceFile, classPath, buildPath);
    return cmd;
  }

  //-------------------------------------
  /**
   * Compiles a Java configuration file
   */

  public void javaToClass (File pSourceFile)
    throws JavaConfigurationException
  {
    // first form the command
    String cmd = formSystemCommand (pSourceFile.toString ());

    // run the compiler and check the return value
    try {
      CommandProcessor cp = new CommandProcessor (cmd);
      // Any nonzero exit status counts as a failure, and the command output becomes the message.
      if (cp.exec () != 0)
        throw new JavaConfigurationException (cp.getOutput ());
    } catch (IOException exc) {
      // A failure to run the command is wrapped together with the file name.
      throw new JavaConfigurationException 
        ("Unable to compile " + pSourceFile + ": " + exc.toString ());
    }
  }
}
