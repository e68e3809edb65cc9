package atg.servlet;

import atg.naming.NameContext;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.RequestScopeManager;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.WindowScopeManager;
import atg.nucleus.logging.ApplicationLogging;
import atg.servlet.sessiontracking.DynamoSessionManager;
import atg.servlet.sessiontracking.GenericSessionManager;
import atg.servlet.sessiontracking.ParentSessionData;
import atg.servlet.sessiontracking.SessionData;
import atg.servlet.sessiontracking.SessionDataContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class provides low-level access to the session name context functionality.
 * <p>
 * <strong>Name Context IDs vs. Session IDs</strong>
 * The terms Session ID and Name Context ID are used interchangeably in most modules.
 * However, the Name Context subsystem may assign a different ID to session-scoped
 * Nucleus Name Contexts, since a user can have a separate HttpSession
 * for every web application on the server.
 * <p>
 * Within the Name Context subsystem, code will ask for an ID that can be used to
 * lookup the session name context for a web application. A child web application
 * obtains this ID from its parent web application, either from a request or session
 * attribute, from a session tracking cookie, or by including a servlet in the parent.
 * If the app server uses a single session ID for all web apps, the session ID is used.
 */
public class NameContextManager {
  
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/NameContextManager.java#2 $$Change: 651448 $";
  /** Property that determines debugging output */
  public static boolean mDebug = false;
  /** When true, stack traces will be dumped */
  public static boolean mDebugWithStackTrace = false;
  /** web.xml context-param name that contains the name of the parent context.
   * This is used to locate a parent name context. */
  public static final String PARENT_CONTEXT_INIT_PARAM_NAME = "atg.session.parentContextName";
  /** The name of the context init param telling us what servlet will serve up a SessionNameContext */
  public static final String SESSION_NAME_CONTEXT_INIT_PARAM_NAME = "sessionNameContextServlet";
  /** Default servlet name used when the context init param is not set */  
  public static final String DEFAULT_SESSION_NAME_CONTEXT_SERVLET_NAME = "SessionNameContextServlet";
  /** The request/session attribute name for a Session Binding Reporter. */
  public static final String SESSION_BINDING_REPORTER = "atg.session.reporter";
  /** Nucleus paths of the request and window scope managers */
  public static final String REQUEST_SCOPE_MANAGER_PATH = "/atg/dynamo/servlet/pipeline/RequestScopeManager";
  public static final String WINDOW_SCOPE_MANAGER_PATH = "/atg/dynamo/servlet/pipeline/WindowScopeManager";

  /////////////////////////////////////////////////////////////////////////
  //                    Obtaining the NameContext Id from
  //                    either an existing request, session & cookie
  //                    or by including
  //                      SessionNameContextServlet in the parent
  //
  // The source of the NameContext Id can be taken from 3 different sources:
  //      1) an existing parent name context id request or session object attribute
  //          if one is there
  //      2) getting the name context id from a query to the parent webapp via include()
  //      3) if ATG_SESSION_ID cookie is present, pull our NameContext Id from there
  //
  // ID is obtained from either:
  //      a servlet request object's attribute (single value supercedes all other sources)
  //      a preexisting session object's attribute
  //
  /////////////////////////////////////////////////////////////////////////
  static final String LAST_PINGED_PARENT_ATTRIBUTE = "atg.servlet.NameContextManager.lastPingedParent";
  static Map sSessionManagers = new ConcurrentHashMap(3);


  /**
   * This method translates an HTTP Session object to a NameContext object.
   * If one hasn't been allocated to this session, it allocates a new one and returns it.
   * @param pSession the session to convert to a NameContext
   * @param pNucleus the nucleus to bind the NameContext to if it is newly created
   * @return The session's associated NameContext
   */
  public static NameContext getSessionNameContext(HttpSession pSession, Nucleus pNucleus) {
    return getSessionNameContext( null, pSession, pNucleus);
  }
  /**
   * This method translates an HTTP Session object to a NameContext object.
   * If one hasn't been allocated to this session, it allocates a new one and returns it.
   * @param pRequest the current request, may be null
   * @param pSession the session to convert to a NameContext
   * @param pNucleus the nucleus to bind the NameContext to if it is newly created
   * @return The session's associated NameContext
   */
  public static NameContext getSessionNameContext( HttpServletRequest pRequest, HttpSession pSession, Nucleus pNucleus) {
    NameContext n = null;
    if ( pSession == null) {
        if ( mDebug) {
	    debug( "Session is null. Stacktrace follows:");
	    Throwable t = new Throwable();
	    t.printStackTrace();
	}
	return null;
    }
    if ( mDebug) {
	debug( "pSession=" + minimalToString( pSession));
    }

    // If this is already a NameContext object, then return it.
    if ( pSession instanceof NameContext) {
	return (NameContext) pSession;
    }
    if ( pSession instanceof SessionData) {
      SessionData s = (SessionData) pSession;
      SessionDataContainer sdc = s.getSessionDataContainer();
      // Return the container if it is also a NameContext object.
      if ( sdc instanceof NameContext) {
	return (NameContext) sdc;
      } else {
	error( "Could not locate a NameContext for the current session.");
	return null;
      }
    }
    
    // get the session manager
    DynamoSessionManager sesMan = getSessionManager( pNucleus);
    
    // attempt to see if one has already been allocated to this session.
    n = findExistingNameContext( pRequest, pSession, pNucleus);
    // Multiple threads may try to create the same NameContext object;
    // it should only be created once.
    if ( n == null) {
      
      // synchronize based on the session
      synchronized( pSession) {
	// if this NameContext object wasn't created while this thread was waiting at
	// the synchronized block
	n = findExistingNameContext( pRequest, pSession, pNucleus);
	if ( n == null) {
	  try {
	    // Create a new session name context.
	    // If a NameContext factory is present in the
	    // session manager then use that.  Otherwise get one from the
	    // SessionNameContext class.
	    //
	    SessionNameContext s = null;
	    if ( sesMan instanceof DynamoSessionManager.SessionNameContextFactory ) {
	      DynamoSessionManager.SessionNameContextFactory factory = (DynamoSessionManager.SessionNameContextFactory) sesMan;
	      s = factory.createSessionNameContext( pNucleus);
	    }
	    if (s == null) {
	      s = new SessionNameContext( pNucleus);
	    }

	    // Any previous session name context is no longer used.
	    // Here we remove the SessionBindingReporter from the HttpSession.
	    clearSessionBindingReporter( pRequest, pSession);

	    // Copy logging flag from SessionManager to SessionNameContext object.
	    if ( sesMan instanceof ApplicationLogging) {
	      s.setLoggingDebug( ((ApplicationLogging)sesMan).isLoggingDebug());
	    }
	    if ( pNucleus != null &&
		 pNucleus.isLoggingDebug()) {
	      s.setLoggingDebug( true);
	    }
	    
	    // mark it as bound to the session manager
	    s.boundToSessionManager(getNameContextIdInternal( pSession), pSession);
	    n = s;
	    
	    // start the new name context service
	    ServiceEvent ev = new ServiceEvent(sesMan, s, pNucleus, null /* unused data context */ );
	    try {
		s.startService( ev);
	    } catch ( ServiceException exc) {
		if ( ((ApplicationLogging)sesMan).isLoggingError()) {
		    ((ApplicationLogging)sesMan).logError( "ServiceException starting session scope service" + exc);
		}
	    }
	    if ( mDebug) {
	      debug( "\n[NAME CONTEXT CREATION]\nCreated new name context " + s 
		     + "\nwith id= " + getNameContextIdInternal( pSession)
		     + "\nfor session " + pSession.getId()
		     + "\nbound to nucleus " + pNucleus
		     + "\nin session object " + minimalToString( pSession)
		     + "\nservlet context " + minimalToString( pSession.getServletContext()));
	    }
            if ( mDebug) 
            {
              Throwable t2 = new Throwable();
              t2.printStackTrace();
            }
	  } catch ( NameContextNotInitializedException e) {
	    if ( mDebug) {
	      debug( e.getMessage());
	      e.printStackTrace();
	    }
	  }
	} // if ( n == null)
      } // synchronized( pSession)
    } // if ( n == null)

  
    // put the sessionBindingReporter in the request and session scope.
    addSessionBindingReporter( pRequest, pSession, (SessionNameContext) n);
      
    if ( mDebug &&
	 mDebugWithStackTrace) {
      Throwable t = new Throwable();
      t.printStackTrace();
    }

    return n;
  }
  /**
   * This method will clear any previous SessionBindingReporter in both the request and session scope.
   * @param pRequest
   * @param pSession
   */
  protected static void clearSessionBindingReporter( HttpServletRequest pRequest, HttpSession pSession) {
    SessionBindingReporter reporter = null;
    // check the request scope first, revert to session if unavailable
    if ( pRequest != null) {
      reporter = (SessionBindingReporter) pRequest.getAttribute( SESSION_BINDING_REPORTER);
    }
    if ( reporter == null) {
      reporter = (SessionBindingReporter) pSession.getAttribute( SESSION_BINDING_REPORTER);
    }
    if ( reporter != null) {
	  
      reporter.removeContexts();
      pSession.removeAttribute( SESSION_BINDING_REPORTER);
      if ( pRequest != null) {
        // make sure any cached copy in request scope is removed
        pRequest.removeAttribute( SESSION_BINDING_REPORTER);
      }
    }
  }
  /**
   * This method adds a SessionBindingReporter reference to the current pSession. If it is not already
   * present, it will be added to both the session and request scope.
   * @param pRequest
   * @param pSession
   * @param pContext
   */
  private static void addSessionBindingReporter( HttpServletRequest pRequest, HttpSession pSession,
      SessionNameContext pContext) {

    SessionNameContext[] contexts = new SessionNameContext[]{ pContext};
    SessionBindingReporter reporter = null;
    
    // Check if our reporter is in the request scope. If so, leave it.
    if ( pRequest != null) {
      reporter = (SessionBindingReporter) pRequest.getAttribute( SESSION_BINDING_REPORTER);
    }
    if ( reporter == null) {
      // Check if our reporter is in the session object
      reporter = (SessionBindingReporter) pSession.getAttribute( SESSION_BINDING_REPORTER);
      if ( reporter != null &&
           pRequest != null) {
        // copy it to request scope
        pRequest.setAttribute( SESSION_BINDING_REPORTER, reporter);
      }
    }
    
    if ( reporter == null) {
      // there is still no reporter, create one
      synchronized( pSession) {
        reporter = (SessionBindingReporter) pSession.getAttribute( SESSION_BINDING_REPORTER);
        if ( reporter == null) {
	  if ( mDebug) 
          {
            debug("[NEW SESSION BINDING REPORTER]"
                  + "\n  context="         +  minimalToString( pContext)
                  + "\n  session="         +  minimalToString( pSession) 
                  + "\n  session id="      +  pSession.getId()
                  + "\n  servlet context=" +  pSession.getServletContext().toString()
                  + "\nsession object="   + minimalToString( pSession)
                  + "\nclassloader hashcode=" + Thread.currentThread().getContextClassLoader().hashCode());
          }
          
          reporter = new SessionBindingReporter( contexts);
          pSession.setAttribute( SESSION_BINDING_REPORTER, reporter);
          if ( pRequest != null) {
             pRequest.setAttribute( SESSION_BINDING_REPORTER, reporter);
          }
        }// if ( reporter == null)
      }// synchronized( pSession)
    } else if ( reporter.getContext() == null ||
		reporter.getContext().size() == 0) {
      if ( mDebug) 
      {
        debug("[UPDATE SESSION BINDING REPORTER CONTEXT]"
              + "\ncontext was null, now set to "
              + minimalToString( pContext));
      }
      reporter.setContext( contexts);
    }
  }

/**
 * This method returns a name context ID appropriate for the current request.
 * It is similar to {@link #getNameContextId( HttpSession)} but it first checks the request attribute.
 *
 * Normally a child web application is not aware of the parent session id. However, if this
 * request has been forwarded or included from a parent servlet, then this
 * method will recognize the fact and return a parent session id.
 *
 * @param pRequest servlet request
 * @return     the Name context id or session if it exists
 */
  public static String getNameContextId( HttpServletRequest pRequest) throws NameContextNotInitializedException {
    if ( pRequest == null) {
      return null;
    }
    String id = ServletUtil.getParentSessionIdFromAttribute( pRequest, null);
    if ( id != null) {
      return id;
    }

    HttpSession session = pRequest.getSession();
    if ( session == null) {
      return null;
    }

    return getNameContextIdInternal( session);
  }
/**
 * Get the Name Context ID used for a session Nucleus.
 */
  @Deprecated
  public static String getNameContextId( HttpSession pSession) throws NameContextNotInitializedException {
    return getNameContextIdInternal( pSession);
  }
/**
 * Get the Name Context ID used for a session Nucleus.
 * This is also used internally, so it does not produce a deprecation warning.
 */
  protected static String getNameContextIdInternal( HttpSession pSession) throws NameContextNotInitializedException {
  if (pSession == null) return null;

  String id = ServletUtil.getParentSessionIdFromAttribute( pSession);
  if ( id == null && pSession != null) {
    // If the session does not already have an assigned
    // Name context ID obtained from a parent session, then
    // we are the parent and we can assume the session id is the
    // name context id.
    id = pSession.getId();
  }
  if ( mDebug) {
    debug( "NameContextManager.getNameContextId() Name context id = " + id
           + " session = " + minimalToString( pSession));
  }
  return id;
}
  public static ParentSessionIdFetcher sParentSessionIdFetcher = null;
  public static ParentSessionIdFetcher getParentSessionIdFetcher() {
    if ( sParentSessionIdFetcher == null) {
      sParentSessionIdFetcher = new ParentSessionIdFetcher();
    }
    return sParentSessionIdFetcher;
  }
/**
 * This method returns the name context id of the current session, fetching it from
 * the parent web application if needed.
 * @param pRequest servlet request
 * @return the name context id of the current session
 */
  public static String getNameContextId( HttpServletRequest pRequest
					    , HttpServletResponse pResponse
					    , String pServletName
					    , ServletContext pParentContext
					    , String pParentContextName
      ) throws ServletException, IOException {
    String parentId = null;
    GenericSessionManager manager = (GenericSessionManager) ServletUtil.getSessionManager();
    // If there is no parent session id attribute, then we can assume the child session id.
    Object id = ServletUtil.getParentSessionIdFromAttribute( pRequest, pRequest.getSession());
    if ( manager.getSingleSessionIdPerUser()) {
      if ( mDebug) {
	debug( "This app server uses the same session id for all web apps."); 
      }
      if (id != null) {
	return (String) id;
      }
      return pRequest.getSession().getId();
    }
    if ( mDebug) {
      debug( " getNameContextId: parent id from existing request or session attribute=" + id);
    }
    if (id != null) {
      return (String) id;
    }

    if ( mDebug) {
	debug( "[ DISPATCH FOR PARENT ID ] \npre dispatch session= " + minimalToString( pRequest.getSession())
	   + "\nclassloader hashcode=" + Thread.currentThread().getContextClassLoader().hashCode());
    }

    ParentSessionIdFetcher fetcher = getParentSessionIdFetcher();
    if ( !manager.getSingleSessionIdPerUser() ) {
      pRequest.setAttribute( "atg.nucleus.servlet.childSessionTimeout", pRequest.getSession().getMaxInactiveInterval());
    }
    try {
      parentId = fetcher.fetch( pRequest, pResponse, pServletName, pParentContext, pParentContextName);
    } finally {
      if ( !manager.getSingleSessionIdPerUser() ) {
	pRequest.removeAttribute( "atg.nucleus.servlet.childSessionTimeout");
      }
    }

    if ( !manager.getSingleSessionIdPerUser() ) {
      // save the time so we don't have to do this include call again for a web app
      // pingParentWebAppMillis amount of time.
      pRequest.setAttribute( LAST_PINGED_PARENT_ATTRIBUTE, new Long( System.currentTimeMillis() ));
    }
    if ( mDebug) {
      debug( " getNameContextId: Had to include() to get parent id. id = " + parentId);
    }
    if ( parentId == null) {
      error( "*** dsp:page tag - included servlet did not set PARENT_SESSION_ID attribute.");
    }
    return parentId;
  } // method getNameContextId()
  
  public static String getSessionNameContextIdFromCookie( HttpServletRequest pRequest
    ) {
    String atgCookieName = ATG_SESSION_ID_COOKIE_NAME;
    Cookie[] cookies = pRequest.getCookies();
    String cookieVal = null;

    if ( cookies != null) {
      for (int i = 0; i < cookies.length; i++) {
        if ( cookies[i].getName().equals( atgCookieName)) {
          cookieVal = cookies[i].getValue();
          break;
        }
      }
    }

    if ( cookieVal != null
	 && mDebug) {
      debug( NameContextManager.class.getName() + " " + ATG_SESSION_ID_COOKIE_NAME + " COOKIE=" + cookieVal);
    }
    return cookieVal;
  } // method getSessionNameContextIdFromCookie
  
  
/**
 * If ATG_SESSION_ID cookie is present, pull the NameContext Id from there and
 * if it is not valid, then make a new one and add to the response.
 * @param pRequest host request
 * @param pResponse host response
 * @return the valid name context id (if not set the cookie is set and actual session id used).
 */
  private static String setSessionIdAttributeFromCookie( HttpServletRequest pRequest
			    , HttpServletResponse pResponse,
			    HttpSession pSession
      ) {
    String id = getSessionNameContextIdFromCookie( pRequest);

    if ( id != null &&
	 // if the id isn't valid (stale session id in their cookie), don't use it
	 getSessionManager().getSession( id) == null) {
      if (mDebug) {
	debug( "NameContextManager SESSION TRACKING ID IN COOKIE NOT FOUND IN SESSION MANAGER id=" + id);
      }
      id = null;
    }

    if ( id == null) {
      // Set the cookie to use the id of this session.
      id = pSession.getId();
      writeSessionTrackingCookie( pResponse, id);
    }

    ServletUtil.setParentSessionIdRequestAttribute( pRequest, id);
    ServletUtil.setParentSessionIdAttribute( pSession, id);
    
    return id;
  } // method setSessionIdAttributeFromCookie
  
  
  /**
   * Set the request and session attributes identifying the NameContext for the session.
   * This method obtains the parent id and sets the parent attribute in both the request and
   * session objects. If the web application has a parent context, the parent id is obtained
   * by dispatching to the parent web application.
   * @param pServletContext servlet context of the webapp
   * @param pRequest host request
   * @param pResponse host response
   * @return a boolean indicating if the session is pending restore after failover
   */

  public static boolean initializeSessionNameContext( HttpServletRequest pRequest
			    , HttpServletResponse pResponse
			    , ServletContext pServletContext
      ) throws ServletException {
    HttpSession session = pRequest.getSession();
    String parentContextName = null;
    String sessionNameContextServletName = null;
    
    // a boolean to tell the caller if the session is in a restored state
    boolean doRestoreSession = false;
    
    if ( mDebug) {
      debug( "\n******************************\n"
	     + " [INIT NAME CONTEXT]\n" 
	     + "request = " + pRequest.getRequestURI()
	     + "\nchild sessionid = " + session.getId()
	     + "\nservlet context=" + minimalToString( session.getServletContext())
	     + "\nsession object" + minimalToString( session) 
	     + "\nclassloader hashcode=" + Thread.currentThread().getContextClassLoader().hashCode());
    }
    if ( mDebugWithStackTrace) {
      Throwable t = new Throwable();
      t.printStackTrace();
    }
    
    if ( session instanceof SessionData) {
      return doRestoreSession;
    }
    
    doRestoreSession = isPendingFailoverSession( session);
        

    //
    // If a parent id is already cached, check that it still refers to a live NameContext
    // that the session binding reporter knows about. If not, the cached tracking
    // attributes are stale and are cleared.
    //
    String possibleParentId = ServletUtil.getParentSessionIdFromAttribute( pRequest, session);
    if (possibleParentId != null ) {
      synchronized ( session ) {
        possibleParentId = ServletUtil.getParentSessionIdFromAttribute( pRequest, session);
        if (possibleParentId != null) {  // re-check after acquiring the lock
          NameContext nameContext = findExistingNameContext( pRequest, session, Nucleus.getGlobalNucleus());
          SessionBindingReporter sbr = (SessionBindingReporter) pRequest.getAttribute( SESSION_BINDING_REPORTER);
          if ( sbr == null) {
            sbr = (SessionBindingReporter) session.getAttribute( SESSION_BINDING_REPORTER);
            if ( sbr != null ) {
              pRequest.setAttribute( SESSION_BINDING_REPORTER, sbr);
            }
          }
          
          if (nameContext != null) {
            
        	// if this session has been restored, do not trust the nameContext object
            if ( !doRestoreSession ) {

        	  // check to see if the sessionBindingReporter already points to the current name context
              boolean hasNameContext = false;
              
              if (nameContext == null) {
                throw new RuntimeException( "nameContext is null");
              }
              
              if ( sbr != null ) {
                ArrayList contexts = sbr.getContext();
                if ( contexts != null ) {
                  hasNameContext = contexts.contains( nameContext);
                }
              }
              
              if (hasNameContext) {
                if ( mDebug) {
                    debugAlreadyInitialized( pServletContext, session, nameContext, sbr);
                  } // if ( mDebug)
                // ping the parent web app to keep its session alive;
                // pingParentSessionNameContextIfNeeded is a no-op in the single session id case or if pinged recently.
                //
                pingParentSessionNameContextIfNeeded( pRequest, pResponse, pServletContext);
                return doRestoreSession;
                
              } else if ( sbr != null ) {
              // The SessionBindingReporter does not refer to the name context found, so it is stale.
                if ( mDebug) {
                  debugStaleSessionBindingReporter( session, sbr);
                } // if ( mDebug)
                clearTrackingAttributes( pRequest, session);
              }
            
            } else if ( mDebug) {
              debugSessonRestorePending( session, nameContext);              
              
            } // doRestoreSession is true
              

          } else if ( sbr != null && !doRestoreSession ) {
            
            // There is no nameContext for the cached id, but there
            // is a leftover SessionBindingReporter instance present.
            //
            // now get rid of the obsolete tracking attributes:
            if ( mDebug) {
              debugStaleParentID( session);
            } // if ( mDebug)
            clearTrackingAttributes( pRequest, session);
            
          } else if ( nameContext == null && doRestoreSession ) {
            // When coming back from a restore, clear the parent session id attribute
            // so that it gets obtained again.
            ServletUtil.setParentSessionIdAttribute( session, null);
          }
          
        } // if possibleParentId != null
      }  // synchronized ( session )
    }  // possibleParentId != null
    
    if (pServletContext != null) {
      /*
       * Get the parent id from the request or session attribute; if it is not set and
       * session tracking cookies are used, take it from the cookie (writing a new cookie if needed).
       * If there is a parent context, obtain the name context id from it, else
       * write the session id down to session/request attributes.
       */
      String id = ServletUtil.getParentSessionIdFromAttribute( pRequest, session);
      GenericSessionManager manager = (GenericSessionManager) getSessionManager();
      if ( id == null &&
	   manager.isUseSessionTrackingCookie()) {
	id = setSessionIdAttributeFromCookie( pRequest, pResponse, session); 
      }

      parentContextName = pServletContext.getInitParameter( PARENT_CONTEXT_INIT_PARAM_NAME);
      
      if ( parentContextName == null
	   // The root webapp also has this context param so we have to make sure
	   // we're not the root.
	   || pServletContext.getServletContextName().equals( parentContextName)) {
	
	if ( id == null) {
	  id = session.getId();
	}
	
	setTrackingAttributes( session, id, pRequest);
      } else {
	// There is a parent, so use a dispatch to get the parent name context id.
	sessionNameContextServletName = getSessionNameContextServletName( pServletContext);

	ServletContext parentContext = pServletContext.getContext( parentContextName);
	
	try	{
	  setTrackingAttributes( session, getNameContextId( pRequest, pResponse, sessionNameContextServletName, parentContext, parentContextName), pRequest);
	} catch ( IOException e ) {
	  throw new ServletException( "root exception :" + e.toString() , e);
	}
	
	if ( mDebug) {
	  debug( "\nend initialize session name context\n***************************");
	}
	
      } // parent name context != null

    }  // if pServletContext != null

    // do not ping the parent webapp while the session is pending restore
    if ( !doRestoreSession ) {
      pingParentSessionNameContextIfNeeded( pRequest, pResponse, pServletContext);
    }
    return doRestoreSession;
  } // method initializeSessionNameContext()

  protected static String getSessionNameContextServletName( ServletContext pServletContext) {
    String sessionNameContextServletName = pServletContext.getInitParameter( SESSION_NAME_CONTEXT_INIT_PARAM_NAME);
    if ( sessionNameContextServletName == null) {
      sessionNameContextServletName = DEFAULT_SESSION_NAME_CONTEXT_SERVLET_NAME;
    }
    return sessionNameContextServletName;
  }
  
  protected static void debugStaleParentID( HttpSession session) {
    debug( "[ ERROR: STALE PARENT ID]" 
	   + "\n\nServletContext = " + session.getServletContext().toString()
	   + "\nChild session id =" + session.getId()
	   + "\nStale id =" + ServletUtil.getParentSessionIdFromAttribute( session));
  }

  protected static void debugSessonRestorePending( HttpSession session, NameContext nameContext) {
    debug( "[ SESSION RESTORE PENDING ] " 
	   + "\nServletContext = " + session.getServletContext().toString()
	   + "\nChild session id =" + session.getId()
	   + "\nname context=" + nameContext);
  }
  protected static void debugStaleSessionBindingReporter( HttpSession session,
      SessionBindingReporter sbr) {
    debug( "[ ERROR: STALE SESSION BINDING REPORTER REFERENCE ]" 
	   + "\n\nServletContext = " + session.getServletContext().toString()
	   + "\nChild session id =" + session.getId()
	   + "\nStale reference =" + sbr.getContext());
  }
  
  protected static void debugAlreadyInitialized( ServletContext pServletContext,
      HttpSession session, NameContext nameContext, SessionBindingReporter sbr) {
    debug( "[ALREADY INITIALIZED]"
	   + "\nparent id= " + ServletUtil.getParentSessionIdFromAttribute( session)
	   + "\nservlet context=" + pServletContext.toString()
	   + "\nname context=" + nameContext
	   + "\nsession binding reports refers to name context(s) ");
    for ( int i = 0; i < sbr.getContext().size(); i++) {
      debug( sbr.getContext().get( i));
    }
    debug( "\nend initialize session name context\n***************************");
  }
  
  //
  // Minimal logging helpers used by this class.
  //
  private static void debug( Object pMessage) {
    if ( pMessage == null) {
      return;
    }
    System.out.println( "**** debug NameContextManager:" + pMessage.toString());
  }
  private static void error( Object pMessage) {
    if ( pMessage == null) {
      return;
    }
  }
  
  /**
    * Locates the NameContext corresponding to the specified session.
    * If no NameContext can be found with the sessions id, null is returned.
    * @param pSession the session to convert to a NameContext
    * @param pNucleus the nucleus to start the search from
    * @return The session's associated NameContext, null if one cannot be found
    */
   @Deprecated
   public static NameContext findExistingNameContext( HttpSession pSession, Nucleus pNucleus) {
     return findExistingNameContext( null, pSession, pNucleus);
   }
   public static NameContext findExistingNameContext( HttpServletRequest pRequest, HttpSession pSession, Nucleus pNucleus) {
     GenericSessionManager manager = (GenericSessionManager) getSessionManager( pNucleus);

     if ( manager==null ) {
       return null;
     }

     String id = ServletUtil.getParentSessionIdFromAttribute( pRequest, pSession, true);
     if ( id == null ) {
       if ( mDebug ) {
         debug( "PARENT_SESSION_ID attr not set for session"
             + minimalToString(pSession));
       }
       id = pSession.getId();
     }

     if ( mDebug ) {
       debug("attempting to locate existing SessionNameContext with id ="
           + id
           + " in nucleus "
           + pNucleus);
     }

     NameContext s = (NameContext) manager.listElement(id);

     if ( s != null && mDebug ) {
       debug("located a SessionNameContext value=" + s + " in nucleus "
           + pNucleus);
     }
     return s;
  }
  /**
   * This method finds the NameContext of the parent servlet context if one is available.
   * @param pRequest
   * @param pSession
   * @return The NameContext of the parent servlet context or <code>null</code> if none is available.
   */
  static NameContext findParentNameContext ( HttpServletRequest pRequest, HttpSession pSession) {
    GenericSessionManager manager = (GenericSessionManager) ServletUtil.getSessionManager();
    if ( manager == null ) {
      return null;
    }
    String id = ServletUtil.getParentSessionIdFromAttribute( pRequest, pSession);
    return (NameContext) manager.getElement( id);
  } // end of findParentNameContext
  
/**
 * This method sets the name context id attribute onto a session and its corresponding
 * servlet request.
 */
  public static void setTrackingAttributes ( HttpSession pSession, String pValue, HttpServletRequest pRequest)
  {
    if (mDebug)
    {
      debug("Setting id attribute to " + pValue + "in session "
          + minimalToString(pSession));
      if (mDebugWithStackTrace)
      {
        Throwable t = new Throwable();
        t.printStackTrace();
      }
    }
    ServletUtil.setParentSessionIdAttribute( pSession, pValue);
    ServletUtil.setParentSessionIdRequestAttribute( pRequest, pValue);
    // Mark the session with a session restored marker unless it is pending failover.
    if ( !isPendingFailoverSession( pSession ) ) {
      pSession.setAttribute(ServletUtil.SESSION_RESTORED_MARKER, ((GenericSessionManager) ServletUtil.getSessionManager()).getSessionRestoredMarker(pValue));
    }      
  }
  /**
 * This method removes session tracking attributes
 */
  public static void clearTrackingAttributes( HttpServletRequest pRequest,
      HttpSession pSession) {
    if ( pRequest != null ) {
      ServletUtil.setParentSessionIdRequestAttribute( pRequest, null);
    }
    ServletUtil.setParentSessionIdAttribute( pSession, null);

    // Remove the session restored marker, keeping a reference to clear it in the session manager.
    SessionRestoredMarker srm = (SessionRestoredMarker) pSession.getAttribute( ServletUtil.SESSION_RESTORED_MARKER);
    pSession.removeAttribute( ServletUtil.SESSION_RESTORED_MARKER);

    if ( mDebug) {
      debug( "[ REMOVE SESSION BINDING REPORTER ]" + "\nsession=" + minimalToString( pSession));
    }
    if ( pRequest != null) {
      pRequest.removeAttribute( SESSION_BINDING_REPORTER);
    }
    pSession.removeAttribute( SESSION_BINDING_REPORTER);
    Object sm = getSessionManager( Nucleus.getGlobalNucleus());
    if ( srm != null && sm != null && sm instanceof GenericSessionManager )   {
      ((GenericSessionManager) sm).clearSessionRestoredMarker( srm.mParentId);
    }
  }

  public static boolean isPendingFailoverSession( HttpSession pSession) {
    SessionRestoredMarker srm = (SessionRestoredMarker) pSession.getAttribute( ServletUtil.SESSION_RESTORED_MARKER);
    if ( mDebug ) {
      debug( "isPendinfFailoverSession srm=" + srm);
    }
    if ( srm == null ) {
      return false;
    }
    if ( mDebug ) {
      debug( "isPendinfFailoverSession srm.isRestored()=" + srm.isRestored());
    }
    if ( mDebug ) {
      debug( "isPendinfFailoverSession srm.mParentId=" + srm.mParentId);
    }
    return srm.isRestored();
  }

/**
 * Resets the session restored marker after failover to the parent id stored in the session,
 * or to the session id if no parent id is present.
 */
  public static void resetAfterFailover( HttpSession pSession) {
    SessionRestoredMarker srm = (SessionRestoredMarker) pSession.getAttribute( ServletUtil.SESSION_RESTORED_MARKER);
    if ( srm != null ) {
      String parentId = ServletUtil.getParentSessionIdFromAttribute( pSession);
      if ( parentId == null  ) {
        error( "No parent id found after session failover.");
        // fall back to the child session id
        srm.reset( pSession.getId());
      } else {
        srm.reset( parentId);
      }
    } else {
      error( "No session restored marker found in session " + pSession.getId() + "after failover.");
    }
  }

/**
 * Returns the session manager of the global Nucleus.
 * @return the session manager
 */
    public static DynamoSessionManager getSessionManager()
    {
        Nucleus n = Nucleus.getGlobalNucleus();
        return getSessionManager(n);
    } // method getSessionManager

  /**
   * Return the parent <code>HttpSession</code> of the specified session.
   * 
   * @param pRequest the current request, may be null
   * @param pSession a session object
   * 
   * @return the HttpSession parent or NULL
   */
  public static HttpSession getParentSession( HttpServletRequest pRequest
		    , HttpSession pSession
      ) {

    HttpSession parent = null;

    if (pSession == null) {
      return null;
    }

    if (pSession instanceof ParentSessionData) {
      return pSession;
    }

    if (pSession instanceof SessionData) {
      SessionData sd = (SessionData) pSession;
      return (HttpSession) sd.getSessionDataContainer();
    }

    String id = null;
    if ( pRequest != null) {
      id = ServletUtil.getParentSessionIdFromAttribute( pRequest, null);
    }
    if (id == null) {
      try   {
        id = getNameContextIdInternal( pSession);
      }
      catch (NameContextNotInitializedException nnie){
        nnie.printStackTrace();
      }
      
    }

    if (id != null) {
      parent = getSessionManager().getSession( id);
    }
    return parent;
  } // method getParentSession()


    /**
     * Obtain the session manager for the given Nucleus, caching it per Nucleus.
     */
  public static DynamoSessionManager getSessionManager( Nucleus pNucleus) {
    if ( sSessionManagers.get( pNucleus) != null ) {
        return (DynamoSessionManager) sSessionManagers.get( pNucleus);
    }
    if ( ServletUtil.isDynamoJ2EEServer()) {
        DynamoSessionManager dsm = (DynamoSessionManager) pNucleus.resolveName( ServletUtil.DYNAMO_SESSION_MANAGER_PATH);
        if ( dsm != null) {
            sSessionManagers.put( pNucleus, dsm);
        }
    } else {
        if (pNucleus.resolveName( ServletUtil.GENERIC_SESSION_MANAGER_PATH) == null) {
            error( "Could not resolve "
                + ServletUtil.GENERIC_SESSION_MANAGER_PATH
                + " in nucleus "
                + pNucleus);
            error( "System Nucleus="
                + Nucleus.getSystemNucleus());
            error( "WebApp Nucleus="
                + Nucleus.getGlobalNucleus());
        } else {
            sSessionManagers.put( pNucleus, (DynamoSessionManager) pNucleus.resolveName( ServletUtil.GENERIC_SESSION_MANAGER_PATH));
        }
    } // if ( ServletUtil.isDynamoJ2EEServer())
    return (DynamoSessionManager) sSessionManagers.get( pNucleus);
} // method getSessionManager()

    public static RequestScopeManager getRequestScopeManager( Nucleus pNucleus) {
      return (RequestScopeManager) pNucleus.resolveName( REQUEST_SCOPE_MANAGER_PATH);
    }

    public static WindowScopeManager getWindowScopeManager( Nucleus pNucleus) {
      return (WindowScopeManager) pNucleus.resolveName( WINDOW_SCOPE_MANAGER_PATH);
    }


/**
 * Session tracking cookie name and path.
 */
public final static String ATG_SESSION_ID_COOKIE_NAME = "ATG_SESSION_ID";
public final static String SET_ATG_COOKIE = "SET_ATG_COOKIE";
private final static String SLASH = "/";

/**
 * Utility method to write the session tracking cookie.
 */
public static void writeSessionTrackingCookie ( HttpServletResponse pResponse, String parentId) {
    Cookie c = new Cookie (ATG_SESSION_ID_COOKIE_NAME, parentId);
    c.setPath( SLASH);
    if ( mDebug) {
      debug ( "GOT THE ADD COOKIE FLAG, ADDING COOKIE WITH ID " + parentId + " " + c);
    }
    pResponse.addCookie( c);

  } // method writeSessionTrackingCookie
  
  protected static boolean pingParentSessionNameContextIfNeeded( HttpServletRequest pRequest
		    , HttpServletResponse pResponse
		    , ServletContext pServletContext
      ) throws ServletException {
    GenericSessionManager manager = (GenericSessionManager) getSessionManager();
    // If session ids differ between web apps, and if it's more than manager.getPingParentWebAppMillis()
    // since we last pinged our parent, then ping our parent to keep the parent session alive.
    if ( !manager.getSingleSessionIdPerUser() && pServletContext != null ) {
      Long lastPingedParent = (Long) pRequest.getAttribute( LAST_PINGED_PARENT_ATTRIBUTE);
      if ( lastPingedParent != null &&
          System.currentTimeMillis() - lastPingedParent.longValue() < manager.getPingParentWebAppMillis() ) {
	      // pinged recently, don't dispatch to the parent again
        return false;
      }
      // this sequence copies code in initializeSessionNameContext()
      String parentContextName = pServletContext.getInitParameter( PARENT_CONTEXT_INIT_PARAM_NAME);

      // If we are not the root, then ping the root
      if ( parentContextName == null
           // The root webapp also has this context param so we have to make sure
           // we're not the root.
           || pServletContext.getServletContextName().equals( parentContextName)) {
    		// we are the root, so don't ping ourselves.
        return false;
      }
	  // we are not the root, so ping right now:
      String sessionNameContextServletName = getSessionNameContextServletName( pServletContext);
      ServletContext parentContext = pServletContext.getContext( parentContextName);
      ParentSessionIdFetcher fetcher = getParentSessionIdFetcher();
      try {
        fetcher.fetch( pRequest, pResponse, sessionNameContextServletName, parentContext, parentContextName);
        // save the time so we don't have to do this include call again for a web app
        // pingParentWebAppMillis amount of time.
        pRequest.setAttribute( LAST_PINGED_PARENT_ATTRIBUTE, new Long( System.currentTimeMillis() ));
        return true;
      } catch ( IOException e ) {
        throw new ServletException( "root exception :" + e.toString() , e);
      }
    } // if ( !manager.getSingleSessionIdPerUser() )
    return false;
  }

  /**
   * Return a minimalistic string representation of the object
   * without invoking toString on arbitrary objects.
   * @param pObject the object to turn into a string
   * @return a string representation
   */
  private static String minimalToString( Object pObject)
  {
    if( pObject == null)
      return "null";
    
    if( pObject instanceof  String)
      return (String)pObject;
    
    if( pObject instanceof Number || pObject instanceof  Boolean)
      return pObject.toString();
    
    StringBuilder strbuf= new StringBuilder();
    
    strbuf.append( pObject.getClass().getName())
          .append("@");
    
    strbuf.append( Integer.toHexString( System.identityHashCode( pObject))); 
    
    if( pObject instanceof HttpSession)
    {
      strbuf.append( "(id=");
      strbuf.append(((HttpSession)pObject).getId());
      strbuf.append(")");
    }
    else if( pObject instanceof GenericService)
    {
      strbuf.append( "(absoluteName=");
      try
      {
        strbuf.append( ((GenericService)pObject).getAbsoluteName());
      }
      catch( RuntimeException e)
      {
        // ignore exceptions from getAbsoluteName
      }
      
      strbuf.append( ")");
    }
    else if( pObject instanceof ServletContext)
    {
      strbuf.append( "(name=");
      try
      {
        strbuf.append(((ServletContext)pObject).getServletContextName());
      }
      catch( RuntimeException e)
      {
        // ignore exceptions from getServletContextName
      }
      strbuf.append(")");
    }           
    return strbuf.toString();
  }
  
} // class NameContextManager
