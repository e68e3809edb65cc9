package atg.taglib.dspjsp;

import atg.nucleus.logging.ApplicationLogging;
import atg.xml.tools.DefaultXMLToolsFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.tagext.PageData;
import javax.servlet.jsp.tagext.TagLibraryValidator;
import javax.servlet.jsp.tagext.ValidationMessage;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * This classs invokes SAX parsing over the current page to do
 * compilation unit level validations.
 */
public class DspPageValidator extends TagLibraryValidator {
	
  //------------------------------------- Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/DspPageValidator.java#2 $$Change: 651448 $";

  static final boolean kDebug = false;

  
  /**
   * shouldWarn initialzed to true by default.
   * If initialization parameter "requireUniqueFormIds"/"true" is passed
   * then this member is set to false and this result in generating
   * validation messages that get converted to compilation errors.
   */  
  boolean mShouldWarn = true;


  /**
   * process initialization parameters passed to the validator through the tld.
   * We are only looking for a "true" setting to the field
   * "requireUniqueFormIds".  If the field is defined and the value is "true"
   * then form id problems are reported as validation messages instead of
   * warnings.
   */

  public void setInitParameters(Map pMap) {
    super.setInitParameters(pMap);

    // Only "true", in any case, turns form id problems into validation messages. A missing key
    // yields null, which leaves warnings on.
    String strRequire = (String) pMap.get("requireUniqueFormIds");
    if ("true".equalsIgnoreCase(strRequire)) {
      mShouldWarn = false;
    }
  }  
  
  /**
   * This method is the way to validate whether the pageData
   * is valid.
   * @param pPrefix prefix value to ValidatorInfo
   * @param pUri uri value to ValidatorInfo
   * @param pPageData PageData object containing the XML file.
   * @return the validation messages, or null if there are none
   */

  public ValidationMessage[] validate(String pPrefix, String pUri,
                              PageData pPageData) {
    InputStream   input = pPageData.getInputStream();

    // A reader that does not support these features is still used with its own defaults; the
    // failure is only printed.
    XMLReader xreader = DefaultXMLToolsFactory.getInstance().createXMLReader();
    try {
      xreader.setFeature("http://xml.org/sax/features/validation", false);
      xreader.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
    }
    catch (SAXNotRecognizedException e) {e.printStackTrace();}
    catch (SAXNotSupportedException e) {e.printStackTrace();}
    // If these features are unsupported the failure is ignored silently, and parsing goes ahead.
    try {
      // Do not resolve external entities.
      xreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (SAXNotRecognizedException e) {}
    catch (SAXNotSupportedException e) {}

    DspPageContentHandler dspContentHandler =
	                new DspPageContentHandler(pUri, pPrefix, mShouldWarn);

	xreader.setContentHandler(dspContentHandler);
	xreader.setErrorHandler(new DspPageErrorHandler());
    try {
      xreader.parse(new InputSource(input));
    }
    catch (Exception e) {
      // In warning mode, a page that cannot be parsed is only logged and passes validation.
      // Otherwise the exception becomes a validation message.
      if (mShouldWarn) {
        if (getLogger().isLoggingWarning()) {
          getLogger().logWarning("Page validation failed: ", e);
        }
      } else {
        dspContentHandler.addValidationMessage
                 (new ValidationMessage(null, "Exception during DpsPageValidator validation: " + e.toString()));
      }
    }
    finally {
		// The stream is closed whether or not parsing succeeded, and close failures are ignored.
		try {
		  input.close();
		  }
		catch (IOException e) {}
	  }
	ArrayList listValidateMessages = dspContentHandler.mValidateMessages;
	// Returning null tells the container that the page is valid.
	if (listValidateMessages == null) {
		return null;
	}
	else {
    ValidationMessage[] valMessages =
                           new ValidationMessage[listValidateMessages.size()];
		listValidateMessages.toArray(valMessages);
		return valMessages;
	}
}

//--------------------------------------------------

/**
 * SAX content handler that collects the form ids of the page and
 * reports duplicate or missing formid attributes.
 */

    static class DspPageContentHandler implements ContentHandler {

        String mUri;
        String mPrefix;
        Locator mLocator;
        HashMap mMapFormIds = new HashMap();
        ArrayList mListOfFormIds = new ArrayList();
        ArrayList mValidateMessages;
        boolean mShouldWarn;
       
      /**
       * a new DspPageContentHandler object.
       * @param pUri the uri of the tag library.
       * @param pPrefix the prefix of the tag library.
       * @param pShouldWarn whether to log warnings instead of adding validation messages.
       */

      DspPageContentHandler(String pUri, String pPrefix,
	                        boolean pShouldWarn) {
        mUri = pUri;
        mPrefix = pPrefix;
        mShouldWarn = pShouldWarn;
      }

      public void setDocumentLocator(Locator locator) {
          mLocator = locator;
      }

      public void startDocument() throws SAXException {
      }

      /**
       * The list is created on first use, so a null list means no message was recorded.
       */
      public void addValidationMessage(ValidationMessage pValidationMessage) {
		  if (mValidateMessages == null) {
			  mValidateMessages = new ArrayList();
		  }
		  mValidateMessages.add(pValidationMessage);
	  }

      public void endDocument() throws SAXException {
          // A single form without a formid is allowed. Two or more produce one message, reported
          // against the first such form; for example, three such forms give one message.
          if (mListOfFormIds.size() > 1) {
              // Reported once, against the first form without a formid.
              String strId = (String)mListOfFormIds.get(0);
			  // The empty placeholder becomes a null id on the message.
			  if ("".equals(strId)) strId = null;
			  String strMessage =
					"Multiple " + mPrefix + ":form tags in the same page " +
			        "(compilation unit) found without 'formid' attributes. \n" +
			        "Please assign a unique formid to each " + mPrefix + ":form tag in the page.";
    		  if (mShouldWarn) {
			    if (DspPageValidator.getLogger().isLoggingWarning()) {
			      DspPageValidator.getLogger().logWarning(strMessage);
			   }
		      } else {
			    addValidationMessage
					  (new ValidationMessage(strId, strMessage));
	          }
          }                                      
      }

      public void startPrefixMapping(String prefix, String uri)
        throws SAXException {
      }

      public void endPrefixMapping(String prefix)
          throws SAXException {
      }

        public void startElement(String pNamespaceURI, String pLocalName, String qName, org.xml.sax.Attributes pAtts) throws SAXException {
            // Only elements in this library's namespace with the local name "form" are checked.
            if (mUri.equals(pNamespaceURI)) {
                if ("form".equals(pLocalName)) {
					String strId = pAtts.getValue("jsp:id");
                    String strFormId = pAtts.getValue("formid");                   
                    if (null == strFormId) {
                        if (strId != null)
                            mListOfFormIds.add(strId);
                        else
							// use empty string instead of a null reference
                            mListOfFormIds.add("");                                        
                    }
                    else {
                        // The first use of a formid is only recorded, and each repeat is reported;
                        // three forms using the same formid give two messages.
                        if (null !=   mMapFormIds.get(strFormId) ) {
							String strMessage = "Formid '" +
							  strFormId +
							  "' already used in page/compilation unit";
							if (mShouldWarn) {
							  if (DspPageValidator.getLogger().isLoggingWarning()) {
								DspPageValidator.getLogger().logWarning(strMessage);
							  }
							} else {
								addValidationMessage
								(new ValidationMessage(strId, strMessage));
							}
						}
                    
                        mMapFormIds.put(strFormId, Boolean.TRUE);
                    }
                } // if form
            } // if uri of custom tags
        } // startElement

        public void endElement(String namespaceURI, String localName,
                               String qName) throws SAXException {
        }

        public void characters(char[] ch, int start, int length)
            throws SAXException {
            
        }

        public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
        }
      
        public void processingInstruction(String target, String data)
          throws SAXException {
      }
      
      public void skippedEntity(String name)
          throws SAXException {
      }

    }
	
	static class DspPageErrorHandler implements ErrorHandler {

		/**
		 * Recoverable errors and warnings are only logged, and parsing continues.
		 */
		public void error(SAXParseException exception)
			throws SAXException {
			if (DspPageValidator.getLogger().isLoggingWarning()) {
			  DspPageValidator.getLogger().logWarning(exception);
			}
		}

		/**
		 * A fatal error ends the parse, and validate handles the exception.
		 */
		public void fatalError(SAXParseException exception)
			throws SAXException {
			throw exception;
		}

		public void warning(SAXParseException exception)
			throws SAXException {
			if (DspPageValidator.getLogger().isLoggingWarning()) {
			  DspPageValidator.getLogger().logWarning(exception);
			}
		}
	}

    static ApplicationLogging getLogger() {
	  return Utils.getLogger();
	}

}
