package atg.nucleus.logging;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

/**
 * Base implementation class that can be used as a starting point for
 * implementing implementations of a LogListener that forwards log
 * events to an external framework.
 *
 * 
 */
public abstract class ExternalLogSystemLogListener extends GenericService
  implements LogListener {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/ExternalLogSystemLogListener.java#2 $$Change: 651448 $";
  //-------------------------------------
  // properties
  //-------------------------------------
  
  static final String[] SCOPE_MANAGER_PREFIXES = {"/atg/dynamo/servlet/sessiontracking/GenericSessionManager/",
                                                  "/atg/dynamo/servlet/pipeline/RequestScopeManager/",
                                                  "/atg/dynamo/servlet/pipeline/WindowScopeManager/"};
             
  //-------------------------------------
  /**
   * @beaninfo description: value of the package for the Nucleus logger
   *   that will be used to forward all events from this logger.
   **/
  String mNucleusNamePrefix = "nucleusNamespace";

  //-------------------------------------
  /**
   * @beaninfo description: should debug and trace level
   *   Nucleus messages be handled by external logger.info() statements.
   **/
  boolean mUseInfoForDebug = true;
  public void setUseInfoForDebug(boolean pUseInfoForDebug) { 
    mUseInfoForDebug = pUseInfoForDebug; 
  }
  public boolean isUseInfoForDebug() { 
    return mUseInfoForDebug; 
  }
  //-------------------------------------
  /**
   * @beaninfo description: should the nucleus path prefix or the nucleus 
   *   name prefix value be used
   **/
  boolean mUseNucleusPathForClassName = false;
  public void setUseNucleusPathForClassName(final boolean pUseNucleusPathForClassName) 
  { 
    mUseNucleusPathForClassName = pUseNucleusPathForClassName; 
  }
  public boolean isUseNucleusPathForClassName() 
  { 
    return mUseNucleusPathForClassName; 
  }

  //-------------------------------------
  /**
   * Sets the package for the Nucleus logger that will be used to forward
   * all events from this logger. An empty value means no prefix; a
   * trailing dot is removed.
   **/
  public void setNucleusNamePrefix(String pNucleusNamePrefix) 
  { 
    mNucleusNamePrefix = pNucleusNamePrefix; 
    // An empty prefix is stored as null, meaning no prefix. Only one trailing dot is removed, so
    // "a.b." becomes "a.b" and "a.." becomes "a.".
    if("".equals(mNucleusNamePrefix)){
      mNucleusNamePrefix = null;
    }
    if(mNucleusNamePrefix != null && mNucleusNamePrefix.endsWith(".")){
      mNucleusNamePrefix = mNucleusNamePrefix.substring(0,mNucleusNamePrefix.length()-1);
    }
  }

  public String getNucleusNamePrefix() 
  { 
    return mNucleusNamePrefix; 
  }
  //-------------------------------------
  /**
   * Prefixes that are ignored when reducing Nucleus path names
   * for passing to the LogPrintStream or setting the originator property.
   **/
  String[] mScopeManagerPrefixes = SCOPE_MANAGER_PREFIXES;
  
  public void setScopeManagerPrefixes(String[] pScopeManagerPrefixes) 
  { 
    mScopeManagerPrefixes = pScopeManagerPrefixes; 
  }
  
  public String[] getScopeManagerPrefixes() 
  { 
    return mScopeManagerPrefixes; 
  }

  //-------------------------------------
  /**
   * @beaninfo description: fully qualified Nucleus path
   *   when creating pseudo class name.
   **/
  boolean mUseFullPaths;
  public void setUseFullPaths(final boolean pUseFullPaths) { 
    mUseFullPaths = pUseFullPaths; 
  }
  public boolean isUseFullPaths() { 
    return mUseFullPaths; 
  }

  
  

  //-------------------------------------
  // Constructor
  public ExternalLogSystemLogListener() {
  }

  //-------------------------------------
  // Method: logEvent(LogEvent)
  /**
   * Override this method to use LogPrintStream to forward logs
   * to an external logger.
   */
  public abstract void logEvent(final LogEvent pLogEvent);


  protected String getPseudoClassNameForNucleusPath(String pNucleusPath) 
  {
    // Scope segments are trimmed before any dot conversion, because the scope prefixes are matched
    // in slash form.
    String strOriginator = pNucleusPath;
    String strLoggerName = "";
    // trim scope packing first
    if(strOriginator != null)
      strOriginator = trimScopePrefix(strOriginator);
    
    // Full paths keep their slashes and get no name prefix.
    if(strOriginator != null && isUseFullPaths()){
      strLoggerName = strOriginator;
    }
    else {
      // For example, "/atg/foo/Bar" becomes ".atg.foo.Bar", then "nucleusNamespace.atg.foo.Bar".
      // The leading-dot check avoids a double dot.
      if (strOriginator != null)
        strLoggerName = strOriginator.replace('/','.');
      if(getNucleusNamePrefix() != null){
        if(strLoggerName.startsWith(".")){
          strLoggerName = getNucleusNamePrefix()+strLoggerName;
        }
        else {
          strLoggerName = getNucleusNamePrefix()+"."+strLoggerName;
        }
      }
    }
    return strLoggerName;
  }

  /**
   * @param pOriginator Nucleus path 
   * @return pOriginator String with Nucleus scope manager removed 
   * Reduces lengthy Nucleus paths for the scope manager prefixes listed in the
   * ScopeManagerPrefixes property.
   */
  protected String trimScopePrefix(final String pOriginator) {
    // Scope manager pathnames follow a format of a prefixed path name
    // followed by the individual scope name. The repeated prefix up to
    // the slash after the scope name is dropped when forwarding the log event.
    String[] scopePrefixes = getScopeManagerPrefixes();
    // The first matching prefix wins. The prefix array must not be null.
    for(int i =0;i<scopePrefixes.length;i++){
      String strScopeManager = scopePrefixes[i];
      // For example, ".../RequestScopeManager/s1/foo/Bar" gives "/foo/Bar". If nothing follows the
      // prefix, or no slash follows the scope name, the path is left unchanged.
      if(pOriginator.startsWith(strScopeManager) && pOriginator.length() > strScopeManager.length()){
        int idxFollowingSlash = pOriginator.indexOf ("/",strScopeManager.length ());
        if (idxFollowingSlash > -1){
          return pOriginator.substring (idxFollowingSlash);
        }

      }
    }

    return pOriginator;
  }

  /**
   * We override this method to tell the user that Nucleus debug and trace
   * messages are forwarded as info messages.
   */
  public void doStartService() throws ServiceException {
    // The base startup runs before the notice below is logged.
    super.doStartService ();

    if (isUseInfoForDebug())
       logInfo("Using external info logging for Nucleus debug and trace messages to prevent hidden Nucleus logging. " +
               "Set the Nucleus " + getAbsoluteName() + ".useInfoForDebug property to false to " +
               "use external logging debug and trace instead.");

  }
}
