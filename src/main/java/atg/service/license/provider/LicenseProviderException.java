package atg.service.license.provider;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This exception wraps thrown errors from a LicenseProvider. An attempt
 * is made to describe the problem, and the source exception, if any,
 * is kept.
 */

public class LicenseProviderException extends Exception {
  public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/service/license/provider/LicenseProviderException.java#2 $$Change: 651448 $";
  /**
   * The source is kept apart from Throwable's cause. The printStackTrace overrides below print it
   * explicitly.
   */
  Throwable mSource = null;
  public void setSource(Throwable pSource) {
    mSource = pSource;
  }
  public Throwable getSource() {
    return mSource;
  }

  /****************************************************************************
   * Empty constructor.
   */
  public LicenseProviderException() {
    super();
  }

  /****************************************************************************
   * Constructor with message.
   */
  public LicenseProviderException(String pMsg) {
    super(pMsg);
  }

  /****************************************************************************
   * Constructor with source.
   */
  public LicenseProviderException(Throwable pSource) {
    // This constructor leaves the message null.
    setSource(pSource);
  }

  /****************************************************************************
   * Constructor with message and source.
   */
  public LicenseProviderException(String pMsg, Throwable pSource) {
    super(pMsg);
    setSource(pSource);
  }

  public void printStackTrace() {
    // This routes through the PrintStream overload, so the source trace is printed after this one.
    printStackTrace(System.err);
  }

  public void printStackTrace(PrintStream pStream) {
    super.printStackTrace(pStream);
    if(mSource != null)
      mSource.printStackTrace(pStream);
  }

  public void printStackTrace(PrintWriter pWriter) {
    super.printStackTrace(pWriter);
    if(mSource != null)
      mSource.printStackTrace(pWriter);
  }

  /****************************************************************************
   * Returns a String representation of the exception.
   */
  public String toString() {
    if(getSource() != null) {
      // A nested LicenseProviderException replaces this exception's own text, so a chain shows
      // only the innermost message. Any other source gives "<this>: source exception: <source>".
      if(getSource() instanceof LicenseProviderException)
	return getSource().toString();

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
