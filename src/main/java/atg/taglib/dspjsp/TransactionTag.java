package atg.taglib.dspjsp;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * The base of dsp:beginTransaction and dsp:commitTransaction: performs the
 * operation when the tag starts and exports the TransactionResult as the
 * var (or id) variable.
 */
public abstract class TransactionTag extends GenericTag
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/TransactionTag.java#1 $$Change: 651448 $";

  String mVar;
  int mScope = PageContext.PAGE_SCOPE;

  public void setVar(String pVar) { mVar = pVar; }
  public String getVar() { return mVar; }
  public void setId(String pId) { setVar(pId); }
  public String getId() { return getVar(); }
  public void setScope(String pScope) { mScope = Utils.getScopeFromString(pScope); }

  /** Performs the operation and reports the result */
  protected abstract TransactionResult createAndInitResult();

  public int doStartTag() throws JspException {
    TransactionResult result = createAndInitResult();
    if (mVar != null)
      getPageContext().setAttribute(mVar, result, mScope);
    return SKIP_BODY;
  }

  public void release() {
    super.release();
    mVar = null;
    mScope = PageContext.PAGE_SCOPE;
  }
}
