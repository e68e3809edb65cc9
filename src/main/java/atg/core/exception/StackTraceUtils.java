package atg.core.exception;

import atg.core.util.BeanUtils;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.ejb.EJBException;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.transaction.xa.XAException;

import org.xml.sax.SAXException;

/**
 * Utilities to assist with getting usefull stacktrace information from Throwables.
 */
public class StackTraceUtils {

	// ---------------------------------------
	/**
	 * Class version string.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/exception/StackTraceUtils.java#2 $$Change: 651448 $";
	
	/**
	 * Used for the lines written by appendStackTrace. Cropping splits on "\n" only, so with a
	 * "\r\n" separator each kept line still ends in "\r\n".
	 */
	private static final String LS = System.getProperty("line.separator");

  /** Receive a stack trace of the given Throwable
   * @param pThrowable The exception to get the stack trace from
   * @return String representation of stack trace of given exception
   */
  public static String getStackTrace(Throwable pThrowable) {
    // A depth of 0 prints only this throwable and none of its causes. -1 leaves the line count
    // unlimited.
    return getStackTrace(pThrowable, -1, 0);
  }
  
  /** Receive a stack trace of the given Throwable
   * @param pThrowable The exception to get the stack trace from
   * @param pMaxLinesPerStack Maximum number of lines to be returned per stack trace. 0 or less is UNLIMITED
   * @param pMaxDepth Max nested depth the stack traces are returned. A negative value means unlimited. 
   * @return String representation of stack trace of given exception
   */
  public static String getStackTrace(Throwable pThrowable, int pMaxLinesPerStack, int pMaxDepth) {
    StringBuffer strbuf = new StringBuffer();
    buildCroppedStackTrace(pThrowable, strbuf, pMaxLinesPerStack, pMaxDepth);
    return strbuf.toString();
  }

  /** Append a stack trace of the given Throwable on the given StringBuffer
   * @param pThrowable The exception to get the stack trace from
   * @param pBuffer The buffer to append the stack trace to
   * @param pMaxLinesPerStack Maximum number of lines to be returned per stack trace. 0 or less is UNLIMITED
   * @param pMaxDepth Max nested depth the stack traces are returned. A negative value means unlimited. 
   */
  public static void buildCroppedStackTrace(Throwable pThrowable, 
                                     StringBuffer pBuffer,
                                     final int pMaxLinesPerStack,
                                     final int pMaxDepth) {
    // Starting at depth 0 leaves the top trace without a "Caused by" prefix.
    buildCroppedStackTrace(pThrowable, pBuffer, pMaxLinesPerStack, 0, pMaxDepth);
  }

  /**
   * Method for building a cropped stack trace for a given throwable. This method will 
   * be recursive for the case the pThrowable has a source exception. This to be able to traverse
   * all it's nested sources.
   * @param pThrowable, the top throwable the method should traverse
   * @param pBuffer, the current buffer 
   * @param pMaxLines, max number of lines to retrieve
   * @param pDepth, curnent depth
   * @param pMaxDepth, max limit of depth, negative for unlimited.
   */
  static void buildCroppedStackTrace(final Throwable pThrowable, 
                              StringBuffer pBuffer,
                              final int pMaxLines,  
                              final int pDepth, 
                              final int pMaxDepth) {

    if(pThrowable == null) return;

    Throwable container = pThrowable;
                
    // The source is looked up only below the maximum depth. Otherwise container stays pThrowable
    // and recursion stops. Example: a pMaxDepth of 2 prints depths 0, 1 and 2.
    if((pMaxDepth < 0) || (pDepth < pMaxDepth)) {
      try {
        // A failing lookup is ignored, so this throwable's own trace is still written.
        container = getSourceException(pThrowable); //get the nested source exception
      } catch(Throwable e) { /*ignore*/ }
    } 
      
    PrintWriter printer = null;

    // Depth 1 writes "Caused by :" and depth 3 writes "Caused by (#3):". The trace's first line
    // follows on the same line.
    if(pDepth > 0) {
      pBuffer.append("Caused by ");
      if(pDepth > 1) {
        pBuffer.append("(#").append(pDepth).append(")");
      }
      pBuffer.append(":");
    } 

    StringBuffer strbufStackTrace = new StringBuffer();
    try {
      // The decoded XA error code goes above the trace, because XAException carries it only as a
      // number.
      if(pThrowable instanceof XAException)
        strbufStackTrace.append(getXAExceptionString(((XAException)pThrowable))).append(LS);
      appendStackTrace(strbufStackTrace, pThrowable, pMaxLines);
    } catch(NullPointerException npe) {
      // A null message seen during formatting is reported as text in place of the trace.
      strbufStackTrace.append("!!!Caught NullPointerException while generating stacktrace. Probable cause is that getMessage() on the exception returned null!!!");
    } catch(Throwable t) {
      // Any other failure while formatting appends the trace of that failure instead.
      appendStackTrace(strbufStackTrace, t, pMaxLines);
      if (printer != null) pThrowable.printStackTrace(printer);
    } 
    // pMaxLines limits frames in appendStackTrace and also total lines here, header included.
    // Example: with 3 and 10 frames, 4 lines are built, 3 are kept, and the "CROPPED after 3
    // lines" note is added.
    if (pMaxLines > 0)
    {
      int numTraceLines = 0;
      // StringTokenizer skips empty tokens, so blank lines are neither kept nor counted.
      StringTokenizer traceLines = new StringTokenizer(strbufStackTrace.toString(), "\n");
      while(traceLines.hasMoreTokens() && (numTraceLines < pMaxLines)) {
        try {
          pBuffer.append(traceLines.nextToken()).append('\n');
          ++numTraceLines;
        } catch (NoSuchElementException e) {
          // goes on
        }
      }
      if(traceLines.hasMoreTokens()) {
        pBuffer.append("....stack trace CROPPED after ").append(numTraceLines).append(" lines." + LS);
      }
    }
    else
    {
      pBuffer.append(strbufStackTrace.toString());
    }

    // Recursion happens only for a distinct, non-null source, so a throwable that is its own cause
    // stops here.
    if((container != null) && (container != pThrowable)) {
      //traverse nested structure in tree 
      buildCroppedStackTrace(container, 
                             pBuffer, 
                             pMaxLines,
                             pDepth+1,
                             pMaxDepth);
    }
  }
  
  private static void appendStackTrace(StringBuffer pBuffer, Throwable pThrowable, int pMaxLines) {
    if(pThrowable == null) return;
    /* START: Print outer and inner exception / stack trace */
    pBuffer.append(pThrowable).append(LS);

    StackTraceElement[] stes = pThrowable.getStackTrace();
    int max;
    // 0 or less writes every frame.
    if (pMaxLines <= 0)
    {
      max = stes.length;
    }
    else
    {
      max = Math.min(pMaxLines, stes.length);
    }

    for(int i = 0; i < max; i++) {
      pBuffer.append("\tat ").append(stes[i]).append(LS);
    }

    /* END: Print outer and inner exception / stack trace */
  }

  /**
   * Here is the main destiny of the StackTrace util. The task is to receive the source/nested/internal Throwable.
   * @param t the Throwable
   * @return the source exception
   */
  public static Throwable getSourceException(final Throwable t) {
    Throwable exceptionRoot = null;
    // getCause wins. The type-specific accessors are tried only when it is null, so their order
    // matters only for such throwables.
    if(t.getCause() != null) {
      exceptionRoot =  t.getCause();
    } else if(t instanceof ContainableException) {
      exceptionRoot = ((ContainableException)t).getSourceException();
    } else if(t instanceof SAXException) {
      exceptionRoot = ((SAXException)t).getException();
    } else if(t instanceof SQLException) {
      // For SQLException the next exception in the chain is treated as the source.
      exceptionRoot = ((SQLException)t).getNextException();
    } else if(t instanceof NamingException) {
      exceptionRoot = ((NamingException)t).getRootCause();
    } else if(t instanceof EJBException) {
      exceptionRoot = ((EJBException)t).getCausedByException();
    } else if(t instanceof InvocationTargetException) {
      exceptionRoot = ((InvocationTargetException)t).getTargetException();
    } else if(t instanceof ServletException) {
      exceptionRoot = ((ServletException)t).getRootCause();
    } else if(t instanceof RemoteException) {
      exceptionRoot = ((RemoteException)t).detail;
    } else {
      // Reflective fallback that tries an "exception" property, then "rootCause". Only
      // ItemNotFoundException and NoSuchMethodError are absorbed. Other errors reach the caller,
      // which in buildCroppedStackTrace ignores them.
      boolean success = false;
      try {
        exceptionRoot = (Throwable)BeanUtils.getPropertyValue(t, "exception");
        success = true;
      } catch(ItemNotFoundException e) {
      } catch(NoSuchMethodError e) {}
      
      // "rootCause" is tried only when the "exception" lookup failed. A successful lookup
      // returning null does not fall through.
      if (!success) {
      try {
        exceptionRoot = (Throwable)BeanUtils.getPropertyValue(t, "rootCause");
          success = true;
      } catch(ItemNotFoundException e) {
      } catch(NoSuchMethodError e) {}
    }
    }
    return exceptionRoot;
  }

  /**
   * This method will allow for extraction of the errror code and class from these
   * poor error messages that are returned from a transaction manager.
   */
  public static String getXAExceptionString(XAException xae) {
    String strResult = "(unknown)";

    // XA_RBBASE shares its value with XA_RBROLLBACK, and XA_RBEND with XA_RBTRANSIENT, so each
    // pair has a single case with a combined text.
    switch (xae.errorCode) {
      // XAER_*
      case XAException.XAER_ASYNC: strResult = "XAER_ASYNC: Asynchronous operation already outstanding. "; break;
      case XAException.XAER_RMERR: strResult = "XAER_RMERR: A resource manager error has occured in the transaction branch. "; break;
      case XAException.XAER_NOTA: strResult = "XAER_NOTA: The XID is not valid. "; break;
      case XAException.XAER_INVAL: strResult = "XAER_INVAL: Invalid arguments were given. "; break;
      case XAException.XAER_PROTO: strResult = "XAER_PROTO: Routine was invoked in an inproper context. "; break;
      case XAException.XAER_RMFAIL: strResult = "XAER_RMFAIL: Resource manager is unavailable. "; break;
      case XAException.XAER_DUPID: strResult = "XAER_DUPID: The XID already exists. "; break;
      case XAException.XAER_OUTSIDE: strResult = "XAER_OUTSIDE: The resource manager is doing work outside global transaction. "; break;

      // XA_*
      case XAException.XA_RDONLY: strResult = "XA_RDONLY: The transaction branch has been read-only and has been committed. "; break;
      case XAException.XA_RETRY: strResult = "XA_RETRY: Routine strResult =ed with no effect and may be reissued. "; break;
      case XAException.XA_HEURMIX: strResult = "XA_HEURMIX: The transaction branch has been heuristically committed and rolled back. "; break;
      case XAException.XA_HEURRB: strResult = "XA_HEURRB: The transaction branch has been heuristically rolled back. "; break;
      case XAException.XA_HEURCOM: strResult = "XA_HEURCOM: The transaction branch has been heuristically committed. "; break;
      case XAException.XA_HEURHAZ: strResult = "XA_HEURHAZ: The transaction branch may have been heuristically completed. "; break;
      case XAException.XA_NOMIGRATE: strResult = "XA_NOMIGRATE: Resumption must occur where suspension occured. "; break;

      // XA_RB*
      case XAException.XA_RBBASE: strResult = "Either XA_RBBASE: The inclusive lower bound oof the rollback codes, or"
                                           + "XA_RBROLLBACK: Rollback was caused by unspecified reason. "; break;
      case XAException.XA_RBCOMMFAIL: strResult = "XA_RBCOMMFAIL: Rollback was caused by communication failure. "; break;
      case XAException.XA_RBDEADLOCK: strResult = "XA_RBDEADLOCK: A deadlock was detected. "; break;
      case XAException.XA_RBINTEGRITY: strResult = "XA_RBINTEGRITY: A condition that violates the integrity of the resource was detected. "; break;
      case XAException.XA_RBOTHER: strResult = "XA_RBOTHER: The resource manager rolled back the transaction branch for a reason not on this list. "; break;
      case XAException.XA_RBPROTO: strResult = "XA_RBPROTO: A protocol error occured in the resource manager. "; break;
      case XAException.XA_RBTIMEOUT: strResult = "XA_RBTIMEOUT: A transaction branch took too long. "; break;
      case XAException.XA_RBEND: strResult = "Either XA_RBEND: The inclusive upper bound of the rollback error code, or "
                                           + "XA_RBTRANSIENT: May retry the transaction branch. "; break;

      // Codes outside the listed constants are shown as the bare number.
      default: strResult = "" + xae.errorCode; // Unexpected code
    }

    // Class.toString adds the "class " prefix, for example "class javax.transaction.xa.XAException
    // XAER_NOTA: The XID is not valid. ".
    return ("" + xae.getClass() + " " + strResult);
  }

}
