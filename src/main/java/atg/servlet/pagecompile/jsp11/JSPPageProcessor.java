package atg.servlet.pagecompile.jsp11;

import java.util.List;

import atg.servlet.pagecompile.RenderContext;

/**
 * The page processor of JSP 1.1 pages; also writes the variables that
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
}
