package atg.xml.tools;

import atg.core.util.ResourceUtils;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <p> This error handler formats the exceptions it receives with detailed
 * information like systemID, line #, etc, instead of just calling toString()
 * on the caught exception.
 * <p>
 * This class logs using an ApplicationLogging object, as it is intended to be a
 * default handler for logging XML system messages to the console.
 */

public class LoggingErrorHandler implements XMLErrorHandler
{
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/LoggingErrorHandler.java#2 $$Change: 651448 $";

  //------------------------------------
  // Constants
  //------------------------------------

  final static String MY_RESOURCE_NAME = "atg.xml.tools.XMLToolsResources";

  // Resource bundle -- package access, no getter
  static ResourceBundle sResourceBundle =
    java.util.ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //------------------------------------
  // Properties
  //------------------------------------

  //---------------------------------------
  // Property: Log
  //---------------------------------------
  ApplicationLogging mLog;

  //---------------------------------------
  // Property: DefaultSystemId
  //---------------------------------------
  String mDefaultSystemId;

  public void setDefaultSystemId(String pId) {
    mDefaultSystemId = pId;
  }
  public String getDefaultSystemId() {
    return mDefaultSystemId;
  }

  //---------------------------------------
  // Property: DefaultPublicId
  //---------------------------------------
  String mDefaultPublicId;

  public void setDefaultPublicId(String pId) {
    mDefaultPublicId = pId;
  }
  public String getDefaultPublicId () {
    return mDefaultPublicId;
  }

  //---------------------------------------
  // Property: ErrorCount
  //---------------------------------------

  int mErrorCount;

  //---------------------------------------
  // Property: WarningCount
  //---------------------------------------

  int mWarningCount;

  //---------------------------------------
  // Property: ThrowExceptionOnError
  //---------------------------------------
  boolean mThrowExceptionOnError;

  public void setThrowExceptionOnError(boolean pThrowExceptionOnError) {
    mThrowExceptionOnError = pThrowExceptionOnError;
  }
  public boolean isThrowExceptionOnError() {
    return mThrowExceptionOnError;
  }

  //---------------------------------------
  // Constructor
  //---------------------------------------

  public LoggingErrorHandler (ApplicationLogging pLog) {
    // Every handler method dereferences the log, so it must not be null.
    mLog = pLog;
  }

  //------------------------------------
  // TRAX error listener methods
  //------------------------------------

  public void error(
    javax.xml.transform.TransformerException pException)
    throws javax.xml.transform.TransformerException
  {
    // Counted before the log check, so the count includes errors that were not logged.
    mErrorCount++;

    if(mLog.isLoggingError()) {
      mLog.logError("Error transforming XML document: " + pException.getMessageAndLocation (), pException);
    }

    // The original exception is rethrown after logging, which stops the transform.
    if (mThrowExceptionOnError) throw pException;
  }

  public void fatalError(
    javax.xml.transform.TransformerException pException)
    throws javax.xml.transform.TransformerException
  {
    mErrorCount++;

    if(mLog.isLoggingError()) {
      mLog.logError("Fatal error transforming XML document: " + pException.getMessageAndLocation (), pException);
    }

    if (mThrowExceptionOnError) throw pException;
  }

  public void warning(
    javax.xml.transform.TransformerException pException)
    throws javax.xml.transform.TransformerException
  {
    mWarningCount++;

    if(mLog.isLoggingWarning()) {
      // Warnings are never rethrown, whatever ThrowExceptionOnError says.
      mLog.logWarning("Warning transforming XML document: " + pException.getMessageAndLocation (), pException);
    }
  }

  //------------------------------------
  // SAX error handler methods
  //------------------------------------

  public void error(
    org.xml.sax.SAXParseException pException)
    throws org.xml.sax.SAXException
  {
    mErrorCount++;

    if(mLog.isLoggingError()) {
      logSAXParseException(pException, sLEVEL_ERROR);
    }

    // Same rule as TRAX: count, log if enabled, then rethrow the original only when the flag is
    // set.
    if (mThrowExceptionOnError) throw pException;
  }

  public void fatalError(
    org.xml.sax.SAXParseException pException)
    throws org.xml.sax.SAXException
  {
    mErrorCount++;
    if(mLog.isLoggingError()) {
      logSAXParseException(pException, sLEVEL_FATAL);
    }

    if (mThrowExceptionOnError) throw pException;
  }

  /**
   * There is no throws clause, so a SAX warning can never abort the parse from here.
   */
  public void warning(
    org.xml.sax.SAXParseException pException)
  {
    mWarningCount++;

    if(mLog.isLoggingWarning()) {
      logSAXParseException(pException, sLEVEL_WARNING);
    }
  }

  //------------------------------------
  // Methods for creating and filling in a message to be dumped
  // to the log
  //------------------------------------

  private final static int
    sLEVEL_FATAL = 0,
    sLEVEL_ERROR = 1,
    sLEVEL_WARNING = 2;

  //---------------------------------------

  /**
   * Gets a log message for the specified exception and logs it, using the
   * specified level.
   * @param pException exception thrown by SAX parser
   * @param pLevel 0 for fatal, 1 for error, 2 for warning
   */
  protected void logSAXParseException( SAXParseException pException, int pLevel )
  {
    // Get resource bundle keys for level message
    String topLevelKey;
    boolean isError = false;

    // Any level other than 0 or 1 is logged as a warning.
    switch( pLevel ) {
      case sLEVEL_FATAL:
        isError = true;
        topLevelKey = "fatalXmlParseError";
        break;
      case sLEVEL_ERROR:
        isError = true;
        topLevelKey = "xmlParseError";
        break;
      default:
        topLevelKey = "xmlParseWarning";
        break;
    }

    // Add all exceptions in the stack to a message
    Exception e = pException;
    StringBuffer buffer = new StringBuffer();
    while( e != null ) {
      buffer.append( formatException( e ) );
      if( e instanceof SAXException )
        e = ( (SAXException)e ).getException();
      else
        e = null;
      if( e != null )
        buffer.append( sResourceBundle.getString( "xmlSubExceptionString" ) );
    }

    // Create top level message
    Object args[] = { buffer };
    // The whole chain text is the single {0} argument of the top-level resource message.
    String msg = ResourceUtils.
      getMsgResource(topLevelKey,MY_RESOURCE_NAME,
		     sResourceBundle,args);

    // Log message
    if( isError )
    {
      // Only the message is logged, without the exception, so SAX errors give no stack trace,
      // unlike the TRAX paths.
      mLog.logError( msg );
    }
    else
    {
      mLog.logWarning( msg );
    }
  } // logSAXParseException

  //---------------------------------------

  protected String formatException( Exception pException )
  {
    // Create detailed message for SAX exceptions
    if( pException instanceof SAXParseException )
    {
      String parseExceptionKey = "xmlParseException";

      Object args[] =
        createPatternArguments( (SAXParseException)pException );

      // The pattern receives {0} system id, {1} public id, {2} line, {3} column and {4} message,
      // in the order built by createPatternArguments.
      return MessageFormat.format( sResourceBundle.getString( parseExceptionKey ), args );
    }
    else
    {
      // Default string format
      return pException.toString();
    }

  } // formatException

  //---------------------------------------

  protected Object[] createPatternArguments( SAXParseException pException )
  {
    String systemIdString = pException.getSystemId();
    String publicIdString = pException.getPublicId();
    String undefinedString = sResourceBundle.getString( "xmlUndefinedString" );

    // Ids carried by the exception take priority; the configured defaults fill gaps, and the
    // "undefined" resource text fills whatever remains.
    if( systemIdString == null )
      systemIdString = mDefaultSystemId;
    if( publicIdString == null )
      publicIdString = mDefaultPublicId;

    // SAX reports -1 for a line or column it does not know, and that value is printed as is.
    Object args[] = {
      systemIdString == null ? undefinedString : systemIdString,
      publicIdString == null ? undefinedString : publicIdString,
      new Integer( pException.getLineNumber() ),
      new Integer( pException.getColumnNumber() ),
      pException.getMessage()
    };

    return args;
  } // createPatternArguments

  //------------------------------------
  // Methods for getting stats from the various calls, etc.
  //------------------------------------
  public ApplicationLogging getLog() {
    return mLog;
  }

  public int getWarningCount() {
    return mWarningCount;
  }

  /**
   * Never reset, so the count accumulates across every document handled by this instance.
   */
  public int getErrorCount() {
    return mErrorCount;
  }
}
