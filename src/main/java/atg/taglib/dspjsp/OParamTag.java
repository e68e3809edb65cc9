package atg.taglib.dspjsp;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.transaction.InvalidTransactionException;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionRequiredException;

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
public class OParamTag implements Tag
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/OParamTag.java#1 $$Change: 651448 $";

  PageContext mPageContext;
  Tag mParent;
  String mName;

  /** While the output of a transaction droplet renders: its transaction manager */
  TransactionManager mTransactionManager;
  /** The transaction suspended, and the one begun, for the output */
  Transaction mSuspended;
  Transaction mCreated;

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
    if (droplet.isTransactionDroplet() && "output".equals(mName))
      return beginTransaction(droplet) ? EVAL_BODY_INCLUDE : SKIP_BODY;
    return EVAL_BODY_INCLUDE;
  }

  public int doEndTag() throws JspException {
    if (mTransactionManager != null)
      endTransaction(getDropletTag(), null);
    return EVAL_PAGE;
  }

  /**
   * Sets up the transaction of the output as TransactionDroplet does;
   * false (with errorOutput queued) if that fails.
   */
  boolean beginTransaction(DropletTagInterface pDroplet) {
    int attr = pDroplet.getTransactionAttribute();
    mTransactionManager = pDroplet.getTransactionDroplet().getTransactionManager();
    mSuspended = mCreated = null;
    try {
      Transaction current = mTransactionManager.getTransaction();
      if (attr == TransactionDroplet.TRANS_ATTRIBUTE_MANDATORY && current == null)
        throw new TransactionRequiredException("transAttribute mandatory: no transaction is active");
      if (attr == TransactionDroplet.TRANS_ATTRIBUTE_NEVER && current != null)
        throw new InvalidTransactionException("transAttribute never: transaction " + current + " is active");
      if (current != null && (attr == TransactionDroplet.TRANS_ATTRIBUTE_NOT_SUPPORTED ||
                              attr == TransactionDroplet.TRANS_ATTRIBUTE_REQUIRES_NEW))
        mSuspended = mTransactionManager.suspend();
      if (attr == TransactionDroplet.TRANS_ATTRIBUTE_REQUIRES_NEW ||
          (attr == TransactionDroplet.TRANS_ATTRIBUTE_REQUIRED && current == null)) {
        mTransactionManager.begin();
        mCreated = mTransactionManager.getTransaction();
      }
      return true;
    }
    catch (Exception exc) {
      endTransaction(pDroplet, exc);
      return false;
    }
  }

  /**
   * Ends the transaction begun for the output (rolled back if it failed
   * or is marked for rollback, else committed), resumes the suspended
   * one, and queues successOutput or errorOutput.
   */
  void endTransaction(DropletTagInterface pDroplet, Throwable pError) {
    TransactionManager tm = mTransactionManager;
    Throwable error = pError;
    try {
      if (mCreated != null) {
        boolean current = mCreated.equals(tm.getTransaction());
        if (error != null || mCreated.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
          if (current) tm.rollback(); else mCreated.rollback();
        }
        else if (current) tm.commit();
        else mCreated.commit();
      }
    }
    catch (Exception exc) {
      error = exc;
    }
    try {
      if (mSuspended != null)
        tm.resume(mSuspended);
    }
    catch (Exception exc) {
      error = exc;
    }
    mTransactionManager = null;
    mSuspended = mCreated = null;
    if (error == null) {
      pDroplet.addDropletAction(new DropletAction(3, "successOutput"));
      return;
    }
    TransactionDroplet droplet = pDroplet.getTransactionDroplet();
    if (droplet.isLoggingError())
      droplet.logError(error);
    CharArrayWriter trace = new CharArrayWriter();
    PrintWriter pw = new PrintWriter(trace);
    error.printStackTrace(pw);
    pw.flush();
    pDroplet.addDropletAction(new DropletAction(1, "errorMessage", error.toString()));
    pDroplet.addDropletAction(new DropletAction(1, "errorStackTrace", trace.toString()));
    pDroplet.addDropletAction(new DropletAction(3, "errorOutput"));
  }

  public void release() {
    mPageContext = null;
    mParent = null;
    mName = null;
    mTransactionManager = null;
    mSuspended = mCreated = null;
  }
}
