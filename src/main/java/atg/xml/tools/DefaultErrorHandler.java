package atg.xml.tools;

import atg.nucleus.logging.ApplicationLogging;

import javax.xml.transform.TransformerException;

/**
 *
 * <p> This XMLErrorHandler will store all the errors and warnings, and
 * log them to the given ApplicationLogging. Errors and warnings are only
 * collected and logged when the log has the matching level enabled.
 *
 * <p> You can use this class when you would otherwise use the
 * CollectingErrorHandler class, but you have an ApplicationLogging object.
 */
public class DefaultErrorHandler extends CollectingErrorHandler  {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/DefaultErrorHandler.java#2 $$Change: 651448 $";

  //---------------------------------------
  // Property: ThrowExceptionOnError
  //---------------------------------------
  public void setThrowExceptionOnError(boolean pThrowExceptionOnError) {
    // Delegated. When this is set, errors are rethrown only after the superclass has recorded
    // them.
    mLoggingErrorHandler.setThrowExceptionOnError(pThrowExceptionOnError);
  }
  public boolean isThrowExceptionOnError() {
    return mLoggingErrorHandler.isThrowExceptionOnError();
  }

  //-------------------------------------
  // Property: LoggingErrorHandler
  //-------------------------------------

  LoggingErrorHandler mLoggingErrorHandler;

  //-------------------------------------
  /**
   * Constructor for handling SAX or TRAX events as well as logging to error log.
   * @param pLog
   * @param pCollectErrors
   * @param pCollectWarnings
   */
  public DefaultErrorHandler (ApplicationLogging pLog,
                              boolean pCollectErrors, boolean pCollectWarnings) {
    // The cast selects the XMLErrorHandler constructor, since a bare null would be ambiguous among
    // the three overloads. Nothing is chained; logging is called directly in each method below.
    super(((XMLErrorHandler)null),pCollectErrors, pCollectWarnings);
    mLoggingErrorHandler = new LoggingErrorHandler(pLog);
  }

  //---------------------------------------
  // Property: DefaultSystemId
  //---------------------------------------

  public void setDefaultSystemId(String pId) {
    mLoggingErrorHandler.setDefaultSystemId(pId);
  }
  public String getDefaultSystemId() {
    return mLoggingErrorHandler.getDefaultSystemId();
  }

  //---------------------------------------
  // Property: DefaultPublicId
  //---------------------------------------

  public void setDefaultPublicId(String pId) {
    mLoggingErrorHandler.setDefaultPublicId(pId);
  }
  public String getDefaultPublicId () {
    return mLoggingErrorHandler.getDefaultPublicId();
  }
  //------------------------------------
  // SAX error handler methods
  //------------------------------------

  // Handle a non-fatal error.
  // @param pException Details of error.
  public void error (org.xml.sax.SAXParseException pException)
  throws org.xml.sax.SAXException
  {
    // With error logging off, the event is not collected, forwarded or logged, and it is never
    // rethrown, even with ThrowExceptionOnError set.
    if(mLoggingErrorHandler.getLog().isLoggingError()) {
      // Collect first, because the logging handler may rethrow and skip anything after it.
      super.error(pException);
      mLoggingErrorHandler.error(pException);
    }
  }

  // Handle a fatal error.
  // @param pException Details of fatal error.
  public void fatalError (org.xml.sax.SAXParseException pException)
  throws org.xml.sax.SAXException
  {
    if(mLoggingErrorHandler.getLog().isLoggingError()) {
      super.fatalError(pException);
      // Fatal errors are passed to error(), so they are logged and counted as ordinary errors.
      mLoggingErrorHandler.error(pException);
    }
  }

  // Handle an informational warning.
  // @param pException Details of error.
  public void warning (org.xml.sax.SAXParseException pException)
  throws org.xml.sax.SAXException
  {
    // With warning logging off, the warning is dropped entirely and getWarningCount stays
    // unchanged.
    if(mLoggingErrorHandler.getLog().isLoggingWarning()) {
      super.warning(pException);
      mLoggingErrorHandler.warning(pException);
    }
  }
  //------------------------------------
  // TRAX Error Listener methods
  //------------------------------------

  public void error(TransformerException pException)
    throws TransformerException {

    if(mLoggingErrorHandler.getLog().isLoggingError()) {
      super.error(pException);
      mLoggingErrorHandler.error(pException);
    }
  }

  public void fatalError(TransformerException pException)
    throws TransformerException {

    if(mLoggingErrorHandler.getLog().isLoggingError()) {
      super.fatalError(pException);
      mLoggingErrorHandler.error(pException);
    }
  }

  public void warning(TransformerException pException)
    throws TransformerException {

    if(mLoggingErrorHandler.getLog().isLoggingWarning()) {
      super.warning(pException);
      mLoggingErrorHandler.warning(pException);
    }
  }

}
