package atg.webservice;

import atg.adapter.gsa.GSARepository;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.SecurityConfiguration;
import atg.security.SecurityContext;
import atg.security.SecurityPolicy;
import atg.security.StandardAccessRights;
import atg.security.UserAuthority;
import atg.security.util.PersistedSecuredObjectDescriptor;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.Servlet;

/**
 * Checks EXECUTE access to Nucleus component methods through secured objects kept in a repository
 * and looked up by functional name. Two caches hold secured objects by repository id and security
 * configurations by policy name. When a policy cannot be resolved or a lookup fails,
 * mDefaultGrantAccess decides whether access is granted or denied.
 */
public class NucleusSecurityManager extends GenericService {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/webservice/NucleusSecurityManager.java#2 $$Change: 651448 $";

    //--------------------------------------------------------------------------
    // Property names of the secured object repository items that are pre-fetched
    // by the ordered unconstrained query.
    static final String[] PREFETCH_PROP_NAMES = new String[] {
        "id",
        "functionalName",
        "policy",
        "ACL"
    };

    //-------------------------------------
    // member variables
    //-------------------------------------

    Hashtable mIdToSecuredObject = new Hashtable();

    /**
     * Keyed only by policy name, so every object naming the same policy shares one configuration.
     * Entries are never refreshed until invalidateCaches runs.
     */
    Hashtable mPolicyToSecurityConfiguration = new Hashtable();

    UserAuthority mUserAuthority;

    PersistedSecuredObjectDescriptor mSecuredObjectDescriptor;

    //---------------------------------------------------------------------------
    // private constant array for the access rights of Nucleus components
    static final AccessRight[] sAccessRights = { StandardAccessRights.EXECUTE };

    //---------------------------------------------------------------------------
    // private constant map from access right name to AccessRight object;
    // this is used by the AccessControlList in validating and constructing
    // from a security status string
    static Map sAccessRightsMap = createAccessRightsMap();

    //-------------------------------------
    // properties
    //-------------------------------------
    boolean mDefaultGrantAccess;
    boolean mValidateOnStartup;
    boolean mValidatePolicies = true;
    int mItemsPerPage = 50;
    /**
     * Has no configuration and no secured object. It is used only to parse ACL strings against
     * sAccessRightsMap, and it is null until doStartService has run.
     */
    SecurityContext mEmptySecurityContext;

    /**
     * The Default ACL for newly added items.
     */
    String mDefaultACLForNew;
    /**
     * The default policy assigned to newly added items.
     */
    String mDefaultPolicyForNew;

    //-------------------------------------
    /**
     * Sets the property SecuredObjectDescriptor
     *
     * @beaninfo
     *        description: A wrapper object for the repository which persists the security
     *                     controls of Nucleus components.
     */
    public void setSecuredObjectDescriptor(PersistedSecuredObjectDescriptor
                                           pSecuredObjectDescriptor) {
        mSecuredObjectDescriptor = pSecuredObjectDescriptor;
    }

    public PersistedSecuredObjectDescriptor getSecuredObjectDescriptor() {
        return mSecuredObjectDescriptor;
    }

    /**
     * Sets the property UserAuthority
     *
     * @beaninfo
     *        description: The source of user authority.
     */
    public void setUserAuthority(UserAuthority pUserAuthority) {
        mUserAuthority = pUserAuthority;
    }

    public UserAuthority getUserAuthority() {
        return mUserAuthority;
    }

    /**
     * Sets the property DefaultGrantAccess
     *
     * @beaninfo
     *        description: Determines what access is granted in certain indeterminate
     *                     cases, such as if the policy cannot resolve or there is
     *                     a problem retrieving a repository item. If true, then access
     *                     is granted, otherwise it is denied. The default is false.
     */
    public void setDefaultGrantAccess(boolean pDefaultGrantAccess) {
        mDefaultGrantAccess = pDefaultGrantAccess;
    }

    public boolean isDefaultGrantAccess() {
        return mDefaultGrantAccess;
    }

    /**
     * Sets the property ValidateOnStartup
     *
     * @beaninfo
     *        description: If true, then the persisted security data is validated
     *                     when the service starts, and a failure causes a
     *                     ServiceException.
     */
    public void setValidateOnStartup(boolean pValidateOnStartup) {
        mValidateOnStartup = pValidateOnStartup;
    }

    public boolean isValidateOnStartup() {
        return mValidateOnStartup;
    }

    /**
     * Sets the property ValidatePolicies
     *
     * @beaninfo
     *        description: If true, then validation checks each specified policy
     *                     against the current set of modules.
     */
    public void setValidatePolicies(boolean pValidatePolicies) {
        mValidatePolicies = pValidatePolicies;
    }

    public boolean isValidatePolicies() {
        return mValidatePolicies;
    }


    /**
     * Sets the property ItemsPerPage
     *
     * @beaninfo
     *        description: How many items to retrieve from a repository query at a time.
     *                     The default is 50.
     */
    public void setItemsPerPage(int pItemsPerPage) {
        mItemsPerPage = pItemsPerPage;
    }

    public int getItemsPerPage() {
        return mItemsPerPage;
    }


    /**
     * Sets the property DefaultPolicyForNew
     *
     * @beaninfo
     *        description: The default policy when adding a repository
     *                     item. This might be a security policy path like /atg/secpol/AdminsPolicy
     *                     or a Nucleus component path like /atg/myapp/AuthorizationService.
     */
    public void setDefaultPolicyForNew(String pDefaultPolicyForNew) {
        mDefaultPolicyForNew = pDefaultPolicyForNew;
    }

    public String getDefaultPolicyForNew() {
        return mDefaultPolicyForNew;
    }


    /**
     * Sets the property DefaultACLForNew
     *
     * @beaninfo
     *        description: The default array of principals and the access rights they
     *                     have for the component.
     */
    public void setDefaultACLForNew(String pDefaultACLForNew) {
        mDefaultACLForNew = pDefaultACLForNew;
    }

    public String getDefaultACLForNew() {
        return mDefaultACLForNew;
    }


    //---------------------------------------------------------------------------
    // method: getAccessRights
    /**
     * The access rights are Execute.
     */
    public AccessRight[] getAccessRights() {
        return sAccessRights;
    }

    //---------------------------------------------------------------------------
    // method: getAccessRightsMap
    public Map getAccessRightsMap() {
        return sAccessRightsMap;
    }

    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    // method: hasAccess()
    // Determines if the user has access to execute the given method on the given
    // Nucleus component.
    public boolean hasAccess(String pFunctionalName, String pNucleusName,
            String pMethodName, Map pArgs) {
        // A repository failure under default grant is logged as a warning and grants access.
        // Otherwise it is logged as an error and denies access. A SecurityException is logged only
        // at debug level, and the result simply follows mDefaultGrantAccess.
        try {
            NucleusSecuredObject objSecure = getSecuredObject(pFunctionalName);
            // A null policy means it failed to resolve. With default grant on, access is granted
            // without evaluating the ACL at all.
            if (mDefaultGrantAccess &&
                    objSecure.getSecurityContext().getSecurityPolicy()== null) {
                if (isLoggingDebug ())
                    logDebug("Granting access to functional area '" + pFunctionalName +
                    "' because policy could not be resolved and default is 'grant access'.");
                return true;
            }
            // The wrapper pairs the secured object with this particular call's component, method
            // and arguments. EXECUTE is the only right this manager defines.
            NucleusSecuredWrapper wrapper = new NucleusSecuredWrapper(
                    objSecure, pNucleusName, pMethodName, pArgs);
            if (!wrapper.hasAccess(StandardAccessRights.EXECUTE))
                return false;
            return true;
        }
        catch (RepositoryException e) {
            String strMessage = "Problem checking access for functional area '" +
                    pFunctionalName + "' for method '" + pMethodName +
                    "' of Nucleus component '" + pNucleusName;

            if (mDefaultGrantAccess) {
                if (isLoggingWarning ()) logWarning(strMessage, e);
                return true;
            }
            logError(e);
            return false;
        }

        catch (atg.security.SecurityException e) {
            if (isLoggingDebug ()) {
                String strMessage = "Problem checking access for functional area '" +
                        pFunctionalName + "' for method '" + pMethodName +
                        "' of Nucleus component '" + pNucleusName;
                logDebug(strMessage, e);
            }
            if (mDefaultGrantAccess)
                return true;
            return mDefaultGrantAccess;
        }
    }

    //---------------------------------------------------------------------------
    public void doStartService() throws ServiceException {
        // Must be built before validate(), because validateACL parses through this context.
        mEmptySecurityContext = new SecurityContext (null, getUserAuthority(),
                sAccessRights, sAccessRightsMap, null);

        // Only a failed repository query stops startup. The negative count of invalid items is
        // ignored here, and those items are just logged by validateItem.
        if (isValidateOnStartup()) {
            try {
                validate();
            }
            catch (atg.security.SecurityException e) {
                throw new ServiceException(e.toString(), e);
            }
        }
    }

    //---------------------------------------------------------------------------
    // method: getSecuredObject()
    /**
     * Returns the cached secured object for the given repository id, creating
     * and caching it if it is not cached yet.
     */
    public NucleusSecuredObject getSecuredObject(String pRepositoryId) throws
        RepositoryException, atg.security.SecurityException {

        NucleusSecuredObject result = (NucleusSecuredObject) mIdToSecuredObject.get(pRepositoryId);
        if (null == result) {
            // Passes true for "exists" and true for the policy flag, unlike
            // getUnpoliciedSecuredObject. The object is cached for later calls with the same id.
            result = new NucleusSecuredObject(mSecuredObjectDescriptor, this,
                    pRepositoryId, true, true);
            mIdToSecuredObject.put(pRepositoryId, result);
        }
        return result;
    }

    //---------------------------------------------------------------------------
    // method: getUnpoliciedSecuredObject()
    /**
     * Creates a secured object for the given repository id that is not
     * resolved against a security policy. The object is not cached.
     */
    NucleusSecuredObject getUnpoliciedSecuredObject(String pRepositoryId,
            boolean pExists) throws RepositoryException,
            atg.security.SecurityException {

        // Not cached, so each call builds a new object and the caches are left untouched.
        return new NucleusSecuredObject(mSecuredObjectDescriptor, this,
                pRepositoryId, pExists, false);
    }

    //---------------------------------------------------------------------------
    // method: createSecuredObject
    /**
     * Creates a secured object from the given parameters. A null policy is
     * replaced by the default policy for new items.
     */
    public NucleusSecuredObject createSecuredObject(String
            pFunctionalName, String pPolicy, AccessControlList pAccessRights)
        throws atg.security.SecurityException {

        // The default may also be null if DefaultPolicyForNew was never configured.
        if (pPolicy == null)
            pPolicy = getDefaultPolicyForNew();

        try {
            // Passes false for "exists" because the item is being created. The new object is not
            // put into mIdToSecuredObject, so getSecuredObject later builds its own instance.
            NucleusSecuredObject objNew = new NucleusSecuredObject
                    (mSecuredObjectDescriptor, this, pFunctionalName, false, true);
            objNew.create(pPolicy, pAccessRights);
            return objNew;
        }
        catch (RepositoryException e) {
            throw new atg.security.SecurityException("Error creating '" +
                pFunctionalName + "' with policy '" + pPolicy + "'", e);
        }
    }

    //---------------------------------------------------------------------------
    // method: deleteSecuredObject()
    /**
     * Deletes the secured object with the given id from the repository
     */
    public void deleteSecuredObject(String pFunctionalName)
        throws atg.security.SecurityException {

        // begin() logs rather than throws on failure, so the finally block always reaches end().
        TransactionDemarcation td = new TransactionDemarcation();
        begin(td);
        try {
            // The functional name is used directly as the repository id. The cache entry is
            // dropped only after removeItem succeeds, so a failed delete leaves it cached.
            getRepository().removeItem(pFunctionalName,
                    getRepository().getDefaultViewName());
            mIdToSecuredObject.remove(pFunctionalName);
        }
        catch (RepositoryException e) {
            String strMessage = "Problem deleting '" + pFunctionalName +
                    "': " + e;
            logError (strMessage, e);
            // The thrown exception carries only the message; the cause appears in the log.
            throw new atg.security.SecurityException(strMessage);
        }
        finally {
            end(td);
        }
    }

    //---------------------------------------------------------------------------
    // method: createSecuredObject
    /**
     * Creates a secured object from the given parameters, parsing the ACL
     * from the given string.
     */
    public NucleusSecuredObject createSecuredObject(String
            pFunctionalName, String pPolicy, String pAccessRights)
        throws atg.security.SecurityException {

        // Parsed with mEmptySecurityContext, so only right names found in sAccessRightsMap are
        // accepted, and the service must already be started.
        AccessControlList acl = AccessControlList.parse(pAccessRights, mEmptySecurityContext);
        return createSecuredObject(pFunctionalName, pPolicy, acl);
    }

    //--------------------------------------------------------------------------
    // method: invalidateCaches()
    /**
     * Clears all internal security data and also invalidates the caches of the
     * underlying repository if it is a GSARepository.
     */
    public synchronized void invalidateCaches() {
        // Clearing the policy cache makes each policy resolve again on next use, so a policy that
        // failed earlier can be picked up. Repositories other than GSARepository keep their own
        // caches.
        mIdToSecuredObject.clear();
        mPolicyToSecurityConfiguration.clear();
        if (getRepository() instanceof GSARepository)
            ((GSARepository) getRepository()).invalidateCaches ();
    }

    //--------------------------------------------------------------------------
    // method: validate()

    /**
     * Validates all items in the persisted security data. This method will
     * throw a SecurityException if the repository query fails. It returns a
     * negative count of invalid items.
     *
     */
    public int validate() throws atg.security.SecurityException {
        // Runs one transaction over every item, sorted by id. Each invalid item lowers the count
        // by one: 3 bad items out of 10 return -3, and 0 means all passed. A repository failure
        // becomes a SecurityException carrying only the exception text.
        RepositoryItem[] items;
        int badCount = 0;

        TransactionDemarcation td = new TransactionDemarcation();
        try {
            begin(td);
            items = executeOrderedUnconstrainedQuery();
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    if (! validateItem(items[i]))
                        badCount--;
                }
            }
        }
        catch (RepositoryException e) {
            throw new atg.security.SecurityException(e.toString());
        }
        finally {
            end(td);
        }
        return badCount;
    }

    //--------------------------------------------------------------------------
    // method: validateItem()
    /**
     * Validates the given security item's policy and access control
     * specification, logging any problems. Returns false if the policy is
     * missing or cannot be resolved or the ACL cannot be parsed.
     */
    public boolean validateItem(RepositoryItem pItem) {
        boolean bValid = true;
        // Reads the three prefetched properties. ACL is stored as an array of string fragments.
        String strFunctionalName = (String) pItem.getPropertyValue
                ("functionalName");
        String strPolicy = (String) pItem.getPropertyValue
                ("policy");
        String[] rgstrACL = (String[]) pItem.getPropertyValue
                ("ACL");
        if (isLoggingDebug())
            logDebug("Validating Nucleus security configuration for functional name '" +
                    strFunctionalName + "'");
        // Fragments are joined with no separator, e.g. {"EXEC", "UTE"} gives "EXECUTE". A null or
        // empty array gives null, and the ACL check is then skipped.
        String strACL = concatenate(rgstrACL);

        if (strPolicy == null) {
            logError("Nucleus security configuration for functional name '" +
                strFunctionalName + "' is missing a policy.");
                bValid = false;
        }
        else {
            // With mValidatePolicies false, only the presence of a policy name is checked.
            if (mValidatePolicies) {
                try {
                    SecurityPolicy policy = resolvePolicy(strPolicy, strFunctionalName);
                    // Note that resolvePolicy returns null if mDefaultGrantAccess is
                    // true and the policy fails to resolve.
                    if (policy == null) {
                        logError("Nucleus security configuration for functional name '" +
                                strFunctionalName + "' specifies policy '" + strPolicy +
                                "' which failed to resolve. " +
                                "(Does not exist in current set of modules?)");
                        bValid = false;
                    }
                }
                catch (atg.security.SecurityException e) {
                    // Reached when mDefaultGrantAccess is false and the policy fails to resolve.
                    logError("Nucleus security configuration for functional name '" +
                            strFunctionalName + "' is specifies policy '" +
                            strPolicy + "' which failed to resolve.", e);
                    bValid = false;
                }
            }
        }

        // Policy problems are already recorded in bValid; a missing ACL does not change the
        // result.
        if (strACL == null)
            return bValid;

        // validate the ACL with explicit functional name
        if (null != validateACL(strACL, strFunctionalName))
            bValid = false;
        return bValid;
    }

    //--------------------------------------------------------------------------
    // method: validateFuncName
    /**
     * Returns null if the given functional name has allowed characters. Otherwise,
     * an error message is returned.
     */
    public String validateFuncName(String pFuncName) {
        // Only ASCII letters, digits and - _ . / pass. "a/b.c_d-1" returns null, while "a b" fails
        // at offset 1. A non-ASCII letter also fails.
        if (pFuncName == null || pFuncName.equals ("")) {
            return "A Functional name is required";
        }
        for (int i = 0; i < pFuncName.length(); i++) {
            char chCur = pFuncName.charAt(i);
            if (chCur >= '0' && chCur <= '9') continue;
            if (chCur >= 'a' && chCur <= 'z') continue;
            if (chCur >= 'A' && chCur <= 'Z') continue;
            if (chCur == '-' || chCur == '_') continue;
            if (chCur == '.' || chCur == '/') continue;
            return "A functional name can only include the characters A-Z, a-z, "
                +
                    "0-9, '.', '/', '_', and '-'. Illegal character" +
                    " at offset " + i + " of '" + pFuncName + "'";
        }
        return null;
    }

    //---------------------------------------------------------------------------
    // method: validateACL()

    /**
     * Validates the given ACL and returns null on success or a detailed message
     * on failure. Refer to AccessControlList for the grammar.
     */
    public String validateACL(String pACL, String pFunctionalName) {
        // Returns null when the ACL parses and a message otherwise.
        if (pACL == null) {
            // A missing ACL is accepted here.
            return null;
        }
        try {
            AccessControlList.parse(pACL, mEmptySecurityContext);
            return null;
        }
        catch (ThreadDeath e) {
            throw e;
        }
        catch (Throwable e) {
            // Without a functional name, the parser's own message is returned, or "Invalid format"
            // when it has none. With a name, the message is prefixed with the functional name and
            // the ACL.
            if (pFunctionalName == null) {
                logError("'" + pACL + "'", e);
                if (e.getMessage() == null)
                    return "Invalid format";
                return e.getMessage();
            }
            String strMsg = "Nucleus security configuration for functional name '" +
                    pFunctionalName +
                    "' failed to validate ACL '" + pACL + "'";
            logError(strMsg, e);
            return strMsg + ": " + e.toString();
        }
    }

    //---------------------------------------------------------------------------
    // method: getSecurityContextForPolicyAndObject()
    SecurityContext getSecurityContextForPolicyAndObject(String pPolicyName,
            String pObjectName, Object pSecuredObject)
        throws atg.security.SecurityException {

        // The configuration is shared per policy name, while the returned context is specific to
        // this secured object.
        SecurityConfiguration sconfig = getSecurityConfigForPolicy(pPolicyName, pObjectName);
        return new SecurityContext(sconfig, pSecuredObject);
    }

    //---------------------------------------------------------------------------
    // method: getSecurityConfigForPolicy()
    SecurityConfiguration getSecurityConfigForPolicy(String pPolicyName,
            String pObjectName) throws atg.security.SecurityException {

        SecurityConfiguration sconfig = (SecurityConfiguration)
                mPolicyToSecurityConfiguration.get(pPolicyName);

        // The first lookup for a policy resolves it and caches the result. Under default grant, a
        // configuration with a null policy is cached and stays until invalidateCaches. pObjectName
        // only affects messages from that first resolution.
        if (sconfig == null) {
            SecurityPolicy policy = resolvePolicy(pPolicyName, pObjectName);
            sconfig = new SecurityConfiguration(policy,
                    getUserAuthority(), sAccessRights, sAccessRightsMap);

            // Cache policy name -> security config
            mPolicyToSecurityConfiguration.put(pPolicyName, sconfig);
        }
        return sconfig;
    }

    //---------------------------------------------------------------------------
    // method: resolvePolicy()
    /**
     * @param pPolicyName - Nucleus name of the policy
     * @param pName - name the policy is specified for, used in messages
     * @return a SecurityPolicy item; null if it cannot be resolved and
     * default access is granted
     */
    public SecurityPolicy resolvePolicy(String pPolicyName, String pName)
        throws atg.security.SecurityException {

        SecurityPolicy policy = null;
        try {
            // Any Throwable here, including a ClassCastException when the component is not a
            // SecurityPolicy, is logged and treated as unresolved.
            policy = (SecurityPolicy) resolveName (pPolicyName);
        }
        catch (ThreadDeath e) {
            throw e;
        }
        catch (Throwable e) {
            String strMsg = "Exception while resolving policy '" + pPolicyName +
                    "' specified for '" + pName + "'";
            logError(strMsg, e);
        }
        if (policy == null) {
            // The policy cannot be resolved.
            String strMsg =
                    "Cannot find policy '" + pPolicyName +
                    "' specified for '" + pName + "'";
            // Without default grant, an unresolved policy always throws. With it, only a warning
            // is logged and null is returned.
            if (!mDefaultGrantAccess) {
                // Throw the exception to the caller of this method.
                throw new atg.security.SecurityException(strMsg);
            }
            if (isLoggingWarning ()) {
                logWarning(strMsg);
            }
        }
        return policy;
    }

    //-------------------------------------
    /**
     * Creates a Map of Strings to AccessRight objects. Key is name of object.
     *
     * @return Map  for lookups of AccessRight objects by name
     */
    private static synchronized Map createAccessRightsMap() {
        // Runs during static initialization. It relies on sAccessRights being declared above
        // sAccessRightsMap, because static initializers run in textual order; otherwise
        // sAccessRights would still be null here.
        Map accessRightsMap = new HashMap ();
        for (int i = 0; i < sAccessRights.length; i++) {
            accessRightsMap.put(sAccessRights[i].getName(), sAccessRights[i]);
        }
        return accessRightsMap;
    }

    MutableRepository getRepository() {
        return mSecuredObjectDescriptor.getRepository();
    }

    RepositoryView getDefaultRepositoryView() throws RepositoryException {
        return getRepository().getView
                (getRepository().getDefaultViewName());
    }


    Query getUnconstrainedQuery() throws RepositoryException {
        RepositoryView view = getDefaultRepositoryView();
        return view.getQueryBuilder().createUnconstrainedQuery();
    }

    //---------------------------------------------------------------------------
    public int executeCountQuery()  throws RepositoryException {
        return getDefaultRepositoryView ().executeCountQuery
                (getUnconstrainedQuery());
    }

    //---------------------------------------------------------------------------
    public RepositoryItem[] executeOrderedUnconstrainedQuery(

    ) throws
            RepositoryException  {
        // Start 0 and end -1 ask for all items in a single query.
        return executeOrderedUnconstrainedQuery(0, -1);
    }

    //---------------------------------------------------------------------------
    public RepositoryItem[] executeOrderedUnconstrainedQuery(
            int pStartIndex, int pEndIndex) throws
            RepositoryException  {
        Query query = getUnconstrainedQuery();
        SortDirectives sortDirectives = new SortDirectives();
        // Sorting by id keeps the order stable across calls, so start and end indexes select
        // consistent pages.
        sortDirectives.addDirective(new SortDirective("id"));
        // The prefetched properties are the ones validateItem reads.
        QueryOptions options = new QueryOptions(pStartIndex, pEndIndex,
                sortDirectives, PREFETCH_PROP_NAMES);
        return getDefaultRepositoryView(
                ).executeQuery(query, options);
    }

    //---------------------------------------------------------------------------
    RepositoryItem getRepositoryItem(String pId) throws
            RepositoryException {
        return getRepository().getItem(pId,
                getRepository().getDefaultViewName());
    }

    //---------------------------------------------------------------------------
    void begin(TransactionDemarcation td) {
        // A null repository is only logged, and begin failures are only logged. Callers carry on
        // in either case and still call end().
        if (getRepository() == null)
            logError ("Null repository in secured object descriptor");
        try {
               td.begin(mSecuredObjectDescriptor.getTransactionManager());
            }
            catch (TransactionDemarcationException e) {
                logError(e);
            }
    }

    //---------------------------------------------------------------------------
    void end(TransactionDemarcation td) {
           try {
            td.end();
        }
        catch (TransactionDemarcationException e) {
            logError(e);
        }
    }

    //---------------------------------------------------------------------------
    // concatenate()
    static String concatenate(String[] pStrings) {
        // Returns null for null or empty input; otherwise joins the elements with no separator,
        // e.g. {"a", "b"} gives "ab".
        if (pStrings == null || pStrings.length == 0)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pStrings.length; i++)
            sb.append(pStrings[i]);
        return sb.toString();
    }

    // Returns the admin servlet for this service.
    public Servlet createAdminServlet() {
        return new NucleusSecurityAdmin(this, getNucleus());
    }
}
