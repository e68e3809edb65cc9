package atg.security.proxy;

import atg.rmi.context.ContextualProxy;
import atg.rmi.context.ContextualSkeletonHandler;
import atg.rmi.context.ContextualStub;
import atg.rmi.context.ContextualStubHandler;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides support for RMI calls with separate user data.
 * Useful for building servers where a single registered server object and/or stub
 * can be invoked from multiple clients with separate user context and security.
 *
 * The object using these methods should call registerServerSession when a new login
 * is created.  The session data is returned as a Serializable Key object.
 * This key is used by setClientSession to associate a Local or Remote object connection
 * with the registered user.
 *
 * On the client side, calls to setClientSession invoke the services of this class
 * to handle setting the user context prior to the local call or prior to the
 * remote call in the server's thread.
 * On the server side, this class is responsible for creating the appropriate thread context
 * based on the session key and calling the appropriate method on the local object.
 *
 **/
public class UserSessionProxy
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/proxy/UserSessionProxy.java#2 $$Change: 651448 $";

  /**
   * Server side: maps each session key to its User. A key missing here makes the next call on that
   * key fail with InvalidSessionException.
   */
  static Map sSessionKeyMap = Collections.synchronizedMap (new HashMap (11));
  private static SessionSkeletonHandler sSkeletonHandler = new SessionSkeletonHandler ();
  private static SessionStubHandler sStubHandler = new SessionStubHandler ();
  private static Map sThreadContextMap = new HashMap ();
  /**
   * Server side: maps a session key to its DevelopmentLine. A missing entry is allowed, and calls
   * then run without a pushed layer.
   */
  static Map sSessionLayerMap = Collections.synchronizedMap (new HashMap (11));
  /**
   * Client side: the session key of each thread. A setClientSession call sets the key sent by the
   * later remote proxy calls of the calling thread only.
   */
  static ThreadLocal sClientSessionKey = new ThreadLocal ();
  /**
   * Both logging flags are read once, when the class loads, from system properties. Changing the
   * properties later has no effect.
   */
  static boolean sLogCalls = Boolean.getBoolean ("java.rmi.server.logCalls");
  static boolean sLogDetails = Boolean.getBoolean ("atg.security.proxy.logCallDetails");


  //-------------------------------------
  /**
   * Register the login session for a given login.
   * This data is saved on server side to recreate the session on calls from client.
   * Session key is given in the call from the client.
   **/
  public static void registerServerSession (Object pSessionKey, User pUser)
  {
    if (sLogDetails)
      System.out.println ("Registering session " + pSessionKey +
                          ", user=" + pUser);
    // Registering the same key again replaces the earlier user.
    sSessionKeyMap.put (pSessionKey, pUser);
  }


  //-------------------------------------
  /**
   * Register the layer session (for VersionManager) for a given login.
   * This data is saved on server side to recreate the session on calls from client.
   * Session key is given in the call from the client.
   */
  public static void registerLayer (Object pSessionKey, DevelopmentLine pLayer)
  {
    if (sLogDetails)
      System.out.println ("Registering layer " + pSessionKey +
                          ", layer=" + pLayer);
    // A null layer removes any existing entry rather than storing null.
    if (pLayer != null)
      sSessionLayerMap.put (pSessionKey, pLayer);
    else
      unregisterLayer (pSessionKey);
  }

  //-------------------------------------
  /**
   * Unregister the login session for a given login.
   * This data is saved on server side to recreate the session on calls from client.
  **/
  public static void unregisterServerSession (Object pSessionKey)
  {
    if (sLogDetails)
      System.out.println ("Unregistering session " + pSessionKey);
    sSessionKeyMap.remove (pSessionKey);
  }


  //-------------------------------------
  /**
   * Unregister the layer session (for VersionManager) for a given login.
   * This data is saved on server side to recreate the session on calls from client.
  **/
  public static void unregisterLayer (Object pSessionKey)
  {
    if (sLogDetails)
      System.out.println ("Unregistering layer " + pSessionKey);
    sSessionLayerMap.remove (pSessionKey);
  }

  //-------------------------------------
  /**
   * Set the User key associated with the login session to the current thread.
   * All subsequent local object calls will be made with this data on client side.
   * All subsequent remote calls will be made in the corresponding User context on server side.
   * <blockquote>
   * Should be called with null parameter after an error to insure that any
   * current misplaced session data is removed from the calling thread.
   *
   * @param pSessionKey - unique data sent to remote server.
   *  This data must exactly match that provided to the initial login for this session
   *  on the server side.
   **/
  public static void setClientSession (Object pSessionKey)
  {
    sClientSessionKey.set (pSessionKey);
    if (sLogDetails)
      System.out.println ("Setting client session " + pSessionKey);
  }

  //-------------------------------------
  /**
   * Create proxy to represent the stub connection.
   * Choose appropriate stub connection proxy based on Local/Remote status of pObject.
   * <br>
   * @param pRemote To be contained in the proxy.  Can be Local or a Remote Stub.
   * @return The proxy object to represent the server instance
   **/
  public static Remote createProxy (Remote pRemote) throws RemoteException
  {
    // An object that is already a proxy is returned unchanged, so it is never wrapped twice.
    if (ContextualProxy.isProxy (pRemote))
      return pRemote;
    if (sLogDetails)
      System.out.println ("Creating proxy for " + pRemote);

    return (Remote) ContextualProxy.createProxy (pRemote,
                                                 sStubHandler, sSkeletonHandler);
  }

  private static class SessionStubHandler implements ContextualStubHandler
  {
    public Object invoke (ContextualStub pStub, Method pMethod,
                          Object [] pMethodParams)
      throws Throwable
    {
      // Only calls through a remote stub carry the client session key. Local calls pass null, so
      // the skeleton keeps the caller's current user and pushes no layer.
      if (pStub.isRemoteStub ())
      {
        return pStub.invokeSkeleton (pMethod, pMethodParams, sClientSessionKey.get ());
      }
      else
        return pStub.invokeSkeleton (pMethod, pMethodParams, null);
    }
  }

  private static class SessionSkeletonHandler
    implements ContextualSkeletonHandler
  {
    public Object invoke (Object pObject, Method pMethod, Object[] pMethodParams,
                          Object pSessionKey)
      throws Throwable
    {
      // Saved before any switch so the finally block can restore it, or clear it if there was
      // none.
      User oldUser = ThreadSecurityManager.currentUser ();
      DevelopmentLine layer = null;
      if (pSessionKey != null)
      {
        User newUser = (User)sSessionKeyMap.get (pSessionKey);
        // Read before the user check. The throw below happens before the try block, so nothing is
        // pushed or restored for an unknown key.
        layer = (DevelopmentLine) sSessionLayerMap.get (pSessionKey);
        if (newUser == null)
        {
          if (sLogCalls)
            System.out.println ("UserSessionProxy: invalid session key=" + pSessionKey +
                                ", method=" + pMethod );
          throw new InvalidSessionException (pSessionKey.toString ());
        }
        // The session user replaces the thread user only for this call. The finally block undoes
        // it.
        ThreadSecurityManager.setThreadUser (newUser);
        if (sLogCalls)
        {
          System.out.println ("UserSessionProxy: " + pSessionKey +
                              " user=" + newUser.hashCode () +
                              ", method=" + pMethod );
        }
        // A layer is pushed only when one is registered. The finally block pops only in that same
        // case, which keeps the stack balanced.
        if (layer != null)
        {
          // push the layer on the layer stack
          WorkingContext.pushDevelopmentLine (layer);
        }
        else
        {
          if (sLogCalls)
            System.out.println ("UserSessionProxy: no layer set for =" + pSessionKey +
                                ", method=" + pMethod );
        }
      }
      else
      {
        if (sLogCalls)
          System.out.println ("UserSessionProxy: local, method=" + pMethod );
      }

      try
      {
        if (sLogDetails)
        {
          System.out.print ("  " + pMethod.getName () + '(');
          if (pMethodParams != null)
            for (int i = 0 ; i < pMethodParams.length ; ++i )
            {
              if (i>0) System.out.print (", ");
              if (pMethodParams[i] != null)
                System.out.print (pMethodParams[i].toString ());
              else
                System.out.print ("null");
            }
          System.out.println (')');
        }

        Object result = pMethod.invoke (pObject, pMethodParams);
        if (sLogDetails)
          System.out.println ("  result: " + result);
        // A Remote result is wrapped, so later calls on the returned object also carry the session
        // key.
        if (result instanceof Remote)
        {
          // Convert result to a server stub
          result = createProxy ((Remote) result);
        }
        return result;
      }
      catch (InvocationTargetException exc)
      {
        // Unwrapped so the caller sees the target method's own exception, not the reflection
        // wrapper.
        Throwable tExc = exc.getTargetException ();
        if (sLogCalls)
          tExc.printStackTrace (System.out);
        throw tExc;
      }
      finally
      {
        if (oldUser == null)
          ThreadSecurityManager.clearThreadUser ();
        else
          ThreadSecurityManager.setThreadUser (oldUser);
        if (layer != null)
        {
          // pop the layer from the layer stack
          WorkingContext.popDevelopmentLine ();
        }
      }
    }
  }

}
