package atg.security;

import atg.beans.PropertyNotFoundException;
import atg.core.util.Base64;
import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.servlet.ServletUtil;

import java.util.ArrayList;

/**
 * An implementation of PreviousNPasswordManager
 */

public class PreviousNPasswordManagerAdminImpl 
    extends GenericService 
    implements PreviousNPasswordManager{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/PreviousNPasswordManagerAdminImpl.java#2 $$Change: 651448 $";

  /**
   * This boolean stores whether or not this feature is enabled.
   */
  private boolean mEnabled = false;
  
  /**
   * this int stores how many previous passwords to remember.
   */
  private int mPreviousN = 3;
  
  /**
   * this stores information about username/password pairs.
   */
  private RepositoryAccountManager mAdminAccountManager = null;
    
  /**
   * Checks if previous n passwords is enabled.
   * 
   * @return true if previous n passwords is enabled, false otherwise.
   */
  public boolean isEnabled () {
    return mEnabled;
  }
  
  /**
   * Sets the enabled property.
   * 
   * @param pEnabled the new value of boolean enabled.
   */
  public void setEnabled (boolean pEnabled) {
    mEnabled = pEnabled;
  }
  
  /**
   * Sets the AdminAccountManager property.
   * 
   * @param pAdminAccountManager the new value of RepositoryAccountManager adminAccountManager.
   */
  public void setAdminAccountManager (RepositoryAccountManager pAdminAccountManager) {
    mAdminAccountManager = pAdminAccountManager;
  }
  
  /**
   * Returns the AdminAccountManager property.
   * 
   * @return RepositoryAccountManager mAdminAccountManager
   */
  public RepositoryAccountManager getAdminAccountManager () {
    return mAdminAccountManager;
  }  

  /**
   * Returns the number of previous passwords that we're keeping track of.
   *
   * @return int previousN
   */
  public int getPreviousN() {
    return mPreviousN;
  }

  /**
   * Sets the number of previous passwords that we're keeping track of.
   *
   */
  public void setPreviousN(int pPreviousN) {
    mPreviousN = pPreviousN;
  }

  /**
   * Given a clear text password, check to see if it's already in the list
   * of previous passwords of the user named in the request's Basic
   * Authorization header.
   *
   * @param clearTextPassword 
   * @return true if the password is one of the previous passwords, false otherwise.
   */
  public boolean previousPasswordsContains(String clearTextPassword) {
    boolean contains = false;
    
    // the decoded credentials have the form  username:password
    
    String auth = ServletUtil.getCurrentRequest().getHeader("Authorization");
    if (auth == null) {
      return false;
    }
    int ix = auth.indexOf(' ');
    if (ix >= 0) {
      String authscheme = auth.substring(0,ix);
      if (authscheme.equalsIgnoreCase("Basic")) {
        String authval = auth.substring(ix+1);
        String plain = Base64.decodeToString(authval);
        int ix2 = plain.indexOf(':');
        if (ix2 >= 0) {
          String username = plain.substring(0,ix2);
          if (username == null) { username = ""; }

          RepositoryItem ri = mAdminAccountManager.getAccountItem(username, mAdminAccountManager.getLoginDescriptorName());
          
          if (ri == null) {
            if (isLoggingDebug()) {
              logDebug("User " + username + " not found.  Exiting"
                       + " previousPasswordsContains check.");
            }
            return false;
          }
          
          //ok now we have the item.  :)
          String [] prevPasswords = null;
          prevPasswords = ((String [])ri.getPropertyValue(mAdminAccountManager.getPreviousNPasswordArrayPropertyName()));
          String encryptedPassword = mAdminAccountManager.getPasswordHasher().encryptPassword(clearTextPassword);
          for (int i=0; prevPasswords != null && i<prevPasswords.length && i<mPreviousN; i++) {
            if (encryptedPassword.equals(prevPasswords[i])) {
              contains = true;
            }
          }          
        }
      }      
    }
    return contains;
  }

  /**
   *
   * @param item 
   * @param hashedPassword 
   * @throws PropertyNotFoundException
   */
  public void updatePreviousPasswordsProperty(MutableRepositoryItem item, String hashedPassword) throws PropertyNotFoundException {
    if (!isEnabled()) {
      return;
    }
    
    //if there's no hashed password
    if (hashedPassword == null) {
      return;
    }
    
    String [] prevPasswords = null;
    prevPasswords = ((String [])item.getPropertyValue(mAdminAccountManager.getPreviousNPasswordArrayPropertyName()));

    ArrayList updatedPrevPasswordList = new ArrayList();
    
    //add the most recent password
    updatedPrevPasswordList.add(hashedPassword);
    
    //go through the rest
    for (int i=1; prevPasswords != null && i<mPreviousN && i<=prevPasswords.length; i++) {
      updatedPrevPasswordList.add(prevPasswords[i-1]);
    }
    
    String [] updatedPrevPasswords=new String[1];
    updatedPrevPasswords = (String [])updatedPrevPasswordList.toArray(updatedPrevPasswords);
    item.setPropertyValue(mAdminAccountManager.getPreviousNPasswordArrayPropertyName(),updatedPrevPasswords);    
  }
}
