package atg.servlet.pagecompile.jsp11;

import atg.core.util.StringUtils;
import atg.servlet.pagecompile.PageClassInfo;
import atg.servlet.pagecompile.PageRenderer;
import atg.servlet.pagecompile.RenderContext;
import atg.sgmlparser.Attributes;
import atg.sgmlparser.SGMLTree;

import java.io.PrintWriter;

/**
 * This SGML Tree is designed to handle the JSP way of escaping backslashes
 * in HTML Comments and attribute values.
 * 
 *   <p> In HTML comments and attribute values of both standard and custom 
 *   actions, a <code> <i>QuotedString</i> </code> is a sequence of
 *   characters enclosed by quotes and inside which only the <code> %\> </code> 
 *   and <code> \<i>quotechar</i></code> sequences are interpreted.
 *
 *   <p><code>%\></code> must be translated into <code>%></code><br>
 *   <code>\<i>quotechar</i></code> must be translated into 
 *   <code><i>quotechar</i></code>
 */
public class EscapedSGMLTree
  extends SGMLTree
  implements PageRenderer, JSPConstants
{
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/EscapedSGMLTree.java#2 $$Change: 651448 $";
  
  /**
   * Position of the escape character in the text, or -1 if there is none
   */
  int mEscapeIndex = -1;
  
  /**
   * Only the first backslash in the text is remembered. -1 means there is none.
   */
  public void init(Object pContext, String pText, int pStart, int pEnd, 
                   int pStartLine, int pEndLine, Attributes pAtts)
  {
    super.init(pContext, pText, pStart, pEnd, pStartLine, pEndLine, pAtts);
    if (pText != null)
      mEscapeIndex = pText.indexOf("\\");
  }

  public void extractClassInfo(PageClassInfo pClassInfo)
  {
  }

  /**
   * String.indexOf treats the starting index -3 as 0. Because -3 never equals a found index, the
   * text before the first "<%=" is always rendered. Adjacent expressions skip that step. "%\>"
   * inside an expression becomes "%>", so "<%= a %>" emits out.print(ServletUtil.toString(a));.
   */
  void renderDynamic(RenderContext pCtx, String pSource)
  {
    int offsetFile = mStartOffset + 3;
    int idxCur = -3;
    int idxBegin, idxEnd;

    // Emit each <%= ... %> expression as an out.print call
    while (-1 != (idxBegin = pSource.indexOf("<%=", idxCur))) {
      if (idxCur != idxBegin)
        pCtx.renderToOffset(offsetFile + idxBegin + 1, -1);

      idxCur = idxBegin + 3;

      if (-1 == (idxEnd = pSource.indexOf("%>", idxCur))) {
        pCtx.printError(this, "expInHtmlCommentNotClosed", sResourceBundle);
        return;
      }
      
      String strDynamic = pSource.substring(idxCur, idxEnd);
      if (-1 != strDynamic.indexOf("%\\>"))
        strDynamic = StringUtils.replace(strDynamic, "%\\>", "%>");
      pCtx.println("out.print(ServletUtil.toString(" + 
                   strDynamic.trim() + "));");

      // The scan resumes two characters past the start of "%>".
      idxCur = idxEnd + 2;
      pCtx.skipTo(offsetFile + idxCur, mStartLine);
    }
  }
    
  
  public void renderClass(PrintWriter pOut, RenderContext pCtx)
  {
  }
  
  public void renderInit(PrintWriter pOut, RenderContext pCtx) 
  {
  }
  
  public void renderService(PrintWriter pOut, RenderContext pCtx)
  {
    // Render up to the escape character and jump over it
    if (mEscapeIndex != -1) {
      pCtx.renderToOffset(mStartOffset + 1   + mEscapeIndex, mStartLine);
      pCtx.skipTo(mStartOffset + 1 + mEscapeIndex, mStartLine);
    }
  }
}
