package atg.taglib.dspjsp;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * A plain Tag: keeps its page context and parent, skips its body, goes on
 * with the page.  Subclasses override doStartTag.
 */
public class GenericTag implements Tag
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/GenericTag.java#1 $$Change: 651448 $";

  PageContext mPageContext;
  Tag mParent;

  public void setPageContext(PageContext pPageContext) { mPageContext = pPageContext; }
  public PageContext getPageContext() { return mPageContext; }
  public void setParent(Tag pParent) { mParent = pParent; }
  public Tag getParent() { return mParent; }

  public int doStartTag() throws JspException {
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    return EVAL_PAGE;
  }

  public void release() {
    mPageContext = null;
    mParent = null;
  }
}
