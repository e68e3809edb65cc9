package atg.repository.servlet;

import atg.nucleus.ServiceMap;
import atg.nucleus.naming.ParameterName;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

//--------------------------------------------------------------------------------
/**
 * This servlet implements a Repository item-lookup droplet to be used by
 * pages in a ServingDivision. By default, it searches for the item within the
 * repository specified by the 'repository' property of the droplet component.
 * If the "item descriptor" property is specified, then the item will be retrieved
 * using that item descriptor. Otherwise, the default view will be used.
 * If the item cannot be found in that repository, and the getDefaultItem
 * property is true, then the default repository is searched to see if the item
 * exists there. The id of the item to retrieve is specified using the
 * "id" parameter to the droplet. Additionally, a "repositoryKey" parameter to the
 * droplet can also be used to specify a key for a repository that has
 * been configured in the "alternateRepositories" property. Additionally,
 * an "itemDescriptor" parameter can be passed for the item descriptor to use
 * for the lookup item.
 *
 * By default, the name used to set the looked up item into the parameter of
 * the output oparam is "element". This may be changed by passing an explicit
 * elementName parameter to the droplet as an input parameter.
 *
 * Optionally, if "useParams" is set to true (default is false), then
 * the repository parameter passed to the droplet is first checked before
 * the repository property defined in this drop for use in
 * look up. If no repository is passed to this droplet as an input parameter
 * look up will continue to use this drops repository property.
 * Another feature that can be turned on or off is the ensureTransaction
 * property. If this is true (default), then a transaction is created to
 * scope the retrieval process. If false, then no transaction is created.
 *
 * This droplet also accepts an optional input parameter, "elementName".
 * If specified, the found RepositoryItem (if any) will be bound into that
 * parameter name rather than then default "element".
 * @see atg.repository.Repository.getItem()
 * @see #ensureTransaction()
 */
//--------------------------------------------------------------------------------

public class ItemLookupDroplet extends DynamoServlet {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/ItemLookupDroplet.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------------------


  //--------------------------------------------------------------------------------
  // constants

  // input parameters
  static final ParameterName ELEMENT_NAME = ParameterName.getParameterName("elementName");
  static final ParameterName REPOSITORY_PARAM = ParameterName.getParameterName("repository");
  static final ParameterName ID_PARAM = ParameterName.getParameterName("id");
  static final ParameterName REPOSITORY_KEY_PARAM = ParameterName.getParameterName("repositoryKey");
  static final ParameterName ITEM_DESCRIPTOR_PARAM = ParameterName.getParameterName("itemDescriptor");

  // output parameters
  static final String ELEMENT  = "element";
  /**
   * Holds the RepositoryException from a failed lookup, which is then visible inside the "empty"
   * oparam.
   */
  static final String ERROR  = "error";

  // open parameter names
  static final String OUTPUT_OPARAM = "output";
  static final String EMPTY_OPARAM = "empty";

  //--------------------------------------------------------------------------------


  //--------------------------------------------------------------------------------
  // member variables

  Repository mRepository;

  String mItemDescriptor;

  ServiceMap mAlternateRepositories;

  //--------------------------------------------------------------------------------


  //--------------------------------------------------------------------------------
  // properties

  /**
   * sets the value of property "repository"
   **/
  public void setRepository (Repository pRepository)
  {
    mRepository = pRepository;
  } //-- setRepository

  /**
   * returns the value of property "repository"
   **/
  public Repository getRepository ()
  {
    return mRepository;
  } //-- getRepository

  /**
   * Sets the value of property "itemDescriptor"
   **/
  public void setItemDescriptor (String pItemDescriptor)
  {
    mItemDescriptor = pItemDescriptor;
  } //-- setItemDescriptor

  /**
   * Returns the value of property "itemDescriptor"
   **/
  public String getItemDescriptor ()
  {
    return mItemDescriptor;
  } //-- getItemDescriptor


  /**
   * Sets the map of alternate repositories that can be used to lookup
   * items depending on the provided 'repositoryKey' parameter.
   **/
  public void setAlternateRepositories (ServiceMap pAlternateRepositories)
  {
    mAlternateRepositories = pAlternateRepositories;
  } //-- setAlternateRepositories

  /**
   * Returns the map of alternate repositories that can be used to lookup
   * items depending on the provided 'repositoryKey' parameter.
   **/
  public ServiceMap getAlternateRepositories ()
  {
    return mAlternateRepositories;
  } //-- getAlternateRepositories


  TransactionManager mTransactionManager;

  /**
   * Sets the transaction manager
   **/
  public void setTransactionManager (TransactionManager pTransactionManager)
  {
    mTransactionManager = pTransactionManager;
  } //-- setTransactionManager

  /**
   * Returns the transaction manager.  If transaction manager is not set and
   * repository is a RepositoryImpl, then it will return the
   * RepositoryImpl's TransactionManager.
   **/
  public TransactionManager getTransactionManager ()
  {
    // The repository's manager is cached on first use, so replacing the repository later keeps the
    // earlier manager. A repository that is not a RepositoryImpl leaves this null, which disables
    // transactions.
    if (mTransactionManager == null) {
      if (getRepository() instanceof RepositoryImpl) {
        mTransactionManager =
          ((RepositoryImpl)getRepository()).getTransactionManager();
      }
    }
    return mTransactionManager;
  } //-- getTransactionManager


  boolean mEnsureTransaction = true;

  /**
   * Sets the value of property "ensureTransaction"
   **/
  public void setEnsureTransaction (boolean pEnsureTransaction)
  {
    mEnsureTransaction = pEnsureTransaction;
  } //-- setEnsureTransaction

  /**
   * Returns the value of property "ensureTransaction"
   **/
  public boolean isEnsureTransaction ()
  {
    return mEnsureTransaction;
  } //-- isEnsureTransaction


  /**
   * Enables the "repository" and "itemDescriptor" request parameters; when false, both are
   * ignored.
   */
  boolean mUseParams = false;

  /**
   * Sets the value of property "useParams"
   **/
  public void setUseParams (boolean pUseParams)
  {
    mUseParams = pUseParams;
  } //-- setUseParams

  /**
   * Returns the value of property "useParams"
   **/
  public boolean isUseParams ()
  {
    return mUseParams;
  } //-- isUseParams


  /**
   * Consulted only when a repositoryKey is passed and does not map to a Repository.
   */
  boolean mUseDefaultRepository = true;

  /**
   * Sets the value of property "useDefaultRepository"
   **/
  public void setUseDefaultRepository (boolean pUseDefaultRepository)
  {
    mUseDefaultRepository = pUseDefaultRepository;
  } //-- setUseDefaultRepository

  /**
   * Returns the value of property "useDefaultRepository"
   **/
  public boolean isUseDefaultRepository ()
  {
    return mUseDefaultRepository;
  } //-- isUseDefaultRepository


  /**
   * When true, an item missing from an alternate or parameter repository is looked up again in the
   * configured repository.
   */
  boolean mGetDefaultItem = true;

  public void setGetDefaultItem (boolean pGetDefaultItem)
  {
    mGetDefaultItem = pGetDefaultItem;
  } //-- setGetDefaultItem

  public boolean isGetDefaultItem ()
  {
    return mGetDefaultItem;
  } //-- isGetDefaultItem


  //--------------------------------------------------------------------------------

  protected Transaction ensureTransaction ()
  {
    // Returns a transaction only when this call began it. With ensureTransaction off, no manager,
    // or a transaction already bound to the thread, it returns null, so the caller never commits a
    // transaction it does not own.
    if (isEnsureTransaction() == false) {
      return null;
    }
    try {
      TransactionManager tm = getTransactionManager();
      if (tm == null) {
        return null;
      }
      Transaction t = tm.getTransaction();
      if (t == null) {
        // If begin throws NotSupportedException, control falls through to the final null and the
        // lookup runs without a transaction of its own.
        tm.begin();
        return tm.getTransaction();
      }
    }
    catch (NotSupportedException exc) {
    }
    catch (SystemException exc) {
      // we don't expect this exception
      if (isLoggingError()) {
        logError(exc);
      }
    }
    return null;
  } //-- ensureTransaction

  protected void commitTransaction (Transaction pTransaction)
  {
    if (pTransaction != null) {
      try {
        TransactionManager tm = getTransactionManager();
        if (tm != null) {
          // The manager commits whatever transaction is bound to the current thread; the passed
          // transaction is committed directly only when no manager is found. Rollback and
          // heuristic outcomes are not reported, and only SystemException is logged.
          tm.commit();
        }
        else {
          pTransaction.commit();
        }
      }
      catch (RollbackException exc) {
      }
      catch (HeuristicMixedException exc) {
      }
      catch (HeuristicRollbackException exc) {
      }
      catch (SystemException exc) {
        // we don't expect this exception
        if (isLoggingError()) {
          logError(exc);
        }
      }
    }
  } //-- commitTransaction

  public void service (DynamoHttpServletRequest pRequest,
                       DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    Transaction tr = null;
    try {
      tr = ensureTransaction();

      // get id parameter
      String id = pRequest.getParameter(ID_PARAM);

      // get item descriptor
      String itemDescriptorName = getItemDescriptor();

      // get repository
      Repository rep = getRepository();

      // look for alternate repository if one set up
      if (getAlternateRepositories() != null) {
        // An absent key leaves the configured repository in place.
        String repositoryKey = pRequest.getParameter(REPOSITORY_KEY_PARAM);
        if (repositoryKey != null) {
          Object obj = getAlternateRepositories().get(repositoryKey);
          // A key that maps to nothing, or to an object that is not a Repository, keeps the
          // configured repository. The exception is useDefaultRepository set to false, which
          // clears it so no lookup is made.
          if (obj instanceof Repository) {
            rep = (Repository) obj;
            if (isLoggingDebug()) {
              logDebug("Using alternate repository " + rep.getRepositoryName());
            }
          }
          // if the alternate repository is not found, look for the use
          // default repository property
          else if (!isUseDefaultRepository()) {
            // not use default and alternate is not an item repository
            rep = null;
            if (isLoggingDebug()) {
              logDebug("Alternate repository not found and do not use the default");
            }
          }
        }
      }

      // look for params
      if (isUseParams()) {
        // This runs after the alternate lookup, so a passed repository overrides both the
        // configured and the keyed one, even when the key had cleared it.
        Object obj = pRequest.getObjectParameter(REPOSITORY_PARAM);
        if (obj instanceof Repository) {
          rep = (Repository) obj;
          if (isLoggingDebug()) {
            logDebug("Using parameter repository " + rep.getRepositoryName());
          }

        }
        // get item descriptor parameter
        obj = pRequest.getParameter(ITEM_DESCRIPTOR_PARAM);
        // The item descriptor parameter is read only when useParams is on, and only a non-null
        // value replaces the configured descriptor.
        if (obj instanceof String) {
          itemDescriptorName = (String) obj;
          if (isLoggingDebug()) {
            logDebug("Use item descriptor parameter " + itemDescriptorName);
          }
        }
      }


      // find item
      RepositoryItem item = null;

      if (rep != null && id != null) {
        try {
          if (isLoggingDebug()) {
            logDebug("Find item: " + "id=" + id
                     + "; type=" + itemDescriptorName);
          }

          // lookup repository item
          if (itemDescriptorName != null) {
            item = rep.getItem(id, itemDescriptorName);
          }
          else {
            // Without a descriptor, the repository's default view name serves as the descriptor
            // name.
            item = rep.getItem(id, rep.getDefaultViewName());
          }
          // if the item is not found and this is not the base repository
          // see if it has a the item in the default repository
          if (item == null &&
              isGetDefaultItem() &&
              rep != getRepository() &&
              getRepository() != null) {
            // Reached only when the first lookup missed in a repository other than the configured
            // one. It retries with the same id and descriptor, so a miss in the configured
            // repository is never repeated.
            if (isLoggingDebug()) {
              logDebug("Item not found, look in default repository." +
                       " id=" + id
                       + "; type=" + itemDescriptorName);
            }
            if (itemDescriptorName != null) {
              item = getRepository().getItem(id, itemDescriptorName);
            }
            else {
              item = getRepository().getItem(id, getRepository().getDefaultViewName());
            }
          }
        }
        catch (RepositoryException exc) {
          if (isLoggingError()) {
            logError(exc);
          }
          // The item stays null after an error, so "empty" renders with "error" set.
          pRequest.setParameter(ERROR, exc);
        }
      }


      // get elementName param
      String elementName = pRequest.getParameter(ELEMENT_NAME);
      // For example, elementName="product" binds the found item as "product" inside "output"
      // instead of "element".
      if (elementName == null) {
        elementName = ELEMENT;
      }

      if (isLoggingDebug()) {
        logDebug("Item Found:" + item);
      }

      // publish item
      if (item != null) {
        pRequest.setParameter(elementName, item);
        pRequest.serviceLocalParameter(OUTPUT_OPARAM, pRequest, pResponse);
      }
      else {
        pRequest.serviceLocalParameter(EMPTY_OPARAM, pRequest, pResponse);
      }
    } // try
    finally {
      // Only a transaction begun by ensureTransaction is committed here. The commit also runs when
      // rendering an oparam throws, so the transaction covers the rendering as well as the lookup.
      if (tr != null) commitTransaction(tr);
    }
  } // service

  //--------------------------------------------------------------------------------

} // ItemLookupDroplet
