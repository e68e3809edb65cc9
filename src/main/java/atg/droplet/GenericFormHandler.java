package atg.droplet;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

/**
 * The base of form handlers: collects the errors of a form submission
 * (form exceptions), and after the handler method ran redirects to a
 * success or failure URL.
 */
public class GenericFormHandler extends GenericService
  implements DropletFormHandler
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/GenericFormHandler.java#1 $$Change: 651448 $";

  //-------------------------------------
  // property: formExceptions
  Vector mFormExceptions = new Vector();

  /** The errors of the current submission */
  public Vector getFormExceptions() {
    return mFormExceptions;
  }

  /** Adds an error of the current submission */
  public void addFormException(DropletException pException) {
    mFormExceptions.addElement(pException);
  }

  /** Forgets the errors of an earlier submission */
  public void resetFormExceptions() {
    mFormExceptions.removeAllElements();
  }

  /** Whether the current submission had errors */
  public boolean getFormError() {
    return !mFormExceptions.isEmpty();
  }

  //-------------------------------------
  // DropletFormHandler

  /** Called before the form's properties are set: forgets earlier errors */
  public boolean beforeSet(DynamoHttpServletRequest pRequest,
                           DynamoHttpServletResponse pResponse)
    throws DropletFormException
  {
    resetFormExceptions();
    return true;
  }

  public boolean afterSet(DynamoHttpServletRequest pRequest,
                          DynamoHttpServletResponse pResponse)
    throws DropletFormException
  {
    return true;
  }

  public void beforeGet(DynamoHttpServletRequest pRequest,
                        DynamoHttpServletResponse pResponse) {
  }

  public void afterGet(DynamoHttpServletRequest pRequest,
                       DynamoHttpServletResponse pResponse) {
  }

  /** A property that could not be set becomes a form error */
  public void handleFormException(DropletFormException pException,
                                  DynamoHttpServletRequest pRequest,
                                  DynamoHttpServletResponse pResponse) {
    if (isLoggingDebug())
      logDebug("form exception: " + pException);
    addFormException(pException);
  }

  public void handleUncheckedFormException(Throwable pException,
                                           DynamoHttpServletRequest pRequest,
                                           DynamoHttpServletResponse pResponse) {
    if (isLoggingError())
      logError("unchecked exception during form submission", pException);
    addFormException(new DropletFormException(String.valueOf(pException), pException, null));
  }

  //-------------------------------------
  /**
   * Redirects after a submission: to the failure URL if there were errors,
   * else to the success URL.  Returns false if it redirected (the page
   * must not render), true if the page should go on.
   */
  public boolean checkFormRedirect(String pSuccessURL, String pFailureURL,
                                   DynamoHttpServletRequest pRequest,
                                   DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    String url = getFormError() ? pFailureURL : pSuccessURL;
    if (url == null || url.length() == 0)
      return true;
    if (isLoggingDebug())
      logDebug("redirecting to " + url);
    redirectOrForward(pRequest, pResponse, url);
    return false;
  }

  /**
   * Sends a redirect to the URL; a relative URL is taken relative to the
   * requested page.
   */
  public void redirectOrForward(DynamoHttpServletRequest pRequest,
                                DynamoHttpServletResponse pResponse,
                                String pURL)
    throws ServletException, IOException
  {
    pResponse.sendLocalRedirect(pURL, pRequest);
  }
}
