package atg.dtm;

import atg.nucleus.ServiceException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.pipeline.PipelineableServletImpl;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.transaction.TransactionManager;

//--------------------------
/**
 * This pipelineable servlet enables the Dynamo transaction manager for
 * requests that match one the arrays of URL prefixes.
 ***/

public class TransactionPipelineServlet extends PipelineableServletImpl {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/TransactionPipelineServlet.java#2 $$Change: 651448 $";

  // -------------------------------------
  /**
   * Property: TransactionManager
   *
   * A Dynamo TransactionManager TransactionWrapper.
   **/

  TransactionManager mTransactionManager;
  public TransactionManager getTransactionManager () {
    return mTransactionManager;
  }
  public void setTransactionManager (TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  // -------------------------------------
  /**
   * Property: TransAttribute
   *
   * The transaction attribute default value.  Mapped to its
   * protected integer counterpart using parseTransAttribute().
   **/

  static final String DEFAULT_TRANS_ATTRIBUTE = "required"; 
  String mTransAttribute = DEFAULT_TRANS_ATTRIBUTE;
  public String getTransAttribute () {
    return mTransAttribute;
  }
  public void setTransAttribute (String pTransAttribute) {
    try {
      // The name is parsed first. The name and its code are stored only if it is valid, so an
      // invalid value is logged and both keep their previous values.
      mTransAttributeCode = parseTransAttribute(pTransAttribute);
      mTransAttribute = pTransAttribute;
    }
    catch (ServiceException exc) {
      if (isLoggingError())
	logError(exc);
    }
  }

  // -------------------------------------
  /**
   * Property: TransAttributeCode: The protected integer value, corresponding to
   * the string in mTransAttribute.
   **/

  int mTransAttributeCode = parseCode(DEFAULT_TRANS_ATTRIBUTE);
  /**
   * The initial code comes from parseCode("required"), which is 3.
   */
  public int getTransAttributeCode () {
    return mTransAttributeCode;
  }

  // -------------------------------------
  /**
   * Property: Enabled
   *
   * Must be true for our transaction manager to start/commit a transaction.
   **/

  boolean mEnabled = false;
  public boolean getEnabled () {
    return mEnabled;
  }
  public void setEnabled (boolean pEnabled) {
    mEnabled = pEnabled;
  }

  // -------------------------------------
  /**
   * Property: URLPrefixes
   *
   * An array of path prefixes.  Transactions will be enabled for
   * any request whose path info starts with one of them.
   **/

  String[] mURLPrefixes;
  public void setURLPrefixes(String[] pURLPrefixes) {
    mURLPrefixes = pURLPrefixes;
  }
  public String[] getURLPrefixes() {
    return mURLPrefixes;
  }

  // -------------------------------------
  //
  // Service
  //
  // This method creates a transaction, if needed, and invokes the
  // next servlet in the pipeline.
  //
  // -------------------------------------

  public void service(DynamoHttpServletRequest pRequest,
		      DynamoHttpServletResponse pResponse) 
    throws IOException, ServletException {
    if (isLoggingDebug()) {
      logDebug("Received request for " + pRequest.getRequestURL());
    }
    // A transaction is used only when Enabled is true and the path matches URLPrefixes.
    if (useTransactions(pRequest)) {
      boolean success = false;
      try {
	TransactionDemarcation td = new TransactionDemarcation();
	try {
	  td.begin(mTransactionManager, mTransAttributeCode);
	  passRequest(pRequest, pResponse);
	  // success is set only if passRequest returns normally. Any exception from it, checked or
	  // unchecked, makes end roll back whatever td began.
	  success = true;
	}
	finally {
	  td.end(!success);
	}
      }
      catch (TransactionDemarcationException exc) {
	if (isLoggingError()) {
	  logError(exc);
	}
	throw new ServletException("" + exc);
      }
    }
    else { // no transactions
      passRequest(pRequest, pResponse);
    }
  }

  // -------------------------------------
  //
  // Determines if we should execute the current request
  // within a transaction (true = create transaction).
  //
  // -------------------------------------

  boolean useTransactions (DynamoHttpServletRequest pRequest) {
    if (!getEnabled()) {
      return false;
    }
    // With no prefixes configured, every request runs in a transaction, provided Enabled is true.
    if (mURLPrefixes == null || mURLPrefixes.length == 0) {
      return true;
    }
    String pathInfo = pRequest.getPathInfo();
    for (int i=0;i<mURLPrefixes.length;i++) {
      // This is a plain string prefix test, and the first match wins. For example, "/a" matches
      // "/abc" as well as "/a/b".
      if (pathInfo.startsWith(mURLPrefixes[i])) {
		if (isLoggingDebug()) {
		  logDebug("transactions enabled for: " + pathInfo);
		}
		return true;
      }
    }
    if (isLoggingDebug()) {
      logDebug("transactions disabled for: " + pathInfo);
    }
    return false;
  }

  // ------------------------------------------------------------------
  //
  // a GenericService method.
  //
  // ------------------------------------------------------------------

  public void doStartService () throws ServiceException {
    super.doStartService();
    // This recomputes the code from the stored name so the two agree at start. The setter stores
    // only names that parse, so this does not throw for them.
    mTransAttributeCode = parseTransAttribute(mTransAttribute);
  }

  // ==========================================================================
  //
  // HELPER METHODS
  //
  // ==========================================================================

  // Maps a transaction attribute name to its code, or -1 if unknown.
  private final int parseCode(String pTransAttribute) {
    // Names are matched ignoring case. Any other name, including null, gives -1, which
    // parseTransAttribute turns into a ServiceException.
    if ("required".equalsIgnoreCase(pTransAttribute))
      return 3;
    else if ("requiresNew".equalsIgnoreCase(pTransAttribute))
      return 4;
    else if ("supports".equalsIgnoreCase(pTransAttribute))
      return 2;
    else if ("notSupported".equalsIgnoreCase(pTransAttribute))
      return 1;
    else if ("mandatory".equalsIgnoreCase(pTransAttribute))
      return 5;
    else if ("never".equalsIgnoreCase(pTransAttribute))
      return 6;
    return -1;
  }

  // -------------------------------------
  /**
   * Parse the given transaction attribute name, throwing a ServiceException if
   * it is invalid.
   **/

  public int parseTransAttribute (String pTransAttribute) throws ServiceException {
    int retval = parseCode(pTransAttribute);
    if (retval == -1) {
      throw new ServiceException(
				 MessageFormat.format(atg.dtm.Constants.INVALID_TRANS_ATTRIBUTE, 
						      pTransAttribute));
    }
    return retval;
  }
}
