package atg.taglib.dspjsp;

import javax.transaction.UserTransaction;

import atg.servlet.ServletUtil;

/**
 * The result a transaction tag exports: whether the begin or commit
 * succeeded, and the exception if not.
 */
public class TransactionResult
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/TransactionResult.java#1 $$Change: 651448 $";

  boolean mSuccess;
  Exception mException;

  /** The UserTransaction of the server, or null */
  public UserTransaction getUserTransaction() {
    return ServletUtil.getUserTransaction();
  }

  public boolean getSuccess() { return mSuccess; }
  public void setSuccess(boolean pSuccess) { mSuccess = pSuccess; }

  public Exception getException() { return mException; }
  public void setException(Exception pException) { mException = pException; }
}
