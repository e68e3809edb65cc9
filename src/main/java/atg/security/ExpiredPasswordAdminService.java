package atg.security;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;

import java.util.Calendar;
import java.util.Date;

/**
 * This class consolidates logic needed to determine if a user's password is expired.
 * 
 * <p><strong>Note:</strong> currently only functions with passwords stored in dps
 * 
 */
public class ExpiredPasswordAdminService extends GenericService {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/ExpiredPasswordAdminService.java#2 $$Change: 651448 $";
  
  /**
   * Flag that determines whether or not password expiration is enabled <br>
   * 
   * Defaults to "false", so password expiration is disabled by default
   */
  private boolean mEnabled = false;
  
  /**
   * Admin account manager has default account information
   */
  private GenericService mAdminAccountManager;
  
  /**
   * Number of days a password is valid for.  Defaults to 120 days.
   */
  private int mPasswordValidForNumDays = 120;
  
  /**
   * getter for {@link #mEnabled}
   * @return 
   */
  public boolean isEnabled() {
    return mEnabled;
  }

  /**
   * Setter for {@link #mEnabled}
   * @param pEnabled
   */
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }
  
  /**
   * getter for {@link #mAdminAccountManager}
   * @return {@link #mAdminAccountManager}
   */
  public GenericService getAdminAccountManager() {
    return mAdminAccountManager;
  }

  /**
   * setter for {@link #mAdminAccountManager}
   * @param pAdminAccountManager
   */
  public void setAdminAccountManager(GenericService pAdminAccountManager) {
    mAdminAccountManager = pAdminAccountManager;
  }
  
  /**
   * getter for {@link #mPasswordValidForNumDays}
   * @return {@link #mPasswordValidForNumDays}
   */
  public int getPasswordValidForNumDays() {
    return mPasswordValidForNumDays;
  }

  /**
   * setter for {@link #mPasswordValidForNumDays}<br>
   * 
   * @param pPasswordValidForNumDays
   */
  public void setPasswordValidForNumDays(int pPasswordValidForNumDays) {
    this.mPasswordValidForNumDays = pPasswordValidForNumDays;
  }

  /**
   * Determines whether the password is expired or not.
   * 
   * @param username
   * @return boolean
   */
  public boolean isPasswordExpired(String username) {
    // When expiration is disabled every user counts as not expired, so the servlet never
    // redirects.
    if (!mEnabled) {
      return false;
    }
    
    boolean isExpired = false;
    // The current time is taken once, before the repository lookup, and compared at the end.
    Calendar today = Calendar.getInstance();
    RepositoryAccountManager ram = null;
    // Only a RepositoryAccountManager exposes the account item and the last-update property name;
    // any other manager falls through and the user counts as not expired.
    if (mAdminAccountManager instanceof RepositoryAccountManager) {
      ram = (RepositoryAccountManager) mAdminAccountManager;
      RepositoryItem ri = ram.getAccountItem(username, ram
          .getLoginDescriptorName());
      // An unknown user is treated as not expired rather than locked out.
      if (ri == null) {
        if (isLoggingDebug()) {
          logDebug("User " + username + " not found.  Exiting expired password check.");
        }
        return false;
      }
      Date lastPasswordUpdate = (Date) ri.getPropertyValue(ram.getLastPasswordUpdatePropertyName());
      if (lastPasswordUpdate == null) {
        if (isLoggingDebug()) {
          logDebug("lastPasswordUpdate date is null for user " + username + ". Setting to epoch 1.1.1970. ");
        }
        // A missing update date is taken as the epoch, so with any positive validity period the
        // password reads as expired at once.
        lastPasswordUpdate = new Date(0L);
      }
      
      Calendar lastPwdUpdate = Calendar.getInstance();
      lastPwdUpdate.setTime(lastPasswordUpdate);
      
      if (isLoggingDebug()) {
        logDebug(username + " password last updated on " + lastPasswordUpdate.toString());
      }
      
      //determine when the password locks
      Calendar passwordValidThrough = Calendar.getInstance();
      passwordValidThrough.setTime(lastPasswordUpdate);
      // Calendar.add rolls over months and years. An update at 10:00 with 120 days stays valid
      // until 10:00 on the 120th calendar day after it.
      passwordValidThrough.add(Calendar.DATE, getPasswordValidForNumDays());
      
      // the password is expired once its validity period has passed
      if (today.after(passwordValidThrough)) {
        if (isLoggingDebug()) {
          logDebug("Password is expired for user " + username);
        }
        isExpired = true;
      }
      
      return isExpired;
    } //there needs to be a better way to determine if dps is enabled from this point

    if (isLoggingDebug()) {
      logDebug("DPS layer must be enabled for password expiration functionality.");
    }
    
    return false;
  }

}
