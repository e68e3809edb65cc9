package atg.servlet.pagecompile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;

import javax.servlet.ServletContext;

import atg.core.util.JavaCompiler;
import atg.nucleus.GenericService;
import atg.service.filecache.FileCache;

/**
 * Turns pages into servlet classes: the page tree builder (pageBuilderClass)
 * reads the page into a tree, the tree renders Java source, and the source
 * is compiled.  Also names the generated classes after their pages.
 */
public class PageProcessor extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/PageProcessor.java#1 $$Change: 651448 $";

  /**
   * Thrown when a page declares a character encoding other than the one
   * it is being read in; the page is then read again in that encoding.
   */
  public static class EncodingChangeException extends RuntimeException {
    String mNewEncoding;
    public EncodingChangeException(String pNewEncoding) {
      super("page encoding changed to " + pNewEncoding);
      mNewEncoding = pNewEncoding;
    }
    public String getNewEncoding() { return mNewEncoding; }
  }

  //-------------------------------------
  // property: pageBuilderClass
  Class mPageBuilderClass;
  public void setPageBuilderClass(Class p) { mPageBuilderClass = p; }
  public Class getPageBuilderClass() { return mPageBuilderClass; }

  /**
   * A name usable in Java and in file names for a page URI: each character
   * that may not appear in an identifier becomes '_' ("/a/b-c.jsp" gives
   * "_a_b_c_jsp"); a leading digit gets a '_' in front.
   */
  public static String toJavaName(String pURI) {
    if (pURI == null || pURI.length() == 0) return "_";
    StringBuilder sb = new StringBuilder(pURI.length() + 1);
    if (!Character.isJavaIdentifierStart(pURI.charAt(0)) && pURI.charAt(0) != '/')
      sb.append('_');
    for (int i = 0; i < pURI.length(); i++) {
      char c = pURI.charAt(i);
      sb.append(Character.isJavaIdentifierPart(c) && c != '$' ? c : '_');
    }
    return sb.toString();
  }

  //-------------------------------------
  // property: fileCache (where compiled pages read the text of the files they include)
  FileCache mFileCache;
  public void setFileCache(FileCache p) { mFileCache = p; }
  public FileCache getFileCache() { return mFileCache; }

  //-------------------------------------
  // property: classPath (what the generated classes compile against)
  String mClassPath = System.getProperty("java.class.path");
  public void setClassPath(String p) { mClassPath = p; }
  public String getClassPath() { return mClassPath; }

  //-------------------------------------
  /**
   * Writes the Java source of the servlet class of a page.  The page
   * tree is read and rendered by the JSP page processor
   * (atg.servlet.pagecompile.jsp11.JSPPageProcessor); this one has no
   * page builder of its own.
   * @param pSource the page text
   * @param pURI the page's URI, or null
   * @param pContext the servlet context the page's URI and the files it includes are found in, or null
   * @param pClassName the class name (see toJavaName)
   * @param pJSP whether the page is a JSP page (JSP elements render)
   * @param pEncoding the page's encoding, or null
   * @exception PageCompileException with the errors found in the page
   */
  public String generateSource(String pSource, String pURI, ServletContext pContext,
                               String pClassName, boolean pJSP, String pEncoding)
    throws PageCompileException
  {
    throw new PageCompileException("no page builder: " + getClass().getName() +
                                   " cannot read pages; use a JSPPageProcessor");
  }

  //-------------------------------------
  /**
   * Turns a page into its servlet class: writes its source into
   * pWorkingDir, compiles it there and loads it.
   * @param pURI the page's URI, naming the class
   * @param pContext the servlet context the page's URI is found in
   * @param pParent the class loader the generated class is loaded under
   */
  public Class compilePage(String pSource, String pURI, ServletContext pContext, boolean pJSP,
                           String pEncoding, File pWorkingDir, ClassLoader pParent)
    throws PageCompileException
  {
    String className = toJavaName(pURI);
    String source = generateSource(pSource, pURI, pContext, className, pJSP, pEncoding);
    // each compilation gets its own directory, so a changed page loads as a new class
    File dir = new File(pWorkingDir, className + "_" + System.nanoTime());
    dir.mkdirs();
    File file = new File(dir, className + ".java");
    try {
      // written in the default encoding, which javac reads it in
      PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file)));
      w.print(source);
      w.close();
      if (w.checkError())
        throw new IOException("error writing " + file);
    }
    catch (IOException e) {
      throw new PageCompileException("cannot write " + file, e);
    }
    if (isLoggingDebug()) logDebug("compiling " + pURI + " as " + file);
    String errors = JavaCompiler.doCompile(mClassPath, dir.getPath(), file.getPath());
    if (errors != null)
      throw new PageCompileException("errors compiling " + pURI + ":\n" + errors);
    try {
      return new URLClassLoader(new URL[] { dir.toURI().toURL() }, pParent).loadClass(className);
    }
    catch (Exception e) {
      throw new PageCompileException("cannot load the class of " + pURI, e);
    }
  }
}
