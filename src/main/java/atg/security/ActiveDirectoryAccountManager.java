/*
 * Authenticates logins by binding to a directory with the login name and password, on top of the
 * LDAP repository account manager. getAccountItem finds an account's repository item, and login
 * uses getAccount to check that the name is a login account before it tries a bind. The login
 * context and base names must be set before login can succeed. All logins share one login context,
 * which is locked while its credentials and principal are rewritten.
 */
package atg.security;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.resourcepool.JNDIEnvironment;

import java.text.MessageFormat;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

/**
 * LDAP repository account manager that authenticates logins by binding to
 * the directory with the login name and password.
 */

public class ActiveDirectoryAccountManager extends LDAPRepositoryAccountManager {

  /**  CLASS_VERSION **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/ActiveDirectoryAccountManager.java#2 $$Change: 651448 $";
  
  //---------------------------------------
  // JNDIEnvironment used to authenticate logins
  JNDIEnvironment mLoginContext;

  // Base names combined with the login name to form the security principal
  String[] mBaseCNs;
  
  public void setLoginContext(JNDIEnvironment pJNDIEnvironment){
    mLoginContext = pJNDIEnvironment;
  }
  
  public JNDIEnvironment getLoginContext(){
    return mLoginContext;
  }
  
  //---------------------------------------
  
  public void setBaseCNs(String[] pBaseCN){
    mBaseCNs = pBaseCN;
  }
  
  public String[] getBaseCNs(){
    return mBaseCNs;
  }
  
  //---------------------------------------

  @Override
  public RepositoryItem getAccountItem(String pAccountName,
                                       String pDescriptorName)
  {
    try {
      // When item names equal account names, the item is fetched directly by id. Otherwise a query
      // on the account-name property is run, and only its first result is used.
      if (getItemNameIsAccountName()) {
        if (isLoggingDebug())
          logDebug ("Getting Login Account " + pAccountName + " by " + 
                    pDescriptorName);
        return getRepository().getItem(pAccountName, pDescriptorName);
      } else {
        RepositoryView view = getRepository().getView (pDescriptorName);
        QueryBuilder builder = view.getQueryBuilder();
        Query query = 
          builder.createComparisonQuery(builder.createPropertyQueryExpression
                                        (getAccountNameProperty()),
                                        builder.createConstantQueryExpression
                                        (pAccountName),
                                        4);
        RepositoryItem[] results = view.executeQuery (query);
        if (results == null || results.length <= 0)
          return null;
        return results[0];
      }
    } catch (RepositoryException exc) {
      // A repository failure is logged only at debug level and comes back as null, just like an
      // account that does not exist.
      if (isLoggingDebug()) {
        logDebug (MessageFormat.format (RETRIEVE_ACCOUNT_FAILURE,
                                        new Object[] { pAccountName }) + exc);
      }
      return null;
    }
  } // end of getAccountItem()

  @Override
  public boolean login(User pUser, String pLoginName, String pPassword, Object pHashKey)
  {
    // Without a password, a login context or base names, login returns false without contacting
    // the directory.
    if (pPassword == null || mLoginContext == null || mBaseCNs == null)
      return false;

    LDAPRepositoryAccount account = (LDAPRepositoryAccount)
      getAccount(pLoginName);
    // Only login accounts can authenticate; an unknown name or a group or privilege account
    // returns false.
    if (account != null && (account.getAccountType() == LOGIN_ACCOUNT)) {
        boolean bSuccess = false;
        JNDIEnvironment loginContext = mLoginContext;
        String[] baseCNs = mBaseCNs;
        // Escaping stops characters such as commas in the login name from changing the structure
        // of the distinguished name.
        String escapedLoginName = Rdn.escapeValue(pLoginName);
        // The same JNDIEnvironment is changed on every attempt, so the lock stops concurrent
        // logins from mixing one user's password with another's principal.
        synchronized (loginContext) {
          loginContext.setSecurityCredentials(pPassword);
          // Try each base name until a bind succeeds
          for (int i =0; i< baseCNs.length; i++) {
          
            DirContext ctx = null;
            // The principal is "CN=" + escaped login + "," + base name; e.g. "jdoe" and "OU=Users"
            // give "CN=jdoe,OU=Users".
            loginContext.setSecurityPrincipal("CN=" + escapedLoginName + "," + baseCNs[i]);
            try { 
                // A context that opens proves the bind worked. An exception leaves ctx null, and
                // the loop moves on to the next base name.
                ctx = new InitialDirContext(loginContext);
            } catch (AuthenticationException ae) {
                if (isLoggingDebug()) {
                    logDebug("Could not Autheticate: AuthEx:" + ae);
                }
            } catch (NamingException ne) {
                if (isLoggingDebug()) {
                    logDebug("Could not Autheticate: NamingEx: " + ne);
                }
            }
            
            if (ctx != null){
                bSuccess = true;
                try {
                    // The context is only needed as proof, so it is closed at once; a failure to
                    // close does not undo the success.
                    ctx.close();
                } catch (NamingException ne) {
                    if (isLoggingDebug()) {
                        logDebug("Could not close context: NamingEx: " + ne);
                    }
                }
                break;
            }
          }
        }
        
        if (!bSuccess) {
            return false;
        }
        
        // A null user just checks the credentials. Otherwise the user's personae are replaced with
        // this account's single persona.
        if (pUser != null) {
          try {
            pUser.setPersonae(this, new Persona[] { account.getPersona() });
          } catch (InvalidPersonaException pExc) {
	    // This shouldn't happen.
          }
        }
	if(isLoggingDebug())
	  logDebug("Authenticated as " + pLoginName);
        return true;
    }else{
      return false;
    }
  }
}
