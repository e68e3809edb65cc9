/*
 * Holds child objects in a Hashtable keyed by name and also presents them through the servlet
 * context interface, where attributes are the same elements. Binding and unbinding follow a fixed
 * sequence. Pre-notifications go out before the table changes, the table is changed inside
 * synchronized(this), and post-notifications follow. Each notification goes to the element itself
 * when it is a listener and then to the registered listener lists. Those lists are created lazily
 * as copy-on-write lists under the instance lock. Paths, MIME types and server info resolve
 * locally when configured, or else through the parent context; pending elements and per-name
 * configuration locks live in separate tables.
 */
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
 * A container component whose children are both named elements and servlet context attributes; the
 * instance monitor guards both the element table and lazy creation of the listener and pending
 * tables.
 */
public class GenericContext extends GenericService implements NameContext,
                                                              NameContextBindingEventSource,
                                                              NameContextPreBindingEventSource,

                                                              ServletContext,
                                                              ConfigurationLockRegistry
{

  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/GenericContext.java#2 $$Change: 651448 $";



  /**
   * Bundle name passed to ResourceUtils when startService logs a servlet init failure.
   */
  static final String MY_RESOURCE_NAME = "atg.nucleus.NucleusResources";

  /**
   * Loaded once at class initialisation, using the licensed default locale.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle
      (MY_RESOURCE_NAME,
       LangLicense.getLicensedDefault());



  /**
   * Hashtable does not accept null keys or values, so every bound name and element must be
   * non-null.
   */
  Dictionary mElements = new Hashtable();
  Dictionary getElements()
  {
    return mElements;
  }


  /**
   * Keyed by ComponentName; stays null until getPendingElements first creates it.
   */
  Dictionary mPendingElements;


  /**
   * Volatile so that readers outside the lock see the list once it exists; it is null until a
   * listener is added or the list is first requested.
   */
  volatile List<NameContextBindingListener> mBindingListeners;

  List<NameContextBindingListener> getBindingListeners() {
    synchronized (this) {
      // Creating the list inside the lock keeps two threads from each installing their own list
      // and losing registrations.
      if (mBindingListeners == null){
        mBindingListeners = new CopyOnWriteArrayList<NameContextBindingListener>();
      }
    }
    return mBindingListeners;
  }

  /**
   * Checks the field first so that asking whether listeners exist never allocates a list.
   */
  synchronized boolean hasBindingListeners() {
    return mBindingListeners != null &&
      getBindingListeners().size() > 0;
  }

  /**
   * Iterates a copy-on-write snapshot without holding the lock, so listeners that register or
   * unregister during dispatch do not change this pass.
   */
  void sendBoundEvent(NameContextBindingEvent pEvent)
  {
    if (hasBindingListeners()) {
        for(NameContextBindingListener listener : getBindingListeners()){
          listener.nameContextElementBound(pEvent);
        }
    }
  }

  void sendUnboundEvent(NameContextBindingEvent pEvent)
  {
    if (hasBindingListeners()){
      for(NameContextBindingListener listener : getBindingListeners()){
        listener.nameContextElementUnbound(pEvent);
      }
    }
  }

  /**
   * Same lazy, volatile scheme as mBindingListeners, for listeners told before the table changes.
   */
  volatile List<NameContextPreBindingListener> mPreBindingListeners;

  List<NameContextPreBindingListener> getPreBindingListeners(){

    synchronized (this){
      if (mPreBindingListeners == null){
        mPreBindingListeners = new CopyOnWriteArrayList<NameContextPreBindingListener>();
      }
    }

    return mPreBindingListeners;
  }

  synchronized boolean hasPreBindingListeners(){
    return mPreBindingListeners != null && getPreBindingListeners().size() > 0;
  }

  void sendPreBoundEvent(NameContextBindingEvent pEvent){
    if (hasPreBindingListeners()) {
      for (NameContextPreBindingListener listener :
           getPreBindingListeners()) {
        listener.nameContextElementPreBound(pEvent);
      }
    }
  }

  void sendPreUnboundEvent(NameContextBindingEvent pEvent){
    if (hasPreBindingListeners()){
      for(NameContextPreBindingListener listener : getPreBindingListeners()){
        listener.nameContextElementPreUnbound(pEvent);
      }
    }
  }

  public synchronized void addNameContextPreBindingListener
    (NameContextPreBindingListener pListener)
  {
    getPreBindingListeners().add(pListener);
  }


  /**
   * Removal is skipped when no list exists, so removing never creates one.
   */
  public synchronized void removeNameContextPreBindingListener
    (NameContextPreBindingListener pListener)
  {
    if (hasPreBindingListeners()){
      getPreBindingListeners().remove(pListener);
    }
  }


  /**
   * Returned when nothing is registered and used as the element-type template for toArray.
   */
  static final NameContextPreBindingListener[] EMPTY_PREBINDING_CONTEXT_ARRAY =
    new NameContextPreBindingListener[0];

  public synchronized NameContextPreBindingListener[]
    getNameContextPreBindingListeners()
  {
    if (!hasPreBindingListeners()) {
      return EMPTY_PREBINDING_CONTEXT_ARRAY;
    }

    NameContextPreBindingListener[] ret =
      getPreBindingListeners().toArray(EMPTY_PREBINDING_CONTEXT_ARRAY);

    return ret;
  }


  public synchronized void addNameContextBindingListener
    (NameContextBindingListener pListener)
  {
    getBindingListeners().add(pListener);
  }

  public synchronized void removeNameContextBindingListener
    (NameContextBindingListener pListener)
  {
    if (hasBindingListeners()) {
      getBindingListeners().remove(pListener);
    }
  }

  static final NameContextBindingListener[] EMPTY_BINDING_CONTEXT_ARRAY =
    new NameContextBindingListener[0];

  public synchronized NameContextBindingListener[]
    getNameContextBindingListeners()
  {
    if (!hasBindingListeners()) {
      return EMPTY_BINDING_CONTEXT_ARRAY;
    }

    // toArray gives the caller its own array, so later registrations do not show up in it.
    return getBindingListeners().toArray(EMPTY_BINDING_CONTEXT_ARRAY);
  }

  /**
   * Copies the children first, then stops each ServiceListener; an error from one child is logged
   * and the remaining children are still stopped.
   */
  public void doStopService () throws ServiceException {
    Object obj;
    ArrayList v = new ArrayList (getElements().size());
    for (Enumeration e = listElements(); e.hasMoreElements(); )
      v.add (e.nextElement());

    for (int i = 0, len = v.size(); i < len; i++) {
      obj = v.get(i);
      if (obj instanceof ServiceListener) {
        try {
            ((ServiceListener)obj).stopService();
        }
        catch (Throwable exc) {
            if (isLoggingError())
                logError("Error occurred trying to stop a child service", exc);
        }
      }
    }
  }



  /**
   * mElements is checked so a null table yields null instead of a NullPointerException.
   */
  public synchronized Object getElement(String pName)
  {
    if(mElements == null){
      return null;
    }
    return getElements().get(pName);
  }


  /**
   * Replacing X with Y under "a" sends events in this order: pre-unbound X, pre-bound Y, the table
   * swap, unbound X, bound Y; a first binding skips the unbound steps because the old value is
   * null.
   */
  public void putElement(String pName, Object pElement)
  {
    Object val = getElements().get(pName);
    preNotifyRemovedObject (pName, val);
    preNotifyAddedObject (pName, pElement);

    synchronized (this){
      if (mElements != null){
        // The old value is read again under the lock, so the post-unbind event names whatever the
        // swap actually removed.
        val = getElements().remove(pName);
      }

      getElements().put(pName, pElement);
    }

    notifyRemovedObject(pName, val);
    notifyAddedObject(pName, pElement);
  }

  /**
   * Builds an event only when someone will receive it; an element that is itself a listener hears
   * about its own binding before the registered listeners do.
   */
  public void notifyAddedObject(String pName, Object pElement){
    if (pElement instanceof NameContextBindingListener
        || hasBindingListeners()) {

      NameContextBindingEvent ev = new NameContextBindingEvent(pName, pElement, this);

      if (pElement instanceof NameContextBindingListener){
        ((NameContextBindingListener) pElement).nameContextElementBound(ev);
      }

      sendBoundEvent(ev);
    }
  }

  /**
   * A null element means nothing was bound under that name, so no unbound event is sent.
   */
  public void notifyRemovedObject(String pName, Object pElement){
    if (pElement != null && (pElement instanceof NameContextBindingListener
                        || hasBindingListeners())) {
      NameContextBindingEvent ev = new NameContextBindingEvent(pName, pElement, this);

      if (pElement instanceof NameContextBindingListener) {
        ((NameContextBindingListener)pElement).nameContextElementUnbound(ev);
      }

      sendUnboundEvent(ev);
    }
  }

  /**
   * Run before the table changes; skipped for a null element, just as the post-notification is.
   */
  public void preNotifyRemovedObject(String pName, Object pElement){
    if (pElement != null && (pElement instanceof NameContextPreBindingListener
                                          || hasPreBindingListeners())) {

      NameContextBindingEvent ev= new NameContextBindingEvent(pName,
                                                              pElement, this);
      if (pElement instanceof NameContextPreBindingListener){
        ((NameContextPreBindingListener)pElement).nameContextElementPreUnbound(ev);
      }

      sendPreUnboundEvent(ev);
    }

  }

  /**
   * Unlike notifyAddedObject, this skips a null element.
   */
  public void preNotifyAddedObject (String pName, Object pElement){
    if(pElement != null && (pElement instanceof NameContextPreBindingListener
                            || hasPreBindingListeners() ) ){

      NameContextBindingEvent ev = new NameContextBindingEvent(pName, pElement, this);


      if(pElement instanceof NameContextPreBindingListener){
        ((NameContextPreBindingListener)pElement).nameContextElementPreBound(ev);
      }

      sendPreBoundEvent(ev);
    }

  }


  /**
   * Unbound events go through notifyRemovedObject, so removing an unbound name sends none.
   */
  public void removeElement(String pName)
  {
    Object val = null;
    // The value read here outside the lock is what the pre-unbound event reports.
    preNotifyRemovedObject(pName, getElements().get(pName));

    synchronized (this)
    {
      if (mElements != null){
        val = getElements().remove(pName);
      }
    }

    notifyRemovedObject(pName, val);
  }


  public boolean isElementBound(String pName)
  {
    // A name counts as bound only if the table exists and holds a value for it.
    return mElements != null && getElements().get(pName) != null;
  }


  public Enumeration listElementNames()
  {
    if(mElements == null){
      return EmptyEnumeration.getOneof();
    }
    // Returns the Hashtable's own key enumeration rather than a copy.
    return getElements().keys();
  }


  public Enumeration listElements()
  {
    if(mElements == null){
      return EmptyEnumeration.getOneof();
    }
    return getElements().elements();
  }
   /**
    * Reads the table directly, without taking the instance lock.
    */
   public Object listElement(String pName)
   {
      if (mElements != null)
         return mElements.get(pName);
      return null;
   }


  /**
   * Called for service start events; after the superclass handling, a started Servlet other than
   * this context is initialised with a config built from this context and, when the service was
   * configured from properties, those properties (otherwise none).
   */
  public synchronized void startService(ServiceEvent pEvent)
        throws ServiceException
  {
    super.startService(pEvent);
    Object obj = pEvent.getService();

    if (obj == this || !(obj instanceof Servlet)) {
      return;
    }

    Servlet s = (Servlet) obj;
    Properties p = null;
    Configuration config = pEvent.getServiceConfiguration();

    if (config instanceof PropertyConfiguration){
        p = ((PropertyConfiguration)config).getProperties();
    }

    ServletConfig sconfig = new DictionaryServletConfig(this, p);

    try {
        s.init(sconfig);
    } catch (ServletException e) {
        // A ServletException from init is logged and not rethrown, so starting the service still
        // completes.
        if (isLoggingError ())
            logError(ResourceUtils.getMsgResource
                     ("genericContextUnableToStartServlet",
                      MY_RESOURCE_NAME,
                      sResourceBundle),
                     e);
    }

  }


  public Servlet getServlet(String pName)
  {
    // Resolves the name through Nucleus relative to this context; anything that is not a Servlet,
    // including an unresolved name, gives null.
    Object obj = getNucleus().resolveName(pName, this, true);
    if (obj instanceof Servlet) {
      return (Servlet) obj;
    }
    return null;
  }


  public String getServletContextName()
  {
    throw new RuntimeException("UNIMPLEMENTED SERVLET 2.3 METHOD.");
  }

  public String getContextPath()
  {
    throw new RuntimeException("UNIMPLEMENTED SERVLET 2.5 METHOD.");
  }



  public Enumeration getServletNames()
  {
    return listElementNames();
  }


  public Enumeration getServlets()
  {
    // Collects only the elements that are Servlets into a new Vector, so the returned enumeration
    // is a snapshot.
    Vector servlets = new Vector();
    Enumeration be = listElements();
    Object obj;
    while (be.hasMoreElements()) {
      obj = be.nextElement();
      if (obj instanceof Servlet) {
        servlets.addElement(obj);
      }
    }

    return servlets.elements();
  }

  public void log(String pMessage)
  {
    // Servlet log calls are written at info level.
    logInfo(pMessage);
  }


  public void log(Exception e, String pMessage)
  {
    logInfo(pMessage, e);
  }


  /**
   * With a document root of /srv/doc, "/img/a.gif" loses its leading slash and becomes
   * /srv/doc/img/a.gif (separators swapped on platforms not using '/'); null, "" or "/" give the
   * root itself.
   */
  public String getRealPath(String pPath)
  {
    File docRootFile = getDocumentRoot();

    if (docRootFile != null) {
      String docRoot = docRootFile.getPath();

      if (pPath == null || pPath.equals("/") || pPath.length() == 0){
        return docRoot;
      }
      else {
        if (pPath.charAt(0) == '/'){
          pPath = pPath.substring(1);
        }

        if (File.separatorChar != '/') {
          pPath = pPath.replace('/', File.separatorChar);
        }

        return FileUtils.concatPaths(docRoot, pPath);
      }
    }
    else {
      // Without a document root, resolution falls to the parent when the parent is a
      // ServletContext, otherwise null.
      NameContext ctx =
        getNameContext();

      if (ctx instanceof ServletContext){
        return ((ServletContext)ctx).getRealPath(pPath);
      }

    }

    return null;
  }


  public String getMimeType(String pFile)
  {
    // A locally set MimeTyper takes precedence over the parent's answer.
    if (mMimeTyper != null) {
      return mMimeTyper.getMimeType(pFile);
    }

    NameContext ctx =
      getNameContext();

    if (ctx instanceof ServletContext){
      return ((ServletContext)ctx).getMimeType(pFile);
    }

    return null;
  }

  public String getServerInfo()
  {
    NameContext ctx =
      getNameContext();

    if (ctx instanceof ServletContext){
      return ((ServletContext)ctx).getServerInfo();
    }

    return null;
  }

  public Object getAttribute(String pName)
  {
    return getElement(pName);
  }

  File mDocumentRoot = null;


  /**
   * Inherits the parent's root on first use and caches it; if the parent has none the field stays
   * null and the lookup is tried again on the next call.
   */
  public File getDocumentRoot()
  {
    if (mDocumentRoot == null) {
      NameContext ctx = getNameContext();
      if (ctx instanceof GenericContext){
        mDocumentRoot = ((GenericContext)ctx).getDocumentRoot();
      }
      else if (ctx instanceof GenericRMIContext) {
        mDocumentRoot = ((GenericRMIContext)ctx).getDocumentRoot();
      }
    }
    return mDocumentRoot;
  }


  /**
   * An explicitly set root replaces any inherited value and is then used by getRealPath and the
   * resource methods.
   */
  public void setDocumentRoot(File pDocumentRoot)
  {
    mDocumentRoot = pDocumentRoot;
  }

  MimeTyper mMimeTyper = null;


  public MimeTyper getMimeTyper()
  {
    return mMimeTyper;
  }


  public void setMimeTyper(MimeTyper pMimeTyper)
  {
    mMimeTyper = pMimeTyper;
  }


  /**
   * Lazily creates the pending table under the lock, in the same way as the listener lists.
   */
  Dictionary getPendingElements()
  {
    synchronized (this){
      if (mPendingElements == null){
        mPendingElements = new Hashtable();
      }
    }
    return mPendingElements;
  }


  public Object getPendingElement(ComponentName pName)
  {
    if(mPendingElements == null){
      return null;
    }
    return getPendingElements().get(pName);
  }


  public void putPendingElement(ComponentName pName, Object pElement)
  {
    // Remove and put run under one lock, so no reader sees the name briefly unmapped by this
    // context's own calls.
    synchronized (this){
      if (mPendingElements != null){
        getPendingElements().remove(pName);
      }

      getPendingElements().put(pName, pElement);
    }
  }


  public void removePendingElement(ComponentName pName)
  {
    synchronized (this){
       if (mPendingElements != null){
        getPendingElements().remove(pName);
      }
    }
  }

    /**
     * A single lock for the whole context, separate from the per-element locks below.
     */
    ConfigurationLock mConfigurationLock = new ConfigurationLock();

    public ConfigurationLock getConfigurationLock()
    {
	return mConfigurationLock;
    }

    private ElementLockController mElementLockController = new ElementLockController();

    // Lock keys combine the element name with this context's identity
    public ConfigurationLock getElementLock (ComponentName pName)
    {
        // The key joins the element name with this context's identity hash, so name "foo" in a
        // context whose hash is 12345 becomes "foo12345" and the same name in another context gets
        // a different lock; a null name is passed through as null.
        return mElementLockController.getElementLock(pName != null? (pName.getName()+System.identityHashCode(this)): null);
    }

    public void clearElementLock(ComponentName pName)
    {
      // Uses the same key scheme as getElementLock, so it clears the lock that call handed out.
      mElementLockController.clearElementLock((pName!=null)? (pName.getName()+System.identityHashCode(this)): null);
    }

  public ServletContext getContext(String uripath)
  {
    // Lookup of other contexts by URI is left entirely to MinimalContainerUtil.
    return MinimalContainerUtil.getContext(uripath);
  }

  public int getMajorVersion()
  {
    // Reports servlet API version 2.2 together with getMinorVersion.
    return 2;
  }

  public int getMinorVersion()
  {
    return 2;
  }

  /**
   * Turns the real path into a file URL with '/' separators, so C:\docs\a.txt becomes
   * file:C:/docs/a.txt; an unresolvable path raises MalformedURLException.
   */
  public URL getResource (String pPath) throws MalformedURLException
  {
    String path = getRealPath(pPath);

    if (path == null) {
      throw new MalformedURLException();
    }

    path = path.replace (File.separatorChar, '/');

    return new URL ("file", null, path);
  }


  /**
   * Gives null when the path cannot be resolved, does not exist or is not readable; the caller
   * owns and must close the returned stream.
   */
  public InputStream getResourceAsStream (String pPath)
  {
    String path = getRealPath (pPath);
    if (path == null) {
      return null;
    }
    File file = new File (path);
    try {
      if (!file.exists() || !file.canRead()) {
        return null;
      }
      else {
        return new FileInputStream (file);
      }
    }
    catch (FileNotFoundException e) {
      return null;
    }
  }

  public Set getResourcePaths (String pPath)
  {
    throw new RuntimeException ("UNIMPLEMENTED SERVLET 2.3 METHOD.");
  }

  public RequestDispatcher getRequestDispatcher(String pUrlPath)
  {
    // The dispatcher is created with no web application attached.
    return MinimalContainerUtil.createRequestDispatcher((WebApplicationInterface)null, pUrlPath);
  }


  public RequestDispatcher getNamedDispatcher(String pName)
  {
    return null;
  }

  public java.util.Enumeration getAttributeNames()
  {
    // Attributes and elements share one table, so setting or removing an attribute also sends the
    // binding events.
    return listElementNames();
  }

  public void setAttribute(String pName, Object pObject)
  {
    putElement(pName, pObject);
  }

  public void removeAttribute(String pName)
  {
    removeElement(pName);
  }


  public String getInitParameter(String pName)
  {
    return null;
  }

  public Enumeration getInitParameterNames()
  {
    // Returns null rather than an empty enumeration, so callers must check for null.
    return null;
  }



  public void log(String pMessage, Throwable pThrowable)
  {
    logInfo(pMessage, pThrowable);
  }
}
