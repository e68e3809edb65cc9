package atg.repository.servlet;

import atg.droplet.DropletFormException;

/**
 * The error handler of a RepositoryFormHandler: each error becomes a form
 * exception of the handler, on the path of the value property it is about.
 */
public class DefaultFormErrorHandler extends RepositoryEditorErrorHandlerImpl
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/DefaultFormErrorHandler.java#2 $$Change: 651448 $";

  RepositoryFormHandler mFormHandler;

  //-------------------------------------
  public DefaultFormErrorHandler(RepositoryFormHandler pFormHandler) {
    mFormHandler = pFormHandler;
  }

  //-------------------------------------
  protected void handleException(String pMessage, String pPropertyName, String pMessageId,
                                 Throwable pException)
  {
    String path = mFormHandler.getAbsoluteName();
    if (pPropertyName != null)
      path = path + ".value." + pPropertyName;
    mFormHandler.addFormException(new DropletFormException(pMessage, pException, path, pMessageId));
  }

  public boolean getFormError() {
    return mFormHandler.getFormError();
  }
}
