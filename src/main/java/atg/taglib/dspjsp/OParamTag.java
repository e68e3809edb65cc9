package atg.taglib.dspjsp;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * dsp:oparam: an open parameter of the enclosing dsp:droplet.  While the
 * droplet collects its parameters the oparam only declares its name;
 * when the droplet renders the oparam of this name, the body is
 * evaluated.
 */
public class OParamTag implements Tag
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/OParamTag.java#1 $$Change: 651448 $";

  PageContext mPageContext;
  Tag mParent;
  String mName;

  public void setPageContext(PageContext pPageContext) { mPageContext = pPageContext; }
  public void setParent(Tag pParent) { mParent = pParent; }
  public Tag getParent() { return mParent; }
  public void setName(String pName) { mName = pName; }
  public String getName() { return mName; }

  /** The droplet tag this oparam belongs to */
  DropletTagInterface getDropletTag() throws JspException {
    for (Tag t = mParent; t != null; t = t.getParent())
      if (t instanceof DropletTagInterface)
        return (DropletTagInterface) t;
    throw new JspException("dsp:oparam \"" + mName + "\" must be enclosed in a dsp:droplet");
  }

  public int doStartTag() throws JspException {
    DropletTagInterface droplet = getDropletTag();
    if (droplet.isCollectingParams()) {
      droplet.addOparamName(mName);
      return SKIP_BODY;
    }
    return droplet.isRenderingOparam(mName) ? EVAL_BODY_INCLUDE : SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    return EVAL_PAGE;
  }

  public void release() {
    mPageContext = null;
    mParent = null;
    mName = null;
  }
}
