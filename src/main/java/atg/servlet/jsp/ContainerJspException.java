package atg.servlet.jsp;

import javax.servlet.jsp.JspException;

/**
 * A JspException that wraps another exception (a ServletException of the
 * code, or the container's) and keeps it as its cause.
 */
public class ContainerJspException extends JspException
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/ContainerJspException.java#1 $$Change: 651448 $";

  public ContainerJspException(String pMessage) {
    super(pMessage);
  }

  public ContainerJspException(Throwable pCause) {
    super(pCause == null ? null : pCause.toString(), pCause);
  }

  public ContainerJspException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
