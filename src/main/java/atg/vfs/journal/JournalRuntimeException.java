/*
 * An unchecked counterpart of JournalException with the same source-exception and error-code
 * fields and the same two-part stack trace printing. It lets methods whose signatures cannot
 * declare checked exceptions, such as Iterator.hasNext or the journal's delete and rename
 * operations, report journal failures. A JournalException can be converted into one without losing
 * its message, source or code.
 */
package atg.vfs.journal;

import atg.core.exception.ContainableException;

import java.io.PrintStream;
import java.io.PrintWriter;

//--------------------------------------------------------------------------------------------------
/**
 * An exception class thrown by the Journal class for abnormal program failures.
 * This class implements ContainableException.
 */

public class JournalRuntimeException
  extends RuntimeException
  implements ContainableException
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/journal/JournalRuntimeException.java#2 $$Change: 651448 $";

  //------------------------------------------------------------------------------------------------

  public JournalRuntimeException ()
  {
    super();
  }

  //------------------------------------------------------------------------------------------------

  public JournalRuntimeException (JournalException pJournalException)
  {
    // This copies the message, the source and the error code, but not the JournalException itself,
    // so that exception's own stack trace is lost. If it had no source, printStackTrace shows only
    // this exception's trace. A null argument fails here with a NullPointerException.
    super(pJournalException.getMessage());
    setSourceException(pJournalException.getSourceException());    
    setErrorCode(pJournalException.getErrorCode());
  }
  
  //------------------------------------------------------------------------------------------------

  public JournalRuntimeException (String pMessage)
  {
    super(pMessage);
  }
  
  //------------------------------------------------------------------------------------------------

  public JournalRuntimeException (Throwable pSourceException)
  {
    // With super() the message is null, and getCause() stays null, because the wrapped exception
    // is kept only in mSourceException.
    super();
    setSourceException(pSourceException);
  }

  //------------------------------------------------------------------------------------------------

  public JournalRuntimeException (String pMessage,
				   Throwable pSourceException)
  {
    super(pMessage);
    setSourceException(pSourceException);
  }

  //------------------------------------------------------------------------------------------------
  // ContainableException interface.

  Throwable mSourceException = null;
  
  public void setSourceException(Throwable pSourceException)
  {
    // Storing null removes the wrapped trace from every printStackTrace overload. It is also how a
    // JournalException with no source is copied.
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
    // The code is kept separate from the message. The copy constructor sets it from the
    // JournalException, and every other constructor leaves it null.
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
    // The source trace comes first, then super's trace, which starts where this runtime exception
    // was created.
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
