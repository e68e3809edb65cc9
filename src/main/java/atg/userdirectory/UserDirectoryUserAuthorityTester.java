/*
 * Runs a fixed self-check of a UserDirectoryUserAuthority each time the service starts.
 * checkPersona looks up a principal name as a given persona type in the configured directory,
 * checkHasPersona tests sub-persona containment, and every mismatch goes through error, which
 * counts it in mErrorCount for summarize to report. The user authority must be set before start,
 * because checkPersona calls it without a null check.
 */
package atg.userdirectory;

import atg.nucleus.GenericService;
import atg.security.Persona;

public class UserDirectoryUserAuthorityTester
  extends GenericService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/UserDirectoryUserAuthorityTester.java#2 $$Change: 651448 $";
  private int mErrorCount;
  private UserDirectoryUserAuthority mAuthority;
  private String mDirectoryName;

  public String getUserDirectoryName()
  {
    return this.mDirectoryName; } 
  public void setUserDirectoryName(String pName) { this.mDirectoryName = pName; }

  public UserDirectoryUserAuthority getUserAuthority()
  {
    return this.mAuthority; } 
  public void setUserAuthority(UserDirectoryUserAuthority pAuthority) { this.mAuthority = pAuthority; }

  private Persona checkPersona(String pPrincipalName, Class pType, boolean expected)
  {
    Persona persona = this.mAuthority.getPersona(this.mDirectoryName, pType, pPrincipalName);

    // Parsed as (persona != null) != expected, so a persona found when none was expected is
    // reported as "Found", and a missing expected one as "Did not find".
    if (persona != null != expected) {
      error((expected ? "Did not find" : "Found") + " persona for '" + pPrincipalName + "'");
    }
    return persona;
  }

  private void checkHasPersona(Persona pPersona, Persona pSubPersona, boolean pExpected)
  {
    // When a sub-persona was expected but is missing, the message gets " not", as in "'x' is not a
    // sub-persona of 'y'".
    if (pPersona.hasPersona(pSubPersona) != pExpected)
      error("'" + pSubPersona.getName() + "' is" + (pExpected ? " not" : "") + " a sub-persona of '" + pPersona.getName() + "'");
  }

  private void error(String message)
  {
    if (isLoggingError()) {
      logError(message);
    }
    // Counting happens even with error logging off, so the summary still shows every failure.
    this.mErrorCount += 1;
  }

  private void summarize()
  {
    if (this.mErrorCount == 0)
      logInfo("Account user directory tests passed");
    else
      logInfo("Account user directory had " + this.mErrorCount + " test failures");
  }

  @Override
  public void doStartService()
  {
    // Reset so each start counts only its own failures.
    this.mErrorCount = 0;

    Persona adminPersona = checkPersona("admin", User.class, true);
    checkPersona("admin", Organization.class, false);
    checkPersona("admin", Role.class, false);

    Persona administratorsPersona = checkPersona("administrators-group", Role.class, true);
    checkPersona("administrators-group", User.class, false);
    checkPersona("administrators-group", Organization.class, false);

    Persona shutdownPersona = checkPersona("server-shutdown-privilege", Role.class, true);
    checkPersona("server-shutdown-privilege", User.class, false);
    checkPersona("server-shutdown-privilege", Organization.class, false);

    checkPersona("nonexistant-persona", User.class, false);
    checkPersona("nonexistant-persona", Organization.class, false);
    checkPersona("nonexistant-persona", Role.class, false);

    // The containment checks need all three personas; if any is missing, report now rather than
    // dereference null.
    if ((adminPersona == null) || (administratorsPersona == null) || (shutdownPersona == null)) {
      summarize();
      return;
    }

    // Expected hierarchy: admin holds itself, the group and the privilege; the group holds the
    // privilege but not admin; the privilege holds only itself.
    checkHasPersona(adminPersona, adminPersona, true);
    checkHasPersona(adminPersona, administratorsPersona, true);
    checkHasPersona(adminPersona, shutdownPersona, true);

    checkHasPersona(administratorsPersona, adminPersona, false);
    checkHasPersona(administratorsPersona, administratorsPersona, true);
    checkHasPersona(administratorsPersona, shutdownPersona, true);

    checkHasPersona(shutdownPersona, adminPersona, false);
    checkHasPersona(shutdownPersona, administratorsPersona, false);
    checkHasPersona(shutdownPersona, shutdownPersona, true);

    summarize();
  }
}
