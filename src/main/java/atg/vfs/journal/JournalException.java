/*
 * A checked exception that carries an optional wrapped source exception and an error code in its
 * own fields, kept apart from Throwable's built-in cause. Each printStackTrace overload prints the
 * source exception's trace first, then this exception's trace. Because it extends IOException, a
 * catch of IOException also catches it, so a handler meant only for this type must come before any
 * IOException handler.
 */
package atg.vfs.journal;

import atg.core.exception.ContainableException;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

//--------------------------------------------------------------------------------------------------
/**
 * An exception class thrown by the Journal class for abnormal program failure.
 * This class implements ContainableException.
 */

public class JournalException
  extends IOException
  implements ContainableException
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/journal/JournalException.java#2 $$Change: 651448 $";

  //------------------------------------------------------------------------------------------------

  public JournalException ()
  {
    super();
  }
  
  //------------------------------------------------------------------------------------------------

  public JournalException (String pMessage)
  {
    super(pMessage);
  }

  //------------------------------------------------------------------------------------------------

  public JournalException (Throwable pSourceException)
  {
    // The message stays null, and the wrapped exception is held only in mSourceException.
    // initCause is never called, so getCause() returns null and the printStackTrace overrides
    // below are what make the wrapped trace visible.
    super();
    setSourceException(pSourceException);
  }
  
  //------------------------------------------------------------------------------------------------

  public JournalException (String pMessage,
			    Throwable pSourceException)
  {
    super(pMessage);
    setSourceException(pSourceException);
  }

  //------------------------------------------------------------------------------------------------
  // ContainableException interface

  Throwable mSourceException = null;
  
  public void setSourceException(Throwable pSourceException)
  {
    // There is no null check. Passing null clears the source, and printStackTrace then prints only
    // this exception's own trace.
    mSourceException = pSourceException;
  }

  public Throwable getSourceException()
  {
    return mSourceException;
  }

  //------------------------------------------------------------------------------------------------

  String mErrorCode = null;
    
  public void setErrorCode(String pErrorCode)
  {
    // The code is stored alone and is not added to getMessage(). It stays null unless set, which
    // JournalRuntimeException copies as is.
    mErrorCode = pErrorCode;
  }

  public String getErrorCode()
  {
    return mErrorCode;
  }

  //------------------------------------------------------------------------------------------------
  // Throwable interface
  
  public void printStackTrace ()
  {
    // The source is printed before super's trace, so the root failure appears above the point
    // where it was wrapped.
    if (mSourceException != null) {
      mSourceException.printStackTrace();
    }
    super.printStackTrace();
  }

  //------------------------------------------------------------------------------------------------

  public void printStackTrace (PrintStream pStream)
  {
    if (mSourceException != null) {
      mSourceException.printStackTrace(pStream);
    }
    super.printStackTrace(pStream);
  }

  //------------------------------------------------------------------------------------------------

  public void printStackTrace (PrintWriter pWriter)
  {
    if (mSourceException != null) {
      mSourceException.printStackTrace(pWriter);
    }
    super.printStackTrace(pWriter);
  }

  //------------------------------------------------------------------------------------------------
}

//--------------------------------------------------------------------------------------------------
