package atg.servlet;

import javax.servlet.ServletException;

/**
 * A ServletException that wraps an exception of the container (or any
 * other cause) so it can pass through servlet signatures.
 */
public class ContainerServletException extends ServletException
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/ContainerServletException.java#1 $$Change: 651448 $";

  public ContainerServletException(String pMessage) {
    super(pMessage);
  }

  public ContainerServletException(Throwable pCause) {
    super(pCause == null ? null : pCause.toString(), pCause);
    if (pCause != null && getCause() == null) initCause(pCause);
  }

  public ContainerServletException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
    if (pCause != null && getCause() == null) initCause(pCause);
  }
}
