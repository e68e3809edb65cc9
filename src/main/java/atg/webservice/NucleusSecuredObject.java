package atg.webservice;

import atg.dtm.TransactionDemarcation;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.security.AccessControlList;
import atg.security.GenericSecuredObject;
import atg.security.SecurityContext;
import atg.security.SecurityException;
import atg.security.util.AclManager;
import atg.security.util.PersistedSecuredObjectDescriptor;

/**
 * The secured object of one functional name, persisted as an item of the
 * secured object repository (item id and <code>functionalName</code>: the
 * functional name; <code>policy</code>: the Nucleus name of the security
 * policy; <code>ACL</code>: the text form of the access control list, in
 * fragments). Its security context holds the resolved policy.
 *
 * @see NucleusSecurityManager
 */
public class NucleusSecuredObject
  extends GenericSecuredObject
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/webservice/NucleusSecuredObject.java#2 $$Change: 651448 $";

  /** Item properties */
  static final String FUNCTIONAL_NAME_PROPERTY = "functionalName";
  static final String POLICY_PROPERTY = "policy";
  static final String ACL_PROPERTY = "ACL";

  /** Reads and writes the ACL fragments */
  static final AclManager sAclManager = new NucleusStringFragmentAclManager(ACL_PROPERTY, 254);

  PersistedSecuredObjectDescriptor mDescriptor;
  NucleusSecurityManager mManager;
  String mFunctionalName;
  String mPolicy;
  boolean mPolicied;

  //-------------------------------------
  /**
   * Creates the secured object of a functional name.
   *
   * @param pExists if true, the policy and ACL are read from the
   *   repository item, which must exist
   * @param pPolicied if true, the security context holds the resolved
   *   policy; otherwise it has none
   * @exception RepositoryException if the item can't be read or does not exist
   * @exception SecurityException if the policy can't be resolved
   */
  public NucleusSecuredObject(PersistedSecuredObjectDescriptor pDescriptor,
                              NucleusSecurityManager pManager, String pFunctionalName,
                              boolean pExists, boolean pPolicied)
    throws RepositoryException, SecurityException
  {
    mDescriptor = pDescriptor;
    mManager = pManager;
    mFunctionalName = pFunctionalName;
    mPolicied = pPolicied;
    if (!pExists) {
      setSecurityContext(makeContext(null));
      return;
    }
    TransactionDemarcation td = new TransactionDemarcation();
    RepositoryItem item;
    try {
      mManager.begin(td);
      item = mManager.getRepositoryItem(pFunctionalName);
      if (item == null)
        throw new RepositoryException("No Nucleus security configuration for functional name '" +
                                      pFunctionalName + "'");
      mPolicy = (String) item.getPropertyValue(POLICY_PROPERTY);
      setSecurityContext(makeContext(mPolicy));
      mAcl = sAclManager.getAcl(item, getSecurityContext());
    }
    finally {
      mManager.end(td);
    }
  }

  //-------------------------------------
  private SecurityContext makeContext(String pPolicy)
    throws SecurityException
  {
    if (mPolicied && pPolicy != null)
      return mManager.getSecurityContextForPolicyAndObject(pPolicy, mFunctionalName, this);
    return new SecurityContext(null, mManager.getUserAuthority(), mManager.getAccessRights(),
                               mManager.getAccessRightsMap(), this);
  }

  //-------------------------------------
  /** The functional name */
  public String getFunctionalName()
  {
    return mFunctionalName;
  }

  /** The Nucleus name of the security policy */
  public String getPolicy()
  {
    return mPolicy;
  }

  //-------------------------------------
  /**
   * Adds the repository item of this functional name with the policy and
   * the access control list.
   */
  public void create(String pPolicy, AccessControlList pAcl)
    throws RepositoryException, SecurityException
  {
    MutableRepository repository = mDescriptor.getRepository();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      mManager.begin(td);
      MutableRepositoryItem item =
        repository.createItem(mFunctionalName, repository.getDefaultViewName());
      item.setPropertyValue(FUNCTIONAL_NAME_PROPERTY, mFunctionalName);
      item.setPropertyValue(POLICY_PROPERTY, pPolicy);
      sAclManager.setAcl(item, pAcl);
      repository.addItem(item);
    }
    finally {
      mManager.end(td);
    }
    mPolicy = pPolicy;
    setSecurityContext(makeContext(pPolicy));
    mAcl = pAcl;
  }

  //-------------------------------------
  /**
   * Sets the access control list and writes it to the repository item.
   */
  public synchronized void unsecuredSetAccessControlList(AccessControlList pAcl)
    throws SecurityException
  {
    MutableRepository repository = mDescriptor.getRepository();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      mManager.begin(td);
      MutableRepositoryItem item =
        repository.getItemForUpdate(mFunctionalName, repository.getDefaultViewName());
      if (item != null) {
        sAclManager.setAcl(item, pAcl);
        repository.updateItem(item);
      }
    }
    catch (RepositoryException e) {
      throw new SecurityException(e);
    }
    finally {
      mManager.end(td);
    }
    mAcl = pAcl;
  }
}
