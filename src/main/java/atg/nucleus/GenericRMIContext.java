package atg.nucleus;

import atg.core.io.FileUtils;
import atg.core.util.EmptyEnumeration;
import atg.core.util.ResourceUtils;
import atg.naming.BindingNotifier;
import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingEventSource;
import atg.naming.NameContextBindingListener;
import atg.naming.NameContextPreBindingEventSource;
import atg.naming.NameContextPreBindingListener;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.servlet.DictionaryServletConfig;
import atg.service.dynamo.LangLicense;
import atg.servlet.MimeTyper;
import atg.servlet.minimal.MinimalContainerUtil;
import atg.servlet.minimal.WebApplicationInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 *
 * A name context built on GenericRMIService that also acts as a
 * ServletContext for the components bound in it.
 *
 */
public class GenericRMIContext
  extends GenericRMIService
  implements NameContext,
             NameContextBindingEventSource,
             NameContextPreBindingEventSource,
             ServletContext,
             ConfigurationLockRegistry
{
  //---------------------------------------
  /**
   * Class version string.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/GenericRMIContext.java#2 $$Change: 651448 $";
  //-------------------------------------
  //
  // Properties
  //
  //-------------------------------------
  static final long serialVersionUID = -8989927972666342194L;
  static final String MY_RESOURCE_NAME = "atg.nucleus.NucleusResources";
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
  
  Dictionary mElements = new Hashtable();
  Dictionary getElements() { return mElements; }
  Dictionary mPendingElements;
  
  volatile List<NameContextBindingListener> mBindingListeners;
  volatile List<NameContextPreBindingListener> mPreBindingListeners;
  File mDocumentRoot = null;
  MimeTyper mMimeTyper = null;
  ConfigurationLock mConfigurationLock = new ConfigurationLock();
  BindingNotifier mNotifier = new BindingNotifier(this);
  //-------------------------------------
  //
  // constructors
  //
  //-------------------------------------
  
  /** 
   * constructor
   */
  
  public GenericRMIContext()
    throws RemoteException
  {
  }
  
  
  //-------------------------------------
  // Pre Binding Listener methods

  List<NameContextPreBindingListener> getPreBindingListeners()
  {
    // The list is created under the lock so two threads cannot each install a list and lose a
    // listener added to the other one. The return reads the volatile field outside the lock.
    synchronized (this)
    {
      // A null field means no pre-binding listener was ever added.
      if(mPreBindingListeners == null){
    	  mPreBindingListeners = new CopyOnWriteArrayList<NameContextPreBindingListener>();
      }
    }
    return mPreBindingListeners;
  }
  
  synchronized boolean hasPreBindingListeners(){
	  // The field is tested first so that asking whether there are listeners never allocates a
	  // list.
	  return mPreBindingListeners != null && getPreBindingListeners().size() > 0;
  }

  /**
   * Not synchronized: listeners run without this context's monitor held. The copy-on-write list
   * gives a snapshot, so a listener may add or remove listeners during dispatch.
   */
  void sendPreBoundEvent(NameContextBindingEvent pEvent){
	  if(hasPreBindingListeners()){
		  for(NameContextPreBindingListener listener : getPreBindingListeners()){
			  listener.nameContextElementPreBound(pEvent);
		  }
	  }
  }
  
  void sendPreUnboundEvent(NameContextBindingEvent pEvent){
	  if(hasPreBindingListeners()){
		  for(NameContextPreBindingListener listener : getPreBindingListeners()){
			  listener.nameContextElementPreUnbound(pEvent);
		  }
	  }
  }
  
  /**
   * Add the given NameContextPreBindingListener.
   */
  
  public synchronized void addNameContextPreBindingListener
    (NameContextPreBindingListener pListener)
  {
    getPreBindingListeners().add
      (pListener);
  }
  
  /**
   * remove the given NameContextPreBindingListener.
   */
  
  public synchronized void removeNameContextPreBindingListener
    (NameContextPreBindingListener pListener)
  {
    // The guard avoids creating a list only to remove from it.
    if(hasPreBindingListeners()){
    	getPreBindingListeners().remove(pListener);
    }
  }

  /**
   * an empty array of listeners that is used as a convenience for return values.
   */
  
  final static NameContextPreBindingListener[] EMPTY_PREBINDING_CONTEXT_ARRAY =
    new NameContextPreBindingListener[0];
  
  /**
   * return an array of NameContextPreBindingListeners.
   */
  
  public synchronized NameContextPreBindingListener[] getNameContextPreBindingListeners ()
  {
    if(!hasPreBindingListeners()){
      return EMPTY_PREBINDING_CONTEXT_ARRAY;
    }
    // toArray with the shared empty array returns a new array of the exact size. The constant
    // itself is returned only when there are no listeners.
    return getPreBindingListeners().toArray(EMPTY_PREBINDING_CONTEXT_ARRAY);
  }
  //-------------------------------------

  List<NameContextBindingListener> getBindingListeners()
  {
    synchronized (this)
    {
      // A null field means no binding listener was ever added.
      if(mBindingListeners == null){
    	  mBindingListeners = new CopyOnWriteArrayList<NameContextBindingListener>();
      }
    }
    return mBindingListeners;
  }
  
  synchronized boolean hasBindingListeners(){
	  // The field is tested first so this check never allocates the list.
	  return mBindingListeners != null && getBindingListeners().size() > 0;
  }

  /**
   * Listeners run outside this context's lock, over a snapshot of the list.
   */
  void sendBoundEvent(NameContextBindingEvent pEvent){
	  if(hasBindingListeners()){
		  for(NameContextBindingListener listener : getBindingListeners()){
			  listener.nameContextElementBound(pEvent);
		  }
	  }
  }
  
  void sendUnboundEvent(NameContextBindingEvent pEvent){
	  if(hasBindingListeners()){
		  for(NameContextBindingListener listener : getBindingListeners()){
			  listener.nameContextElementUnbound(pEvent);
		  }
	  }
  }
  
  /**
   * Add the given NameContextListener.
   */
  
  public synchronized void addNameContextBindingListener
    (NameContextBindingListener pListener)
  {
    getBindingListeners().add(pListener);
  }
  
  /**
   * remove the given NameContextListener.
   */
  
  public synchronized void removeNameContextBindingListener
    (NameContextBindingListener pListener)
  {
    // The guard avoids creating a list only to remove from it.
    if(hasBindingListeners()){
    	getBindingListeners().remove(pListener);
    }
  }

  /**
   * an empty array of listeners that is used as a convenience for return values.
   */
  
  final static NameContextBindingListener[] EMPTY_BINDING_CONTEXT_ARRAY =
    new NameContextBindingListener[0];
  
  /**
   * return an array of NameContextListeners.
   */
  
  public synchronized NameContextBindingListener[] getNameContextBindingListeners ()
  {
    if(!hasBindingListeners()){
      return EMPTY_BINDING_CONTEXT_ARRAY;
    }
    // toArray returns a fresh array, so callers cannot alter the listener list through it.
    return getBindingListeners().toArray(EMPTY_BINDING_CONTEXT_ARRAY);
  }
  
  
  
  //-------------------------------------
  /**
   * Stop all of the components in the list that are ServiceListeners.
   * @exception ServiceException thrown by subclasses.
   */
  public void doStopService()
    throws ServiceException
  {
    // Children are stopped from a copy taken up front, so a child that changes bindings while
    // stopping does not change this pass.
    ArrayList v = new ArrayList(getElements ().size());
    Enumeration e = listElements ();
    while (e.hasMoreElements ())
      v.add (e.nextElement ());
    int len = v.size ();
    for (int i=0; i<len; i++)
    {
      Object obj = v.get (i);
      if (obj instanceof ServiceListener)
      {
        // Any Throwable is logged and swallowed so one failing child does not keep the rest from
        // stopping.
        try
        {
          ((ServiceListener)obj).stopService ();
        }
        catch (Throwable exc)
        {
          if (isLoggingError ())
            logError ("Error occurred trying to stop a child service", exc);
        }
      }
    }
  }
  
  
  //-------------------------------------
  //
  // methods from NameContext
  //
  //-------------------------------------
  
  /**
   * get an element by name from the name context
   * @return the element or null if not found
   */
  
  public synchronized Object getElement (String pName)
  {
    if (mElements == null) return null;
    return getElements().get (pName);
  }
  
  //-------------------------------------
  
  /**
   * Store an element in the naming context
   * @param pName the name of the element in this context
   * @param pElement the element to store
   */
  
  public void putElement (String pName,
                          Object pElement)
  {
    // Order is: pre-unbound for the old value, pre-bound for the new one, swap under the lock,
    // then unbound and bound. Listeners are called outside the lock.
    Object val = getElements().get(pName);
    // A null old value means the name was free, so no pre-unbound event is sent.
    preNotifyRemovedObject(pName,val);
    preNotifyAddedObject(pName,pElement);
    
    synchronized(this){
      if (mElements != null){
        // The old value is read again under the lock, so post events report what was actually
        // replaced.
        val = getElements().remove(pName);
      }
      // mElements is a Hashtable, so a null name or element makes put throw NullPointerException.
      getElements().put(pName, pElement);
    }
    notifyRemovedObject(pName,val);
    notifyAddedObject(pName,pElement);
  }
  
  /**
   * Send notification of this being added to this context.
   */
  
  public void notifyAddedObject(String pName,Object pElement)
  {
    // An element that is itself a binding listener is told of its own binding before the
    // registered listeners. No event is built when nobody would receive it.
    if((pElement instanceof NameContextBindingListener) || hasBindingListeners())
    {
      NameContextBindingEvent ev = new NameContextBindingEvent
        (pName, pElement, this);
      if (pElement instanceof NameContextBindingListener)
        ((NameContextBindingListener) pElement).nameContextElementBound (ev);
      sendBoundEvent (ev);
    }
  }
  
  /**
   * Send notification of this being removed from this context.
   */
  
  public void notifyRemovedObject(String pName,Object pElement)
  {
    // A null element means nothing was bound, so no event is sent.
    if((pElement != null) && ((pElement instanceof NameContextBindingListener) || hasBindingListeners()))
    {
      NameContextBindingEvent ev = new NameContextBindingEvent
        (pName, pElement, this);
      if (pElement instanceof NameContextBindingListener)
        ((NameContextBindingListener) pElement).nameContextElementUnbound (ev);
      sendUnboundEvent (ev);
    }
  }

  /**
   * Send notification of this being about to be removed from this context.
   */
  
  public void preNotifyRemovedObject(String pName,Object pElement)
  {
    // Null means nothing is bound under the name, so there is nothing to pre-unbind.
    if((pElement != null) && ((pElement instanceof NameContextPreBindingListener) || hasPreBindingListeners()))
    {
      NameContextBindingEvent ev = new NameContextBindingEvent
        (pName, pElement, this);
      if (pElement instanceof NameContextPreBindingListener)
        ((NameContextPreBindingListener) pElement).nameContextElementPreUnbound(ev);
      sendPreUnboundEvent(ev);
    }
  }

  /**
   * Send notification of this being about to be added to this context.
   */
  
  public void preNotifyAddedObject(String pName,Object pElement)
  {
    // A null element produces no pre-bound event.
    if((pElement != null) && ((pElement instanceof NameContextPreBindingListener) || hasPreBindingListeners()))
    {
      NameContextBindingEvent ev = new NameContextBindingEvent
        (pName, pElement, this);
      if (pElement instanceof NameContextPreBindingListener)
        ((NameContextPreBindingListener) pElement).nameContextElementPreBound(ev);
      sendPreBoundEvent(ev);
    }
  }

  /**
   * Remove the element in this name context with the given name.
   * @param pName name of element to remove
   */
  
  public void removeElement (String pName)
  {
    Object val = null;
    // Pre-unbound listeners see the current value before it is removed. The removal itself happens
    // under the lock.
    preNotifyRemovedObject(pName, getElements().get(pName));
    synchronized(this){
      if (mElements != null) {
          val = getElements().remove(pName);
      }
    }
    notifyRemovedObject(pName, val);
  }
  
  //-------------------------------------
  
  /**
   * check to see whether the named element is bound in this name context.
   */
  
  public boolean isElementBound (String pName)
  {
    // A Hashtable never holds null values, so a non-null lookup means the name is bound.
    return ((mElements != null) && (getElements().get(pName) != null));
  }

  //-------------------------------------
  /**
   * List elements in this name context
   * @return an Enumeration of Strings for each name present.
   */

  public Enumeration listElementNames()
  {
    if (mElements == null)
      return EmptyEnumeration.getOneof ();
    // This is the Hashtable's own key enumeration, not a copy taken here.
    return getElements().keys ();
  }
  
  
  //-------------------------------------
  /**
   * List the elements that are present in this name context.
   * @return An Enumeration of Objects which are the elements.
   */
  
  public Enumeration listElements()
  {
    if (mElements == null)
      return EmptyEnumeration.getOneof ();
    return getElements().elements ();
  }
  
  /**
   * Returns the element with the given name, if it exists within this context
   */
  
  public Object listElement(String pName)
  {
    if (mElements != null) {
      return(mElements.get(pName));
    }
    else {
      return(null);
    }
  }
  
  
  /**
   * This method starts the service.  If the started service is a
   * Servlet other than this context, it is initialized with a
   * ServletConfig built from its configuration properties.
   * @param pEvent the service event
   * @exception ServiceException thrown by subclasses.
   */
  public synchronized void startService (ServiceEvent pEvent)
    throws ServiceException
  {
    // The parent's start handling runs first. Servlet initialization follows it.
    super.startService (pEvent);

    Object obj = pEvent.getService ();
    // The context itself is excluded even if a subclass is a Servlet.
    if ((obj != this) && (obj instanceof Servlet))
    {
      Servlet s = (Servlet)obj;

      // create the configuration...
      Properties p = null;
      Configuration config = pEvent.getServiceConfiguration ();
      // Only a PropertyConfiguration supplies properties. Otherwise p stays null.
      if (config instanceof PropertyConfiguration)
        p = ((PropertyConfiguration)config).getProperties ();
      ServletConfig sconfig = new DictionaryServletConfig (this, p);
      try
      {
        // A ServletException is logged, not rethrown, so starting the service is not aborted.
        s.init (sconfig);
      }
      catch (ServletException e)
      {
        if (isLoggingError ())
          logError (ResourceUtils.getMsgResource ("genericContextUnableToStartServlet", 
             MY_RESOURCE_NAME, sResourceBundle), e);
      }

    } 

  } // startService 
    
  //-------------------------------------
  //
  // methods from ServletContext
  // Many of these are just forwarded to the nucleus that this context
  // is running on, or the NameContext it is mounted on.
  //
  //-------------------------------------
  
  /** 
   * Return the servlet with the given name
   */
  
  public Servlet getServlet (String pName)
  {
    // Names are resolved with this context as the base. Anything that is not a Servlet, or is
    // unresolved, gives null.
    Object obj = getNucleus().resolveName(pName, this, true);
    if (obj instanceof Servlet)
      return (Servlet)obj;
    else
      return null;
  }
  
  //-------------------------------------
  public String getServletContextName ()
  {
    // UNIMPLEMENTED SERVLET 2.3 METHOD
    throw new RuntimeException("UNIMPLEMENTED SERVLET 2.3 METHOD.");
  }
  
  public Enumeration getServletNames ()
  {
    // This returns every bound name, not only the names of servlets.
    return listElementNames();
  }

  //-------------------------------------
  /**
   * @see javax.servlet.ServletContext#getServlets ()
   */
  public Enumeration getServlets ()
  {
    Vector servlets = new Vector ();
    Enumeration be = listElements ();
    while (be.hasMoreElements ())
    {
      Object obj = be.nextElement ();
      if (obj instanceof Servlet)
        servlets.addElement (obj);
    }
    return servlets.elements ();
  }


  //-------------------------------------
  
  public void log (String pMessage)
  {
    logInfo(pMessage);
  }
  
  
  public void log (Exception e, String pMessage)
  {
    logInfo(pMessage, e);
  }
  
  
  //-------------------------------------
  
  
  /**
   * Returns the real path in the local filing system for the given web
   * context URL path.
   */
  public String getRealPath (String pPath)
  {
    // If a document root is installed, then construct from this.
    File docRootFile = getDocumentRoot ();
    if (docRootFile != null)
    {
      String docRoot = docRootFile.getPath();
      
      // A null, empty or "/" path maps to the document root itself.
      if ((pPath == null) || pPath.equals ("/") || (pPath.length() == 0))
      {
        return docRoot;
      }

      //make sure we don't have two separators
      if (pPath.charAt(0) == '/') {
        pPath = pPath.substring(1);
      }

      if (File.separatorChar != '/') {
        // On a platform whose separator is '\', "a/b.jsp" becomes "a\b.jsp".
        pPath = pPath.replace('/', File.separatorChar);
      }
                
      return FileUtils.concatPaths (docRoot, pPath);
    }
    else // Otherwise forward up the name context hierarchy
    {
      // Without a document root, resolution falls to a parent ServletContext. With no such parent,
      // the result is null.
      NameContext ctx = getNameContext();
      if (ctx instanceof ServletContext) {
        return (((ServletContext) ctx).getRealPath(pPath));
      }
    }
    return (null);
  }


  
  //-------------------------------------
  /**
   * Returns the mime type for the given file, using this context's
   * MimeTyper if one is set, otherwise the parent ServletContext.
   */
  public String getMimeType (String pFile)
  {
    //check the object reference in this micro container first if it exists
    //it should generally be preferred over the parent one
    if(mMimeTyper != null) {
      // This context's MimeTyper takes precedence over the parent's.
      return (mMimeTyper.getMimeType (pFile));
    } else {
      //do the general check of the parent
      NameContext ctx = getNameContext();
      if (ctx instanceof ServletContext) {
        return (((ServletContext) ctx).getMimeType(pFile));
      }
    }

    return null;
  }

  //-------------------------------------
  public String getServerInfo ()
  {
    NameContext ctx = getNameContext();
    if (ctx instanceof ServletContext) {
      return (((ServletContext) ctx).getServerInfo());
    }

    return null;
  }
  
  //-------------------------------------
  public Object getAttribute (String pName)
  {
    // Attributes are the bound elements, so they share one namespace with components.
    return getElement (pName);
  }
  
  
  //-------------------------------------
  
  /**
   * @return the document root for this servlet name context, or null.
   * If there is no document root installed, then the next servlet context
   * in the name context hierarchy is used.
   */
  
  public File getDocumentRoot ()
  {
    // The parent's root is copied into this field on first use and is not looked up again. Setting
    // it back to null lets the next call re-read the parent.
    if (mDocumentRoot == null)
    {
      NameContext ctx = getNameContext();
      if (ctx instanceof GenericContext)
      {
        mDocumentRoot = ((GenericContext)ctx).getDocumentRoot ();
      }
      else if (ctx instanceof GenericRMIContext)
      {
        mDocumentRoot = ((GenericRMIContext)ctx).getDocumentRoot ();
      }
    }
    return mDocumentRoot;
  }

  public void setDocumentRoot (File pDocumentRoot)
  {
    mDocumentRoot = pDocumentRoot;
  }
  
  public MimeTyper getMimeTyper () { return mMimeTyper; }
  public void setMimeTyper (MimeTyper pMimeTyper) { mMimeTyper = pMimeTyper; }
  //-------------------------------------
  // Pending elements

  /**
   * @return the dictionary of pending elements, creating it if needed
   */

  Dictionary getPendingElements () {
    synchronized(this){
      // Created lazily under the lock so concurrent callers share one table.
      if(mPendingElements == null)
        mPendingElements = new Hashtable();
    }

    return mPendingElements;
  }
  
  public Object getPendingElement(ComponentName pName)
  {
    // The check avoids creating the table just to report that nothing is pending.
    if (mPendingElements == null) return null;
    return getPendingElements().get(pName);
  }
  
  public void putPendingElement(ComponentName pName, Object pElement)
  {
    synchronized(this){
      if (mPendingElements != null){
        getPendingElements().remove(pName);
      }
      getPendingElements().put(pName, pElement);
    }
  }

  public void removePendingElement(ComponentName pName){
    synchronized(this){
      if (mPendingElements != null){
        getPendingElements().remove(pName);
      }
    }
  }

  /**
   * return the ConfigurationLock that is used to prevent any new components
   * from being created in the configuration tree.
   */
  
  public ConfigurationLock getConfigurationLock () { return mConfigurationLock; }

  private ElementLockController mElementLockController = new ElementLockController();
 
  public ConfigurationLock getElementLock(ComponentName pName) {
    // The key appends this context's identity hash to the name. For example, "cart" with hash 4711
    // gives "cart4711". A null name is passed through as null.
    return(mElementLockController.getElementLock(pName != null ? pName.getName()+System.identityHashCode(this) : null));
  }
 
  public void clearElementLock(ComponentName pName) {
    mElementLockController.clearElementLock(pName != null ? pName.getName()+System.identityHashCode(this) : null);
  }
  
  //-------------------------------------
  //---------------------------------------------------------------------------
  // Servlet spec methods from minimalcontainer
  //---------------------------------------------------------------------------
  
  /**
   * Returns the ServletContext that corresponds to the specified URL path,
   * as looked up by MinimalContainerUtil.
   */
  public ServletContext getContext(String uripath)
  {
    return MinimalContainerUtil.getContext(uripath);
  }

  
  /**
   * Returns the major version of the Java Servlet API that this servlet
   * container supports.  All implementations that comply with Version 2.2
   * must have this method return the integer 2.
   */  
  public int getMajorVersion()
  {
    // Reports Servlet API 2.2, as does getMinorVersion.
    return 2;
  }
   
  /**
   * Returns the minor version of the Servlet API that this servlet container
   * supports.  All implementations that comply with Version 2.2 must have
   * this method return the integer 2.
   */  
  
  public int getMinorVersion()
  {
    return 2;
  }
   
  /**
   * Returns a file URL to the resource that is mapped to a specified path.
   * The path is interpreted as relative to the document root.
   * @exception MalformedURLException if the path cannot be mapped to a
   * real path.
   */


  public URL getResource(String path) throws MalformedURLException
  {
    String path2 = getRealPath(path);
    // A path with no real location gives MalformedURLException instead of a null URL.
    if (path2 == null)
    {
      throw new MalformedURLException();
    }
    else
    {
      // File separators become '/', so "C:\web\a.jsp" gives the file URL path "C:/web/a.jsp".
      String locationURLPath = path2.replace(File.separatorChar, '/');
      return new URL("file", null, locationURLPath);
    }
  }

  /**
   * Returns an InputStream that can be used to read the file mapped to a
   * specified path, or null if the file does not exist or is not readable.
   */
  
  public InputStream getResourceAsStream(String path)
  {
    String path2 = getRealPath(path);
    if (path2 == null)
    {
      return null;
    }
    File file = new File(path2);
    
    try
    {
      // A missing or unreadable file gives null. The file can still vanish between the check and
      // the open, which is covered by the catch below.
      return file.exists() && file.canRead() ? new FileInputStream(file) : null;
    }
    catch (FileNotFoundException e)
    {
      return null;
    }
  }
   
   /**
    * Not implemented; always throws a RuntimeException.
    */
   public Set getResourcePaths(String path)
   {
      // UNIMPLEMENTED SERVLET 2.3 METHOD
      throw new RuntimeException("UNIMPLEMENTED SERVLET 2.3 METHOD.");
   }



  public RequestDispatcher getRequestDispatcher(String urlpath)
  {
    /*
     * null for ContainerInterface implies case of creating a RequestDispatcher
     * within a server container. The request forwards and includes may be 
     * dispatched to servlets within this engine instead of executing remote dispatch
     * calls outside of the container
     */
    return MinimalContainerUtil.createRequestDispatcher((WebApplicationInterface)null, urlpath);
  }


  public RequestDispatcher getNamedDispatcher(String pName)
  {
    // Named dispatch is not supported, so this is always null.
    return null;
  }


  public String getContextPath()
  {
    // UNIMPLEMENTED SERVLET 2.5 METHOD
    throw new RuntimeException("UNIMPLEMENTED SERVLET 2.5 METHOD.");
  }


  public Enumeration getAttributeNames()
  {
    // These are the bound element names, the same as getServletNames.
    return listElementNames();
  }


  public void setAttribute(String pName, Object pObject)
  {
    // Setting an attribute binds an element, so binding and pre-binding listeners fire. A null
    // pObject is passed to putElement as is and is not treated as a removal.
    putElement(pName, pObject);
  }


  public void removeAttribute(String pName)
  {
    removeElement(pName);
  }


  public String getInitParameter(String pName)
  {
    // This context has no init parameters.
    return null;
  }


  public Enumeration getInitParameterNames()
  {
    // This returns null, not an empty enumeration.
    return null;
  }


  public void log(String pMessage, Throwable pThrowable)
  {
    logInfo(pMessage, pThrowable);
  }
}
// end of GenericRMIContext.java
