package atg.droplet;

/**
 * An error in a form submission: a DropletException that also names the
 * form property path it concerns.
 */
public class DropletFormException extends DropletException
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/DropletFormException.java#1 $$Change: 651448 $";

  //-------------------------------------
  String mPropertyPath;

  public DropletFormException(String pMessage, String pPropertyPath) {
    super(pMessage);
    mPropertyPath = pPropertyPath;
  }

  public DropletFormException(String pMessage, String pPropertyPath, String pErrorCode) {
    super(pMessage, pErrorCode);
    mPropertyPath = pPropertyPath;
  }

  public DropletFormException(String pMessage, Throwable pRootCause, String pPropertyPath) {
    super(pMessage, pRootCause);
    mPropertyPath = pPropertyPath;
  }

  public DropletFormException(String pMessage, Throwable pRootCause,
                              String pPropertyPath, String pErrorCode) {
    super(pMessage, pRootCause, pErrorCode);
    mPropertyPath = pPropertyPath;
  }

  /** Returns the path of the form property this error concerns */
  public String getPropertyPath() {
    return mPropertyPath;
  }
}
