/*
 * Records which application server the program runs on, as one of five name constants, and answers
 * type queries about it. setAppServer maps an accepted name to its constant and stores it in a
 * static field that every instance shares. Each is* check then compares that field against a
 * constant by reference, and toString reports four of those checks.
 */
package atg.service.dynamo;

import atg.applauncher.dynamo.DynamoServerLauncher;
import atg.nucleus.GenericService;

public class AppServerConfig
  extends GenericService
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/AppServerConfig.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  public static final String APPSERVER_WEBLOGIC="weblogic"; //$NON-NLS-1$
  public static final String APPSERVER_DAS="das"; //$NON-NLS-1$
  public static final String APPSERVER_WEBSPHERE="websphere"; //$NON-NLS-1$
  public static final String APPSERVER_GENERIC="generic_j2ee"; //$NON-NLS-1$
  public static final String APPSERVER_JBOSS="jboss"; //$NON-NLS-1$
  /**
   * Static, so setting it through any instance changes what every instance reports; it stays null
   * until setAppServer gets a recognized name.
   */
  private static String mAppServer = null;

  //-------------------------------------

  public String getAppServer()
  {
    return mAppServer;
  }

	//---------------------------------------------

	public boolean isWebsphere()
  {
    // Comparing with == works because setAppServer stores only the constants themselves, never the
    // string it was passed.
    return mAppServer==APPSERVER_WEBSPHERE;
  }

	//---------------------------------------------

	public boolean isWeblogic()
  {
    return mAppServer==APPSERVER_WEBLOGIC;
  }

  //---------------------------------------------

  public boolean isGeneric()
  {
    return mAppServer==APPSERVER_GENERIC;
  }
	
  //---------------------------------------------

  public boolean isJBoss()
  {
    // Also true for the generic constant, so a server set from the JBoss web container info string
    // counts as JBoss.
    return ((mAppServer==APPSERVER_GENERIC) || (mAppServer==APPSERVER_JBOSS));
  }

	//---------------------------------------------
  
  public boolean isDynamo()
  {
    return mAppServer == APPSERVER_DAS;
  }

	//---------------------------------------------

  public String toString ()
  {
    StringBuffer sb = new StringBuffer ();

    sb.append ("WebSphere = " + isWebsphere ()); //$NON-NLS-1$
    sb.append (", WebLogic = " + isWeblogic ()); //$NON-NLS-1$
    sb.append (", Dynamo = " + isDynamo ()); //$NON-NLS-1$
    sb.append (", JBoss = " + isJBoss ()); //$NON-NLS-1$

    return sb.toString ();
  }

  public void setAppServer(String pAppServer)
  {
    // A null name leaves the current value untouched and logs nothing.
    if( pAppServer == null )
    {
      return;
    }
    boolean found = false;

    if (pAppServer.equals (APPSERVER_WEBLOGIC)) {
        mAppServer = APPSERVER_WEBLOGIC;
        found = true;
    }
    else if (pAppServer.equals (APPSERVER_DAS)) {
        mAppServer = APPSERVER_DAS;
        found = true;
    }
    else if (pAppServer.equals (APPSERVER_WEBSPHERE)) {
        mAppServer = APPSERVER_WEBSPHERE;
        found = true;
    }
    else if (pAppServer.equals (APPSERVER_GENERIC)) {
        mAppServer = APPSERVER_GENERIC;
        found = true;
    }
    else if (pAppServer.equals(DynamoServerLauncher.JBOSS_WEB_CONTAINER_SERVER_INFO)) {
        // The container info string from the launcher is stored as the generic constant, not the
        // jboss one.
        mAppServer = APPSERVER_GENERIC;
        found = true;
    }
    
    // An unrecognized name also keeps the previous value; the error message only reports it, and
    // only when error logging is on.
    if( !found && isLoggingError() )
    {
      logError(AppServerConfigMessages.getString("AppServerConfig.8") + 
              APPSERVER_DAS + "\n " + //$NON-NLS-1$
              APPSERVER_WEBLOGIC + "\n " + //$NON-NLS-1$
              APPSERVER_WEBSPHERE + "\n " + //$NON-NLS-1$
              APPSERVER_WEBLOGIC + "\n " + //$NON-NLS-1$
              APPSERVER_JBOSS );
    }
  }
}
