package atg.taglib.dspjsp;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.VariableInfo;
import javax.transaction.UserTransaction;

/**
 * This tag begins a new transaction.  If the beginTransaction succeeds, the
 * atg.taglib.dspjsp.TransactionResult returned in the specified "var"
 * will have its success property set to true.  No exception will be
 * thrown.  If the beginTransaction fails, the TransactionResult
 * returned will have its success property set to false and
 * the exception property set.  The exception is not rethrown by the tag.
 *
 * <p>Example
 * <pre>
 *   <dsp:beginTransaction var="txResult">
 *     // do something
 *   </dsp:beginTransaction>
 *
 *   <c:if test="${txResult.success}">
 *     <dsp:commitTransaction result="${txResult}">
 *       // do something
 *     </dsp:commitTransaction>
 *   </c:if>
 *   <c:if test="${!txResult.success}">
 *     <dsp:rollbackTransaction result="${txResult}">
 *       // do something
 *     </dsp:rollbackTransaction>
 *   </c:if>
 * </pre>
 *
 * @see javax.transaction.UserTransaction
 * @see atg.taglib.dspjsp.TransactionResult
 *
 */
public class BeginTransactionTag extends TransactionTag
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/BeginTransactionTag.java#2 $$Change: 651448 $";


  /**
   * A TransactionResult object indicating the status of this transaction.
   * On failure (pResult.getSuccess() == false), this method will not
   * throw the exception, allowing the author to decide the course of action.
   */
  protected TransactionResult createAndInitResult ()
  {
    TransactionResult result = new TransactionResult();
    UserTransaction ut = result.getUserTransaction();
    // With no UserTransaction, begin is not attempted, and neither success nor exception is set on
    // the result.
    if (ut!=null){
      try {
        ut.begin();
        result.setSuccess(true);
      } catch(Exception e) {
        result.setSuccess(false);
        result.setException(e);
      }
    }
    return result;
  }

  /**
   * Declares the required var as a TransactionResult.
   */
  public static class TEI extends VarIdTEI
  {
    protected String getIdType(TagData pData) { return TransactionResult.class.getName(); }
    protected boolean isRequired() { return true; }
    protected String getTagName() { return "beginTransaction"; }
    /**
     * AT_END makes the variable visible only after the closing tag, which is why the example reads
     * txResult after the tag.
     */
    protected int getVarScope() { return VariableInfo.AT_END; }
  }
}
