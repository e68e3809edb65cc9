package atg.servlet.sessionsaver;

import atg.servlet.sessiontracking.SessionManagerService;

/**
 * This object returns true if a link is directed to an aliased URL or to a
 * sessionId-migration domain.  The session identifier is preserved when links
 * are traversed to these domains.
 *
 * 
 */
public class SavingSessionManager
 extends SessionManagerService

{

  //-------------------------------------
   /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/SavingSessionManager.java#2 $$Change: 651448 $";

  boolean mEnabled;
  String [] mMigrationTargets;
  String [] mAliasedURLs;

  //-------------------------------------
  /**
   * urls which match the aliased urls, or the migration targets when
   * enabled, are considered shared session links
   **/
  //-------------------------------------
  public boolean isSharedSessionOutlink(String pURL) {
    // Aliased URLs match whether or not Enabled is set. Migration targets are checked only when it
    // is set.
    if(getAliasedURLs()!=null) {
      String [] domains = getAliasedURLs();
      for(int k=0; k<domains.length; k++) {
        // Null entries are skipped rather than failing the whole check.
        if(domains[k]==null) {
          continue;
        }
        // This is a case-sensitive prefix match. pURL must be non-null once any non-null entry is
        // tested.
        if(pURL.startsWith(domains[k]))
          return true;
      }
    }
    // With no migration targets, only an aliased URL can make a link shared.
    if(getMigrationTargets()==null) {
      return false;
    }
    if(getEnabled()) {
      String [] targets = getMigrationTargets();
      for(int i=0; i<targets.length; i++) {
        if(targets[i]==null)
          continue;
        if(pURL.startsWith(targets[i]))
          {
            return true;
          }
      }
      return false;
    }
    return false;
      
  }

  //-------------------------------------

  //-------------------------------------
  // property: Enabled
  //-------------------------------------

  /**
   * Return the value of the <code>Enabled</code> property.
   * @beaninfo description: if true, use HBE
   **/
  public boolean getEnabled() {
    return mEnabled;
  }

  /**
   * Set the value of the <code>Enabled</code> property.
   **/
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }


  //-------------------------------------
  // property: MigrationTargets
  //-------------------------------------

  /**
   * Return the value of the <code>MigrationTargets</code> property.
   * @beaninfo description: URL's for HBE destinations.
   **/
  public String [] getMigrationTargets () {
    return mMigrationTargets;
  }

  //-------------------------------------
  /**
   * Set the value of the <code>MigrationTargets</code> property.
   * Array is not copied.
   **/

  public void setMigrationTargets (String [] pMigrationTargets) {
    mMigrationTargets = pMigrationTargets;
  }

  //-------------------------------------
 //-------------------------------------
  // property: AliasedURLs
  //-------------------------------------

  /**
   * Return the value of the <code>AliasedURLs</code> property.
   * @beaninfo description: URL's for HBE destinations.
   **/
  public String [] getAliasedURLs () {
    return mAliasedURLs;
  }

  //-------------------------------------
  /**
   * Set the value of the <code>AliasedURL's</code> property.
   * Array is not copied.
   **/
  public void setAliasedURLs (String [] pAliasedURLs) {
    mAliasedURLs = pAliasedURLs;
  }

}
