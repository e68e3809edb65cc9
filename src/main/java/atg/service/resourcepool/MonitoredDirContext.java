package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;

import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

//--------------------------------------------------------------------------------
//Monitored DirContext class.
//--------------------------------------------------------------------------------

public class MonitoredDirContext
  implements DirContext
{
  /**
   * ----------------------------------------------------
   * Class association and identification
   * ----------------------------------------------------
   */

  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredDirContext.java#2 $$Change: 651448 $";

  /** Delegate object. */

  DirContext mWrapped;

  /** Logging object. */

  ApplicationLogging mLog;

  /** Resource object. */

  ResourceObject mResourceObject;

  /** Pooled resource Id string. */

  String mId;
  
  //-------------------------------------
  /**
   * Get the wrapped DirContext.
   */

  public DirContext getWrapped ()
  {
    return (mWrapped);
  }

  //-------------------------------------
  /**
   * Set the wrapped DirContext.
   */

  public void setWrapped (DirContext pWrapped)
  {
    // Replacing the delegate affects only calls made on this object afterwards. Contexts,
    // enumerations, parsers and attributes already handed out were built around results of the
    // previous delegate.
    mWrapped = pWrapped;
  }

  //-------------------------------------
  /**
   * Get the resource object log.
   */

  public ApplicationLogging getLog ()
  {
    return (mLog);
  }

  //-------------------------------------
  /**
   * Set the resource object log.
   */

  public void setLog (ApplicationLogging pLog)
  {
    // Setting a null log silences reportError's logging, but failures still mark the resource
    // object invalid.
    mLog = pLog;
  }

  //-------------------------------------
  /**
   * Get the resource object.
   */

  public ResourceObject getResourceObject ()
  {
    return (mResourceObject);
  }

  //-------------------------------------
  /**
   * Set the resource object.
   */

  public void setResourceObject (ResourceObject pResourceObject)
  {
    // Setting a null resource object stops invalidation, but failures are still logged if a log is
    // set.
    mResourceObject = pResourceObject;
  }

  //-------------------------------------
  /**
   * Get the Id.
   */

  public String getId ()
  {
    return (mId);
  }

  //-------------------------------------
  /**
   * Set the Id.
   */

  public void setId (String pId)
  {
    mId = pId;
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Construct a Monitored DirContext.
     */

  public MonitoredDirContext
  (DirContext pWrapped,
   ApplicationLogging pLog,
   ResourceObject pResourceObject,
   String pId)
  {
    // None of the arguments is checked. A null pWrapped shows up as a NullPointerException on the
    // first delegated call. That is not one of the caught types, so it does not invalidate the
    // resource object. reportError tolerates a null log or resource object.
    mWrapped = pWrapped;
    mLog = pLog;
    mResourceObject = pResourceObject;
    mId = pId;
  }

  /**
   * ----------------------------------------------------
   * Internal helper methods
   * ----------------------------------------------------
   */

  //------------------------------------
  /**
   * Report an error.
   */

  void reportError
  (String pMethod, Throwable pThrowable)
  {
    // The resource object is marked invalid before anything is logged, so invalidation still
    // happens when logging is off or mLog is null. A null mResourceObject skips only the
    // invalidation, not the logging.
    if (mResourceObject != null) {
      mResourceObject.setIsValid (false);
    }

    // Logging is optional. With a null log, or with error logging disabled, the failure still
    // reaches the resource object but leaves no log entry.
    if (mLog != null && mLog.isLoggingError ()) {
      // The message is the Id, then "DirContext.", then the method label. For example, Id "ldap1"
      // with label "lookup()" logs "ldap1: DirContext.lookup()". The Name and String overloads
      // pass the same label, so the log does not tell them apart, and a null mId prints as "null".
      mLog.logError (mId + ": DirContext." + pMethod, pThrowable);
    }
  }
  
  /**
   * ----------------------------------------------------
   * Internal member functions
   * ----------------------------------------------------
   */

  //--------------------------------------------------------------------------------
  /**
   * Create a monitored Context.
   */

  public Context createMonitoredContext
  (Context pContext)
    throws NamingException
  {
    // Every nested context handed out passes through here, so it is given this context's log,
    // resource object and Id. Because callers invoke this inside their try blocks, a
    // CommunicationException or ServiceUnavailableException thrown from here is reported under the
    // caller's method label.
    return (MonitoredContext.createMonitoredContext
        (pContext,
         mLog, mResourceObject, mId));
  }
  
  /**
   * ----------------------------------------------------
   * Normal member functions
   * ----------------------------------------------------
   */

  //--------------------------------------------------------------------------------
  /**
   * Return the name of this context's name space.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the Resource
   * Object.  This will cause the Pool to invalidate the Object.
   */

  public String getNameInNamespace
  ()
    throws NamingException
  {
    // Only CommunicationException and ServiceUnavailableException invalidate the resource. Any
    // other NamingException, for example NameNotFoundException, propagates untouched and the
    // resource object stays valid. The two catch clauses are siblings under NamingException, so
    // their order does not matter. The same exception object is rethrown, so callers see the
    // delegate's original type and stack trace.
    try {
      String
        ret = mWrapped.getNameInNamespace ();
      
      return (ret);
    }
    catch (CommunicationException exc) {
      reportError ("getNameInNamespace()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("getNameInNamespace()", exc);
      throw (exc);
    }
  }
  
  //--------------------------------------------------------------------------------
  /**
   * Lookup an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public Object lookup
  (Name pName)
    throws NamingException
  {
    try {
      Object
        ret = mWrapped.lookup (pName);
      
      // Only results that are Contexts get wrapped. Anything else, including null, is returned
      // exactly as the delegate gave it. Without the wrap, a caller could keep using a nested
      // context whose connection failures would bypass this monitoring.
      if (ret instanceof Context) {
        return (createMonitoredContext ((Context)ret));
      }
      else {
        return (ret);
      }
    }
    catch (CommunicationException exc) {
      reportError ("lookup()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("lookup()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Lookup an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public Object lookup
  (String pName)
    throws NamingException
  {
    try {
      Object
        ret = mWrapped.lookup (pName);
      
      // Same rule as the Name overload: only Context results are wrapped, and null or non-Context
      // results pass through unchanged.
      if (ret instanceof Context) {
        return (createMonitoredContext ((Context)ret));
      }
      else {
        return (ret);
      }
    }
    catch (CommunicationException exc) {
      reportError ("lookup()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("lookup()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Bind an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public void bind
  (Name pName, Object pObject)
    throws NamingException
  {
    try {
      // Nothing is returned, so there is nothing to wrap. Only the delegate's exceptions are
      // filtered, and a failed bind with one of the two connection errors invalidates the resource
      // even though nothing was bound.
      mWrapped.bind (pName, pObject);
    }
    catch (CommunicationException exc) {
      reportError ("bind()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("bind()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Bind an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public void bind
  (String pName, Object pObject)
    throws NamingException
  {
    try {
      mWrapped.bind (pName, pObject);
    }
    catch (CommunicationException exc) {
      reportError ("bind()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("bind()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Rebind an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public void rebind
  (Name pName, Object pObject)
    throws NamingException
  {
    try {
      mWrapped.rebind (pName, pObject);
    }
    catch (CommunicationException exc) {
      reportError ("rebind()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("rebind()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Rebind an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public void rebind
  (String pName, Object pObject)
    throws NamingException
  {
    try {
      mWrapped.rebind (pName, pObject);
    }
    catch (CommunicationException exc) {
      reportError ("rebind()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("rebind()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Unbind an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public void unbind
  (Name pName)
    throws NamingException
  {
    try {
      mWrapped.unbind (pName);
    }
    catch (CommunicationException exc) {
      reportError ("unbind()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("unbind()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Unbind an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public void unbind
  (String pName)
    throws NamingException
  {
    try {
      mWrapped.unbind (pName);
    }
    catch (CommunicationException exc) {
      reportError ("unbind()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("unbind()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Rename an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public void rename
  (Name pOldName, Name pNewName)
    throws NamingException
  {
    try {
      mWrapped.rename (pOldName, pNewName);
    }
    catch (CommunicationException exc) {
      reportError ("rename()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("rename()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Rename an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public void rename
  (String pOldName, String pNewName)
    throws NamingException
  {
    try {
      mWrapped.rename (pOldName, pNewName);
    }
    catch (CommunicationException exc) {
      reportError ("rename()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("rename()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * List an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public NamingEnumeration list
  (Name pName)
    throws NamingException
  {
    try {
      NamingEnumeration
        ret = mWrapped.list (pName);
      
      // The enumeration is wrapped with the same log, resource object and Id. Items are fetched as
      // the caller iterates, after this method has returned. Failures at that point arise outside
      // this try block and are not seen here.
      return (new MonitoredNamingEnumeration
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("list()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("list()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * List an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public NamingEnumeration list
  (String pName)
    throws NamingException
  {
    try {
      NamingEnumeration
        ret = mWrapped.list (pName);
      
      // Same wrapping as the Name overload. Failures during later iteration are not caught here.
      return (new MonitoredNamingEnumeration
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("list()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("list()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * List an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public NamingEnumeration listBindings
  (Name pName)
    throws NamingException
  {
    try {
      NamingEnumeration
        ret = mWrapped.listBindings (pName);
      
      // Only the enumeration itself is wrapped. This method does not inspect the bindings, so a
      // Context bound as an object inside a Binding is not wrapped here.
      return (new MonitoredNamingEnumeration
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("listBindings()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("listBindings()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * List an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public NamingEnumeration listBindings
  (String pName)
    throws NamingException
  {
    try {
      NamingEnumeration
        ret = mWrapped.listBindings (pName);
      
      return (new MonitoredNamingEnumeration
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("listBindings()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("listBindings()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Destroy a subcontext name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public void destroySubcontext
  (Name pName)
    throws NamingException
  {
    try {
      mWrapped.destroySubcontext (pName);
    }
    catch (CommunicationException exc) {
      reportError ("destroySubcontext()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("destroySubcontext()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Destroy a subcontext name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public void destroySubcontext
  (String pName)
    throws NamingException
  {
    try {
      mWrapped.destroySubcontext (pName);
    }
    catch (CommunicationException exc) {
      reportError ("destroySubcontext()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("destroySubcontext()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Create a subcontext name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public Context createSubcontext
  (Name pName)
    throws NamingException
  {
    try {
      Context
        ret = mWrapped.createSubcontext (pName);
      
      // Unlike lookup, the result is wrapped without an instanceof check, because createSubcontext
      // is declared to return a Context. A null result is passed to createMonitoredContext as it
      // is.
      return (createMonitoredContext (ret));
    }
    catch (CommunicationException exc) {
      reportError ("createSubcontext()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("createSubcontext()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Create a subcontext name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public Context createSubcontext
  (String pName)
    throws NamingException
  {
    try {
      Context
        ret = mWrapped.createSubcontext (pName);
      
      return (createMonitoredContext (ret));
    }
    catch (CommunicationException exc) {
      reportError ("createSubcontext()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("createSubcontext()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Lookup an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public Object lookupLink
  (Name pName)
    throws NamingException
  {
    try {
      Object
        ret = mWrapped.lookupLink (pName);
      
      if (ret instanceof Context) {
        // Same wrapping rule as lookup. When the name is a link, the link itself is returned
        // rather than followed, and it is wrapped only if it is a Context.
        return (createMonitoredContext ((Context)ret));
      }
      else {
        return (ret);
      }
    }
    catch (CommunicationException exc) {
      reportError ("lookupLink()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("lookupLink()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Lookup an object name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public Object lookupLink
  (String pName)
    throws NamingException
  {
    try {
      Object
        ret = mWrapped.lookupLink (pName);
      
      if (ret instanceof Context) {
        return (createMonitoredContext ((Context)ret));
      }
      else {
        return (ret);
      }
    }
    catch (CommunicationException exc) {
      reportError ("lookupLink()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("lookupLink()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Get a names parser for the given name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public NameParser getNameParser
  (Name pName)
    throws NamingException
  {
    try {
      NameParser
        ret = mWrapped.getNameParser (pName);
      
      // The parser is wrapped with the same log, resource object and Id. The delegate's own parser
      // is never handed out by this method.
      return (new MonitoredNameParser
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("getNameParser()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("getNameParser()", exc);
      throw (exc);
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Get a names parser for the given name.  If a CommunicationException or
   * ServiceUnavailableException is thrown, report the exception to the
   * Resource Object.  This will cause the Pool to invalidate the Object.
   */

  public NameParser getNameParser
  (String pName)
    throws NamingException
  {
    try {
      NameParser
        ret = mWrapped.getNameParser (pName);
      
      return (new MonitoredNameParser
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("getNameParser()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("getNameParser()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Compose two object names.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public Name composeName
  (Name pName, Name pPrefix)
    throws NamingException
  {
    try {
      Name
        ret = mWrapped.composeName (pName, pPrefix);
      
      // The composed Name is returned as the delegate built it. Only the exception filtering
      // applies.
      return (ret);
    }
    catch (CommunicationException exc) {
      reportError ("composeName()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("composeName()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Compose two object names.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public String composeName
  (String pName, String pPrefix)
    throws NamingException
  {
    try {
      String
        ret = mWrapped.composeName (pName, pPrefix);
      
      return (ret);
    }
    catch (CommunicationException exc) {
      reportError ("composeName()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("composeName()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Add an environment property.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public Object addToEnvironment
  (String pPropName, Object pPropVal)
    throws NamingException
  {
    try {
      // This changes the delegate's environment directly. The previous value, or null if there was
      // none, passes through untouched.
      Object
        ret = mWrapped.addToEnvironment (pPropName, pPropVal);
      
      return (ret);
    }
    catch (CommunicationException exc) {
      reportError ("addToEnvironment()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("addToEnvironment()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Remove an environment property.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public Object removeFromEnvironment
  (String pPropName)
    throws NamingException
  {
    try {
      Object
        ret = mWrapped.removeFromEnvironment (pPropName);
      
      return (ret);
    }
    catch (CommunicationException exc) {
      reportError ("removeFromEnvironment()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("removeFromEnvironment()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Get the environment.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public Hashtable getEnvironment
  ()
    throws NamingException
  {
    try {
      Hashtable
        ret = mWrapped.getEnvironment ();
      
      // This method does not copy the table. The caller receives whatever object the delegate
      // returned.
      return (ret);
    }
    catch (CommunicationException exc) {
      reportError ("getEnvironment()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("getEnvironment()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Close the context.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public void close
  ()
    throws NamingException
  {
    try {
      // A close that fails with one of the two connection errors still marks the resource invalid
      // and logs. This object keeps its delegate reference after closing, and nothing here stops
      // later calls from reaching it.
      mWrapped.close ();
    }
    catch (CommunicationException exc) {
      reportError ("close()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("close()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Get the attributes.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public Attributes getAttributes
  (Name pName)
    throws NamingException
  {
    try {
      Attributes
        ret = mWrapped.getAttributes (pName);
      
      // The caller gets a MonitoredAttributes carrying this context's log, resource object and Id,
      // not the delegate's own Attributes object.
      return (new MonitoredAttributes
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("getAttributes()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("getAttributes()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Get the attributes.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public Attributes getAttributes
  (String pName)
    throws NamingException
  {
    try {
      Attributes
        ret = mWrapped.getAttributes (pName);
      
      return (new MonitoredAttributes
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("getAttributes()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("getAttributes()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Get the attributes.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public Attributes getAttributes
  (Name pName, String[] pAttrIds)
    throws NamingException
  {
    try {
      Attributes
        ret = mWrapped.getAttributes (pName, pAttrIds);
      
      // pAttrIds is passed through unchanged. Per DirContext, null asks for all attributes and an
      // empty array asks for none, and either way the result is wrapped.
      return (new MonitoredAttributes
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("getAttributes()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("getAttributes()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Get the attributes.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public Attributes getAttributes
  (String pName, String[] pAttrIds)
    throws NamingException
  {
    try {
      Attributes
        ret = mWrapped.getAttributes (pName, pAttrIds);
      
      return (new MonitoredAttributes
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("getAttributes()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("getAttributes()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Modify the attributes.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public void modifyAttributes
  (Name pName, int pModOp, Attributes pAttrs)
    throws NamingException
  {
    try {
      // pModOp is passed through unchecked. Validating it against the DirContext modification
      // constants is left to the delegate.
      mWrapped.modifyAttributes (pName, pModOp, pAttrs);
    }
    catch (CommunicationException exc) {
      reportError ("modifyAttributes()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("modifyAttributes()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Modify the attributes.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public void modifyAttributes
  (String pName, int pModOp, Attributes pAttrs)
    throws NamingException
  {
    try {
      mWrapped.modifyAttributes (pName, pModOp, pAttrs);
    }
    catch (CommunicationException exc) {
      reportError ("modifyAttributes()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("modifyAttributes()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Modify the attributes.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public void modifyAttributes
  (Name pName, ModificationItem[] pMods)
    throws NamingException
  {
    try {
      // pMods is passed through unchanged. Whether the modifications apply atomically is up to the
      // delegate, and a connection failure part way still invalidates the resource.
      mWrapped.modifyAttributes (pName, pMods);
    }
    catch (CommunicationException exc) {
      reportError ("modifyAttributes()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("modifyAttributes()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Modify the attributes.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public void modifyAttributes
  (String pName, ModificationItem[] pMods)
    throws NamingException
  {
    try {
      mWrapped.modifyAttributes (pName, pMods);
    }
    catch (CommunicationException exc) {
      reportError ("modifyAttributes()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("modifyAttributes()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Bind an object name.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public void bind
  (Name pName, Object pObject, Attributes pAttrs)
    throws NamingException
  {
    try {
      // This uses the same "bind()" label as the two-argument bind, so log entries do not show
      // whether attributes were supplied.
      mWrapped.bind (pName, pObject, pAttrs);
    }
    catch (CommunicationException exc) {
      reportError ("bind()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("bind()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Bind an object name.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public void bind
  (String pName, Object pObject, Attributes pAttrs)
    throws NamingException
  {
    try {
      mWrapped.bind (pName, pObject, pAttrs);
    }
    catch (CommunicationException exc) {
      reportError ("bind()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("bind()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Rebind an object name.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public void rebind
  (Name pName, Object pObject, Attributes pAttrs)
    throws NamingException
  {
    try {
      mWrapped.rebind (pName, pObject, pAttrs);
    }
    catch (CommunicationException exc) {
      reportError ("rebind()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("rebind()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Rebind an object name.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public void rebind
  (String pName, Object pObject, Attributes pAttrs)
    throws NamingException
  {
    try {
      mWrapped.rebind (pName, pObject, pAttrs);
    }
    catch (CommunicationException exc) {
      reportError ("rebind()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("rebind()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Create a subcontext name.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public DirContext createSubcontext
  (Name pName, Attributes pAttrs)
    throws NamingException
  {
    try {
      DirContext
        ret = mWrapped.createSubcontext (pName, pAttrs);
      
      // The cast relies on createMonitoredContext returning a DirContext when given one. If it
      // returned a plain Context, a ClassCastException would escape uncaught and the resource
      // would stay valid.
      return ((DirContext)createMonitoredContext (ret));
    }
    catch (CommunicationException exc) {
      reportError ("createSubcontext()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("createSubcontext()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Create a subcontext name.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public DirContext createSubcontext
  (String pName, Attributes pAttrs)
    throws NamingException
  {
    try {
      DirContext
        ret = mWrapped.createSubcontext (pName, pAttrs);
      
      // Same cast rule as the Name overload: the wrapper must come back as a DirContext.
      return ((DirContext)createMonitoredContext (ret));
    }
    catch (CommunicationException exc) {
      reportError ("createSubcontext()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("createSubcontext()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Get a schema.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public DirContext getSchema
  (Name pName)
    throws NamingException
  {
    try {
      DirContext
        ret = mWrapped.getSchema (pName);
      
      // The schema tree is wrapped like a subcontext, so browsing it stays monitored. The
      // DirContext cast depends on createMonitoredContext preserving the DirContext type.
      return ((DirContext)createMonitoredContext (ret));
    }
    catch (CommunicationException exc) {
      reportError ("getSchema()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("getSchema()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Get a schema.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public DirContext getSchema
  (String pName)
    throws NamingException
  {
    try {
      DirContext
        ret = mWrapped.getSchema (pName);
      
      // Same as the Name overload: the result is wrapped and cast back to DirContext.
      return ((DirContext)createMonitoredContext (ret));
    }
    catch (CommunicationException exc) {
      reportError ("getSchema()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("getSchema()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Get a schema class definition.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public DirContext getSchemaClassDefinition
  (Name pName)
    throws NamingException
  {
    try {
      DirContext
        ret = mWrapped.getSchemaClassDefinition (pName);
      
      // The class definition context is wrapped and cast the same way as getSchema, with the same
      // dependence on createMonitoredContext returning a DirContext.
      return ((DirContext)createMonitoredContext (ret));
    }
    catch (CommunicationException exc) {
      reportError ("getSchemaClassDefinition()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("getSchemaClassDefinition()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Get a schema class definition.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public DirContext getSchemaClassDefinition
  (String pName)
    throws NamingException
  {
    try {
      DirContext
        ret = mWrapped.getSchemaClassDefinition (pName);
      
      return ((DirContext)createMonitoredContext (ret));
    }
    catch (CommunicationException exc) {
      reportError ("getSchemaClassDefinition()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("getSchemaClassDefinition()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Search an object name.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public NamingEnumeration search
  (Name pName, Attributes pMatchingAttributes, String[] pAttributesToReturn)
    throws NamingException
  {
    try {
      NamingEnumeration
        ret =
      mWrapped.search (pName, pMatchingAttributes, pAttributesToReturn);
      
      // The delegate may accept the search and fail only while the caller iterates the results.
      // Such failures occur outside this try block.
      return (new MonitoredNamingEnumeration
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Search an object name.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public NamingEnumeration search
  (String pName, Attributes pMatchingAttributes, String[] pAttributesToReturn)
    throws NamingException
  {
    try {
      NamingEnumeration
        ret =
      mWrapped.search (pName, pMatchingAttributes, pAttributesToReturn);
      
      return (new MonitoredNamingEnumeration
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Search an object name.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public NamingEnumeration search
  (Name pName, Attributes pMatchingAttributes)
    throws NamingException
  {
    try {
      NamingEnumeration
        ret =
      mWrapped.search (pName, pMatchingAttributes);
      
      return (new MonitoredNamingEnumeration
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Search an object name.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public NamingEnumeration search
  (String pName, Attributes pMatchingAttributes)
    throws NamingException
  {
    try {
      NamingEnumeration
        ret =
      mWrapped.search (pName, pMatchingAttributes);
      
      return (new MonitoredNamingEnumeration
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Search an object name.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public NamingEnumeration search
  (Name pName, String pFilter, SearchControls pCons)
    throws NamingException
  {
    try {
      NamingEnumeration
        ret =
      mWrapped.search (pName, pFilter, pCons);
      
      // pCons is passed through unchanged. Per DirContext, a null SearchControls means default
      // controls.
      return (new MonitoredNamingEnumeration
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Search an object name.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public NamingEnumeration search
  (String pName, String pFilter, SearchControls pCons)
    throws NamingException
  {
    try {
      NamingEnumeration
        ret =
      mWrapped.search (pName, pFilter, pCons);
      
      return (new MonitoredNamingEnumeration
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Search an object name.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public NamingEnumeration search
  (Name pName, String pFilterExpr, Object[] pFilterArgs, SearchControls pCons)
    throws NamingException
  {
    try {
      NamingEnumeration
        ret =
      mWrapped.search (pName, pFilterExpr, pFilterArgs, pCons);
      
      // pFilterArgs is passed as it is. Substituting the arguments into the placeholders of
      // pFilterExpr is done by the delegate, not here.
      return (new MonitoredNamingEnumeration
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
  }
  
    //--------------------------------------------------------------------------------
    /**
     * Search an object name.  If a CommunicationException or
     * ServiceUnavailableException is thrown, report the exception to the
     * Resource Object.  This will cause the Pool to invalidate the Object.
     */

  public NamingEnumeration search
  (String pName, String pFilterExpr, Object[] pFilterArgs, SearchControls pCons)
    throws NamingException
  {
    try {
      NamingEnumeration
        ret =
      mWrapped.search (pName, pFilterExpr, pFilterArgs, pCons);
      
      // Same as the Name overload. Filter argument substitution and later iteration failures both
      // happen outside this method's handling.
      return (new MonitoredNamingEnumeration
          (ret,
           mLog, mResourceObject, mId));
    }
    catch (CommunicationException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
    catch (ServiceUnavailableException exc) {
      reportError ("search()", exc);
      throw (exc);
    }
  }
  
  //--------------------------------------------------------------------------------
  /**
   * End of MonitoredDirContext class.
   */
}
