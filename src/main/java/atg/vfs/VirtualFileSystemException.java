package atg.vfs;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * <p>Exception thrown by a <code>VirtualFileSystem</code> to indicate that
 * an error has occurred.  It can wrap another exception that caused it,
 * such as an I/O exception; that exception is stored as the
 * <code>source exception</code> and can be retrieved using
 * <code>getSource</code>.
 *
 * <p>When the stack trace of this exception is printed, the stack trace of
 * the source exception, if any, is printed after it.
 */
public class VirtualFileSystemException extends Exception
{

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFileSystemException.java#2 $$Change: 651448 $";

  /**
   * The serial version ID used by serialization and de-serialization to
   * check that the loaded class is compatible with the serialized form.
   */
  static final long serialVersionUID = 804929493627164276L;


  //-------------------------------------
  /**
   * Stores a <code>Throwable</code> object to hold the causing exception.
   */
  Throwable mSource = null;


  /**
   * Set the source exception of this exception.
   *
   * @param pSource the source exception
   */
  public void setSource(Throwable pSource)
  {
    // The source is kept only in this field and never handed to Exception, so getCause stays
    // unset; only getSource, toString and the printStackTrace overrides below report it.
    mSource = pSource;
  }

  /**
   * Fetch the source exception of this exception.
   *
   * @return the source exception, or null if there is none
   */
  public Throwable getSource()
  {
    return mSource;
  }

  /**
   * Create and a new VirtualFileSystemException without specifying
   * any message or exception.
   */
  public VirtualFileSystemException()
  {
    super();
  }


  /**
   * Create and a new VirtualFileSystemException passing in a message.
   *
   * @param pMsg a description of the exception
   */
  public VirtualFileSystemException(String pMsg)
  {
    super(pMsg);
  }


  /**
   * Instantiateng a new VirtualFileSystemException with an exception that
   * caused the error.
   *
   * @param pSource exception that caused this error
   */
  public VirtualFileSystemException(Throwable pSource)
  {
    // No message is given, so getMessage returns null and toString shows only the class name plus
    // any source.
    super();
    setSource(pSource);
  }


  /**
   * Create and instantiates a new exception by passing in a message and a
   * source exception.
   *
   * @param pMsg a description of the exception
   * @param pSource exception that caused this error
   */
  public VirtualFileSystemException(String pMsg, Throwable pSource)
  {
    super(pMsg);
    setSource(pSource);
  }


  /**
   * Print the stack trace to standard error.
   */
  public void printStackTrace()
  {
    // Goes through the PrintStream overload so that the source trace is printed after this one.
    printStackTrace(System.err);
  }


  /**
   * Print the stack trace, followed by that of the source exception,
   * to a print stream.
   *
   * @param pStream the print stream where the stack trace is written to
   */
  public void printStackTrace(PrintStream pStream)
  {
    // The source's full trace is printed as a separate block after this one. It is not linked as a
    // cause, so no "Caused by" section repeats it.
    super.printStackTrace(pStream);
    if (mSource != null)
      mSource.printStackTrace(pStream);
  }


   /**
   * Print the stack trace, followed by that of the source exception,
   * to a print writer.
   *
   * @param pWriter the Printwriter where the trace is written to
   */
  public void printStackTrace(PrintWriter pWriter)
  {
    super.printStackTrace(pWriter);
    if (mSource != null)
      mSource.printStackTrace(pWriter);
  }


  /**
   * Returns a formatted message of a VirtualFileSystemException
   */
  public String toString()
  {
    // For example, message "x" with an IOException source gives
    // "atg.vfs.VirtualFileSystemException: x: source exception: java.io.IOException: ...".
    if (getSource() != null)
    {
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
