package atg.security;

/**
 * A CachingUserAuthority caches personae and lets other code
 * invalidate the cached entries.
 */

public interface CachingUserAuthority {
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/CachingUserAuthority.java#2 $$Change: 651448 $";

  //-------------------------------------
  public void invalidatePersona(Persona pPersona);
  
  /**
   * Drops every cached persona at once, not just a single entry.
   */
  public void invalidateAllPersonae();
}
