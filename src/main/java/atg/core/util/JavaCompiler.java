/*
 * Compiles one Java source file through the inherited compiler and captures its diagnostics in
 * memory; the shorter doCompile overloads pass null for the classpath or output directory, and the
 * full form returns null on success or the captured error text on failure.
 */
package atg.core.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import sun.tools.javac.Main;

public class JavaCompiler extends Main {

  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/JavaCompiler.java#2 $$Change: 651448 $";

  public JavaCompiler(OutputStream pErrStream) {
    super( pErrStream, "JavaCompiler");
  } 
  
  public static String doCompile(String pClasspath,String pBuildDir,String pSourceFile) {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    JavaCompiler compiler = new JavaCompiler(bout);   

    String[] args, tmp;
    int numargs;
    // Ten slots leave room; with classpath and build dir set, numargs ends at 5 ("-classpath",
    // path, "-d", dir, source), and tmp trims the array to that count.
    args = new String[10];
    numargs = 0;
    if (pClasspath != null) {
      args[numargs++] = "-classpath";
      args[numargs++] = pClasspath;
      }
    if (pBuildDir != null) {
      args[numargs++] = "-d";
      args[numargs++] = pBuildDir;
      }
    args[numargs++] = pSourceFile;
    tmp = new String[numargs];

    System.arraycopy(args, 0, tmp, 0, numargs);
    args = tmp;

    if (compiler.compile(args)) {
      return null;
      }
    else {
      // The high byte is 0, so each captured byte becomes one char.
      return new String(bout.toByteArray(),0);
      }
    }
  
  public static String doCompile(String pBuildDir,String pSourceFile) {
    return doCompile(null,pBuildDir,pSourceFile);
    }

  
  public static String doCompile(String pSourceFile) {
    return doCompile(null,null,pSourceFile);
    }
  
  }
