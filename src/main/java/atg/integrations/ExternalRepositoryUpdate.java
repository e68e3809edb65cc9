/*
 * Applies an XML message to an integration repository. In ADD mode it creates an item through the
 * add service. In the other modes it first looks for an existing item by the external id property
 * and then by the match properties, updates the item if one is found, and in UPSERT mode creates
 * one if not. The work runs inside a transaction when the repository has a transaction manager.
 * Failures are logged and rolled back rather than thrown to the caller.
 */
package atg.integrations;

import atg.adapter.integrations.IntegrationRepository;
import atg.adapter.integrations.IntegrationRepositoryItemDescriptor;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.xml.AddException;
import atg.repository.xml.AddService;
import atg.repository.xml.RepositoryXMLTools;
import atg.repository.xml.UpdateException;
import atg.repository.xml.UpdateService;

import java.text.MessageFormat;

/**
 * 
 * Adds or updates items of an integration repository from XML messages,
 * depending on the configured operation mode (UPSERT, UPDATE or ADD).
 * 
 */
public class ExternalRepositoryUpdate extends GenericService {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/integrations/ExternalRepositoryUpdate.java#2 $$Change: 651448 $";
    static final String TAG_ATTR_NULL = "null";
    public static final String UPSERT = "UPSERT";
    public static final String UPDATE = "UPDATE";
    public static final String ADD = "ADD";

    /**
     * Defaults to UPSERT, and the setter keeps the value to one of the three mode constants.
     */
    private String mOperationMode = UPSERT;

    /**
     * Name of the property used in the first lookup for an existing item; null skips that lookup.
     */
    String mExternalIdProperty;
    /**
     * Optional property that must hold Boolean true on an item found by external id before that
     * item is updated.
     */
    String mIdConfirmedProperty;
    /**
     * Properties used for a second lookup when the external id found nothing; null or an empty
     * array skips it.
     */
    String[] mMatchProperties;

    /**
     * Supplies the transaction manager, the local mutable repository and the integration item
     * descriptors used below.
     */
    IntegrationRepository mRepository;
    private AddService mAddService;
    private UpdateService mUpdateService;
    private RepositoryXMLTools mRepositoryXMLTools;
    private String mMappingFile;
    
    /**
     * The comparison is case-sensitive, so "update" becomes UPSERT. Mapping null to UPSERT as well
     * lets processMessage call equals on the mode without a null check.
     */
    public void setOperationMode(String pOperationMode) {
        // anything other than UPDATE or ADD falls back to UPSERT
        if (pOperationMode == null || (!pOperationMode.equals(UPDATE) && !pOperationMode.equals(ADD))) {
            pOperationMode = UPSERT;
        }
        mOperationMode = pOperationMode;
    }

    public String getOperationMode() {
        return mOperationMode;
    }

    public String getExternalIdProperty() {
        return mExternalIdProperty;
    }

    public void setExternalIdProperty(String pExternalIdProperty) {
        mExternalIdProperty = pExternalIdProperty;
    }

    public String getIdConfirmedProperty() {
        return mIdConfirmedProperty;
    }

    public void setIdConfirmedProperty(String pIdConfirmedProperty) {
        mIdConfirmedProperty = pIdConfirmedProperty;
    }

    public String[] getMatchProperties() {
        return mMatchProperties;
    }

    public void setMatchProperties(String[] pMatchProperties) {
        mMatchProperties = pMatchProperties;
    }

    public void setRepository(IntegrationRepository pRepository) {
        mRepository = pRepository;
    }

    public IntegrationRepository getRepository() {
        return mRepository;
    }

    public void setAddService(AddService pAddService) {
        mAddService = pAddService;
    }

    public AddService getAddService() {
        return mAddService;
    }

    public void setUpdateService(UpdateService pUpdateService) {
        mUpdateService = pUpdateService;
    }

    public UpdateService getUpdateService() {
        return mUpdateService;
    }

    public void setRepositoryXMLTools(RepositoryXMLTools pRepositoryXMLTools) {
        mRepositoryXMLTools = pRepositoryXMLTools;
    }

    public RepositoryXMLTools getRepositoryXMLTools() {
        return mRepositoryXMLTools;
    }

    public void setMappingFile(String pMappingFile) {
        mMappingFile = pMappingFile;
    }

    public String getMappingFile() {
        return mMappingFile;
    }

    /**
     * Adds or updates the repository item described by the given XML within a
     * transaction, if the repository has a transaction manager.
     */
    public void processMessage(String pInput) {
        if (isLoggingDebug()) {
            logDebug("processing message: " + pInput);
            logDebug("operation: " + getOperationMode());
        }

        // Created even when there is no transaction manager; transactionStarted records whether
        // end must be called in finally.
        TransactionDemarcation td = new TransactionDemarcation();
        boolean rollback = false;
        boolean transactionStarted = false;

        try {
            // Without a transaction manager the changes run with no demarcation, and the rollback
            // flag has no effect.
            if (getRepository().getTransactionManager() != null) {
                // REQUIRED joins a transaction already active on the thread or begins a new one.
                td.begin(getRepository().getTransactionManager(), TransactionDemarcation.REQUIRED);
                transactionStarted = true;
            }

            // ADD mode skips both lookups and goes straight to the add service.
            if (getOperationMode().equals(ADD)) {
                RepositoryItem item = addItem(pInput);
                // A transient item from the add service is not yet stored, so it is added to its
                // own repository, which must be mutable for the casts to succeed.
                if (item.isTransient()) {
                    // again need mutable repository
                    MutableRepository rep = (MutableRepository) item.getRepository();
                    rep.addItem((MutableRepositoryItem) item);
                }
            } else {
                // try to find the item using the external id if configured
                // first
                RepositoryItem immutable = null;
                RepositoryItem resultSet[] = null;
                if (getExternalIdProperty() != null) {
                    String props[] = new String[1];
                    props[0] = getExternalIdProperty();
                    // Looks up items by the external id property alone, using the value carried in
                    // the XML.
                    resultSet = getRepositoryXMLTools().getRepositoryItemsFromXML(pInput, props);
                    // A null result falls through to the match properties. Any length other than
                    // one, including zero, logs a message and abandons the message unchanged.
                    // Returning here still runs finally, which ends the transaction without
                    // rollback.
                    if (resultSet != null) {
                        if (resultSet.length != 1) {
                            if (isLoggingInfo()) {
                                logInfo(IntegrationsConstants.MULTIPLE_MATCHES_ID);
                            }
                            return;
                        }
                        immutable = resultSet[0];
                        if (mIdConfirmedProperty != null) {
                            // we have an id confirmation property
                            Object confirmed = immutable.getPropertyValue(mIdConfirmedProperty);
                            // Null, a non-Boolean value such as the String "true", or Boolean
                            // false all count as unconfirmed and stop processing.
                            if (!(confirmed instanceof Boolean) || !((Boolean) confirmed).booleanValue()) {
                                if (isLoggingInfo()) {
                                    logInfo(MessageFormat.format(IntegrationsConstants.NO_CONFIRMATION, immutable.toString()));
                                }
                                return;
                            }
                        }
                    }
                }

                // do not have an item, try to match the items against a set
                // of properties
                if (immutable == null && getMatchProperties() != null && getMatchProperties().length > 0) {
                    // Reached only when no external id property is set or its lookup returned
                    // null.
                    resultSet = getRepositoryXMLTools().getRepositoryItemsFromXML(pInput, getMatchProperties());
                    if (resultSet != null) {
                        // Same rule as the id lookup: anything but exactly one match stops without
                        // changes.
                        if (resultSet.length != 1) {
                            if (isLoggingInfo()) {
                                logInfo(IntegrationsConstants.MULTIPLE_MATCHES);
                            }
                            return;
                        }
                        immutable = resultSet[0];
                    }
                }

                // When no item is found, UPDATE mode does nothing and the transaction commits;
                // only UPSERT creates a new item.
                if (immutable == null) {
                    // we must add a new item or take some other action
                    if (isLoggingDebug()) {
                        logDebug("Repository item not found by ID or property match");
                    }
                    if (getOperationMode().equals(UPSERT)) {
                        // add the new item from XML
                        RepositoryItem item = addItem(pInput);
                        // A null item from the add service sets rollback, so the transaction is
                        // rolled back instead of committed.
                        if (item == null) {
                            if (isLoggingError()) {
                                logError(IntegrationsConstants.ADD_FAILED);
                            }
                            rollback = true;
                        } else if (item.isTransient()) {
                            // we must call add item
                            MutableRepository rep = (MutableRepository) item.getRepository();
                            rep.addItem((MutableRepositoryItem) item);
                        }
                    }
                } else {
                    // update the item from XML
                    updateItem(immutable, pInput);
                    // we must call update item to write the updated item to the
                    // database
                    MutableRepository rep = (MutableRepository) immutable.getRepository();
                    // The item found by the lookup is written back through its own repository. If
                    // that repository or item is not mutable, the cast throws, and the generic
                    // catch logs it and rolls back.
                    rep.updateItem((MutableRepositoryItem) immutable);
                }
            }
        } catch (RepositoryException exc) {
            rollback = true;
            if (isLoggingError()) {
                logError(exc);
            }
        } catch (TransactionDemarcationException exc) {
            rollback = true;
            if (isLoggingError()) {
                logError(exc);
            }
        } catch (Exception exc) {
            // All three catch blocks behave the same. The generic one also covers the add and
            // update service exceptions and runtime errors such as failed casts. Nothing is
            // rethrown, so the caller gets no sign of failure.
            rollback = true;
            if (isLoggingError()) {
                logError(exc);
            }
        } finally {
            try {
                if (transactionStarted) {
                    // Ends the transaction, passing the rollback flag; a failure here is only
                    // logged.
                    td.end(rollback);
                }
            } catch (TransactionDemarcationException exc) {
                if (isLoggingError()) {
                    logError(exc);
                }
            }
        }
    }

    /**
     * Returns whatever the add service produced; callers treat a transient result as not yet
     * stored.
     */
    protected RepositoryItem addItem(String pInput) throws AddException, RepositoryException {
        return getAddService().addItem(pInput);
    }

    /**
     * Edits the matched item in place when it is already mutable, otherwise it fetches an editable
     * copy by id. It then applies the XML through the update service and tells the integration
     * repository tools when the external id changed.
     */
    protected void updateItem(RepositoryItem pItem, String pInput) throws UpdateException, RepositoryException {
        // we need a local mutable repository
        MutableRepository localRepository = getRepository().getLocalMutableRepository();
        String itemId = pItem.getRepositoryId();
        MutableRepositoryItem mutable = null;

        if (pItem instanceof MutableRepositoryItem) {
            mutable = (MutableRepositoryItem) pItem;
        } else {
            // need to get an editable version of the item in the local
            // repository using the item ID for the default view
            // for the local repository
            String defaultViewName = localRepository.getDefaultViewName();
            // The id comes from the found item, so the local repository must hold an item under
            // the same repository id in its default view.
            mutable = localRepository.getItemForUpdate(itemId, defaultViewName);
        }

        if (isLoggingDebug()) {
            logDebug("Updating item with ID=" + mutable.getRepositoryId());
        }
        // The integration descriptor is looked up by the local descriptor's name, so both must
        // share item descriptor names. The result must be an IntegrationRepositoryItemDescriptor
        // for the cast to work.
        RepositoryItemDescriptor localItemDesc = mutable.getItemDescriptor();
        IntegrationRepositoryItemDescriptor integItemDesc = (IntegrationRepositoryItemDescriptor) getRepository().getItemDescriptor(
                localItemDesc.getItemDescriptorName());
        IntegrationRepository integRep = integItemDesc.getIntegrationRepository();
        String externalProp = integItemDesc.getExternalIdProperty();
	// get the current value of the external id property 
 	String oldExternalId = (String) pItem.getPropertyValue(externalProp);
 	
        // The old external id was read from pItem before this call. When pItem is itself the
        // mutable item, reading it afterwards would already show the new value.
        getUpdateService().updateItem(pInput, mutable);
	 // see if something changed 	
        String newExternalId = (String) mutable.getPropertyValue(externalProp);
	 // it did, make sure the repository knows about the change so 
	 // that the item stays in the cache correctly 	
	if (newExternalId != null && !newExternalId.equals(oldExternalId)) 
	  {   
 	  // Only a non-null new id that differs from the old one triggers the notification. For
 	  // example, old "A" to new "B" notifies, while clearing the id to null does not.
 	  integRep.getIntegrationRepositoryTools().externalIdWasUpdated(integRep, mutable, oldExternalId, newExternalId);
	  }
    }

}
