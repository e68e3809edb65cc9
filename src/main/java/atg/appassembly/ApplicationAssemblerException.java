package atg.appassembly;

/**
 * An error while assembling an application; it may carry the exception
 * that caused it.
 */
public class ApplicationAssemblerException extends Exception {
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/ApplicationAssemblerException.java#2 $$Change: 651448 $";

  Throwable mSourceException;

  public ApplicationAssemblerException() {
  }

  public ApplicationAssemblerException(String pMessage) {
    super(pMessage);
  }

  public ApplicationAssemblerException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
    mSourceException = pSourceException;
  }

  public ApplicationAssemblerException(Throwable pSourceException) {
    super(String.valueOf(pSourceException), pSourceException);
    mSourceException = pSourceException;
  }

  /** The exception that caused this one, or null */
  public Throwable getSourceException() {
    return mSourceException;
  }
}
