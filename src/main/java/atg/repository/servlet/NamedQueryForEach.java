package atg.repository.servlet;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.droplet.ForEach;
import atg.nucleus.naming.ParameterName;
import atg.repository.NamedQueryView;
import atg.repository.ParameterSupportView;
import atg.repository.Query;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * A servlet that renders an output parameter once for each row returned
 * by a Named Query.
 * <p>
 * This servlet takes a "queryName" parameter whose value specifies the name
 * of a Named Query in the repository view.
 * A Named Query is a query that has been registered on a RepositoryView under
 * a name.
 * <p>
 * The optional "inputParams" parameter allows you to pass input parameters
 * to the query.  The parameter value must match the parameters that are
 * required by the query.
 * <p>
 * The following parameters are required/supported by this servlet:
 * <UL>
 *   <LI> repository - name of repository component to query
 *   <LI> itemDescriptor - name of ItemDescriptor to use for the query
 *       to return.  Implicitly requires a NamedQueryView for that descriptor.
 *   <LI> queryName -- the name of a previously registered Named Query
 *       on the view.
 *   <LI> inputParams -- optional list of comma-delimited parameters.
 *       You can provide the value of a request parameter by using the 
 *       :param_name syntax as one of the comma-separated values.
 *   <LI> sortProperties - zero or more repository item properties To sort
 *       query results by.  See atg.droplet.ForEach
 *   <LI> reverseOrder - boolean; to sort items in reverse order.  See atg.droplet.ForEach
 *   <LI> outputStart - rendered before any output tags, if array is not empty
 *   <LI> outputEnd - rendered after any output tags, if array is not empty
 *   <LI> output - rendered once for each array element
 *   <LI> empty - rendered if array is empty
 *   <LI> error - rendered if a RepositoryException is thrown.
 * </UL>
 * The following querystring parameters are set:
 * <UL><LI> index - loop index (0-based)
 *     <LI> count - loop count (1-based)
 *     <LI> size - array size
 *     <LI> element - current array element
 * </UL>
 * The following querystring parameters are output if an error occurs:
 * <UL><LI> repositoryException - the Repository Exception thrown
 * </UL>
 * <P/>
 * The following example will display the User Info that version changed since the
 * given version
 * <p/>
 * <dsp:droplet name="NamedQueryForEach">
 *   <dsp:param bean="Repository" name="repository"/>
 *   <dsp:param name="itemDescriptor" value="UserInfo"/>
 *   <dsp:param name="queryName" value="version_changed_since"/>
 *   <dsp:param name="inputParams" value="ConfigVersion, :version_number"/>
 *   <dsp:oparam name="output">
 *     <dsp:valueof param="element.id"/><br>
 *   </dsp:oparam>
 *   <dsp:oparam name="empty">
 *     no items changed since version <dsp:valueof param="version_number"/>
 *   </dsp:oparam>
 *   <dsp:oparam name="error">
 *     Couldn't read user Info.
 *   </dsp:oparam>
 * </dsp:droplet>
 * </p>
 **/
public class NamedQueryForEach extends ForEach {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/NamedQueryForEach.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Request Parameter Names
  //-------------------------------------
  /** Name of the repository component to query. */
  public static final ParameterName REPOSITORY = ParameterName.getParameterName("repository");
  /** Name of ItemDescriptor to use for the query to return. */
  public static final ParameterName ITEM_DESCRIPTOR = ParameterName.getParameterName("itemDescriptor");
  /** Name of the Named Query previously registered on the repository view.*/
  public static final ParameterName QUERY_NAME = ParameterName.getParameterName("queryName");
  /** The transaction manager component to use, if any? */
  public static final ParameterName TRANSACTION_MANAGER = ParameterName.getParameterName("transactionManager");
  /** Rendered if there is an error constructing or executing query. */
  public static final ParameterName ERROR = ParameterName.getParameterName("error");
  /** query input parameters.*/
  public static final ParameterName INPUT_PARAMS = ParameterName.getParameterName("inputParams");

  // Output Parameters
  public static final String REPOSITORY_EXCEPTION = "repositoryException";

  //-------------------------------------
  // constants
  //-------------------------------------
  final static String MY_RESOURCE_NAME = "atg.droplet.DropletResources";

  /**
   * Loaded once at class initialization with the licensed default locale; only the debug message
   * for a null result reads it.
   */
  private static ResourceBundle sResourceBundle =
  ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
  
  //-------------------------------------
  // Method: service
  //-------------------------------------
  /**
   * Execution entrypoint for servlet beans.
   */
  public void service ( DynamoHttpServletRequest pRequest,
                        DynamoHttpServletResponse pResponse )
       throws ServletException, IOException
  {
    Object results = null;
    try {
      results = getResults(this, pRequest, pResponse);
    }
    catch (RepositoryException re) {

      // Only RepositoryException renders "error"; ServletExceptions for missing or invalid
      // parameters propagate to the caller instead.
      if (isLoggingError()) {
        logError("Unable to execute query due to RepositoryException: " + re);
      }
      pRequest.setParameter(REPOSITORY_EXCEPTION, re);
      pRequest.serviceLocalParameter(ERROR, pRequest, pResponse);
      return;
    }
    // if there are no results, render the empty oparam and return
    if (results == null) {
      if (isLoggingDebug())
        logDebug(ResourceUtils.getMsgResource("noArray",
                                              MY_RESOURCE_NAME,
                                              sResourceBundle));

      pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);
      return;
    }

    // Sort on the results array, producing another new array.
    results = getSortedArray(this, results, pRequest);

    // get element parameter name
    String elementName = pRequest.getParameter(ELEMENT_NAME);
    if (elementName == null)
      elementName = "element";

    // get index parameter name
    String indexName = pRequest.getParameter(INDEX_NAME);
    if (indexName == null)
      indexName = "index";

    serviceArray ((Object[])results, indexName, elementName, pRequest, pResponse);
  } //-- service(DynamoHttpServletRequest, DynamoHttpServletResponse)


  /** 
   * Returns an array of RepositoryItems.
   **/

  static RepositoryItem[] getResults( DynamoServlet pServlet,
                                      DynamoHttpServletRequest pRequest, 
                                      DynamoHttpServletResponse pResponse )
     throws ServletException, RepositoryException, IOException {
    // get repository parameter. if less, blow up!
    Repository rep = null;
    // The repository may be passed as a component or as a name resolved through the request. A
    // missing or unresolved value fails before any transaction starts.
    Object obj = pRequest.getLocalParameter(REPOSITORY);
    if (obj != null) {
      // handle repository being specified either by name or by actual component
      if (obj instanceof Repository)
        rep = (Repository) obj;
      else if (obj instanceof String)
        rep = (Repository) pRequest.resolveName((String)obj);
      if (rep == null)
        throw new ServletException("passed parameter '" + REPOSITORY +
                                   "' does not refer to a valid repository");
    }
    else
      throw new ServletException("required parameter '" + REPOSITORY +
                                 "' not passed to droplet");

    // get item descriptor parameter. if less, blow up!
    obj = pRequest.getLocalParameter(ITEM_DESCRIPTOR);
    if (obj == null)
      throw new ServletException("required parameter '" + ITEM_DESCRIPTOR +
                                 "' not passed to droplet");
    // The descriptor value is cast to String, so it must be passed as a name.
    RepositoryItemDescriptor desc = rep.getItemDescriptor((String)obj);

    if (desc == null)
      throw new ServletException("invalid ItemDescriptor passed to droplet");
    

    //------------------------------------------------
    // execute the query
    //------------------------------------------------
    RepositoryView view = desc.getRepositoryView();

    String queryName = null;

    obj = pRequest.getLocalParameter(QUERY_NAME);
    if (obj != null)
       queryName = (String)obj;
    else throw new ServletException("required parameter '" + QUERY_NAME +
                                 "' not passed to droplet");
    // The transaction starts only after the required parameters are checked. Everything below,
    // including the ServletExceptions for a missing query or wrong view type, still passes through
    // the commit in finally.
    Transaction trx =  ensureTransaction(pServlet, pRequest);
    try {
      if (view instanceof NamedQueryView) {
        NamedQueryView nView = (NamedQueryView) view;
        Query namedQuery = nView.getNamedQuery(queryName);
        if (namedQuery == null)
          throw new ServletException("Unable to find a query named " + queryName +
                                     " in view " + view.getViewName());
        String inputParamsString = (String) pRequest.getLocalParameter(INPUT_PARAMS);
        // An absent or empty inputParams runs the query without arguments, which also works on a
        // view that is not a ParameterSupportView.
        if (StringUtils.isEmpty(inputParamsString)) {
          return nView.executeQuery(namedQuery);
        }
        // Example: "ConfigVersion, :version_number" yields "ConfigVersion" and ":version_number"
        // after trimming. The first is passed as that string; the second becomes the object held
        // in the request parameter version_number. The count and order must match the query's
        // parameters.
        String[] inputParams = StringUtils.splitStringAtCharacter(inputParamsString, ',');
        Object[] rawParams = new Object [inputParams.length];
        for (int i = 0; i < rawParams.length; i++) {
          rawParams[i] = convertParams(pRequest, inputParams[i].trim());
        }
        if (view instanceof ParameterSupportView)
          return ((ParameterSupportView)view).executeQuery(namedQuery,rawParams);
        else 
          throw new ServletException("view " + view.getViewName() +
                                     " is not a ParameterSupportView");
      }
      throw new ServletException("view " + view.getViewName() +
                                 " is not a NamedQueryView");
    }
    catch (RepositoryException re) {
      if (pServlet.isLoggingError())
        pServlet.logError("unable to execute query due to RepositoryException", re);

      // Logged here and again by service before it renders "error".
      throw re;
    }
    finally {
      // trx is non-null only when ensureTransaction began it, so a transaction already active on
      // entry is left for its owner to finish. Rollback and heuristic outcomes at commit are not
      // reported.
      if (trx != null) {
        try {
          trx.commit();
        }
        catch (RollbackException exc) {
        }
        catch (HeuristicMixedException exc) {
        }
        catch (HeuristicRollbackException exc) {
        }
        catch (SystemException exc) {
          // we don't expect this exception
          if (pServlet.isLoggingError()) {
            pServlet.logError("Failure during transaction commit", exc);
          }
        }
      } //-- if (trx != null)
    } //-- end finally
  } //-- getResults
  


  /**
   * Converts a query parameter: values starting with ':' are replaced by
   * the request parameter of that name, others are used as they are.
   **/
  static Object convertParams (DynamoHttpServletRequest pRequest, String pParam)  
                                              throws ServletException {
    // Plain values are passed on as strings; only a value beginning with ':' is replaced.
    if (pParam == null)
      return null;
    if (!pParam.startsWith(":"))
      return pParam;
    // The value is fetched with getObjectParameter, so it keeps its own type rather than being
    // turned into a string.
    Object raw = pRequest.getObjectParameter(pParam.substring(1));
    if (raw == null)
      throw new ServletException
        ("parameter ["+ pParam +"] required by query was not passed to droplet");
    return raw;
  }


  //-------------------------------------
  // Method: ensureTransaction()
  //-------------------------------------
  /**
   * Begins a transaction using the transaction manager passed in the
   * transactionManager parameter, if no transaction is active.
   *
   * Notice that if no transaction exists upon entry into the droplet
   * and no transaction is created, then no transaction will be returned
   * and thus, no transaction will be committed (upon exit from the droplet).
   */
  private static Transaction ensureTransaction (DynamoServlet pServlet, DynamoHttpServletRequest pRequest)
    throws ServletException
  {
      // Without a transactionManager parameter, the query runs in whatever transaction is already
      // active, if any.
      Object tmp = pRequest.getLocalParameter(TRANSACTION_MANAGER);
      if (tmp == null) {
          return null;
      }
      if (tmp instanceof TransactionManager) {
          TransactionManager trxMgr = (TransactionManager) tmp;
          try {
              Transaction trx = trxMgr.getTransaction();
              // Begins a transaction only when none is bound to the thread. NotSupportedException
              // from begin leaves the result null.
              if (trx == null) {
                  trxMgr.begin();
                  return trxMgr.getTransaction();
              }
          }
          catch (NotSupportedException exc) {
          }
          catch (SystemException exc) {
              // we don't expect this exception
              if (pServlet.isLoggingError()) {
                  pServlet.logError("failure getting transaction: " + exc);
              }
          }
      }
      else {
          // A value of the wrong type is an error, unlike a missing one.
          throw new ServletException(TRANSACTION_MANAGER + " parameter to droplet is not a TransactionManager object");
      }

      return null;
  }

} // class NamedQueryForEach

//-----------------------------------------------------------------------------
