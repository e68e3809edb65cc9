/*
 * Receives SAX parse callbacks for the repository's definition file and logs each one through the
 * repository. Each message is built from a resource bundle key with the file name, line, column
 * and parser message. Errors and fatal errors also set a flag that callers read with getHasErrors
 * once parsing ends, while warnings are only logged. The shown code never clears that flag.
 */
package atg.adapter.ldap;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * <p>
 * This class is the error handler for an XML parse.
 * 
 */
public class XMLErrorHandler
  implements ErrorHandler
{
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/XMLErrorHandler.java#2 $$Change: 651448 $";
    //---------------------------------------------------------------------------
    // fields
    //---------------------------------------------------------------------------
    /** The repository */
    LDAPRepository mRepository;
    /**
     * False until error or fatalError runs and true from then on, so a single problem marks the
     * whole parse as failed.
     */
    boolean mHasErrors;
    //---------------------------------------------------------------------------
    // constructors
    //---------------------------------------------------------------------------
    /**
      * Used to initialize the class' fields
      * 
      * @param pRepository The repository
      */
    public XMLErrorHandler(LDAPRepository pRepository)
    {
        mRepository = pRepository;
    }
    //---------------------------------------------------------------------------
    // property methods
    //---------------------------------------------------------------------------
    /**
      * Getter for the class' repository
      * @return The repository
      */
    public LDAPRepository getRepository()
    {
        return mRepository;
    }
    public boolean getHasErrors()
    {
        return mHasErrors;
    }
    //---------------------------------------------------------------------------
    // ErrorHandler method implementations
    //---------------------------------------------------------------------------
    /**
      * Called to report XML parsing error
      */
    public void error(SAXParseException pException)
    {
        if (getRepository().isLoggingError()) {
            // This overload goes through the array form of formatResourceString, which has no
            // MissingResourceException fallback, so the key must exist in the bundle.
            getRepository().logError(Utils.formatResourceString("xmlParseError",
                    getRepository()
                    .getDefinitionFile(),
                    new Integer(pException.getLineNumber()),
                    new Integer(pException.getColumnNumber()),
                    pException.getMessage()));
        }
        // Set after, and apart from, the logging check, so an error still counts when error
        // logging is off.
        if (!getHasErrors()) mHasErrors = true;
    }
    /**
      * Called to report fatal XML parsing error
      */
    public void fatalError(SAXParseException pException)
    {
        if (getRepository().isLoggingError()) {
            getRepository().logError(Utils.formatResourceString("fatalXmlParseError",
                    getRepository()
                    .getDefinitionFile(),
                    new Integer(pException.getLineNumber()),
                    new Integer(pException.getColumnNumber()),
                    pException.getMessage()));
        }
        // fatalError does not throw, so whether parsing continues is up to the parser; the flag
        // records the failure either way.
        if (!getHasErrors()) mHasErrors = true;
    }
    /**
      * Called to report XML parsing warning
      */
    public void warning(SAXParseException pException)
    {
        // Warnings use the warning log level and leave mHasErrors alone, so they never make
        // getHasErrors report failure.
        if (getRepository().isLoggingWarning()) {
            getRepository().logWarning(Utils.formatResourceString("xmlParseWarning",
                    getRepository()
                    .getDefinitionFile(),
                    new Integer(pException.getLineNumber()),
                    new Integer(pException.getColumnNumber()),
                    pException.getMessage()));
        }
    }
}
