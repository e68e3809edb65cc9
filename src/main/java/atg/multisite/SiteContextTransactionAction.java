/*
 * Adapts the generic transaction action so that failures to begin or end a transaction surface as
 * SiteContextException. Each of the two handler overrides wraps the
 * TransactionDemarcationException as the cause of a new SiteContextException whose message comes
 * from the multisite resource bundle. The class is abstract, so a concrete subclass must supply
 * the remaining work.
 */
package atg.multisite;

import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcationException;
import atg.dtm.TransactionUtil;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

//--------------------------------------------------------------------------
/**
 * This class extends TransactionAction and is able to throw
 * SiteContextException instead of TransactionDemarcationExceptions.
 * 
 */
public abstract class SiteContextTransactionAction
  extends TransactionUtil.TransactionAction<SiteContextException> {

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteContextTransactionAction.java#2 $$Change: 651448 $";

  static final String RESOURCE_NAME =
    "atg.multisite.Resources";


  /**
   * Loaded once at class initialization for the licensed default locale, so every message lookup
   * reuses the same bundle.
   */
  static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle (RESOURCE_NAME, LangLicense.getLicensedDefault());


  protected void handleBeginTransactionDemarcationException
      (TransactionDemarcationException tde)
      throws SiteContextException {
    throw new SiteContextException
      (ResourceUtils.getUserMsgResource
       ("transactionBeginFailed", RESOURCE_NAME, sResourceBundle), tde);
  }

  protected void handleEndTransactionDemarcationException
    (TransactionDemarcationException tde)
    throws SiteContextException {
    throw new SiteContextException
      (ResourceUtils.getUserMsgResource
       ("transactionEndFailed", RESOURCE_NAME, sResourceBundle), tde);
  }



}
