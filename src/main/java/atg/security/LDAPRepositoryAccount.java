package atg.security;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Iterator;

/**
 * This account implementation extends the RepositoryAccount so that
 * the account type is derived from the item's descriptor (the manager's
 * group and login descriptors) and the groups of an account are looked
 * up through the account manager by account name.
 *
 * @see atg.security.RepositoryAccount complete RepositoryAccount documentation.
 */

public class LDAPRepositoryAccount
  extends RepositoryAccount {

  //---------------------------------------------------------------------------
  // STATIC FINAL MEMBERS
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/LDAPRepositoryAccount.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------------------

  /**
   * Creates an account wrapping the given repository item.
   * <p>
   * The name of the account is read from the item's property named by
   * the manager's account name property.
   * </p>
   * <p>
   * The type of the account is determined solely by whether the
   * item's descriptor is the account Manager's group or login
   * {@link atg.repository.ItemDescriptor ItemDescriptor}.
   * </p>
   * @param pManager The account manager containing this account.
   * @param pItem A repository item for an account.
   * @exception InvalidAttributeException Thrown if the account
   * name property is not a String, or if the type cannot be read
   * from the item.
   */
  LDAPRepositoryAccount(RepositoryAccountManager pManager,
                   RepositoryItem pItem)
    throws InvalidAttributeException {
    // Fields are set in order, so a failure while reading the name or type throws after mManager
    // and mItemId are already assigned.
    mManager = pManager;

    mItemId = pItem.getRepositoryId();


    try {
      // A non-String value becomes an InvalidAttributeException naming the property. A null value
      // passes the cast and leaves the name null.
      mAccountName = (String)pItem.getPropertyValue
        (mManager.getAccountNameProperty());
    }
    catch (ClassCastException e) {
      throw new InvalidAttributeException(mManager.getAccountNameProperty());
    }


    try {
      // The type comes from the item's descriptor name, not from a property. Any failure reading
      // the descriptor is still reported with the manager's account type property name as the
      // message.
      Integer typeValue = getAccountType(pItem);
      mType = typeValue.intValue();
    }
    catch (ClassCastException ce) {
      throw new InvalidAttributeException(mManager.getAccountTypeProperty());
    }
    catch (RepositoryException re) {
      throw new InvalidAttributeException(mManager.getAccountTypeProperty());
    }
  }

  /**
   * Creates an account wrapping the given repository item.
   * <p>
   * The name of the account is read from the item's property named by
   * pAccountNameProperty.
   * </p>
   * <p>
   * The type of the account is determined solely by whether the
   * item's descriptor is the account Manager's group or login
   * {@link atg.repository.ItemDescriptor ItemDescriptor}.
   * </p>
   * @param pManager The account manager containing this account.
   * @param pItem A repository item for an account.
   * @param pAccountNameProperty The name of the property holding the account name.
   * @exception InvalidAttributeException Thrown if the account
   * name property is not a String, or if the type cannot be read
   * from the item.
   */
  LDAPRepositoryAccount(RepositoryAccountManager pManager,
                   RepositoryItem pItem,
                   String pAccountNameProperty)
    throws InvalidAttributeException {
    mManager = pManager;

    mItemId = pItem.getRepositoryId();


    try {
      // The name may come from a property other than the manager's default. Type errors still name
      // the manager's account type property.
      mAccountName = (String)pItem.getPropertyValue(pAccountNameProperty);
    }
    catch (ClassCastException e) {
      throw new InvalidAttributeException(pAccountNameProperty);
    }


    try {
      Integer typeValue = getAccountType(pItem);
      mType = typeValue.intValue();
    }
    catch (ClassCastException ce) {
      throw new InvalidAttributeException(mManager.getAccountTypeProperty());
    }
    catch (RepositoryException re) {
      throw new InvalidAttributeException(mManager.getAccountTypeProperty());
    }
  }


  /**
   * Creates an account wrapping the given repository item with a
   * known account type.
   * <p>
   * The name of the account is read from the item's property named by
   * the manager's account name property.
   * </p>
   *
   * @param pManager The account manager containing this account.
   * @param pItem A repository item for an account.
   * @param pType The account type of the account.
   * @exception InvalidAttributeException Thrown if the account
   * name property is not a String.
   */
  public LDAPRepositoryAccount(RepositoryAccountManager pManager,
                   RepositoryItem pItem,
                   int pType)
    throws InvalidAttributeException {
    mManager = pManager;

    mItemId = pItem.getRepositoryId();

    try {
      // Same name rules as the other constructors: a non-String value is rejected, and a null
      // value is kept.
      mAccountName = (String)pItem.getPropertyValue
        (mManager.getAccountNameProperty());
    }
    catch (ClassCastException e) {
      throw new InvalidAttributeException(mManager.getAccountNameProperty());
    }

    // The given type is stored as is, and the item's descriptor is never read, so this constructor
    // cannot fail on the type.
    mType = pType;
  }

  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------

  //-------------------------------------
  // accessors
  //-------------------------------------

  /**
   * Figures out the account type from the repository item that is
   * being wrapped by the account.
   *
   * @param pItem The repository item that the baseclass wraps.
   * @exception RepositoryException if there's a problem reading the
   * repository item.
   */
  private Integer getAccountType(RepositoryItem pItem)
      throws RepositoryException {

    // The login descriptor is compared first, so if the manager's login and group descriptor names
    // were equal, the item would count as a login (1). An unmatched descriptor yields -1 rather
    // than an error, so such items still construct.
    String type = pItem.getItemDescriptor().getItemDescriptorName();
    // 1 = login, 2 = group, -1 = unknown
    if (type.equals(mManager.getLoginDescriptorName())) {
      return new Integer(1);
    } else if (type.equals(mManager.getGroupDescriptorName())) {
      return new Integer(2);
    } else
      return new Integer(-1);
  }

  //-------------------------------------
  // utilities
  //-------------------------------------

  /**
   * Lists the groups of this account by asking the account manager
   * for the groups of this account's name.
   */
  @Override
  public Iterator listGroups() {
    // Groups are fetched from the manager by account name on every call, not read from the wrapped
    // item.
    return mManager.listGroupsFor( getAccountName() );
  }

}
