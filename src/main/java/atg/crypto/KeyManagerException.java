package atg.crypto;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * The KeyManagerException is thrown by a key manager
 * if there is an access error, or a request
 * for an inaccessible key.
 */
public class KeyManagerException extends Exception {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/crypto/KeyManagerException.java#2 $$Change: 651448 $";     
    
  //-------------------------------------
  // property: source
  Throwable mSource = null;
  /**
   * Set the Throwable that is the source (cause) of this exception.
   **/
  public void setSource (Throwable pSource) { 
    mSource = pSource; 
  }
  /**
   * Return the source (cause) of this exception.
   **/
  public Throwable getSource () { 
    return mSource; 
  }
    
  /**
   * Create a KeyManagerException with a null message
   */ 
  public KeyManagerException() { }

  /**
   * Create a KeyManagerException with a specific error message
   *
   * @param pMsg error message
   */ 
  public KeyManagerException(String pMsg) {
    super(pMsg);
  }

  /**
   * Create a KeyManagerException with a source exception
   *
   * @param pSource source exception causing this exception
   */
  public KeyManagerException(Throwable pSource) {
    setSource(pSource);
  }

  /**
   * Create a KeyManagerException with a specific message and source exception
   *
   * @param pMsg error message
   * @param pSource source exception causing this exception
   */
  public KeyManagerException(String pMsg, Throwable pSource) {
    super(pMsg);
    setSource(pSource);
  }
  
  /**
   * Print the stack trace of this exception and, recursively, the source
   * exception for this exception to stderr (the default).
   **/
  public void printStackTrace() {
    printStackTrace(System.err);
  }
  
  /**
   * Print the stack trace of this exception and, recursively, the source
   * exception for this exception to the given PrintStream.
   *
   * @param pStream the print stream to use for printing.
   **/
  public void printStackTrace(PrintStream pStream) {
    super.printStackTrace(pStream);
    if (mSource != null)
      mSource.printStackTrace(pStream);
  }
  
  /**
   * Print the stack trace of this exception and, recursively, the source
   * exception for this exception to the given PrintWriter.
   *
   * @param pWriter the print writerto use for printing.
   **/
  public void printStackTrace(PrintWriter pWriter) {
    super.printStackTrace(pWriter);
    if (mSource != null)
      mSource.printStackTrace(pWriter);
  }
  
  /**
   * Return a stringified version of this instance, including the message from 
   * the source exception, if one is set.
   **/
  public String toString() {
    if (getSource() != null) {
      StringBuffer sb = new StringBuffer();
      sb.append(super.toString());
      sb.append(": source exception: ");
      sb.append(getSource().toString());
      return sb.toString();
    }
    else
      return super.toString();
  }
}
