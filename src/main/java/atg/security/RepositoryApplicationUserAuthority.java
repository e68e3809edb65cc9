package atg.security;

import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.ServiceException;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;

import javax.transaction.TransactionManager;

/**
 * <p>
 * This authority authenticates a user based on standard application login
 * credentials:
 *
 * <ul>
 * <li>login: login is the User Name.</li>
 * <li>password: If present, password and login must match exactly.</li>
 * </ul>
 *
 * @see GenericUserAuthority
 **/
public class RepositoryApplicationUserAuthority extends GenericUserAuthority implements LoginUserAuthority
{
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/RepositoryApplicationUserAuthority.java#2 $$Change: 651448 $";

  /**
   * Stored Repository object
   **/
  Repository mRepository;

  /**
   * Get the Repository object
   *
   * @return The Repository Object
   **/
  public Repository getRepository()
  {
    return mRepository;
  }

  /**
   * Set the Repository object; note that the repository must be set BEFORE
   * doStartService is called
   *
   * @param pRepository The new Repository
   **/
  public void setRepository(Repository pRepository)
  {
    mRepository = pRepository;
  }

  /**
   * Stored transaction manager
   **/
  TransactionManager mTransactionManager;

  /**
   * Get the TransactionManager object
   *
   * @return The TransactionManager object
   **/
  public TransactionManager getTransactionManager()
  {
    return mTransactionManager;
  }

  /**
   * Set the TransactionManager object; note that the TransactionManager object must be set BEFORE
   * doStartService is called
   *
   * @param pTransactionManager The new TransactionManager
   **/
  public void setTransactionManager(TransactionManager pTransactionManager)
  {
    mTransactionManager = pTransactionManager;
  }

  /**
   * Stored user repository view item descriptor name
   **/
  String mUserView;

  /**
   * Get the User View item descriptor name
   *
   * @return The User View item descriptor name
   **/
  public String getUserView()
  {
    return mUserView;
  }

  /**
   * Set the User View item descriptor name
   *
   * @param pUserView The new User View item descriptor name
   **/
  public void setUserView(String pUserView)
  {
    mUserView = pUserView;
  }

  /**
   * Stored User View Login property name
   **/
  String mUserViewLoginProperty;

  /**
   * Get the User View Login Property Name
   *
   * @return The User View Login Property Name
   **/
  public String getUserViewLoginProperty()
  {
    return mUserViewLoginProperty;
  }

  /**
   * Set the User View Login Property Name
   *
   * @param pUserViewLoginProperty The new User View Login Property Name
   **/
  public void setUserViewLoginProperty(String pUserViewLoginProperty)
  {
    mUserViewLoginProperty = pUserViewLoginProperty;
  }

  /**
   * Stored User View Password property name
   **/
  String mUserViewPasswordProperty;

  /**
   * Get the User View Password Property Name
   *
   * @return The User View Password Property Name
   **/
  public String getUserViewPasswordProperty()
  {
    return mUserViewPasswordProperty;
  }

  /**
   * Set the User View Password Property Name
   *
   * @param pUserViewPasswordProperty The new User View Password Property Name
   **/
  public void setUserViewPasswordProperty(String pUserViewPasswordProperty)
  {
    mUserViewPasswordProperty = pUserViewPasswordProperty;
  }

  /**
   * Stored User View Roles property name
   **/
  String mUserViewRolesProperty;

  /**
   * Get the User View Roles Property Name
   *
   * @return The User View Roles Property Name
   **/
  public String getUserViewRolesProperty()
  {
    return mUserViewRolesProperty;
  }

  /**
   * Set the User View Roles Property Name
   *
   * @param pUserViewRolesProperty the new User View Roles Property Name
   **/
  public void setUserViewRolesProperty(String pUserViewRolesProperty)
  {
    mUserViewRolesProperty = pUserViewRolesProperty;
  }

  /**
   * Stored Role View Role Name property name
   **/
  String mRoleViewRoleNameProperty;

  /**
   * Get the Role View Role Name Property Name
   *
   * @return The Role View Role Name Property Name
   **/
  public String getRoleViewRoleNameProperty()
  {
    return mRoleViewRoleNameProperty;
  }

  /**
   * Set the Role View Role Name Property Name
   *
   * @param pRoleViewRoleNameProperty The new Role View Role Name Property Name
   **/
  public void setRoleViewRoleNameProperty(String pRoleViewRoleNameProperty)
  {
    mRoleViewRoleNameProperty = pRoleViewRoleNameProperty;
  }

  /**
   * Password Hasher
   **/
  PasswordHasher mPasswordHasher = new DigestPasswordHasher();

  /**
   * Returns whether the a User represented by a RepositoryItem has a particular role
   *
   * @param pUserItem The provided userItem
   * @param pLoginName The provided loginName
   * @param pRoleName The provided roleName
   *
   * @return true if the RepositoryItem has the specified role; false otherwise
   **/
  public boolean hasRole(RepositoryItem pUserItem, String pLoginName, String pRoleName) {
    //see if any roles exist, and if not, immediately return false
    if(hasUserViewRolesProperty() && pRoleName != null) {

      atg.dtm.TransactionDemarcation td = new atg.dtm.TransactionDemarcation();

      try {
        try {

          td.begin(mTransactionManager, atg.dtm.TransactionDemarcation.REQUIRED);
      
          //retrieve the roles property from the repository item
          Object rolesObj = pUserItem.getPropertyValue(getUserViewRolesProperty());
      
          //handle the case where the roles object is an string array
          if(rolesObj instanceof String[]) {
      
            String[] roles = (String[])rolesObj;
      
            for(int i=0; i<roles.length; i++) {
      
              String roleName = roles[i];
      
              if(pRoleName.equals(roleName)) {
      
                return true;
              }
            }
      
            return false;
          }
      
          //handle the case where the roles object is an array of RepositoryItems
          else if(rolesObj instanceof RepositoryItem[] && hasRoleViewRoleNameProperty()) {
      
            RepositoryItem[] roles = (RepositoryItem[])rolesObj;
      
            for(int i=0; i<roles.length; i++) {
      
              RepositoryItem role = roles[i];
              String roleName = (String)role.getPropertyValue(getRoleViewRoleNameProperty());
      
              if(pRoleName.equals(roleName)) {
      
                return true;
              }
            }
      
            return false;
          }
      
          //handle the case where the roles object is a Collection
          else if(rolesObj instanceof Collection) {
      
            Collection roles = (Collection)rolesObj;
      
            for(Iterator i=roles.iterator(); i.hasNext();) {
      
              Object roleObj = i.next();
      
              //handle the case where the collection member is a String
              if(roleObj instanceof String) {
      
                String roleName = (String)roleObj;
      
                if(pRoleName.equals(roleName)) {
      
                  return true;
                }
              }
      
              //handle the case where the collection member is a Role item
              else if(roleObj instanceof RepositoryItem && hasRoleViewRoleNameProperty()) {
      
                RepositoryItem role = (RepositoryItem)roleObj;
                String roleName = (String)role.getPropertyValue(getRoleViewRoleNameProperty());
      
                if(pRoleName.equals(roleName)) {
      
                  return true;
                }
              }
            }
      
            return false;
          }
      
          return false;
        } finally {
          td.end();
        }
      } catch (atg.dtm.TransactionDemarcationException exc) {
        
        if (isLoggingError()) {
          logError(exc);
        }
        
        return false;
      }
    }

    return false;
  }

  /**
   * Returns whether the User View has been defined
   *
   * @return True if the User View has been defined, false otherwise
   **/
  public boolean hasUserView()
  {
    return getUserView() != null && !"".equals(getUserView());
  }

  /**
   * Returns whether the User View Login Property has been defined
   *
   * @return True if the User View Login Property has been defined, false
   *         otherwise
   **/
  public boolean hasUserViewLoginProperty()
  {
    return getUserViewLoginProperty() != null && !"".equals(getUserViewLoginProperty());
  }

  /**
   * Returns whether the User View Password Property has been defined
   *
   * @return True if the User View Password Property has been defined, false
   *         otherwise
   **/
  public boolean hasUserViewPasswordProperty()
  {
    return getUserViewPasswordProperty() != null && !"".equals(getUserViewPasswordProperty());
  }

  /**
   * Returns whether the User View Roles Property has been defined
   *
   * @return True if the User View Roles Property has been defined, false
   *         otherwise
   **/
  public boolean hasUserViewRolesProperty()
  {
    return getUserViewRolesProperty() != null && !"".equals(getUserViewRolesProperty());
  }

  /**
   * Returns whether the Role View Role Name Property has been defined
   *
   * @return True if the Role View Role Name Property has been defined, false
   *         otherwise
   **/
  public boolean hasRoleViewRoleNameProperty()
  {
    return getRoleViewRoleNameProperty() != null && !"".equals(getRoleViewRoleNameProperty());
  }

  /**
   * Given a login name, look up the matching user item and create a Persona
   * for it.
   *
   * @param pLoginName The provided loginName
   *
   * @return a Persona for the User, or null if no user matches
   **/
  @Override
  public Persona getPersona(Object pLoginName)
  {

    if (!(pLoginName instanceof String))
      return null;

    String loginName = (String)pLoginName;

    atg.dtm.TransactionDemarcation td = new atg.dtm.TransactionDemarcation();

    try {
      try {
        td.begin(mTransactionManager, atg.dtm.TransactionDemarcation.REQUIRED);

        QueryBuilder qb = mUserRepositoryView.getQueryBuilder();
        Query query = qb.createComparisonQuery(qb.createPropertyQueryExpression(getUserViewLoginProperty()), qb.createConstantQueryExpression(loginName), QueryBuilder.EQUALS);
        RepositoryItem[] items = mUserRepositoryView.executeQuery(query, 0, 1);

        if(items == null || items.length == 0) {
          return null;
        }

        return new RepositoryApplicationPersona(this, loginName, items[0]);
      } finally {
        td.end();
      }
    } catch (RepositoryException exc) {
      if (isLoggingError()) {
        logError(exc);
      }
      
      return null;
    } catch (atg.dtm.TransactionDemarcationException exc) {
      if (isLoggingError()) {
        logError(exc);
      }
      
      return null;
    }
  }

  /**
   * PasswordHasher accessor
   *
   * @return The PasswordHasher
   **/
  public PasswordHasher getPasswordHasher()
  {
    return mPasswordHasher;
  }

  /**
   * PasswordHasher setter
   *
   * @param pPasswordHasher The new PasswordHasher
   **/
  public void setPasswordHasher(PasswordHasher pPasswordHasher)
  {
    mPasswordHasher = pPasswordHasher;
  }



  /**
   * Log the user in to this authority using name and password.
   * This method should return true if login was successful, in which case
   * the User object's "setPersonae" method will be called with the logged
   * in Personae.
   * @param pUser the User object that will be logged in if the login was successful
   * @param pName the user's login name
   * @param pPassword the password given at login
   * @param pHashKey the key used to hash the password
   * @returns true if the user can be logged in via this authority
   */
  public boolean login(User pUser, String pName, String pPassword, Object pHashKey)
  {
    try {
      atg.dtm.TransactionDemarcation td = new atg.dtm.TransactionDemarcation();
      
      try {
        td.begin(mTransactionManager, atg.dtm.TransactionDemarcation.REQUIRED);
        
        RepositoryApplicationPersona persona = (RepositoryApplicationPersona) getPersona(pName);

        if (persona == null) {
          return false;
        }

        /*
         * If the user view has a password property, check the password.  If there
         * is no password on the user object (that is, if password is null) then for
         * security reasons, do not allow 'blank' password logins.
         */
        if ( hasUserViewPasswordProperty() ) {

          String password = persona.getPassword();

          if (password == null) {
            return false;
          }

          if (! mPasswordHasher.checkPassword(pPassword, password, pHashKey)) {
            return false;
          }
        }

        if (pUser != null) {
          try {
            pUser.setPersonae(this, new Persona[]{persona});
          }
          catch (InvalidPersonaException pExc) {}
        }
      } finally {
        td.end();
      }
    } catch (atg.dtm.TransactionDemarcationException exc) {
      if (isLoggingError()) {
        logError(exc);
      }
      
      return false;
    }

    return true;
  }

  /**
   * Overrides ServiceImpl's doStartService to ensure that the Repository has a view
   * available named by getUserView (repository.getView(getUserView()) must return
   * a non-null repository view)
   *
   * @exception ServiceException is thrown if any is encountered
   **/
  @Override
  public void doStartService()
    throws ServiceException
  {
    /*
     * Verify Repository and User View have been defined.
     */
    if(mRepository == null) {
      throw new ServiceException(MessageFormat.format(RepositoryApplicationUserAuthorityConstants.NO_REPOSITORY_SPECIFIED, new Object[0]));
    }

    if(!hasUserView()) {
      throw new ServiceException(MessageFormat.format(RepositoryApplicationUserAuthorityConstants.NO_USER_VIEW_SPECIFIED, new Object[0]));
    }

    if(!hasUserViewLoginProperty()) {
      throw new ServiceException(MessageFormat.format(RepositoryApplicationUserAuthorityConstants.NO_USER_VIEW_LOGIN_PROPERTY_SPECIFIED, new Object[0]));
    }

    /*
     * Retrieve the repository view.
     */
    try {
      mUserRepositoryView = mRepository.getView(getUserView());

      if(mUserRepositoryView == null) {
        throw new ServiceException(MessageFormat.format(RepositoryApplicationUserAuthorityConstants.USER_VIEW_NOT_FOUND, "" + getUserView()));
      }
    } catch(RepositoryException exc) {
      throw new ServiceException(exc);
    }

    /*
     * Set the password hasher on the user view password property if it is not already set.
     */
    if (hasUserViewPasswordProperty()) {
      try {
        DynamicPropertyDescriptor passwordDescriptor = mUserRepositoryView.getItemDescriptor().getPropertyDescriptor(getUserViewPasswordProperty());
        if (passwordDescriptor != null && passwordDescriptor.getValue("passwordHasher") == null) {
          passwordDescriptor.setValue("passwordHasher", mPasswordHasher);
        }
      } catch (RepositoryException exc) {
        logError(exc);
      }
    }

  }

  /**
   * Stored user repository view item descriptor
   **/
  RepositoryView mUserRepositoryView;

}
