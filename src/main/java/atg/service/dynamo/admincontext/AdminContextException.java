/*
 * Checked servlet exception that admin context providers declare for their lookups and push and
 * pop calls. It carries a message, a cause or both, so those failures can pass through code that
 * expects a ServletException.
 */
package atg.service.dynamo.admincontext;

import javax.servlet.ServletException;

public class AdminContextException extends ServletException {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/admincontext/AdminContextException.java#2 $$Change: 651448 $";

  private static final long serialVersionUID= -270893509064881003L;

  //-------------------------------------
  // constructors
  //-------------------------------------

  public AdminContextException(String pMessage) {
    super(pMessage);
  }

  public AdminContextException(Throwable pCause) {
    super(pCause);
  }

  public AdminContextException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
