/*
 * Checked exception raised when a deployment checkpoint cannot be created. Its constructors pass
 * the message and cause straight to Exception.
 */
package atg.deployment;

/**
 * Used to signal that Deployment cannot create a checkpoint
 *
 **/

public class CheckpointException extends Exception {

    public static String CLASS_VERSION = 
	"$Id: //product/DAS/version/10.0.3/Java/atg/deployment/CheckpointException.java#2 $$Change: 651448 $";

  public CheckpointException() {
  }

  public CheckpointException(String str) {
      super(str);
  }

  /**
   * Exception uses the cause's toString as the message when the cause is non-null.
   */
  public CheckpointException(Throwable sourceException) {
    super(sourceException);
  }

  public CheckpointException(String str, Throwable sourceException) {
    super(str, sourceException);
  }


} // CheckpointException
