/*
 * Renders an HTML comment in a JSP page and turns each embedded <%= ... %> expression into an
 * out.print call. init marks the comment as dynamic when its text contains <%=. renderService acts
 * only on dynamic comments in JSP pages. There, renderDynamic walks the text, rendering the
 * literal source before each expression and then skipping past it.
 */
package atg.servlet.pagecompile.jsp11;

import atg.core.util.StringUtils;
import atg.servlet.pagecompile.PageClassInfo;
import atg.servlet.pagecompile.PageRenderer;
import atg.servlet.pagecompile.RenderContext;
import atg.sgmlparser.Attributes;
import atg.sgmlparser.SGMLTree;

import java.io.PrintWriter;

public class CommentSGMLTree extends SGMLTree
  implements PageRenderer, JSPConstants {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/CommentSGMLTree.java#2 $$Change: 651448 $";


  boolean mDynamic;
  public void init (Object pContext, String pText, int pStart, int pEnd, int pStartLine, int pEndLine, Attributes pAtts) {
    super.init (pContext, pText, pStart, pEnd, pStartLine, pEndLine, pAtts);
    if (-1 != pText.indexOf("<%="))
      mDynamic = true;
  }

  public void extractClassInfo(PageClassInfo pClassInfo) {}

  /**
   * Process a literal text string, looking for dynamic <%= ...%> tags.
   */
  void renderDynamic(RenderContext pCtx, String pSource) {
    int idxBegin, offsetFile;
    offsetFile = mStartOffset + 3; // html comment start to text start
    // indexOf treats the negative start as zero, so the first search covers the whole string.
    int idxCur = -3;
    while ( -1 != (idxBegin = pSource.indexOf("<%=", idxCur)) ) {
      if (idxCur != idxBegin) {
        pCtx.renderToOffset(offsetFile + idxBegin + 1, -1);
      }
      // For " hi <%= x %>", idxBegin is 4, idxEnd is 10, the printed expression is "x" and idxCur
      // becomes 12.
      idxCur = idxBegin + 3; // find end, ie, align to new start
      int idxEnd = pSource.indexOf("%>", idxCur);
      // An unclosed expression prints an error and drops the rest of the comment.
      if (idxEnd == -1) {
        pCtx.printError(this, "expInHtmlCommentNotClosed", sResourceBundle);
        return;
      }
      String strDynamic = pSource.substring(idxCur, idxEnd);
      // An escaped %\> inside an expression is restored to %> before printing.
      if ( -1 != strDynamic.indexOf("%\\>")) {
        strDynamic = StringUtils.replace(strDynamic, "%\\>", "%>");
      }
      pCtx.println("out.print(ServletUtil.toString(" + strDynamic.trim() + "));");
      idxCur = idxEnd + 2; // move past '%>'
      pCtx.skipTo(offsetFile + idxCur, mStartLine);
    }
  }

  public void renderClass(PrintWriter pOut, RenderContext pCtx) {}
  public void renderInit(PrintWriter pOut, RenderContext pCtx) {}
  public void renderService(PrintWriter pOut, RenderContext pCtx) {
    if (mDynamic
        && pCtx.isHttpJspPage()
        ) {
      renderDynamic(pCtx, getTagName());
    }
  }
}
