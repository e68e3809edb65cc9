package atg.repository.xml;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.query.Clause;
import atg.adapter.version.VersionItemDescriptor;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.xml.tools.pools.SaxParserPool;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.transaction.TransactionManager;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * This holds baseline configuration information for the XML modify components.
 * These values are used as defaults, however it is possible to override
 * them on a per file basis. 
 */

public class ModifyService extends GenericService implements ErrorHandler {
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/ModifyService.java#2 $$Change: 651448 $";

    /** 
     * Transaction Manager to be used as this is an exclusively 
     * server side component.
     */
    TransactionManager mTransactionManager;
    /**
     * Gets the TransactionManager.
     */
    public TransactionManager getTransactionManager() {
        return mTransactionManager;
    }
    /**
     * Sets the TransactionManager.
     */
    public void setTransactionManager(TransactionManager pTransactionManager) {
        mTransactionManager = pTransactionManager;
    }

    /** 
     * Date format. The format is Java SimpleDateFormat
     * @see java.text.SimpleDateFormat
     * Default value is "yyyy-MM-dd"
     */
    private String mDateFormat = "yyyy-MM-dd";
    /**
     * Gets the date format string.
     */
    public String getDateFormat() {
        return mDateFormat;
    }
    /**
     * Sets the date format string.
     */
    public void setDateFormat(String pDateFormat) {
        mDateFormat = pDateFormat;
    }

    /**
     * A shared schema manager to aid with validation
     */
    XMLSchemaManager mSchemaManager;
    /**
     * Get the schemamanager
     */
    public XMLSchemaManager getSchemaManager() {
        return mSchemaManager;
    }
    /**
     * Set the schema manager
     */
    public void setSchemaManager(XMLSchemaManager pSchemaManager) {
        mSchemaManager = pSchemaManager;
    }

    /**
     * If true then if a tag is missing from the xml set the respective
     * RepositryItem property to null. If false then do nothing
     * Defaults to false.
     */
    boolean mMissingTagIsNull = false;
    /**
     * Get the flag 
     */
    public boolean isMissingTagIsNull() {
        return mMissingTagIsNull;
    }
    /**
     * Set the flag
     */
    public void setMissingTagIsNull(boolean pMissingTagIsNull) {
        mMissingTagIsNull = pMissingTagIsNull;
    }

    /**
     * If true and if a tag is empty the set the respective RepositoryItem
     * property to null.
     * Defaults to true.
     */
    boolean mEmptyTagIsNull = true;
    /**
     * Get the flag 
     */
    public boolean isEmptyTagIsNull() {
        return mEmptyTagIsNull;
    }
    /**
     * Set the flag
     */
    public void setEmptyTagIsNull(boolean pEmptyTagIsNull) {
        mEmptyTagIsNull = pEmptyTagIsNull;
    }

    /**
     * The validation flag
     */
    boolean mValidate = false;
    /**
     * Get the flag 
     */
    public boolean isValidate() {
        return mValidate;
    }
    /**
     * Set the flag
     */
    public void setValidate(boolean pValidate) {
        mValidate = pValidate;
    }


    boolean mEmptyTagIsEmptyString=false;
    /**
     * Flag set to true as to tell the modify processor
     * to set the generation of empty strings
     */
    public boolean isEmptyTagIsEmptyString() {
	    return mEmptyTagIsEmptyString;
    }

    /**
     * Flag set to true as to tell the modify processor
     * to set the generation of empty strings
     */
    public void setEmptyTagIsEmptyString(boolean pEmptyTagIsEmptyString) {
	    mEmptyTagIsEmptyString = pEmptyTagIsEmptyString;
    }

    
    /**
     * The parser pool to use
     */
    SaxParserPool mSAXParserPool;
    /**
     * Get the pool
     */
    public SaxParserPool getSAXParserPool() {
        return mSAXParserPool;
    }
    /**
     * Set the pool
     */
    public void setSAXParserPool(SaxParserPool pSAXParserPool) {
        mSAXParserPool = pSAXParserPool;
    }

    
    /**
     * The repository XML tools
     */
    RepositoryXMLTools mRepositoryXMLTools;
    /**
     * Get the tools
     */
    public RepositoryXMLTools getRepositoryXMLTools() {
        return mRepositoryXMLTools;
    }
    /**
     * Set the tools
     */
    public void setRepositoryXMLTools(RepositoryXMLTools pRepositoryXMLTools) {
        this.mRepositoryXMLTools = pRepositoryXMLTools;
    }

    /**
     * Flag to denote that we will or will not persist the item
     * typically used when the XML will be passed in fragments
     * and as such should remain faster by keeping a transaction
     * open as long as possible.
     *
     * Default is true.
     */
    boolean mPersistItem=true;
    /**
     * Gets the property, if true will commit each parsed repository item
     */
    public boolean isPersistItem() {
        return mPersistItem;
    }

    /**
     * Sets the property, if true will commit each parsed repository item
     */
    public void setPersistItem(boolean pPersistItem) {
        this.mPersistItem = pPersistItem;
    }

    /**
     * log warning on read only if not persisting the item, as that will happen
     * at the end of the transaction.
     */
    boolean mLogWarningOnReadOnly;
    /**
     * Gets the property
     */
    public boolean isLogWarningOnReadOnly() {
        return mLogWarningOnReadOnly;
    }

    /**
     * Sets the property
     */
    public void setLogWarningOnReadOnly(boolean pLogWarningOnReadOnly) {
        mLogWarningOnReadOnly = pLogWarningOnReadOnly;
    }

    /**
     * Set to true to keep a cache of GSA ids for a provided destination.
     */
    boolean mUseGsaIdCache = false;
    /**
     * Sets the flag
     */
    public void setUseGsaIdCache(boolean pUseGsaIdCache) {
        mUseGsaIdCache = pUseGsaIdCache;
    }
    /**
     * Gets the flag
     */
    public boolean isUseGsaIdCache() {
        return mUseGsaIdCache;
    }


    /** A cache from name of repository item descriptor as specified in the
     * &lt;repository-item&gt; tag in the &lt;XML&gt; file to the ids in the local
     * repository that represent that item descriptor in the destination repository.
     * The purpose is to reduce queries hitting the repository.
     */
    private Hashtable<String, HashSet<String>> mGsaIdCache = new Hashtable<String, HashSet<String>>();

    /** A lookup to the mGsaIdCache as to know which caches have already been
     * pre populated, so that this is not done again for the processing of this XML.
     */
    private Set<String> mPrepopulatedCaches = new HashSet<String>();

    /** 
     * Return a handle to the cache in case the cache needs to be updated.
     * @return Value <code>Hashtable<String, HashSet<String>></code> - the cache.
     */
    public Hashtable<String, HashSet<String>> getGsaIdCache() {
      // This returns the live table, not a copy. Changes made through it skip this object's lock,
      // although Hashtable still synchronizes each single call.
      return mGsaIdCache;
    }

    /**
     *  Clears the cache.
     */
    public synchronized void clearGsaIdCache() {
        // Both are cleared together. Otherwise a key could stay marked as prepopulated while its
        // id set is gone, and a new empty set would never be refilled.
        this.mGsaIdCache.clear();
        this.mPrepopulatedCaches.clear();
    }

    /**
     * Called by SAX Parser
     * @ see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
     */
    public void warning(SAXParseException pException) {
        if (isLoggingWarning()) {
            // Positional arguments for MessageFormat: system id, public id, then column number.
            // The line number is not passed.
            Object[] args = new Object[] { pException.getSystemId(), 
                pException.getPublicId(),
                new Integer(pException.getColumnNumber()) };
            String warningMsg = XMLSchemaConstants.ERROR_DURING_PARSING;
            warningMsg = MessageFormat.format(warningMsg, args);
            logWarning(warningMsg);
            // The exception is logged on its own as well, so its details are kept alongside the
            // formatted message.
            logWarning(pException);
        }
    }

    /**
     * Called by SAX Parser
     * @ see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
     */
    public void error(SAXParseException pException) {
        // Nothing is rethrown, so the parser decides whether to continue after a recoverable
        // error.
        if (isLoggingError()) {
            Object[] args = new Object[] { pException.getSystemId(), 
                pException.getPublicId(),
                new Integer(pException.getColumnNumber()) };
            String errorMsg = XMLSchemaConstants.ERROR_DURING_PARSING;
            errorMsg = MessageFormat.format(errorMsg, args);
            logError(errorMsg);
            logError(pException);
        }
    }

    /**
     * Called by SAX Parser
     * @ see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
     */
    public void fatalError(SAXParseException pException) {
        // Nothing is rethrown here either. After a fatal error the SAX contract still treats the
        // document as unusable.
        if (isLoggingError()) {
            Object[] args = new Object[] { pException.getSystemId(), 
                pException.getPublicId(),
                new Integer(pException.getColumnNumber()) };
            String errorMsg = XMLSchemaConstants.ERROR_DURING_PARSING;
            errorMsg = MessageFormat.format(errorMsg, args);
            logError(errorMsg);
            logError(pException);
        }
    }

    /**
     * Sets the features for the xml reader
     */
    public void setFeaturesForXMLReader(XMLReader pReader, boolean pIsValidate) {
        try {
            // Namespace processing is always on. Validation follows the argument rather than
            // mValidate, so each caller decides per file.
            pReader.setFeature("http://xml.org/sax/features/namespaces",  true);
            pReader.setFeature("http://xml.org/sax/features/validation",  pIsValidate);
            pReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            pReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            pReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch(SAXNotRecognizedException snre) {
            if (isLoggingError())
                logError(snre);
        }
        catch(SAXNotSupportedException snse) {
            if (isLoggingError())
                logError(snse);

        }
    }
    
    
    /*
     * Sets the handlers on the xml reader
     */
    public void setHandlersForXMLReader(XMLReader pReader, ModifyHandler pContentHandler) {
        pReader.setContentHandler(pContentHandler);
        // Parse problems are reported to this service's warning, error and fatalError methods.
        // Entities are resolved through the schema manager.
        pReader.setErrorHandler(this);
        pReader.setEntityResolver(getSchemaManager());
    }

    
    /* 
     * returns a cache for the currently parsed descriptor. <p> If this cache does 
     * not exist, it does create it.
     *
     * @param pCacheKey the key for this cache. This is suposed to be the item 
     * descriptor name or the table name.
     * 
     * @return a reference to the HashSet holding the ids of the gsa table
     */
    public synchronized HashSet<String> getCache(String pCacheKey) {
	    // Always creates the set when it is absent, so the result is never null.
	    return getCache(pCacheKey, true);
    }

    /** 
     * returns a cache for the currently parsed descriptor. <p> If this cache does 
     * not exist and pCreate is true, it does create it.
     * @param pCacheKey the key for this cache. This is suposed to be the item 
     * descriptor name or the table name.
     * @param pCreate - whether to create the cache if it does not exist.
     * @return a reference to the HashSet holding the ids of the gsa table
     */
    public synchronized HashSet<String> getCache(String pCacheKey, boolean pCreate) {
        // The lookup and the put run under this object's lock, so two threads cannot create two
        // sets for the same key.
        HashSet<String> gsaIds = mGsaIdCache.get(pCacheKey);
        if (gsaIds == null && pCreate) {
            gsaIds = new HashSet<String>();
            mGsaIdCache.put(pCacheKey, gsaIds);
        }
        return gsaIds;
    }

    /**
     * To cache in case a cache needs to be retrieved and pre populated to 
     * avoid a query per item. 
     * @pCacheKey - the key for this cache. This is suposed to be the item descriptor name.
     * @pItemDescriptor - the itemdescriptor to prefill the cache with.
     * @returns the HashSet of ids for this item descriptor.
     * @throws RepositoryException if the repository fails.
     */
    public synchronized HashSet<String> prepopulateCache(String pCacheKey, 
            RepositoryItemDescriptor pItemDescriptor)
            throws RepositoryException {
        // The set is created even for descriptors that are not GSA descriptors. Those get an empty
        // set back, and no query is run.
        HashSet<String> cache = this.getCache(pCacheKey);
       
        if (!(pItemDescriptor instanceof GSAItemDescriptor))
            return cache;
        
        // check whether we did prefill this cache before.
        // if we never did bring in the items and cache the result
        // no need to hit the repository if we already have.
        if (this.mPrepopulatedCaches.contains(pCacheKey)) {
            // A key is queried at most once until clearGsaIdCache. Ids that callers add to the set
            // afterwards are kept.
            return cache;
        }

        // We did not prefill this cache 
        // so go get the ids from the repository
        if (isLoggingDebug())
            logDebug("Building id cache for: " + pCacheKey);

    
        // Versioned item descriptors are unwrapped to query the underlying descriptor
        boolean versioned=false;
        // The instanceof test above guarantees this cast succeeds.
        GSAItemDescriptor itemDescriptor = (GSAItemDescriptor) pItemDescriptor;
        if (itemDescriptor instanceof VersionItemDescriptor) {
            itemDescriptor = ((VersionItemDescriptor)itemDescriptor).getWrappedDescriptor();
            versioned=true;
        }

        // The query is unconstrained, so it selects every item of the (possibly unwrapped)
        // descriptor in one call instead of one query per item.
        Clause allItemsQuery = (Clause)itemDescriptor.getGSARepositoryView().getQueryBuilder().createUnconstrainedQuery();
        // Each element is cast to GSAId below, so the list must hold only ids.
        List gsaIdsList = itemDescriptor.executeSingleQuery(allItemsQuery, null, 0,-1);
        
        if (gsaIdsList != null) {
            Iterator i = gsaIdsList.iterator();
            GSAId gsaId = null;
            String idString;
            while (i.hasNext()) {
                gsaId = (GSAId)i.next();
                idString = gsaId.toString();
                
                // Versioned ids carry the version appended after the last
                // id separator; only the intrinsic key is cached
                if (versioned) {
                    // The separator comes from the wrapped descriptor, the one that was queried.
                    char idSeparator = itemDescriptor.getIdSeparator();
                    // For example, with separator ':' the id "prod1:3" becomes "prod1". An id
                    // without the separator makes lastIndexOf return -1, and substring then
                    // throws.
                    int lastIdSeparator = idString.lastIndexOf(Character.toString(idSeparator));
                    idString = idString.substring(0, lastIdSeparator);
                }
                
                // The set collapses duplicates, for example two versions of the same item.
                cache.add(idString);
            }
        }
        
        // The key is marked only after the query succeeds. If the query throws, the next call
        // retries, while the empty set stays in mGsaIdCache.
        this.mPrepopulatedCaches.add(pCacheKey);
        
        return cache;
    }    
} // end of ModifyService class
