package atg.servlet.pagecompile.jsp11;

import java.util.Dictionary;

import atg.sgmlparser.Attributes;

/**
 * The tree builder of JSP 1.1 pages: declarations, include directives,
 * JSP comments and HTML comments holding expressions become nodes; with
 * onlyJSPTags (strictJSP) the page's other tags stay text.
 */
public class JSPPageTreeBuilder extends atg.servlet.pagecompile.jsp.JSPPageTreeBuilder
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/JSPPageTreeBuilder.java#1 $$Change: 651448 $";

  boolean mOnlyJSPTags;

  public JSPPageTreeBuilder() {
    mContext = new JSPParseContext(this);
  }

  /** The parse context the nodes get */
  public JSPParseContext getParseContext() { return (JSPParseContext) mContext; }

  /** Whether only JSP elements become nodes */
  public boolean isOnlyJSPTags() { return mOnlyJSPTags; }
  public void setOnlyJSPTags(boolean p) { mOnlyJSPTags = p; }

  public Class getJSPClass(String pTagName, Attributes pAttributes) {
    if ("%!".equals(pTagName)) return DeclarationSGMLTree.class;
    if ("%@".equals(pTagName) && mPendingJSP != null && mPendingJSP.endsWith(" include"))
      return IncludeDirectiveSGMLTree.class;
    return super.getJSPClass(pTagName, pAttributes);
  }

  public boolean handleStartTag(String pTagName, int pStartOffset, int pEndOffset,
                                int pStartLine, int pEndLine, Attributes pAttributes) {
    if (mOnlyJSPTags) return true;
    return super.handleStartTag(pTagName, pStartOffset, pEndOffset, pStartLine, pEndLine, pAttributes);
  }

  public void handleComment(String pText, int pStartOffset, int pEndOffset,
                            int pStartLine, int pEndLine) {
    if (!isIgnoringContainedTags() && pText.indexOf("<%=") != -1)
      getTop().addNode(create(CommentSGMLTree.class, pText, pStartOffset, pEndOffset,
                              pStartLine, pEndLine, null));
  }

  public void handleJSPComment(String pImage, int pStartOffset, int pEndOffset,
                               int pStartLine, int pEndLine) {
    // the node's text is the comment's, inside <%-- --%>
    String text = pImage.substring(4, pImage.length() - 4);
    if (!isIgnoringContainedTags())
      getTop().addNode(create(JSPCommentSGMLTree.class, text, pStartOffset, pEndOffset,
                              pStartLine, pEndLine, null));
  }

  public void handleEOF(int pOffset, int pEndLine) {
    IncludeDirectiveSGMLTree include = getParseContext().getCurrentIncludeDirective();
    if (include != null) include.handleEOF(pOffset, pEndLine);
  }
}
