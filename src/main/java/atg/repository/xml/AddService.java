package atg.repository.xml;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.databinding.MappingException;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.resourcepool.ResourceObject;
import atg.service.resourcepool.ResourcePoolException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class provides an implementaion of an AddService Class. This Class is
 * capable for adding item(s) of a particular repository (on which this service
 * operates on) taking the format of an XML input string or an stream or a
 * reader as the input.
 * 
 * This class can be used by directly instantiating an object of this class,
 * setting the properties and invoking the addItem() method. Or this bean can be
 * created through Nucleus by configuring it in any of the XXX.properties file.
 * 
 * 
 */

public class AddService extends ModifyService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/AddService.java#2 $$Change: 651448 $";

  /** This constant is used to perform a Checkout from the Pools */
  public static final String CHECKOUT_TAG = "AddService";

  /**
   * This is the operation name used in conjunction with the PerformanceMonitor
   * to keep track of the service being monitored.
   */
  public static final String ADD_SERVICE_OP_NAME = "XMLAddService:AddItem";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------
  // property: addHandlerPool
  //---------------------------

  ModifyHandlerResourcePool mAddHandlerPool;

  /**
   * Returns the AddHandlerResourcePool to be used to parse xml add input.
   * 
   * @return the ModifyHandlerResourcePool component used by this service.
   **/
  public ModifyHandlerResourcePool getAddHandlerPool()
  {
    return mAddHandlerPool;
  }

  /**
   * Sets the AddHandlerResourcePool to be used to parse xml add input.
   * 
   * @param pAddHandlerPool
   *          The component to use by this service.
   **/
  public void setAddHandlerPool(ModifyHandlerResourcePool pAddHandlerPool)
  {
    // This pool must be set before addItem is called. Otherwise arePropertiesConfigured fails and
    // addItem returns null.
    mAddHandlerPool = pAddHandlerPool;
  }

  //-------------------------------------
  // Service Methods
  //-------------------------------------

  /**
   * Adds a repository item to the repository identified by the repository
   * parameter from an XML formatted string. The XML formatted string is a
   * textual representation of an repository item and its child items if any.
   * Using the repository name, the service will use the schema and
   * configuration information for the repository to validate the input string.
   * 
   * @param pXMLInput
   *          An XML formatted string representation of a repository item.
   * @return The repository item added.
   * @throws AddException
   *           if an error occurs.
   **/
  public RepositoryItem addItem(String pXMLInput) throws AddException
  {
    // The string is wrapped in a StringReader. The service's configured flags are used and no
    // top-level id is set.
    return addItem(new InputSource(new StringReader(pXMLInput)), isValidate(),
        isEmptyTagIsNull(), isMissingTagIsNull(), isPersistItem(),
        isEmptyTagIsEmptyString(), null);
  }

  /**
   * Adds a repository item to the repository identified by the repository
   * parameter from an XML formatted input byte stream. The XML formatted string
   * is a textual representation of an repository item and its child items if
   * any. Using the repository name, the service will use the schema and
   * configuration information for the repository to validate the input string.
   * 
   * @param pXMLInput
   *          An XML formatted byte stream representation of a repository item.
   * @return The repository item added.
   * @throws AddException
   *           if an error occurs.
   **/
  public RepositoryItem addItem(InputStream pXMLInput) throws AddException
  {
    // A byte stream lets the parser work out the character encoding from the XML itself. The
    // configured flags are used and no top-level id is set.
    return addItem(new InputSource(pXMLInput), isValidate(), isEmptyTagIsNull(),
        isMissingTagIsNull(), isPersistItem(), isEmptyTagIsEmptyString(), null);
  }

  /**
   * Adds a repository item to the repository identified by the repository
   * parameter from an XML formatted input character stream. The XML formatted
   * string is a textual representation of an repository item and its child items
   * if any. Using the repository name, the service will use the schema and
   * configuration information for the repository to validate the input string.
   * 
   * @param pXMLInput
   *          An XML formatted character stream representation of a repository
   *          item.
   * @return The repository item added.
   * @throws AddException
   *           if an error occurs.
   **/
  public RepositoryItem addItem(Reader pXMLInput) throws AddException
  {
    // A Reader supplies characters that are already decoded, so an encoding declaration in the XML
    // does not change how the text is read. The configured flags are used and no top-level id is
    // set.
    return addItem(new InputSource(pXMLInput), isValidate(), isEmptyTagIsNull(),
        isMissingTagIsNull(), isPersistItem(), isEmptyTagIsEmptyString(), null);
  }

  /**
   * Adds a repository item to the repository identified by the repository
   * parameter from an XML formatted string. The XML formatted string is a
   * textual representation of an repository item and its child items if any.
   * Using the repository name, the service will use the schema and
   * configuration information for the repository to validate the input string.
   * 
   * @param pXMLInput
   *          An XML formatted string representation of a repository item.
   * @param pIsValidate
   *          Specifies if the item needs to be validated as per the rules
   *          specified in the repository XML definition file.
   * @param pEmptyTagIsNull
   *          Specify if a empty tag for a XML property will imply that the
   *          repository property needs to be set to null. If a true value is
   *          passed in and if there is an empty tag present in the input XML,
   *          the service will a null value into the repository property. If a
   *          false value is passed in and if there is an empty tag present in
   *          the input XML, the service will not add the corresponding
   *          repository property value to the repository item.
   * @param pMissingTagIsNull
   *          Specifies if the properties missing in the add XML input need to
   *          be set to null or not. If a true value is passed in, the properties
   *          missing in the add XML input will be set to null; if there are
   *          equivalent defaults they will take over during the add operations
   *          ie. if the add is proceeding or when the item gets committed to
   *          the database. If a false value is passed in, the properties
   *          missing in the add XML input will not be set on the
   *          MutableRepositoryItem on which the add is performed.
   * @param pIsPersistItem
   *          Specify if the XML persisting in the format defined by the
   *          repository definition should be removed or not. Normally, when a
   *          repository definition XML is persisted successfully in the
   *          repository, the persisting XML will be deleted unless this
   *          boolean variable is set to false.
   * @return The repository item added.
   * @throws AddException
   *           if an error occurs.
   **/
  public RepositoryItem addItem(String pXMLInput, boolean pIsValidate,
      boolean pEmptyTagIsNull, boolean pMissingTagIsNull,
      boolean pIsPersistItem, boolean pIsEmptyTagIsEmptyString)
    throws AddException
  {
    // The caller's flags replace the configured ones for this call only. No top-level id is
    // passed.
    return addItem(new InputSource(new StringReader(pXMLInput)), pIsValidate,
        pEmptyTagIsNull, pMissingTagIsNull, pIsPersistItem,
        pIsEmptyTagIsEmptyString, null);
  }

  /**
   * Adds a repository item to the repository identified by the repository
   * parameter from an XML formatted input byte stream. The XML formatted string
   * is a textual representation of an repository item and its child items if
   * any. Using the repository name, the service will use the schema and
   * configuration information for the repository to validate the input string.
   * 
   * @param pXMLInput
   *          An XML formatted byte stream representation of a repository item.
   * @param pIsValidate
   *          Specifies if the item needs to be validated as per the rules
   *          specified in the repository XML definition file.
   * @param pEmptyTagIsNull
   *          Specify if a empty tag for a XML property will imply that the
   *          repository property needs to be set to null. If a true value is
   *          passed in and if there is an empty tag present in the input XML,
   *          the service will a null value into the repository property. If a
   *          false value is passed in and if there is an empty tag present in
   *          the input XML, the service will not add the corresponding
   *          repository property value to the repository item.
   * @param pMissingTagIsNull
   *          Specifies if the properties missing in the add XML input need to
   *          be set to null or not. If a true value is passed in, the properties
   *          missing in the add XML input will be set to null; if there are
   *          equivalent defaults they will take over during the add operations
   *          ie. if the add is proceeding or when the item gets committed to
   *          the database. If a false value is passed in, the properties
   *          missing in the add XML input will not be set on the
   *          MutableRepositoryItem on which the add is performed.
   * @param pIsPersistItem
   *          Specify if the XML persisting in the format defined by the
   *          repository definition should be removed or not. Normally, when a
   *          repository definition XML is persisted successfully in the
   *          repository, the persisting XML will be deleted unless this
   *          boolean variable is set to false.
   * @return The repository item added.
   * @throws AddException
   *           if an error occurs.
   **/
  public RepositoryItem addItem(InputStream pXMLInput, boolean pIsValidate,
      boolean pEmptyTagIsNull, boolean pMissingTagIsNull,
      boolean pIsPersistItem, boolean pIsEmptyTagIsEmptyString)
    throws AddException
  {
    // The caller's flags replace the configured ones for this call only. No top-level id is
    // passed.
    return addItem(new InputSource(pXMLInput), pIsValidate,
        pEmptyTagIsNull, pMissingTagIsNull, pIsPersistItem, 
        pIsEmptyTagIsEmptyString, null);
  }

  /**
   * Adds a repository item to the repository identified by the repository
   * parameter from an XML formatted input character stream. The XML formatted
   * string is a textual representation of an repository item and its child items
   * if any. Using the repository name, the service will use the schema and
   * configuration information for the repository to validate the input string.
   * 
   * @param pXMLInput
   *          An XML formatted character stream representation of a repository
   *          item.
   * @param pIsValidate
   *          Specifies if the item needs to be validated as per the rules
   *          specified in the repository XML definition file.
   * @param pEmptyTagIsNull
   *          Specify if a empty tag for a XML property will imply that the
   *          repository property needs to be set to null. If a true value is
   *          passed in and if there is an empty tag present in the input XML,
   *          the service will a null value into the repository property. If a
   *          false value is passed in and if there is an empty tag present in
   *          the input XML, the service will not add the corresponding
   *          repository property value to the repository item.
   * @param pMissingTagIsNull
   *          Specifies if the properties missing in the add XML input need to
   *          be set to null or not. If a true value is passed in, the properties
   *          missing in the add XML input will be set to null; if there are
   *          equivalent defaults they will take over during the add operations
   *          ie. if the add is proceeding or when the item gets committed to
   *          the database. If a false value is passed in, the properties
   *          missing in the add XML input will not be set on the
   *          MutableRepositoryItem on which the add is performed.
   * @param pIsPersistItem
   *          Specify if the XML persisting in the format defined by the
   *          repository definition should be removed or not. Normally, when a
   *          repository definition XML is persisted successfully in the
   *          repository, the persisting XML will be deleted unless this
   *          boolean variable is set to false.
   * @return The repository item added.
   * @throws AddException
   *           if an error occurs.
   **/
  public RepositoryItem addItem(Reader pXMLInput, boolean pIsValidate,
      boolean pEmptyTagIsNull, boolean pMissingTagIsNull,
      boolean pIsPersistItem, boolean pIsEmptyTagIsEmptyString)
    throws AddException
  {
    // The caller's flags replace the configured ones for this call only. No top-level id is
    // passed.
    return addItem(new InputSource(pXMLInput), pIsValidate,
        pEmptyTagIsNull, pMissingTagIsNull, pIsPersistItem, 
        pIsEmptyTagIsEmptyString, null);
  }

  /**
   * Adds a repository item to the repository identified by the repository
   * parameter from an XML formatted input character stream. The XML formatted
   * string is a textual representation of an repository item and its child items
   * if any. Using the repository name, the service will use the schema and
   * configuration information for the repository to validate the input string.
   * 
   * @param pXMLInput
   *          An XML formatted character stream representation of a repository
   *          item.
   * @param pIsValidate
   *          Specifies if the item needs to be validated as per the rules
   *          specified in the repository XML definition file.
   * @param pEmptyTagIsNull
   *          Specify if a empty tag for a XML property will imply that the
   *          repository property needs to be set to null. If a true value is
   *          passed in and if there is an empty tag present in the input XML,
   *          the service will a null value into the repository property. If a
   *          false value is passed in and if there is an empty tag present in
   *          the input XML, the service will not add the corresponding
   *          repository property value to the repository item.
   * @param pMissingTagIsNull
   *          Specifies if the properties missing in the add XML input need to
   *          be set to null or not. If a true value is passed in, the properties
   *          missing in the add XML input will be set to null; if there are
   *          equivalent defaults they will take over during the add operations
   *          ie. if the add is proceeding or when the item gets committed to
   *          the database. If a false value is passed in, the properties
   *          missing in the add XML input will not be set on the
   *          MutableRepositoryItem on which the add is performed.
   * @param pIsPersistItem
   *          Specify if the XML persisting in the format defined by the
   *          repository definition should be removed or not. Normally, when a
   *          repository definition XML is persisted successfully in the
   *          repository, the persisting XML will be deleted unless this
   *          boolean variable is set to false.
    * @param pIsEmptyTagIsEmptyString
    *          Specify if a empty tag for a XML property will imply that the
    *          repository property needs to be set to an empty string. If a
    *          true value is passed in and if there is an empty tag present
    *          in the input XML, the service will set an empty string into
    *          the repository property.
   * @param pTopLevelId
   *          - String top level ID value
   *          A null value means that the top level id is not specified.
   * @return The repository item added.
   * @throws AddException
   *           if an error occurs.
   **/
  public RepositoryItem addItem(Reader pXMLInput, boolean pIsValidate,
      boolean pEmptyTagIsNull, boolean pMissingTagIsNull,
      boolean pIsPersistItem, boolean pIsEmptyTagIsEmptyString, 
      String pTopLevelId)
    throws AddException
  {
    // This is the only public overload that passes a top-level id through.
    return addItem(new InputSource(pXMLInput), pIsValidate,
        pEmptyTagIsNull, pMissingTagIsNull, pIsPersistItem, 
        pIsEmptyTagIsEmptyString, pTopLevelId);
  }

  /**
   * Adds a repository item to the repository identified by the repository
   * parameter from an XML formatted string. The XML formatted string is a
   * textual representation of an repository item and its child items if any.
   * Using the repository name, the service will use the schema and
   * configuration information for the repository to validate the input string.
   * 
   * @param pInputSource
   *          An Input Source input representation of a repository item.
   * @param pIsValidate
   *          Specifies if the item needs to be validated as per the rules
   *          specified in the repository XML definition file.
   * @param pEmptyTagIsNull
   *          Specify if a empty tag for a XML property will imply that the
   *          repository property needs to be set to null. If a true value is
   *          passed in and if there is an empty tag present in the input XML,
   *          the service will a null value into the repository property. If a
   *          false value is passed in and if there is an empty tag present in
   *          the input XML, the service will not add the corresponding
   *          repository property value to the repository item.
   * @param pMissingTagIsNull
   *          Specifies if the properties missing in the add XML input need to
   *          be set to null or not. If a true value is passed in, the properties
   *          missing in the add XML input will be set to null; if there are
   *          equivalent defaults they will take over during the add operations
   *          ie. if the add is proceeding or when the item gets committed to
   *          the database. If a false value is passed in, the properties
   *          missing in the add XML input will not be set on the
   *          MutableRepositoryItem on which the add is performed.
   * @param pIsPersistItem
   *          Specify if the XML persisting in the format defined by the
   *          repository definition should be removed or not. Normally, when a
   *          repository definition XML is persisted successfully in the
   *          repository, the persisting XML will be deleted unless this
   *          boolean variable is set to false.
     * @param pEmptyTagIsEmptyString
     *          Specify if a empty tag for a XML property will imply that the
     *          repository property needs to be set to an empty string. If a
     *          true value is passed in and if there is an empty tag present
     *          in the input XML, the service will set an empty string into
     *          the repository property.
   * @param pTopLevelId
   *          - String top level ID value
   *          A null value means that the top level id is not specified.
   * @return The repository item added.
   * @throws AddException
   *           if an error occurs.
   **/
   RepositoryItem addItem(InputSource pInputSource, boolean pIsValidate,
                                 boolean pEmptyTagIsNull,
                                 boolean pMissingTagIsNull,
                                 boolean pIsPersistItem, 
                                 boolean pEmptyTagIsEmptyString,
                                 String pTopLevelId)
    throws AddException
  {
    // The pooled objects start as null so the finally block can tell which checkouts succeeded.
    // Only those are returned to their pools.
    ResourceObject parserObject = null;
    ResourceObject contentHandlerObject = null;
    // Rollback starts true, and only a parse that completes clears it. Any exception, including
    // unchecked ones that no catch below handles, therefore ends the transaction with a rollback.
    boolean rollback = true;
    SAXParser parser = null;
    AddHandler contentHandler = null;
    MutableRepositoryItem addedItem = null;
    // This holds a failure raised during cleanup. It is thrown only after every cleanup step has
    // run, so one failing step does not skip the others.
    AddException exception = null;
    String errorMsg = "";
    // If a pool or the schema manager is missing, this returns null without checking anything out
    // or starting a transaction. The cause is only logged.
    if (!arePropertiesConfigured())
      return null;
    // Created outside the try so the finally block can always reach it.
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      // The parser is checked out before the handler. If the handler checkout fails, parserObject
      // is already set and the parser still goes back to its pool.
      parserObject = getSAXParserPool().checkOut(CHECKOUT_TAG);
      contentHandlerObject = getAddHandlerPool().checkOut(CHECKOUT_TAG);
      parser = (SAXParser) parserObject.getResource();
      // The schema language property is only set when validating.
      if (pIsValidate)
        parser.setProperty(XMLSchemaConstants.JAXP_SCHEMA_LANGUAGE,
            XMLSchemaConstants.XMLSchema_URI);
      contentHandler = (AddHandler) contentHandlerObject.getResource();
      // A null id leaves the handler's id untouched. The finally block clears it before check-in
      // so the next user of the pooled handler does not inherit it.
      if (pTopLevelId != null)
        contentHandler.setTopLevelId(pTopLevelId);
      // The transaction starts only after both checkouts, so the parse below runs inside it.
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      if (isLoggingDebug()) {
        logDebug("called begin on TransactionDemarcation: transaction="
            + td.getTransaction());
      }
      // All flags are set on every call because the handler is a pooled instance that may still
      // hold values from an earlier use.
      setPropertiesOnContentHandler(contentHandler, pEmptyTagIsNull,
          pMissingTagIsNull, pIsPersistItem, pEmptyTagIsEmptyString);
      XMLReader reader = parser.getXMLReader();
      // The validate flag is applied twice: to the reader's features here, and to the parser's
      // schema language above.
      setFeaturesForXMLReader(reader, pIsValidate);
      setHandlersForXMLReader(reader, contentHandler);
      // Timing starts just before the parse. If an earlier step throws, the finally block cancels
      // an operation that was never started, and the resulting PerfStackMismatchException is only
      // logged as a warning.
      PerformanceMonitor.startOperation(ADD_SERVICE_OP_NAME);
      reader.parse(pInputSource);
      // From here on, only a failed pool check-in can still force a rollback.
      rollback = false;
      // The item is read before the handler goes back to its pool in the finally block.
      addedItem = contentHandler.getAddedItem();
    } catch (ResourcePoolException rpe) {
      // Each checked failure is wrapped in an AddException. The finally block still runs, returns
      // the resources and rolls back.
      rollback = true;
      throw new AddException(rpe);
    } catch (RepositoryException repe) {
      rollback = true;
      throw new AddException(repe);
    } catch (TransactionDemarcationException tde) {
      rollback = true;
      throw new AddException(tde);
    } catch (SAXException se) {
      rollback = true;
      throw new AddException(se);
    } catch (IOException ioe) {
      rollback = true;
      throw new AddException(ioe);
    } catch (MappingException me) {
      rollback = true;
      throw new AddException(me);
    } catch (ParserConfigurationException me) {
      rollback = true;
      throw new AddException(me);
    } finally {
      try {
        // The monitored operation is ended on success and cancelled on any failure.
        if (!rollback)
          PerformanceMonitor.endOperation(ADD_SERVICE_OP_NAME);
        else
          PerformanceMonitor.cancelOperation(ADD_SERVICE_OP_NAME);
      } catch (PerfStackMismatchException e) {
        // A monitor mismatch is only warned about, so resource check-in and transaction end still
        // happen.
        if (isLoggingWarning()) {
          logWarning(e);
        }
      }
      try {
        // Only resources that were actually checked out are returned.
        if (parserObject != null)
          getSAXParserPool().checkIn(parserObject);
        if (contentHandlerObject != null) {
          if (contentHandler != null) {
            // Clear the top level id so the pooled handler can be reused
            contentHandler.setTopLevelId(null);
          }
          getAddHandlerPool().checkIn(contentHandlerObject);
        }
      } catch (ResourcePoolException rpe) {
        if (isLoggingError()) {
          errorMsg = XMLSchemaConstants.UNABLE_TO_CHECKIN_RESOURCE;
          logError(errorMsg);
        }
        // The failure is held rather than thrown here so the transaction is still ended below.
        exception = new AddException(rpe);
        // A failed check-in rolls back an add whose parse had already succeeded.
        rollback = true;
      }
      try {
        if (isLoggingDebug()) {
          logDebug("calling end on TransactionDemarcation: transaction="
              + td.getTransaction());
        }
        // Passing false commits and passing true rolls back.
        td.end(rollback);
      } catch (TransactionDemarcationException tde) {
        // A failure to end the transaction replaces any check-in failure held above.
        exception = new AddException(tde);
      }
      // Throwing from finally replaces any exception already propagating out of the try block.
      if (exception != null)
        throw exception;
    }
    // Reached only when nothing was thrown. The value is whatever the handler reported as its
    // added item.
    return addedItem;
  }

  //-------------------------------------
  // Helper Methods
  //-------------------------------------

  /**
   * This method ensures that all the properties that are necessary for this
   * class have been configured. If not log error messages are displayed and
   * false is returned.
   * 
   * @return boolean true if all necessary properties have been set else false.
   */
  boolean arePropertiesConfigured()
  {
    // The checks run in order and stop at the first missing component, so at most one error is
    // logged per call.
    if (getSAXParserPool() == null) {
      if (isLoggingError()) {
        logError(XMLSchemaConstants.NO_SAX_PARSER_POOL);
      }
      return false;
    }
    if (getAddHandlerPool() == null) {
      if (isLoggingError()) {
        logError(XMLSchemaConstants.NO_ADD_HANDLER_POOL);
      }
      return false;
    }
    // The schema manager is required here even though addItem does not call it directly.
    if (getSchemaManager() == null) {
      if (isLoggingError()) {
        logError(XMLSchemaConstants.NO_SCHEMA_MGR);
      }
      return false;
    }
    return true;
  }

  /**
   * This method sets the empty/missing tag handling flags, the persist flag
   * and this modify service on the AddHandler instance.
   */
  public void setPropertiesOnContentHandler(AddHandler pContentHandler,
      boolean pEmptyTagIsNull, boolean pMissingTagIsNull,
      boolean pIsPersistItem, boolean pEmptyTagIsEmptyString) throws IOException, MappingException, ParserConfigurationException,
      SAXException, RepositoryException
  {
      
    // Every flag is overwritten on each call, replacing whatever an earlier use of the pooled
    // handler left behind.
    pContentHandler.setEmptyTagIsNull(pEmptyTagIsNull);
    pContentHandler.setMissingTagIsNull(pMissingTagIsNull);
    pContentHandler.setPersistItem(pIsPersistItem);
    pContentHandler.setEmptyTagIsEmptyString(pEmptyTagIsEmptyString);
    // The handler is given a reference back to this service.
    pContentHandler.setModifyService(this);
  } // end of setPropertiesOnContentHandler
  
}
