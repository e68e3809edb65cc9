package atg.servlet.pagecompile.jsp11;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletContext;

import atg.servlet.pagecompile.ClassRenderer;
import atg.servlet.pagecompile.EnclosingPageSGMLTree;
import atg.servlet.pagecompile.PageClassInfo;
import atg.servlet.pagecompile.PageCompileException;
import atg.servlet.pagecompile.PageTreeBuilder;
import atg.servlet.pagecompile.RenderContext;
import atg.sgmlparser.ParseError;
import atg.sgmlparser.SGMLTree;

/**
 * The page processor of JSP 1.1 pages (and JHTML pages): reads a page
 * into its tree and writes the servlet class source; also writes the variables that
 * hold the text of the files a page includes (one per include directive
 * used in a service method).
 */
public class JSPPageProcessor extends atg.servlet.pagecompile.jsp.JSPPageProcessor
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/JSPPageProcessor.java#1 $$Change: 651448 $";

  /** Declares the file data variable of each include directive in pDirectives */
  public static void declareSubFileVariables(RenderContext pCtx, List pDirectives) {
    if (pDirectives == null) return;
    for (int i = 0; i < pDirectives.size(); i++)
      ((IncludeDirectiveSGMLTree) pDirectives.get(i)).declareSubFileVariable(pCtx);
  }

  /** Closes the file data variable of each include directive in pDirectives */
  public static void closeSubFileVariables(RenderContext pCtx, List pDirectives) {
    if (pDirectives == null) return;
    for (int i = 0; i < pDirectives.size(); i++)
      ((IncludeDirectiveSGMLTree) pDirectives.get(i)).closeSubFileVariable(pCtx);
  }

  //-------------------------------------
  /** The tree builder of a page: one of pageBuilderClass, else a JSP 1.1 one */
  protected PageTreeBuilder createPageTreeBuilder() throws PageCompileException {
    Class c = getPageBuilderClass();
    if (c == null) return new JSPPageTreeBuilder();
    try {
      return (PageTreeBuilder) c.newInstance();
    }
    catch (Exception e) {
      throw new PageCompileException("cannot create page builder " + c.getName(), e);
    }
  }

  //-------------------------------------
  /**
   * Writes the Java source of the servlet class of a page: the page is
   * read into a tree, which renders the class members, the instance
   * initialization and the service method.
   * @param pSource the page text
   * @param pURI the page's URI (include directives resolve from it), or null
   * @param pContext the servlet context included files are found in, or null
   * @param pClassName the class name (see toJavaName)
   * @param pJSP whether the page is a JSP page (JSP elements render)
   * @param pEncoding the page's encoding, or null
   * @return the source
   * @exception PageCompileException with the errors found in the page
   */
  public String generateSource(String pSource, String pURI, ServletContext pContext,
                               String pClassName, boolean pJSP, String pEncoding)
    throws PageCompileException
  {
    PageTreeBuilder builder = createPageTreeBuilder();
    if (builder instanceof JSPPageTreeBuilder) {
      ((JSPPageTreeBuilder) builder).getParseContext().setServletContext(pContext);
      ((JSPPageTreeBuilder) builder).getParseContext().setInputName(pURI);
    }
    try {
      builder.parse(new StringReader(pSource));
    }
    catch (ParseError e) {
      throw new PageCompileException("line " + e.getLine() + ": " + e.getMessage(), e);
    }
    catch (IOException e) {
      throw new PageCompileException(e.toString(), e);
    }
    if (builder.getErrorText() != null)
      throw new PageCompileException(builder.getErrorText());
    EnclosingPageSGMLTree root = (EnclosingPageSGMLTree) builder.getRoot();

    PageClassInfo info = pJSP ? new JSPPageClassInfo() : new PageClassInfo();
    info.setHttpJspPage(pJSP);
    root.extractClassInfo(info);

    StringWriter sw = new StringWriter();
    PrintWriter out = new PrintWriter(sw);
    RenderContext ctx = pJSP ? new JSPRenderContext(out, pSource) : new RenderContext(out, pSource);
    ctx.setHttpJspPage(pJSP);
    ctx.setEncoding(pEncoding);
    ctx.setPageProcessor(this);

    out.println("import java.io.*;");
    out.println("import javax.servlet.*;");
    out.println("import javax.servlet.http.*;");
    out.println("import atg.servlet.*;");
    out.println("import atg.service.filecache.*;");
    for (int i = 0; i < info.mImports.size(); i++) {
      String imp = info.mImports.elementAt(i).toString().trim();
      if (imp.indexOf('.') != -1) out.println("import " + imp + ";");
    }
    out.println();
    out.print("public class " + pClassName + " extends ");
    out.print(info.mExtends.isEmpty() ? "javax.servlet.http.HttpServlet" : info.mExtends.elementAt(0).toString());
    out.print(" implements atg.servlet.pagecompile.AttrCompiledServlet");
    for (int i = 0; i < info.mImplements.size(); i++) out.print(", " + info.mImplements.elementAt(i));
    out.println(" {");
    ctx.pushIndent();
    root.renderClass(out, ctx);
    ctx.println("public String getFileCacheAttributeName() { return \"" + pClassName + "\"; }");
    ctx.println("{");
    root.renderInit(out, ctx);
    ctx.println("}");
    ctx.println("public void service(ServletRequest pRequest, ServletResponse pResponse)");
    ctx.println("  throws ServletException, IOException {");
    ctx.pushIndent();
    ctx.println("DynamoHttpServletRequest request = ServletUtil.getDynamoRequest(pRequest);");
    ctx.println("DynamoHttpServletResponse response = request.getResponse();");
    String contentType = info.mContentType.isEmpty() ? "text/html" : info.mContentType.elementAt(0).toString();
    ctx.println("response.setContentType(\"" + RenderContext.javaEscape(contentType) + "\");");
    ctx.println("atg.servlet.pagecompile.PageWriter out = new atg.servlet.pagecompile.PageWriter(response.getWriter());");
    // the text of the included files is written from their data in the file cache
    Vector files = (Vector) ctx.getTagData().get("jspFilesIncluded");
    if (files != null) {
      ctx.println("FileCache _jspFileCache = (FileCache) request.resolveName(\"" + getFileCache().getAbsoluteName() + "\");");
      ctx.println("request.setAttribute(getFileCacheAttributeName() + \"_SUB\", new FileData[] {");
      for (int i = 0; i < files.size(); i++)
        ctx.println("  _jspFileCache.getFile(\"" + RenderContext.javaEscape(pContext.getRealPath((String) files.get(i))) + "\"),");
      ctx.println("});");
    }
    List used = (List) ctx.getTagData().get("USED_INCLUDED_FILE_ID_LIST");
    declareSubFileVariables(ctx, used);
    root.renderService(out, ctx);
    ctx.renderToOffset(pSource.length(), -1);
    closeSubFileVariables(ctx, used);
    ctx.println("out.flush();");
    ctx.popIndent();
    ctx.println("}");
    for (int i = 0; i < root.numNodes(); i++) {
      SGMLTree node = root.getNode(i);
      if (node instanceof ClassRenderer) ((ClassRenderer) node).renderInnerClass(out, ctx);
    }
    ctx.popIndent();
    out.println();
    out.println("}");
    out.flush();
    if (ctx.getErrorText() != null)
      throw new PageCompileException(ctx.getErrorText());
    return sw.toString();
  }
}
