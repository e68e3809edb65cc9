package atg.taglib.dspjsp;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.VariableInfo;
import javax.transaction.UserTransaction;

/**
 * This tag commits the current transaction.  If the commitTransaction
 * succeeds, the atg.taglib.dspjsp.TransactionResult returned in the
 * specified "var" will have its success property set to true.  No exception
 * will be thrown.  If the commitTransaction fails, the TransactionResult
 * returned will have its success property set to false and
 * the exception property set.  The exception is not rethrown by the tag.
 *
 * <p>Example
 * <pre>
 *   <dsp:commitTransaction var="txResult">
 *     // do something in a transaction
 *   </dsp:commitTransaction>
 *   <c:if test="${!txResult.success}">
 *     // deal with failure
 *   </c:if>
 * </pre>
 *
 * @see javax.transaction.UserTransaction
 * @see atg.taglib.dspjsp.TransactionResult
 */
public class CommitTransactionTag extends TransactionTag
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/CommitTransactionTag.java#2 $$Change: 651448 $";

  /**
   * A TransactionResult object indicating the status of this transaction.
   * On failure (pResult.getSuccess() == false), this method will not
   * throw the exception, allowing the author to decide the course of action.
   */
  protected TransactionResult createAndInitResult ()
  {
    TransactionResult result = new TransactionResult();
    UserTransaction ut = result.getUserTransaction();
    // With no UserTransaction, commit is not attempted, and neither success nor exception is set
    // on the result.
    if (ut!=null){
      try {
        ut.commit();
        result.setSuccess(true);
      } catch(Exception e) {
        result.setSuccess(false);
        result.setException(e);
      }
    }
    return result;
  }

  public static class TEI extends VarIdTEI
  {
    protected String getIdType(TagData pData) { return TransactionResult.class.getName(); }
    protected boolean isRequired() { return true; }
    protected String getTagName() { return "commitTransaction"; }
    /**
     * AT_END exposes the result only after the closing tag, not inside the body.
     */
    protected int getVarScope() { return VariableInfo.AT_END; }
  }
}
