package atg.taglib.dspjsp;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TryCatchFinally;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.dtm.TransactionDroplet;

/**
 * dsp:oparam: an open parameter of the enclosing dsp:droplet.  While the
 * droplet collects its parameters the oparam only declares its name;
 * when the droplet renders the oparam of this name, the body is
 * evaluated.  The "output" oparam of a transaction droplet is evaluated
 * in the transaction its transAttribute asks for (begun before the body,
 * ended after it); then the droplet renders "successOutput", or
 * "errorOutput" with errorMessage and errorStackTrace.
 */
public class OParamTag implements Tag, TryCatchFinally
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/OParamTag.java#1 $$Change: 651448 $";

  PageContext mPageContext;
  Tag mParent;
  String mName;

  /** While the output of a transaction droplet renders: its demarcation */
  TransactionDemarcation mDemarcation;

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
    if (!droplet.isRenderingOparam(mName))
      return SKIP_BODY;
    if (droplet.isTransactionDroplet() && "output".equals(mName)) {
      mDemarcation = new TransactionDemarcation();
      try {
        mDemarcation.begin(droplet.getTransactionDroplet().getTransactionManager(),
                           droplet.getTransactionAttribute());
      }
      catch (TransactionDemarcationException exc) {
        mDemarcation = null;
        queueResult(droplet, exc);
        return SKIP_BODY;
      }
    }
    return EVAL_BODY_INCLUDE;
  }

  public int doEndTag() throws JspException {
    if (mDemarcation != null) {
      Throwable error = endDemarcation();
      queueResult(getDropletTag(), error);
    }
    return EVAL_PAGE;
  }

  /**
   * Ends the demarcation begun for the output oparam and forgets it.
   * Returns the error ending it, or null.
   */
  private Throwable endDemarcation() {
    Throwable error = null;
    try {
      mDemarcation.end();
    }
    catch (TransactionDemarcationException exc) {
      error = exc;
    }
    mDemarcation = null;
    return error;
  }

  /**
   * Queues successOutput, or errorOutput with errorMessage and
   * errorStackTrace, after the output of a transaction droplet.
   */
  void queueResult(DropletTagInterface pDroplet, Throwable pError) {
    if (pError == null) {
      pDroplet.addDropletAction(new DropletAction(3, "successOutput"));
      return;
    }
    TransactionDroplet droplet = pDroplet.getTransactionDroplet();
    if (droplet.isLoggingError())
      droplet.logError(pError);
    CharArrayWriter trace = new CharArrayWriter();
    PrintWriter pw = new PrintWriter(trace);
    pError.printStackTrace(pw);
    pw.flush();
    pDroplet.addDropletAction(new DropletAction(1, "errorMessage", pError.toString()));
    pDroplet.addDropletAction(new DropletAction(1, "errorStackTrace", trace.toString()));
    pDroplet.addDropletAction(new DropletAction(3, "errorOutput"));
  }

  public void doCatch(Throwable pError) throws Throwable {
    throw pError;
  }

  public void doFinally() {
    // A demarcation is left only when doEndTag did not run; its error is not queued then.
    if (mDemarcation != null)
      endDemarcation();
  }

  public void release() {
    mPageContext = null;
    mParent = null;
    mName = null;
    mDemarcation = null;
  }
}
