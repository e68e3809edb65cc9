/*
 * Stand-in for the WebLogic JSP compiler weblogic.jspc (used by
 * atg.jspc.WeblogicJspCompiler, which calls its main). It reads weblogic.jspc's
 * command line and hands the work on to Jasper's JSP compiler,
 * org.apache.jasper.JspC, which translates and compiles the pages.
 */
package weblogic;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.jasper.JspC;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.taskdefs.compilers.Javac13;

/**
 * <pre>
 * java weblogic.jspc [-webapp dir] [-d dir] [-package pkg] [-classpath cp]
 *                    [-encoding enc] [-verbose] [-compileAll] [page.jsp ...]
 * </pre>
 * Without page names every page of the web application is compiled.
 * Other weblogic.jspc flags are accepted and have no effect here.
 */
public class jspc {

  public static void main(String[] pArgs) throws Exception {
    String webapp = ".";
    String outputDir = null;
    String pkg = null;
    String classpath = null;
    String encoding = null;
    boolean verbose = false;
    StringBuilder pages = new StringBuilder();

    for (int i = 0; i < pArgs.length; i++) {
      String arg = pArgs[i];
      boolean hasValue = i + 1 < pArgs.length;
      if ((arg.equals("-webapp") || arg.equals("-webroot")) && hasValue)
        webapp = pArgs[++i];
      else if (arg.equals("-d") && hasValue)
        outputDir = pArgs[++i];
      else if (arg.equals("-package") && hasValue)
        pkg = pArgs[++i];
      else if ((arg.equals("-classpath") || arg.equals("-cp")) && hasValue)
        classpath = pArgs[++i];
      else if (arg.equals("-encoding") && hasValue)
        encoding = pArgs[++i];
      else if (arg.equals("-verbose"))
        verbose = true;
      else if (arg.startsWith("-"))
        continue;
      else {
        if (pages.length() > 0)
          pages.append(',');
        pages.append(arg);
      }
    }

    // Jasper's runtime context takes the context class loader for a URLClassLoader,
    // which the application class loader of later JDKs is not: hand it one over the
    // class path.
    ClassLoader context = Thread.currentThread().getContextClassLoader();
    if (!(context instanceof URLClassLoader)) {
      String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
      URL[] urls = new URL[entries.length];
      for (int i = 0; i < entries.length; i++)
        urls[i] = new File(entries[i]).toURI().toURL();
      Thread.currentThread().setContextClassLoader(new URLClassLoader(urls, context));
    }

    JspC compiler = new JspC();
    compiler.setUriroot(new File(webapp).getAbsolutePath());
    if (outputDir != null)
      compiler.setOutputDir(outputDir);
    if (pkg != null)
      compiler.setPackage(pkg);
    if (classpath != null)
      compiler.setClassPath(classpath);
    if (encoding != null)
      compiler.setJavaEncoding(encoding);
    if (verbose)
      compiler.setVerbose(1);
    if (pages.length() > 0)
      compiler.setJspFiles(pages.toString());
    // Jasper takes source and target levels up to 1.5 only, which the javac of current
    // JDKs refuses: the pages are compiled by Ant's javac for the running JDK's release
    compiler.setCompilerSourceVM("1.5");
    compiler.setCompilerTargetVM("1.5");
    compiler.setCompiler(ReleaseJavac.class.getName());
    compiler.setCompile(true);
    compiler.setFailOnError(true);
    compiler.execute();
  }

  /** Ant's javac (modern) compiling with --release of the running JDK instead of Jasper's -source/-target */
  public static class ReleaseJavac extends Javac13 {
    public void setJavac(Javac pJavac) {
      pJavac.setRelease(String.valueOf(Runtime.version().feature()));
      super.setJavac(pJavac);
    }
  }
}
