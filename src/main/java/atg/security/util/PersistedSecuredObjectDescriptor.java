package atg.security.util;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;

import javax.transaction.TransactionManager;

/**
 * Names the repository, and the transaction manager to work in it under,
 * where secured objects keep their persisted security settings.
 */
public class PersistedSecuredObjectDescriptor
  extends GenericService
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/util/PersistedSecuredObjectDescriptor.java#2 $$Change: 651448 $";

  MutableRepository mRepository;
  TransactionManager mTransactionManager;

  /** The repository holding the security settings */
  public MutableRepository getRepository() { return mRepository; }
  public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }

  /** The transaction manager */
  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
}
