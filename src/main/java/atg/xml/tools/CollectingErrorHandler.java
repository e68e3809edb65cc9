package atg.xml.tools;

import java.util.Enumeration;
import java.util.Vector;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.xml.sax.ErrorHandler;

/**
 *
 * <p> This XMLErrorHandler store collects all the errors and warnings it sees
 * in lists (which requires an amount of memory proportional to the number of
 * errors and warnings).  If that uses too much memory, you should either write
 * your own XMLErrorHandler, or wrap this error handler with another one that
 * does what you want.
 *
 * <p> Also, this XMLErrorHandler will continue to pass along any errors and
 * warnings to yet another error handler if you'd like it to.
 */
public class CollectingErrorHandler implements XMLErrorHandler {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/CollectingErrorHandler.java#2 $$Change: 651448 $";

  //------------------------------------
  // Constants
  //------------------------------------

  final static String MY_RESOURCE_NAME = "atg.xml.tools.XMLToolsResources";

  //------------------------------------
  // Properties
  //------------------------------------

  // Next XML error handler
  ErrorHandler mNextSAXErrorHandler = null;

  // Next TRAX error handler
  ErrorListener mNextTRAXErrorHandler = null;

  // Capture errors
  boolean mCollectErrors;
  /**
   * Holds both SAXParseException and TransformerException objects. It stays null unless error
   * collection was requested, so every reader below must treat null as empty.
   */
  Vector mErrors;

  // Capture warnings
  boolean mCollectWarnings;
  /**
   * Null unless warning collection was requested; holds both SAX and TRAX warnings.
   */
  Vector mWarnings;

  //-------------------------------------
  /**
   * Contructor for handler that can process SAX or TRAX events
   * @param pNextErrorHandler
   * @param pCollectErrors
   * @param pCollectWarnings
   */
  public CollectingErrorHandler (XMLErrorHandler pNextErrorHandler,
                                 boolean pCollectErrors, boolean pCollectWarnings) {
    // The same object is installed as the next SAX handler and the next TRAX listener, so events
    // of both kinds are passed on to it.
    mNextSAXErrorHandler = pNextErrorHandler;
    mNextTRAXErrorHandler = pNextErrorHandler;
    initFlags(pCollectErrors,pCollectWarnings);
  }

  /*
   * Constructor for TRAX processing only
   * @param pNextErrorHandler
   * @param pCollectErrors
   * @param pCollectWarnings
   */
  public CollectingErrorHandler (ErrorListener pNextErrorHandler,
                                 boolean pCollectErrors, boolean pCollectWarnings) {
    // TRAX-only handler: SAX events are still collected, but they are not passed on to anything.
    mNextSAXErrorHandler = null;
    mNextTRAXErrorHandler = pNextErrorHandler;
    initFlags(pCollectErrors,pCollectWarnings);
  }
  /*
   * Constructor for SAX processing only
   * @param pNextErrorHandler
   * @param pCollectErrors
   * @param pCollectWarnings
   */
  public CollectingErrorHandler (ErrorHandler pNextErrorHandler,
                                 boolean pCollectErrors, boolean pCollectWarnings) {
    mNextSAXErrorHandler = pNextErrorHandler;
    mNextTRAXErrorHandler = null;
    initFlags(pCollectErrors,pCollectWarnings);
  }
  //-------------------------------------
  private void initFlags(boolean pCollectErrors, boolean pCollectWarnings){
    mCollectErrors = pCollectErrors;
    mCollectWarnings = pCollectWarnings;
    if (mCollectErrors) {
      mErrors = new Vector ();
    }

    if (mCollectWarnings) {
      mWarnings = new Vector ();
    }
  }
  //-------------------------------------
  public void setNextErrorHandler(XMLErrorHandler pNextErrorHandler) {
    mNextSAXErrorHandler = pNextErrorHandler;
    mNextTRAXErrorHandler = pNextErrorHandler;
  }
  //-------------------------------------
  public void setNextErrorHandler(ErrorHandler pNextErrorHandler) {
    mNextSAXErrorHandler = pNextErrorHandler;
  }
  //-------------------------------------
  public void setNextErrorHandler(ErrorListener pNextErrorHandler) {
    mNextTRAXErrorHandler = pNextErrorHandler;
  }
  //------------------------------------
  // SAX error handler methods
  //------------------------------------

  // Handle a non-fatal error.
  // @param pException Details of error.
  public void error (org.xml.sax.SAXParseException pException)
  throws org.xml.sax.SAXException
  {
    if(mCollectErrors) {
      // The exception is recorded before it is forwarded, so it stays in the list even if the next
      // handler throws it.
      mErrors.addElement(pException);
    }
    if (mNextSAXErrorHandler != null) {
      mNextSAXErrorHandler.error(pException);
    }
  }

  // Handle a fatal error.
  // @param pException Details of fatal error.
  public void fatalError (org.xml.sax.SAXParseException pException)
  throws org.xml.sax.SAXException
  {
    // Fatal errors go into the same list as ordinary errors, so the count does not tell them
    // apart.
    if(mCollectErrors) {
      mErrors.addElement(pException);
    }
    if (mNextSAXErrorHandler != null) {
      mNextSAXErrorHandler.fatalError(pException);
    }
  }

  // Handle an informational warning.
  // @param pException Details of error.
  public void warning (org.xml.sax.SAXParseException pException)
  throws org.xml.sax.SAXException
  {
    if(mCollectWarnings) {
      mWarnings.addElement(pException);
    }
    if (mNextSAXErrorHandler != null) {
      mNextSAXErrorHandler.warning(pException);
    }
  }

  //------------------------------------
  // TRAX ErrorListener methods
  //------------------------------------

  public void error(TransformerException pException)
    throws TransformerException {

    if(mCollectErrors) {
      mErrors.addElement(pException);
    }
    if (mNextTRAXErrorHandler != null) {
      mNextTRAXErrorHandler.error(pException);
    }
  }

  public void fatalError(TransformerException pException)
    throws TransformerException {

    if(mCollectErrors) {
      mErrors.addElement(pException);
    }
    if (mNextTRAXErrorHandler != null) {
      mNextTRAXErrorHandler.fatalError(pException);
    }

  }

  public void warning(TransformerException pException)
    throws TransformerException {

    if(mCollectWarnings) {
      mWarnings.addElement(pException);
    }
    if (mNextTRAXErrorHandler != null) {
      mNextTRAXErrorHandler.warning(pException);
    }
  }

  //------------------------------------
  // Basic methods
  //------------------------------------

  // Returns an enumeration of all the errors.  If you didn't ask to collect
  // errors this will return an empty enumeration.
  public Enumeration getErrors() {
    // Returns a fresh empty enumeration rather than null when errors are not collected.
    if (mErrors == null) return new Vector().elements();
    // Enumerates the live list, not a copy.
    return mErrors.elements();
  }

  // Returns an enumeration of all the warnings.  If you didn't ask to collect
  // warnings this will return an empty enumeration.
  public Enumeration getWarnings() {
    if (mWarnings == null) return new Vector().elements();
    return mWarnings.elements();
  }

  // Returns true if there were any errors, false if not.
  public boolean getHasErrors() {
    return (mErrors != null && !mErrors.isEmpty());
  }

  // Returns true if there were any warnings, false if not.
  public boolean getHasWarnings() {
    return (mWarnings != null && !mWarnings.isEmpty());
  }

  // Returns # of errors you collected.
  public int getErrorCount() {
    // Returns 0 both when collection is off and when nothing was reported.
    if(mErrors == null) return(0);
    else return mErrors.size();
  }

  // Returns # of warnings you collected.
  public int getWarningCount() {
    if(mWarnings == null) return(0);
    else return mWarnings.size();
  }
}
