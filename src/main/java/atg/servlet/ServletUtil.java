package atg.servlet;

import atg.applauncher.AppLauncher;
import atg.applauncher.AppModuleInterface;
import atg.applauncher.AppModuleManager;
import atg.core.exception.BadValueException;
import atg.core.exception.StackTraceUtils;
import atg.core.io.FileUtils;
import atg.core.net.URLParts;
import atg.core.net.URLUtils;
import atg.core.util.BeanUtils;
import atg.core.util.StringUtils;
import atg.core.util.UnsynchronizedHashtable;
import atg.droplet.DropletDescriptor;
import atg.droplet.DropletEventServlet;
import atg.droplet.DropletImports;
import atg.naming.NameContext;
import atg.naming.NameResolver;
import atg.nucleus.DynamoEnv;
import atg.nucleus.Nucleus;
import atg.nucleus.PropertyEditors;
import atg.nucleus.ServiceException;
import atg.nucleus.WindowScopeSession;
import atg.nucleus.naming.ParameterName;
import atg.nucleus.servlet.DictionaryServletConfig;
import atg.repository.RepositoryItem;
import atg.service.dynamo.AppServerConfig;
import atg.service.resourcepool.JNDIInitialContextPool;
import atg.servlet.jsp.IOContainerJspException;
import atg.servlet.jsp.JspIncludeAttributeRecorder;
import atg.servlet.minimal.J2EEContainerBase;
import atg.servlet.minimal.J2EEContainerBaseSingleton;
import atg.servlet.minimal.WebApplicationInterface;
import atg.servlet.pagecompile.PageCompileServlet;
import atg.servlet.pagecompile.taglib.TagManager;
import atg.servlet.pagecompile.taglib.TagWrapper;
import atg.servlet.pagecompile.taglib.TaglibManager;
import atg.servlet.sessiontracking.DynamoSessionManager;
import atg.servlet.sessiontracking.SessionData;
import atg.servlet.sessiontracking.SessionManager;

import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.Tag;
import javax.transaction.UserTransaction;

public class ServletUtil {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/ServletUtil.java#2 $$Change: 651448 $";

    public static String JNDI_PATH_REQUEST = "java:dynamo/Request";
    public static String JNDI_PATH_RESPONSE = "java:dynamo/Response";
    public static String JNDI_PATH_PROFILE = "java:dynamo/Profile";

    /** Name of implicit parameter containing a DropletImports object */
    public static ParameterName IMPORTS_NAME = ParameterName.getParameterName("_imports");

    /** Name of implicit parameter for the current form */
    public static ParameterName FORM_NAME = ParameterName.getParameterName("_form");
    
    /**
     * Name of locale parameter. The parameter value may be a Locale or a String.
     **/
    public static final ParameterName LOCALE_PARAM = ParameterName.getParameterName("locale");

    /** 
     * A flag that can be set on a DynamoHttpServletRequest context to turn off the use of response flush in tags.
     */
    public static final String NO_FLUSH_RESPONSE_CONTEXT_ATTR = "atg.taglib.dspjsp.NoFlushResponse";

    /** A flag that can be set to true on a DynamoHttpServletRequest context to force the use
    of &amp; instead of the default &
    as a response delimiter on an xml page. */
    public static final String USE_XML_PARAM_DELIMITER = "atg.taglib.dspjsp.UseXmlResponseDelimiter";

    /** The default character encoding used in request and response */
    public static final String DEFAULT_CHARACTER_ENCODING = "ISO-8859-1";

    /** Read and written without a lock; two threads racing on one name store the same answer. */
    static ConcurrentHashMap sValidCharacterEncodingsMap = new ConcurrentHashMap();

    static J2EEContainerBase sJ2EEContainerBase = null;

    // flag to indicate whether we are running under Dynamo Server
    public static boolean sDynamoAppServer = true;
    public static boolean sDynamoAppServerSet = false;

    // keep a pointer to the JobRegistry
    public static JobRegistry sJobRegistry = null;
    public static String JOB_REGISTRY_PATH = "/atg/dynamo/service/ServletJobRegistry";
    public static String GENERIC_SESSION_MANAGER_PATH = "/atg/dynamo/servlet/sessiontracking/GenericSessionManager";
    public static String APPSERVER_CONFIG_NUCLEUS_PATH = "/atg/dynamo/service/AppServerConfig";
    public static String DYNAMO_SESSION_MANAGER_PATH = "/atg/dynamo/servlet/sessiontracking/SessionManager";
    public static String DYNAMO_INITIAL_CONTEXT_POOL_PATH = "/atg/dynamo/servlet/InitialContextPool";

    // Attribute name for the parent session id.
    static String PARENT_SESSION_ID_ATTR = "atg.parent.session.id";

    /**
     * The name of the attribute used to save the session name context associated
     * with a session on the session.
     */
    public static String SESSION_NAME_CONTEXT_NAME = "atg.dynamo.SessionNameContext";
    public static String SESSION_RESTORED_MARKER = "atg.dynamo.SessionRestoredMarker";

    // Marks that the session needs to be restored.
    public static String SESSION_NEEDS_RESTORE = "atg.dynamo.sessionNeedsRestore";

    public static final String PRE_FORWARD_URI_ATTR = "atg.dynamo.PreForwardURI";
    // Note that the _value_ of the following key will actually be both the uri
    // and the query string.
    public static final String PRE_FORWARD_URI_WITH_QUERY_STRING_ATTR = "atg.dynamo.PreForwardURIWithQueryString";
    public static final String POST_FORWARD_URI_ATTR = "atg.dynamo.PostForwardURI";
    public static final String PRE_FORWARD_CONTEXT_PATH_ATTR = "atg.dynamo.PreForwardContextPath";
    public static final String IBM_MANAGED_SERVER_CLASS = "com.ibm.ejs.sm.server.ManagedServer";

    public static final String APPSERVER_NAME = "atg.dynamo.appserver";

    // Attribute names used by the addPostRequestProcessor and processPostRequestProcessors
    // methods. Note that the POST_REQUEST_PROCESSOR_OWNER will have the job id appended
    // to it for any owner to be included in the multiple post request processors attribute pair.
    public static String POST_REQUEST_PROCESSORS_NAME = "atg.dynamo.PostRequestProcessors";
    public static String POST_REQUEST_JOB_IDS = "atg.dynamo.PostRequestJobIds";
    public static String POST_REQUEST_PROCESSOR_OWNER = "atg.dynamo.PostRequestProcessorOwner.";
    public static String CONTEXT_PATHS = "atg.dynamo.contextPaths";

    public static String PAGE_FILTER_CHAIN_ATTRIBUTE = "atg.dynamo.PageFilterChain";
    public static final String PAGE_FILTER_ENABLED = "atg.PageFilter.enabled";
    public static final String DROPLET_EVENT_SERVLET_NAME = "/atg/dynamo/servlet/pagecompile/DropletEventServlet";
    public static final String DAF_DROPLET_EVENT_SERVLET_NAME = "/atg/dynamo/servlet/pagecompile/DAFDropletEventServlet";
    public static final String WINDOW_SESSION_NAME = "/atg/dynamo/servlet/windowscope/WindowScopeSession";
    public static final String HOST_SERVLET_CONTEXT_ATTR = "HOST_SERVLET_CONTEXT_ATTR";
    /**
     * The DropletEventServlet instance used to fire droplet events.
     */
    static DropletEventServlet sDropletEventServlet;
    static DropletEventServlet sDAFDropletEventServlet;

    public static boolean mLoggingDebug = false;
    public static boolean mLoggingError = false;

    static boolean sIsWebSphere = false;
    static boolean sIsWebLogic = false;
    static boolean sIsJboss5 = false;

    // We keep the class path returned by the ServletContext for pagecompile in this
    // JBoss5 static variable
    static String sJboss5PageComplileClasspath = "";


    static JNDIInitialContextPool sNucleusInitalContextPool;
    static boolean sHasLookedUpInitialContextPool;
    
    /**
     * Looks up a given pName in the JNDI tree using the static JNDI Initial Context Pool. If one
     * does not yet exist and Nucleus is available, the pool will be looked
     * up from Nucleus. If neither works it creates an InitialContext directly.
     */
    public static Object lookupInInitialContext(String pName) throws NamingException {
        // The lock covers only resolving the pool. The flag is set only once a global Nucleus
        // exists, so calls made before Nucleus starts try again later.
        synchronized(ServletUtil.class) {
            if (sNucleusInitalContextPool == null && ! sHasLookedUpInitialContextPool) {
                Nucleus globalNucleus = Nucleus.getGlobalNucleus();
                if (globalNucleus != null) {
                    sNucleusInitalContextPool = (JNDIInitialContextPool)globalNucleus.resolveName(DYNAMO_INITIAL_CONTEXT_POOL_PATH);
                    // After one attempt with Nucleus present, the flag stays set even if the pool
                    // did not resolve. Every later call then builds a new InitialContext.
                    sHasLookedUpInitialContextPool = true;
                }
            }
        }
        if (sNucleusInitalContextPool == null) {
            InitialContext ctx = new InitialContext();
            try {
                return ctx.lookup(pName);
            } finally {
                ctx.close();
            }
        }
        return sNucleusInitalContextPool.lookupUsingPool("atg.servlet.ServletUtil", pName);
    }

    public static String getWebsphereServerName() {
        String name = null;

        // Get a reference to the dynamo server object
        try {
            // Get the current thread's class loader.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();

            // Get the Method getInstance() of class ManagedServer.
            Class managedServer = cl.loadClass(IBM_MANAGED_SERVER_CLASS);
            // WebSphere classes are reached by reflection so this compiles and runs without them.
            // Any failure gives null.
            Method newInstance = managedServer.getMethod("getInstance");

            // Invoke method getInstance() to get the ManagedServer singleton.
            Object ms = newInstance.invoke(null);
            // Get its class so we can get a method
            Class msClass = ms.getClass();
            // Get the Method getName() of class ManagedServer.
            Method getName = msClass.getMethod("getName");

            // Invoke method getName() to get the ManagedServer's name
            name = (String) getName.invoke(ms);

        } catch (ClassNotFoundException cnfe) {
            // Not running in WebSphere; return null.
        } catch (Throwable e) {
            // Any other failure also returns null.
        }

        return name;
    }

    public static String getJspClasspath(ServletContext pContext) {
        String additionalClasspath = null;
        // Returns null on Dynamo. On the other servers a failure is logged and null is returned.
        if (isDynamoJ2EEServer()) { return null; }

        if (isWebLogic()) {
            try {
                additionalClasspath = getWeblogicJspClasspath();
            } catch (Exception e) {
                error("Cannot determine weblogic classpath for pagecompiling:"
                        + e.getMessage());
            }
        }//End if (isWebLogic())
        else if (isWebSphere()) {
            try {
                additionalClasspath = getWebSphereJspClasspath();
            } catch (Exception e) {
                error("Cannot determine WebSphere classpath for pagecompiling: "
                        + e.getMessage());
            }
        }//End if(isWebSphere())
        else if (isJBoss()) {
            try {
                additionalClasspath = getJBossJspClasspath();
            } catch (Exception e) {
                error("Cannot determine JBoss classpath for pagecompiling: "
                        + e);
            }
        } else {
            error("Cannot determine classpath for pagecompiling on unknown appserver.");
        }

        return additionalClasspath;
    }



    public static String getWeblogicJspClasspath() throws NoSuchMethodException,
    SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Object classloader = Thread.currentThread().
        getContextClassLoader();
        // Calls getClassPath on the context class loader by reflection. Loaders without that
        // method throw NoSuchMethodException.
        Method getClasspathMethod = classloader.getClass().getMethod("getClassPath");
        Object objClasspath = getClasspathMethod.invoke(classloader);
        if (objClasspath == null) {
            return null;
        }
        return objClasspath.toString();
    }



    public static String getWebSphereJspClasspath() throws NoSuchMethodException,
    SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Object classloader = Thread.currentThread().
        getContextClassLoader();
        Method getClasspathMethod = classloader.getClass().getMethod("getClassPath");
        Object objClasspath = getClasspathMethod.invoke(classloader);
        if (objClasspath == null) {
            return null;
        }
        return objClasspath.toString();
    }



    public static String getJBossJspClasspath()
    throws ClassNotFoundException, NoSuchFieldException, NoSuchMethodException,
    SecurityException, IllegalAccessException, IllegalArgumentException,
    InstantiationException, InvocationTargetException {
        //retrieve the cached ServletContext of the hosting appserver's PageCompileServlet .
        ServletContext sc = (ServletContext) getCurrentRequest().getAttribute(HOST_SERVLET_CONTEXT_ATTR);

        return getJBossJspClasspath(sc);
    }



    public static String getJBossJspClasspath(ServletContext sc)
    throws IllegalStateException, ClassNotFoundException,
    InstantiationException, IllegalAccessException, NoSuchFieldException,
    SecurityException, IllegalArgumentException {
        if (sc == null) {
            throw new IllegalStateException(
                    "hosting appserver's ServletContext was not available from the " +
                    "current request. If this was an ATG Admin request check web.xml " +
                    "for a servlet entry of type atg.nucleus.servlet.NucleusProxyServlet. " +
                    " " +
                    "If this was a  non-admin request for for a .jhtml check the " +
                    "filter configuration for  an entry of class atg.filter.dspjsp.PageFilter");
        }
        // The attribute name comes from a Jasper constant looked up at runtime, so Jasper is not
        // needed at compile time.
        Class jasperConstants = Class.forName("org.apache.jasper.Constants");
        Object constants = jasperConstants.newInstance();
        Field f = jasperConstants.getField("SERVLET_CLASSPATH");
        return (String) sc.getAttribute( (String) f.get(constants));
    }
    
    /**
     * Get JBoss5 JspClasspath. This is built from the roots in the policy of this
     * class's class loader, skipping ear files, sorted.
     * @param sc Servlet context
     * @return Jsp classpath
     * @throws IllegalStateException
     * @throws IllegalAccessException
     * @throws NoSuchFieldException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */  
    public static String getJBoss5JspClasspath(ServletContext sc) throws IllegalStateException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        if(sc == null) {
            throw new IllegalStateException("hosting appserver's ServletContext was not " +
            		"available from the current request. If this was an ATG Admin " +
            		"request check web.xml for a servlet entry of type " +
            		"atg.nucleus.servlet.NucleusProxyServlet.  " +
            		"If this was a  non-admin request for for a .jhtml check the " +
            		"filter configuration for  an entry of class atg.filter.dspjsp.PageFilter");
        }
        StringBuilder sb = new StringBuilder();
        Object classLoader = ServletUtil.class.getClassLoader();
        // Reads private fields ("policy", "roots", "handler") by reflection. A class loader
        // without them throws NoSuchFieldException.
        Field policyField = classLoader.getClass().getDeclaredField("policy");
        policyField.setAccessible(true);
        Object policy = policyField.get(classLoader);
        Field rootsField = policy.getClass().getDeclaredField("roots");
        rootsField.setAccessible(true);
        Object rootsObject = rootsField.get(policy);
        // If the roots value is not an array, the result is the empty string.
        if(rootsObject instanceof Object[]) {
            Object[] roots = (Object[])rootsObject;
            List<String> urls = new ArrayList<String>();
            for(int i=0; i < roots.length; i++) {
                Object root = roots[i];
                Field handlerField = root.getClass().getDeclaredField("handler");
                handlerField.setAccessible(true);
                Object handler = handlerField.get(root);
                Method nameMethod = handler.getClass().getMethod("getName");
                String name = (String)nameMethod.invoke(handler);
                // Blank names and .ear entries are skipped. The rest are sorted and joined with a
                // separator after each, for example "/x/a.jar:/x/b.jar:".
                if( StringUtils.extractStringIfBlank(name, null) != null) {
                    if (name.endsWith(".ear")) {
                        //Don't need the ear files
                        continue;
                    }
                    Method urlMethod = handler.getClass().getMethod("toURL");
                    URL url = (URL)urlMethod.invoke(handler);
                    urls.add(url.getPath());
                }
            }
            
            // Sort the urls
            Collections.sort(urls);
            
            for (int i = 0; i < urls.size(); i++){
            	sb.append(urls.get(i) + File.pathSeparator);
            }
        }

        return sb.toString();
    }

    
    /**
     * @return the cached JBoss5 pagecompile classpath
     */
    public static String getJBoss5PageCompileClasspath(){
    	return sJboss5PageComplileClasspath;
    }
    
    /**
     * Set PageCompileClasspath by using this utility methods to populate a String[] of 
     * classpaths retrieved from an AppLauncher object so that:
     * 1. Start by adding the 'locallib' of the home module first 
     * 2. Any jars located in ear files are skipped
     * 3. Any specified ATG-Assembler-Class-Path-Ignore modules are also skipped
     * Store this as a File.pathSeparator delimited String PageCompile classpath variable.
     * @param sc Servlet context
     * @param pLauncher the AppLauncher
     */
    public static void setJBoss5PageCompileClasspath(ServletContext sc, AppLauncher pLauncher) throws IllegalStateException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        if(sc == null) {
            throw new IllegalStateException("ServletContext is null.");
        }
        if(pLauncher == null) {
            throw new IllegalStateException("AppLauncher is null.");
        }
        
        // First set the jspCompile classpath from the AppLauncher
        String[] paths = getCleanClassPathArrayWithLocallib(pLauncher);

        StringBuilder sb = new StringBuilder();
        
        if (paths != null)
        {   
            for(String path : paths)
            {
                sb.append(path);
                sb.append(File.pathSeparator);
            }
        }
        // Then add the ServletException class loader classpath list also
        Object classLoader = ServletException.class.getClassLoader();
        Field policyField = classLoader.getClass().getDeclaredField("policy");
        policyField.setAccessible(true);
        Object policy = policyField.get(classLoader);
        Field rootsField = policy.getClass().getDeclaredField("roots");
        rootsField.setAccessible(true);
        Object rootsObject = rootsField.get(policy);
        if(rootsObject instanceof Object[]) {
            Object[] roots = (Object[])rootsObject;
            List<String> urls = new ArrayList<String>();
            for(int i=0; i < roots.length; i++) {
                Object root = roots[i];
                Field handlerField = root.getClass().getDeclaredField("handler");
                handlerField.setAccessible(true);
                Object handler = handlerField.get(root);
                Method nameMethod = handler.getClass().getMethod("getName");
                String name = (String)nameMethod.invoke(handler);
                if( StringUtils.extractStringIfBlank(name, null) != null) {
                    if (name.endsWith(".ear")) {
                        //Don't need the ear files
                        continue;
                    }
                    Method urlMethod = handler.getClass().getMethod("toURL");
                    URL url = (URL)urlMethod.invoke(handler);
                    urls.add(url.getPath());
                }
            }
             
            for (int i = 0; i < urls.size(); i++){
                sb.append(urls.get(i) + File.pathSeparator);
            }
        }

        // Replaces the cached value returned by getJBoss5PageCompileClasspath.
        sJboss5PageComplileClasspath = sb.toString();
    }
    

    /**
     * Returns the cleaned classpath of the AppLauncher with the home locallib
     * directory prepended.
     */
    public static String[] getCleanClassPathArrayWithLocallib(AppLauncher pLauncher)
    {           
        String[] classPathArray = getCleanClassPathArray(pLauncher);       
        // The result always has one more entry than the cleaned path, with locallib at index 0,
        // even when the cleaned path is empty.
        String[] classPathArrayWithLocallib = new String[classPathArray.length + 1];

        File fileLocalLib = pLauncher.getAppModuleManager().getResourceFile("home", "locallib");
        classPathArrayWithLocallib[0] = fileLocalLib.getPath();
        
        for (int i=0; i < classPathArray.length; i++)
            classPathArrayWithLocallib[i+1] = classPathArray[i];
        
        return classPathArrayWithLocallib;
    }

    
    /**
     * @return String[] of classpath directories.
     */
    private static String[] getCleanClassPathArray(AppLauncher pLauncher)
    {
        String[] classPathArray = pLauncher.getClassPathArray(false);
        // Quit early if we have nothing
        if (classPathArray == null || classPathArray.length == 0) return new String[0];
        ArrayList<String> classPathList = new ArrayList<String>(classPathArray.length);
        AppModuleManager modMgr = pLauncher.getAppModuleManager();
        AppModuleInterface[] appModules =
            (AppModuleInterface[]) pLauncher.getModules().toArray(new AppModuleInterface[0]);
        ArrayList<String> ignoredClassPath = new ArrayList<String>();

        //collect the ignore rules
        for (int i = 0; i < appModules.length; i++)
        {

            AppModuleInterface appModule = appModules[i];
            String modName = appModule.getName();
            List ignoreList = appModule.getListAttribute("ATG-Assembler-Class-Path-Ignore");
            if (ignoreList != null)
            {
                Iterator it = ignoreList.iterator();
                while (it.hasNext())
                {
                    //for each line of ATG-Assembler-Class-Path-Ignore
                    //calculate the path on disk and record into the ignore cp list
                    String entry = (String) it.next();
                    // Ignore rules are stored as absolute paths. A launcher entry is dropped only
                    // if its string is exactly equal to one of them.
                    ignoredClassPath.add(modMgr.getResourceFile(modName, entry).getAbsolutePath());
                }
            }
        }

        //apply the skip rules and form final classpath list
        if (! ignoredClassPath.isEmpty())
        {
            for (int i = 0; i < classPathArray.length; i++)
            {
                String path = classPathArray[i];
                if (ignoredClassPath.contains(path))
                {
                    //this class path entry is skipped according to the rules.
                    if (mLoggingDebug) debug("File " + path + " has been found in ignored class path and will be skipped.");
                }
                else
                {
                    classPathList.add(path);
                }
            }

            String[] result = new String[classPathList.size()];
            return classPathList.toArray(result);
        }
        else
        {
            // There are no "not to add" rules, return full classpath list as is
            return classPathArray;
        }
    }



    public static void flushBeforeInclude(JspWriter pOut)
    throws IOException {
        // allow 'null' parameter, just do nothing
        if (pOut == null)
            return;

        // No flush on WebLogic or in a Dynamo server.
        if (isWebLogic() || isDynamoJ2EEServer()) { return; }

        // A BodyContent only buffers. Its text is written into the enclosing writer and then
        // cleared, so it is not emitted twice, and the walk repeats until a real writer can be
        // flushed.
        if (pOut instanceof BodyContent) {
            BodyContent bc = (BodyContent)pOut;
            JspWriter encOut = bc.getEnclosingWriter();
            if (encOut == null) {
                return;
            }

            bc.writeOut(encOut);
            bc.clear();

            flushBeforeInclude(encOut);
        }
        else {
            pOut.flush();
        }
    }

    public static void flushBeforeInclude(DynamoHttpServletResponse pRes) throws IOException
    {
        // No flush on WebLogic or in a Dynamo server.
        if (isWebLogic() || isDynamoJ2EEServer()) { return; }

        // Strict access makes getWriter throw IllegalStateException when the output stream is
        // already in use. The catch then flushes the stream instead. The previous mode is restored
        // in finally.
        boolean bStrictOutputAccess = pRes.setStrictOutputAccess(true);
        try {
            PrintWriter writer = pRes.getWriter();
            if (writer instanceof PageContextPrintWriter) {
                flushBeforeInclude(((PageContextPrintWriter) writer).getPageContext().getOut());
            } else {
                pRes.getWriter().flush();
            }
        } catch (IllegalStateException e) {
            ServletOutputStream outputStream = pRes.getOutputStream();
            if (outputStream instanceof PageContextServletOutputStream) {
                flushBeforeInclude(((PageContextServletOutputStream) outputStream).getPageContext().getOut());
            } else {
                pRes.getOutputStream().flush();
            }
        } finally {
            pRes.setStrictOutputAccess(bStrictOutputAccess);
        }
    }

    public static DynamoSessionManager getSessionManager() {
        return NameContextManager.getSessionManager();
    }

    public static NameContext getSessionNameContext(HttpServletRequest pRequest,
                                                    HttpSession pSession,
                                                    Nucleus pNucleus)
    {
        return NameContextManager.getSessionNameContext(pRequest, pSession, pNucleus);
    }

    /**
     * @deprecated
     **/
    @Deprecated
    public static void invalidateSessionNameContext (HttpSession pSession)
    {
        invalidateSessionNameContext (null, pSession);
    }
        
    public static void invalidateSessionNameContext (HttpServletRequest pRequest,
                                                     HttpSession pSession)
    {
        // On a Dynamo server nothing is done here.
        if (isDynamoJ2EEServer()) {
            return;
        }
        // The name context is looked up and invalidated before the tracking attributes are
        // cleared.
        NameContext n = NameContextManager.getSessionNameContext(pRequest,
                                                                 pSession,
                                                                 Nucleus.getGlobalNucleus());

        if (n != null)
            ((SessionNameContext)n).invalidate();

        NameContextManager.clearTrackingAttributes(pRequest, pSession);
    }

    public static String getParentSessionId(HttpServletRequest pRequest)
    {
        String id = null;
        try
        {
            id = NameContextManager.getNameContextId(pRequest);
        }
        catch (NameContextNotInitializedException e)
        {
            // This shouldn't happen.  If it occurs, we are in a bad state, but still want to recover.
            e.printStackTrace();
        }
        return id;
    }

    /**
     * @deprecated
     **/
    @Deprecated
    public static void invalidateSession(HttpSession pSession)
    {
        invalidateSession(null, pSession);
    }
    /**
     * If we are in a dynamo server, just invalidate the current session.
     * But if we're in a j2ee server, we have to invalidate the
     * parent first, or else we won't be able to access that parent
     * object after the session is invalidated.
     */
    public static void invalidateSession(HttpServletRequest pRequest,
                                         HttpSession pSession)
    {
        if (mLoggingDebug)
            debug("Invalidating session " + pSession);

        if (pSession == null)
            return;

        if (isDynamoJ2EEServer()) {
            // If we're running in a dynamo server, just invalidate
            // the current session.
            pSession.invalidate();
            return;
        } else {
            try {
                // If we're in a j2ee server, we need to work with the parent
                // session.
                HttpSession parent = NameContextManager.getParentSession(pRequest, pSession);
                if (parent != null) {
                    if (mLoggingDebug)
                        debug("Invalidating session " + parent);
                    parent.invalidate();
                }
                pSession.invalidate();
            }
            // If the parent session was already closed, just eat this exception.
            catch (IllegalStateException e) {  }
        }
    }

    public static void setInitProperties(Servlet pServlet,
        ServletConfig pConfig, NameResolver pContext)
        throws BadValueException {
        String name = "";
        String except = null;
        String value = "";

        Class cl = pServlet.getClass();

        try {
            BeanInfo info = BeanUtils.getBeanInfo(cl);
            PropertyDescriptor[] p = info.getPropertyDescriptors();
            Enumeration e = pConfig.getInitParameterNames();

            // Each init parameter must name a bean property with a one-argument setter, otherwise
            // BadValueException is thrown.
            while (e.hasMoreElements()) {
                name = (String) e.nextElement();
                int i;

                for (i = 0; i < p.length; i++) {
                    if (p[i].getName().equals(name))
                        break;
                }

                if (i == p.length) {
                    throw new BadValueException("Servlet: " +
                        pServlet.getServletInfo() + " does not have property: " +
                        name);
                }

                PropertyDescriptor prop = p[i];
                Method m = prop.getWriteMethod();
                Class[] paramTypes = (m == null) ? null : m.getParameterTypes();

                if ((m == null) || (paramTypes == null) ||
                            (paramTypes.length != 1)) {
                    throw new BadValueException("Servlet: " +
                        pServlet.getServletInfo() + " property: " + name +
                        " is not settable");
                }

                Class paramType = paramTypes[0];
                value = pConfig.getInitParameter(name);

                Object propertyValue = convertPropertyValue(value,
                        paramType, pContext);
                Object[] paramValues = { propertyValue };

                m.invoke(pServlet, paramValues);
            }
        } catch (IntrospectionException e) {
            throw new BadValueException(
                "Can't introspect servlet: " + pServlet.getServletInfo());
        } catch (InvocationTargetException e) {
            throw new 
	    BadValueException("Can't set property: " + name + " of servlet: " +
                pServlet.getServletInfo());
        } catch (IllegalAccessException e) {
            throw new 
	    BadValueException("Can't set property: " + name + " of servlet: " +
                pServlet.getServletInfo());
        } catch (ServiceException e) {
            throw new BadValueException(
                "Can't create service: " + value + " to set property: " +
                name + " of Servlet: " + pServlet.getServletInfo());
        }
    }

    /**
     * Converts an initialization value to the given type.  Primitive types
     * and String are converted directly; other types are resolved as
     * services through pContext.
     * @param pValue is the String version of the value, as taken from the
     * web.xml file.
     * @param pClass is the type to which the String should be converted.
     * @param pContext is the NameResolver to use for looking up services.
     */
    public static Object convertPropertyValue(String pValue, Class pClass,
        NameResolver pContext)
            throws ServiceException
    {
        // Only primitive types and String are converted directly. Wrapper types such as Integer
        // are looked up as services. Boolean gives true only for "true" in any case, and char uses
        // the first character.
        if (pClass == boolean.class) return Boolean.valueOf(pValue);
        if (pClass == byte.class) return Byte.valueOf(pValue);
        if (pClass == char.class) return new Character(pValue.charAt(0));
        if (pClass == short.class) return Short.valueOf(pValue);
        if (pClass == int.class) return Integer.valueOf(pValue);
        if (pClass == long.class) return Long.valueOf(pValue);
        if (pClass == float.class) return Float.valueOf(pValue);
        if (pClass == double.class) return Double.valueOf(pValue);
        if (pClass == String.class) return pValue;

        if (pContext != null) {
            Object ret = pContext.resolveName(pValue);
            if (ret == null)
                throw new ServiceException("Cannot find service " + pValue);

            return Beans.getInstanceOf(ret, pClass);
        }

        throw new ServiceException("Cannot set property of type: " +
            pClass.getName());
    }

    /**
     * Converts a String pValue representing a property value into
     * a property value of the appropriate type.
     * @param pClass   The class of the property object.
     * @param pValue   A String representation of the property value.
     */
    public static Object doPropertySetAsText(Class pClass, String pValue) 
        throws JspException 
    {
        PropertyEditor ed = PropertyEditors.getPropertyEditor(pClass);
	Object result = null;

	try {
	    // The editor is locked because setAsText and getValue go through state stored inside the
	    // editor.
	    synchronized(ed) {
		ed.setAsText(pValue);
		result = ed.getValue();
	    }
        } catch (IllegalArgumentException illArgEx) {
            throw new JspException(illArgEx);
        }

	return result;
    }


    /**
     * Given a service name and a class name, it attempts to either find an
     * instance of the object pointed to by the service name, or if that fails
     * it instances the class and stores the new instance into
     * pName in the parent context.
     */
    public static Servlet loadServlet(DynamoHttpServletRequest pRequest,
        String pName, String pCode, String pCodeBase, Properties pArgs)
        throws ServletException {
        Object obj = pRequest.resolveName(pName);

        if (obj == null) {
            if (pCode != null) {
                try {
                    Class cl = Nucleus.loadClass(pCode);

                    // "/a/b/S/" gives parent "/a/b" and name "S". A name without '/' is stored
                    // under ".".
                    if (pName.endsWith("/"))
                        pName = pName.substring(0, pName.length() - 1);

                    int ix = pName.lastIndexOf("/");

                    String parentName;
                    String baseName;

                    if (ix == -1) {
                        parentName = ".";
                        baseName = pName;
                    } else {
                        parentName = pName.substring(0, ix);
                        baseName = pName.substring(ix + 1);
                    }

                    Object parent = pRequest.resolveGlobalName(parentName);
                    if (parent == null) {
                        throw new ServletException("Can't resolve parent path: " + parentName + " to store servlet in");
                    }
                    if (!(parent instanceof ServletContext)) {
                        throw new ServletException("Parent context: " +
                                                   parentName + " is not a " +
                                                   "ServletContext.  It is a: " +
                                                   parent.getClass().getName());
                    }
                    if (!(parent instanceof NameContext)) {
                        throw new ServletException("Parent context: " +
                                                   parentName + " is not a " +
                                                   "NameContext");
                    }
                    // Lock and re-check, so concurrent requests create and init only one instance.
                    // The servlet is initialized before it is published.
                    synchronized (parent) {
                        NameContext parentCtx = (NameContext)parent;
                        Servlet sl = (Servlet) parentCtx.getElement(baseName);
                        if (sl == null) {
                            sl = (Servlet) cl.newInstance();
                            ServletConfig sconfig = new DictionaryServletConfig((ServletContext) parent, pArgs);
                            sl.init(sconfig);
                            parentCtx.putElement(baseName, sl);
                        }
                        return sl;
                    }
                } catch (ClassNotFoundException e) {
                    throw new ServletException(
                                               "Can't find class for servlet tag with code=" + pCode + ": " + e);
                } catch (IllegalAccessException e) {
                    throw new ServletException("Can't instance class for code=" +
                                               pCode + ": " + e);
                } catch (InstantiationException e) {
                    throw new ServletException("Can't instance class for code=" +
                                               pCode + ": " + e);
                } catch (ClassCastException e) {
                    throw new ServletException(
                                               "Code attribute refers to a non-servlet: " + pCode);
                }
            } else {
                throw new ServletException("Cannot find servlet service with " +
                                           "name " + pName);
            }
        } else if (obj instanceof Servlet) {
            return (Servlet) obj;
        } else {
            // A resolved object that is not a Servlet gives null rather than an error.
            return null;
        }
    }

    public static void callServlet(Servlet pServlet, String pName,
        ServletRequest pReq, ServletResponse pRes)
        throws ServletException, IOException {
        pServlet.service(pReq, pRes);
    }

    /**
     * Returns true if the specified request is using URL rewriting.
     */
    public static boolean isUsingURLRewriting(HttpServletRequest pRequest) {
        // getSession(true) creates a session when none exists, so this check can start one.
        HttpSession session = pRequest.getSession(true);

        if (session == null) {
            return false;
            // if its a session data, then we know who to ask
        } else if (session instanceof SessionData) {
            return ((SessionData) session).isUsingUrlRewriting();
            // for other sessions, we'll use this heuristic--
            // if the requested session id is not valid or didn't come
            // from a cookie, then treat it as url rewriting.
        } else {
            return !pRequest.isRequestedSessionIdValid() ||
                    !pRequest.isRequestedSessionIdFromCookie();
        }
    }

    /**
     * This version of embed is exactly the same is the ServletUtil.embed method minus the
     * pServlet parameter, which is ignored.
     */   
    public static void embed(String pPath, Servlet pServlet,
            DynamoHttpServletRequest request, ServletResponse response)
            throws ServletException, IOException {
        embed(pPath, request, response);
    }

    
    /**
     * Embeds another dynamo file, passing it the specified request and
     * response.
     */
    
    public static void embed(String pPath,
                             DynamoHttpServletRequest request,
                             ServletResponse response)
        throws ServletException, IOException {
        // Nothing is included while the request is delayed.
        if (request.isDelayedRequest()) {
            return;
        }

        boolean isAbsoluteURI;

        // Strip leading ./ from relative paths
        if (pPath.startsWith("/")) {
            isAbsoluteURI = true;
        } else {
            while (pPath.startsWith("./")) {
                pPath = pPath.substring(2);
            }

            isAbsoluteURI = false;
        }

        // Save the current path info, path translated and base directory
        // so they can be restored after the embedded page is serviced.
        String oldCurrentPathInfo = getCurrentPathInfo(request);

        String oldPathInfo = request.getPathInfo();
        String oldPathTranslated = request.getPathTranslated();
        String oldBaseDirectory = request.getBaseDirectory();

        String pathInfo;
        String pathTranslated;

        // A relative path is resolved against the directory of the current, include-aware page,
        // both as a URI and as a file path.
        if (!isAbsoluteURI) {
            // here we need to get the directory that oldPathInfo lives in
            // related to oldCurrentPathInfo.
            String oldDirectory = URLUtils.URIDirectory(oldCurrentPathInfo);
            String oldPathTranslatedDir = FileUtils.getParent(getCurrentPathTranslated(request));
            // Resolve abs or relative path to a new URI

            pathInfo = URLUtils.resolvePureRelativePath(pPath, oldDirectory);

            // Resolve abs or relative OS path to a new OS path
            pathTranslated = resolvePathFromRelativeURL(pPath,
                                                        oldPathTranslatedDir);
        } else {
            pathInfo = pPath;
            // Get the real path for this file name
            pathTranslated = request.getRealPath(pathInfo);
        }

        // Path info, path translated and base directory are changed on the shared request while
        // the embedded page runs. The finally block below puts back the saved values, null
        // included.
        request.setPathInfo(pathInfo);

        String baseDirectory = URLUtils.URIDirectory(pathInfo);

        String oldRealBaseDirectory;

        if (oldBaseDirectory == null) {
            oldRealBaseDirectory = URLUtils.URIDirectory(oldCurrentPathInfo);
        } else {
            oldRealBaseDirectory = oldBaseDirectory;
        }

        // The base directory is only changed when the embedded page lives somewhere else. Pages in
        // the same directory keep the caller's value.
        if (!baseDirectory.equals(oldRealBaseDirectory))
            request.setBaseDirectory(baseDirectory);

        request.setPathTranslated(pathTranslated);

        PageCompileServlet pageCompile = getPageCompileServlet(request);
        try {
            // Decide whether to forward the file to a DropletHtmlServlet or plain PageCompileServlet
            if (pageCompile.isIncludePagesByMimeType() && (pageCompile.getMimeTyper().getMimeType(pathInfo).equals("text/html") ||
                    pageCompile.getMimeTyper().getMimeType(pathInfo).equals("text/plain"))) {
                HtmlServlet htmlServlet = (HtmlServlet) request.resolveName("/atg/dynamo/servlet/pagecompile/DropletHtmlServlet");
                if (htmlServlet == null) {
                    throw new ServletException("Can't find DropletHtmlServlet in pipeline for ServletUtil.embed");
                }
                serviceWithoutIncludeAttributes(htmlServlet, request, response, false);
            } else {
                serviceWithoutIncludeAttributes(pageCompile, request, response, false);
            }
        } finally {
            // Restore
            request.setPathInfo(oldPathInfo);
            request.setPathTranslated(oldPathTranslated);
            request.setBaseDirectory(oldBaseDirectory);
        }
     }


    /**
     * Hides the javax.servlet.include.* attributes while pServlet runs. The getCurrent* helpers
     * read those attributes in preference to the request, so an embedded page that saw them would
     * resolve its paths against the outer include. They are put back in the finally block.
     */
    public static void serviceWithoutIncludeAttributes(Servlet pServlet, DynamoHttpServletRequest pRequest, ServletResponse pResponse, boolean pIsDynamoResponseAndServlet)
        throws IOException, ServletException
    {
        String strIncludeRequestURI = null;
        String strIncludeContextPath = null;
        String strIncludeServletPath = null;
        String strIncludePathInfo = null;
        String strIncludeQueryString = null;
        String strIncludePathTranslated = null;

        strIncludeRequestURI = (String) pRequest.getAttribute(
            "javax.servlet.include.request_uri");
        // Everything is saved and restored only when request_uri is present, because inInclude
        // decides on that attribute alone.
        if (strIncludeRequestURI != null)
        {
            strIncludeContextPath = (String) pRequest.getAttribute(
                "javax.servlet.include.context_path");
            strIncludeServletPath = (String) pRequest.getAttribute(
                "javax.servlet.include.servlet_path");
            strIncludePathInfo = (String) pRequest.getAttribute(
                "javax.servlet.include.path_info");
            strIncludeQueryString = (String) pRequest.getAttribute(
                "javax.servlet.include.query_string");
            strIncludePathTranslated = (String) pRequest.getAttribute(
                "javax.servlet.include.path_translated");

            clearIncludeAttributes(pRequest);
        }
        
        
        // Page sustitution 
        if(SubstituterUtils.isSubstitutionEnabled()){
        	// Substitution replaces path info, path translated and base directory before the
        	// servlet runs. An empty substitute is an error rather than a fall-back to the
        	// original path.
        	PageFragmentSubstituter substituter = (PageFragmentSubstituter) pRequest.getAttribute("atg.page.substituter");
            if(substituter == null)
            {
            	if(mLoggingDebug){
            		debug("ServletUtil  There is no " + "PageFragmentSubstituter" + " attribute found in request, "+
            			"sonot invoking page substitution for the page: " + pRequest.getPathInfo());
            	}
            }else {


				// get the real file name for every jsp and then substitute with
				// variations
				String path = substituter.performPageSubstitution(pRequest,
						pRequest.getPathInfo(), null);

				// see if the original request URI points to a valid file
				if (StringUtils.isEmpty(path)) {
					throw new ServletException(
							"Substituter did not return any valid file name for the original file: "
									+ pRequest.getPathInfo());
				}
				
				// set the path for the forwarding use
				pRequest.setPathInfo(path);
				pRequest.setPathTranslated(pRequest.getRealPath(path));
				pRequest.setBaseDirectory(URLUtils.URIDirectory(path));
            }
        }
            

        PageCompileServlet pageCompile = getPageCompileServlet(pRequest);

        try {
            // notifyServletBegin and notifyServletEnd are always paired: the end call sits in
            // finally and runs even if service throws.
            pageCompile.notifyServletBegin(pRequest, pServlet);

            if (pIsDynamoResponseAndServlet)
                ((DynamoPageServlet)pServlet).service(pRequest, (DynamoHttpServletResponse)pResponse);
            else
                pServlet.service(pRequest, pResponse);
        } finally {
            pageCompile.notifyServletEnd(pRequest, pServlet);

            // restore attributes if necessary
            if (strIncludeRequestURI != null)
            {
                pRequest.setAttribute("javax.servlet.include.request_uri",
                                      strIncludeRequestURI);

                pRequest.setAttribute("javax.servlet.include.context_path",
                                      strIncludeContextPath);

                pRequest.setAttribute("javax.servlet.include.servlet_path",
                                      strIncludeServletPath);

                pRequest.setAttribute("javax.servlet.include.path_info",
                                      strIncludePathInfo);

                pRequest.setAttribute("javax.servlet.include.query_string",
                                      strIncludeQueryString);

                pRequest.setAttribute("javax.servlet.include.path_translated",
                                      strIncludePathTranslated);
            }
        }
    }
    

    protected static void clearIncludeAttributes(HttpServletRequest pRequest)
    {
        pRequest.setAttribute("javax.servlet.include.request_uri", null);

        pRequest.setAttribute("javax.servlet.include.context_path", null);

        pRequest.setAttribute("javax.servlet.include.servlet_path", null);

        pRequest.setAttribute("javax.servlet.include.path_info", null);

        pRequest.setAttribute("javax.servlet.include.query_string", null);

        pRequest.setAttribute("javax.servlet.include.path_translated", null);
    }

    /**
     * record the state of the include attributes to the request and then clear
     * the include attributes from the request.
     * @param pRequest the current request
     * @return an instance of a RequestStateRestore which will restore the state
     * of the request include attributes. 
     */
    public static RequestStateRestorer recordAndClearIncludeAttributes (HttpServletRequest pRequest)
    {
        RequestStateRestorer restorerResult;
        // When not inside an include, a restorer that does nothing is returned, so callers can
        // always call restore.
        if (null == pRequest.getAttribute("javax.servlet.include.request_uri")) {
            restorerResult = JspIncludeAttributeRecorder.NULL_STATE_RESTORER;
        }
        else {
            restorerResult = JspIncludeAttributeRecorder.SINGLETON.recordState(pRequest);
            clearIncludeAttributes(pRequest);
        }
        return restorerResult;
    }
        

    /**
     * Runs ssi submodules -cgi or -exec against a file.
     */
    public static void execCgi(DynamoHttpServletRequest pRequest,
        DynamoHttpServletResponse pResponse, String pPath, boolean pIsCgi)
        throws IOException, ServletException {
        PageCompileServlet pageCompile = getPageCompileServlet(pRequest);

        CgiServlet cgiServlet = pageCompile.getCgiServlet();
        if (cgiServlet == null) {
            throw new ServletException("CgiServlet property on PageCompileServlet " +
                                       "has null value for execCgi");
        }

        // Temporarily set the path info and query string from pPath
        String savePathInfo = pRequest.getPathInfo();
        String saveQueryString = pRequest.getQueryString();
        try
        {
            // Splits at the first '?': "/cgi/x?a=1" gives path "/cgi/x" and query "a=1". Without
            // '?', the current query string is kept.
            int ix = pPath.indexOf('?');
            if (ix != -1) {
                pRequest.setQueryString(pPath.substring(ix + 1));
                pPath = pPath.substring(0, ix);
            }
            pRequest.setPathInfo(pPath);

            cgiServlet.serviceSSI(pRequest, pResponse, pIsCgi, false);
        }
        finally
        {
            // Path info and query string are restored even when the CGI call fails.
            pRequest.setPathInfo(savePathInfo);
            pRequest.setQueryString(saveQueryString);
        }
    }

    /**
     * Returns the last modification time of the given file as a formatted date.
     */
    public static String fileLastMod(DynamoHttpServletRequest pRequest,
                                     String pDocPath) {
        String filename;

        // A leading '/' is resolved from the web root. Any other path is taken relative to the
        // current page's directory.
        if (pDocPath.charAt(0) == '/') {
            filename = pRequest.getRealPath(pDocPath);
        } else {
            String parentDir = FileUtils.getParent(pRequest.getPathTranslated());
            filename = parentDir + "/" + pDocPath;
        }

        if (File.separatorChar != '/') {
            filename = filename.replace('/', File.separatorChar);
        }

        File f = new File(filename);

        if (f.exists()) {
            return formattedDate(pRequest, f.lastModified(), TimeZone.getDefault());
        } else {

            if (pRequest.isLoggingError())
                pRequest.logError("SSI flastmod file not found: " + f.getAbsolutePath());

            return "[SSI flastmod file not found]";
        }
    }


    /**
     * Returns the size of the given file, as a formatted size.
     */
    public static String fileSize(DynamoHttpServletRequest pRequest,
                                  String pDocPath) {
        String filename;

        if (pDocPath.charAt(0) == '/') {
            filename = pRequest.getRealPath(pDocPath);
        } else {
            String parentDir = FileUtils.getParent(pRequest.getPathTranslated());
            filename = parentDir + "/" + pDocPath;
        }

        if (File.separatorChar != '/') {
            filename = filename.replace('/', File.separatorChar);
        }

        File f = new File(filename);

        if (!f.exists()) {
            if (pRequest.isLoggingError())
                pRequest.logError("SSI fsize file not found: " + f.getAbsolutePath());

            return "[SSI fsize file not found]";
        }

        long fsize = f.length();
        String format = (String) pRequest.getAttribute("atg.servlet.pagecompile.PageCompileServlet.SizeFormat");

        // The "bytes" setting gives the exact count with locale grouping, for example "1,500".
        if ((format != null) && format.equals("bytes")) {
            return NumberFormat.getInstance().format(fsize);
        }

        long fs;
        // Sizes use decimal units and truncate: 2,500,000 bytes gives "2M", 1,500 gives "1K", and
        // anything under 1,000, zero included, gives "1K".
        if ((fs = fsize / 1000000) > 0) {
            return fs + "M";
        }

        if ((fs = fsize / 1000) > 0) {
            return fs + "K";
        }

        // If its less than 1000, round up to 1K
        return "1K";
    }

    public static String formattedDate(DynamoHttpServletRequest pRequest, long pTimeMillis,
            TimeZone pTimeZone)
    {
        SimpleDateFormat dateFormatter =
            (SimpleDateFormat)pRequest.getAttribute("atg.servlet.pagecompile.PageCompileServlet.DateFormat");

        if (dateFormatter == null) {
            dateFormatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
        }

        // This changes the time zone on a formatter that may be shared through the request
        // attribute, so the zone stays set for later calls on this request.
        dateFormatter.setTimeZone(pTimeZone);

        return dateFormatter.format(new Date(pTimeMillis));
    }

    /**
     * Converts from c-strftime format to Java SimpleDateFormat format.
     * The result is stored as a request attribute.
     */
    public static void setDateFormat(DynamoHttpServletRequest pRequest,
                                     String pSsiFormatStr) {
        int i;
        StringBuffer formatBuf = new StringBuffer();
        boolean lastAppendedPlain = false;

        // Scans one directive per pass: j marks where literal text starts and i is the next '%'.
        // For "%d/%m/%Y" the passes give "dd", then "/" and "MM", then "/" and "yyyy", so the
        // pattern is dd'/'MM'/'yyyy.
        for (int j = 0; j < pSsiFormatStr.length() &&
                (i = pSsiFormatStr.indexOf('%', j)) != -1 &&
                (i + 1) < pSsiFormatStr.length();
                 j = i + 2) {
            String plainText = pSsiFormatStr.substring(j, i);
            String formatText = "";

            switch (pSsiFormatStr.charAt(i + 1)) {
                // a = day of week, abbreviated
            case 'a':
                formatText = "EEE";
                break;

                // A = day of week, clear text
            case 'A':
                formatText = "EEEE";
                break;

                // b = month, abbreviated
            case 'b':

                // h = month, abbreviated (same as b)
            case 'h':
                formatText = "MMM";
                break;

                // B = month, clear text
            case 'B':
                formatText = "MMMM";
                break;

                // c = date/time
            case 'c':

                // C = date/time, unix ascii
            case 'C':
                formatText = "EEE MMM dd HH:mm:ss zzz yyyy";
                break;

                // d = day of month (00-31)
            case 'd':

                // e = day of month (1-31)
            case 'e':
                formatText = "dd";
                break;

                // D = date mm/dd/yy
            case 'D':
                formatText = "MM/dd/yy";
                break;

                // H = hour (00-23)
            case 'H':

                // k = hour (0-23)
            case 'k':
                formatText = "HH";
                break;

                // I = hour (01-12)
            case 'I':

                // l = hour (1-12)
            case 'l':
                formatText = "hh";
                break;

                // j = day of year
            case 'j':
                formatText = "DD";
                break;

                // m = month (01-12)
            case 'm':
                formatText = "MM";
                break;

                // M = minute (00-59)
            case 'M':
                formatText = "mm";
                break;

                // n = newline
            case 'n':
                plainText += "\n";
                break;

                // p = AM/PM
            case 'p':
                formatText = "a";
                break;

                // r = time, %I:%M:%S %p
            case 'r':
                formatText = "hh:mm:ss a";
                break;

                // R = time, %H:%M
            case 'R':
                formatText = "HH:mm";
                break;

                // S = second (00-61)
            case 'S':
                formatText = "ss";
                break;

                // t = tab
            case 't':
                plainText += "\t";
                break;

                // T = time, %H:%M:%S
            case 'T':
                formatText = "HH:mm:ss";
                break;

                // U = week of year
            case 'U':
                formatText = "ww";
                break;

                // u = numeric day of week (1-7)
            case 'u':

                // V = iso8016 week (00-53)
            case 'V':

                // w = numeric day of week (0-6)
            case 'w':

                // W = week of year
            case 'W':
                break;

                // x = date without time
            case 'x':
                formatText = "EEE MMM dd yyyy";
                break;

                // X = time
            case 'X':
                formatText = "HH:mm:ss";
                break;

                // y = year (00-99)
            case 'y':
                formatText = "yy";
                break;

                // Y = year
            case 'Y':
                formatText = "yyyy";
                break;

                // Z = time zone name
            case 'Z':
                formatText = "z";
                break;

            // An unknown directive is kept as literal text, so "%Q" stays "%Q" in the output.
            default:
                plainText += pSsiFormatStr.substring(i, i + 2);
            }

            // Literal runs are wrapped in single quotes so SimpleDateFormat does not read their
            // letters as pattern fields. lastAppendedPlain makes sure a run gets only one opening
            // quote.
            if (plainText.length() > 0) {
                if (!lastAppendedPlain) {
                    formatBuf.append("'");
                }
                formatBuf.append(plainText);
                lastAppendedPlain = true;
            }
            // The quote is closed only when format text follows, so neighbouring literal pieces
            // share one quoted run.
            if (formatText.length() > 0) {
                if (lastAppendedPlain) {
                    formatBuf.append("'");
                }
                formatBuf.append(formatText);
                lastAppendedPlain = false;
            }

        }

        if (lastAppendedPlain) {
            formatBuf.append("'");
        }

        // The formatter is stored on the request, so every later formattedDate call on this
        // request uses this pattern.
        pRequest.setAttribute("atg.servlet.pagecompile.PageCompileServlet.DateFormat",
                              new SimpleDateFormat(formatBuf.toString()));
    }

    /**
     * Function to get the user's locale
     * Gets the locale from the implicit request parameter "locale". This method cannot use profile.
     **/
    public static Locale getUserLocale ( DynamoHttpServletRequest pRequest, boolean pUseRequestLocale)
    {
        // Lookup order: the "locale" parameter as a Locale or a String, then the request locale if
        // pUseRequestLocale is true, then the JVM default. A null request gives the JVM default.
        if (pRequest != null) {
            Object obj = pRequest.getObjectParameter(LOCALE_PARAM);
            if(obj instanceof Locale) 
                return (Locale) obj;
            else if ( (obj instanceof String) && (obj != null) )
                return RequestLocale.getCachedLocale((String)obj);
            else
                if(pUseRequestLocale) {
                    RequestLocale requestLocale = pRequest.getRequestLocale();
                    if (requestLocale != null)
                        return requestLocale.getLocale();
                }
        }
        return Locale.getDefault();
    }

    /**
     * Function to get the user's locale
     * Gets the locale from the implicit request parameter "locale". This method cannot use profile.
     **/
    public static Locale getUserLocale (DynamoHttpServletRequest pRequest)
    {
        return getUserLocale(pRequest, true);
    }

    /**
     * Function to get the user's locale.
     * Gets the locale from the implicit request parameter "locale".  It finds the
     * request object from atg.servlet.ServletUtil.getCurrentRequest()
     **/
    public static Locale getUserLocale ()
    {
        DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
        return getUserLocale(request, true);
    }

    /**
     * For resolving OS path from a relative URL.
     * @param pRelativeURL the relative URL, e.g. "../..".
     * @param pFilePath the OS path for the directory that the
     *   pRelativeURL is relative to, e.g. "c:/foo/bar/abc/def".
     * @return the OS path with pRelativeURL applied to pFilePath, e.g.
     *   "c:/foo/bar".
     * @exception IllegalArgumentException if the "../" goes beyond the
     *   top of the pFilePath.
     */
    public static String resolvePathFromRelativeURL(String pRelativeURL,
        String pFilePath) throws IllegalArgumentException
    {
        // Only a "../" at the very start of the URL is counted. For "../x.jsp" under "/a/b/c" the
        // result is "/a/b/x.jsp".
        int dotDotSlashes = 0;
        int pathLen = pRelativeURL.length();

        for (int i = 0; (i < pathLen) &&
                             pRelativeURL.startsWith("../", i); i += 3)
            dotDotSlashes++;

        if (dotDotSlashes > 0) {
            // Start after any trailing NT slash thingie
            int lastSlashIndex = pFilePath.length() - 1;

            for (int i = 0; i < dotDotSlashes; i++) {
                lastSlashIndex = pFilePath.lastIndexOf(File.separatorChar,
                        lastSlashIndex - 1);

                if (lastSlashIndex == -1) {
                    throw new IllegalArgumentException("Cannot resolve " +
                        pRelativeURL + " within " + pFilePath +
                        " (too many .." + "/'s)");
                }
            }

            return pFilePath.substring(0, lastSlashIndex + 1) +
                pRelativeURL.substring(dotDotSlashes * 3).replace('/',
                    File.separatorChar);
        }

        // Without a leading "../" the URL is appended below pFilePath: "x.jsp" under "/a/b" gives
        // "/a/b/x.jsp". Forward slashes become the platform separator.
        return pFilePath + File.separator + pRelativeURL.replace('/',
            File.separatorChar);
    }


    /**
     * Returns the result of calling toString on the object or
     * the empty string if the object is null.
     */
    public static String toString(Object obj) {
        return (obj == null) ? "" : obj.toString();
    }

    public static String toString(char[] data) {
        return new String(data);
    }

    /**
     * Returns a string with the value of the boolean.
     */
    public static String toString(boolean b) {
        return (b ? "true" : "false");
    }

    /**
     * Returns a string with the value of the char.
     */
    public static String toString(char c) {
        char[] data = new char[] {c};
        return new String(data);
    }

    /**
     * Returns a string with the value of the integer.
     */
    public static String toString(int i) {
        return Integer.toString(i, 10);
    }

    /**
     * Returns a string with the value of the long.
     */
    public static String toString(long l) {
        return Long.toString(l, 10);
    }

    /**
     * Returns a string with the value of the float.
     */
    public static String toString(float f) {
        return Float.toString(f);
    }

    /**
     * Returns a string with the value of the double.
     */
    public static String toString(double d) {
        return Double.toString(d);
    }

    /**
     * Convert <,>, and " to XML Friendly equivalents.
     * Delegates to atg.core.util.StringUtils.escapeHtmlString.
     */
    public static String escapeHtmlString(String pStr) {
        return StringUtils.escapeHtmlString(pStr);
    }

    /**
     * Convert <,>, &, and " to XML Friendly equivalents.
     * Delegates to atg.core.util.StringUtils.escapeHtmlString.
     */
    public static String escapeHtmlString(String pStr, boolean pEscapeAmp) {
        return StringUtils.escapeHtmlString(pStr, pEscapeAmp);
    }

    /**
     * Returns the stack trace associated with the given Throwable.
     */
    public static String getStackTrace(Throwable pThrowable) {
        // The trace is decoded with the platform default charset.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(byteStream);

        pThrowable.printStackTrace(printStream);
        printStream.flush();

        return byteStream.toString();
    }

    /**
     * Prints the stack trace for a given Throwable into a ServletOutputStream.
     */
    public static void printStackTrace(Throwable pThrowable,
                                       ServletOutputStream pOut) {
        PrintStream printStream = new PrintStream(pOut);

        pThrowable.printStackTrace(printStream);
        // The stream is flushed but not closed, so the servlet output stays open.
        printStream.flush();
    }

    static final String DATE_IN_THE_PAST = "Tue, 04 Dec 1993 21:29:02 GMT";

    /**
     * Sets the headers for the response so that it cannot be cached.
     */
    public static void setNoCacheHeaders(DynamoHttpServletResponse pResponse) {
        setNoCacheHeaders((HttpServletResponse) pResponse);
    }

    /**
     * Sets the headers for the response so that it cannot be cached.
     */
    public static void setNoCacheHeaders(HttpServletResponse pResponse) {
        pResponse.setHeader("Pragma", "no-cache");
        pResponse.setHeader("Cache-Control", "no-cache"); // HTTP 1.1
        pResponse.setHeader("Expires", DATE_IN_THE_PAST);
    }

    /**
     * Sets no-cache headers on the response if the request was forwarded
     * or the browser is a known bad cacher.
     */
    public static void setDynamicContentHeaders(DynamoHttpServletRequest pRequest,
                                                DynamoHttpServletResponse pResponse) {
        // A FORWARDED header or a browser marked as a bad cacher gets no-cache headers.
        if ((pRequest.getHeader("FORWARDED") != null) ||
                pRequest.isBrowserType("bad-cacher")) {
            setNoCacheHeaders(pResponse);
        }
    }

    /**
     * Converts the given string into a dictionary, splitting it
     * on the ',' character, and on the '=' character, into key value
     * pairs.  The following prefixes in the string denote property
     * types, and will cause the type to be derived:
     * <ul>
     * <li>param: - denotes a property that is the value of a request parameter.
     * <li>bean: - denotes a property that is the value of a nucleus object's property.
     * <li>no prefix - causes the property to be placed in the dictionary exactly
     * as it appears in the string.
     * </ul>
     */
    public static Dictionary convertStringToDictionary(DynamoHttpServletRequest pRequest,
        String pValue) throws ServletException
    {
        // Entries without '=' are skipped. Names are trimmed but values are not. "a=1,b=param:x"
        // maps a to "1" and b to the value of request parameter x.
        if (pValue == null) return null;
        //Split the value at , into name=value pairs.

        String[] list =
            StringUtils.splitStringAtCharacterWithQuoting(pValue, ',');
        Dictionary h = new UnsynchronizedHashtable();

        for (int i = 0; i < list.length; i++) {
            int ix = list[i].indexOf('=');

            if (ix != -1) {
                String name = list[i].substring(0, ix).trim();
                String strValue = list[i].substring(ix + 1);

                Object value;
                if (strValue.startsWith("param:")) {
                    strValue = strValue.substring("param:".length());
                    value = pRequest.getObjectParameter(strValue);
                } else if (strValue.startsWith("bean:")) {
                    strValue = strValue.substring("bean:".length());
                    value = DropletDescriptor.getPropertyValue(pRequest,
                            strValue);
                } else {
                    value = strValue;
                }

                // A null value removes the name. A later entry with the same name replaces an
                // earlier one.
                if (value != null) {
                    h.put(name, value);
                } else {
                    h.remove(name);
                }
            }
        }
        return h;
    }

    /**
     * For resolving OS path from a URI.
     * @param pPath the new URI, e.g. "../..".  If it begins with a
     *   /, we assume it's an absolute path and just apply the "/"
     *   to the webdir.  Otherwise, pPath is relative to the 
     *   current path translated.
     * @param pRequest the request.  It gives us the current path, and
     *   is used to resolve an absolute URI to an OS path.
     * @return the OS path with pPath applied as described above.
     * @exception IllegalArgumentException if the '..' goes beyond the
     *   top of the webDir.
     */
    public static String resolveTranslatedPathFromURI(String pPath,
        DynamoHttpServletRequest pRequest)
    {
        // treat pPath only as relative if doesnt begin with '/'.
        // reduce any leading ./'s.
        boolean isAbsoluteURI
            = false;

        if (pPath.startsWith("/"))
            isAbsoluteURI = true;
        else {
            while (pPath.startsWith("./"))
                pPath = pPath.substring(2);
        }

        String oldPathTranslated =
            getCurrentPathTranslated(pRequest);

        // if oldPathTranslated was null, do something about
        // coming up with something you can derive from.
        if (oldPathTranslated == null) {
            StringBuffer vpath = new StringBuffer();

            boolean bInInclude = inInclude(pRequest);

            String servletPath = getCurrentServletPath(pRequest, bInInclude);

            if (servletPath != null)
                vpath.append(servletPath);

            String pathInfo = getCurrentPathInfo(pRequest, bInInclude);

            if (pathInfo != null)
                vpath.append(pathInfo);

            if (vpath.length() == 0) {
                vpath.append("/");
            }

            oldPathTranslated = pRequest.getRealPath(vpath.toString());
        }

        String pathTranslated;

        if (!isAbsoluteURI) {
            String oldPathTranslatedDir = FileUtils.getParent(oldPathTranslated);

            // Resolve abs or relative OS path to a new OS path
            pathTranslated = resolvePathFromRelativeURL(pPath,
                                                        oldPathTranslatedDir);
        } else {
            // if its absolute, just munge with ServletContext.
            pathTranslated = pRequest.getRealPath(pPath);
        }

        return pathTranslated;
    }

    /**
     * Compares two values.  If both values are not null, each value is
     * converted to a String and then the two String values are compared.
     * This method assumes that the values are possible parameter values in
     * a Droplet tag attribute; thus, if one of the values is an array, the
     * other value is compared to each element, and true is returned if any
     * of the array's elements match.
     * @param pValue1 The first value to be tested.
     * @param pValue2 The second value to be tested.
     * @return <b>true</b> if the values are equal and not null, <b>false</b>
     * if the values are null or not equal.
     * 
     */
    static public boolean valuesMatch(Object pValue1, Object pValue2) {
        if(pValue1 == null) {
            return false;
        }
      
        if(pValue2 == null) {
            return false;
        }

        // If the first value is an array, then we cycle through
        // each element in the array, until we find a match.
        if(pValue1.getClass().isArray()) {
            // Array elements are compared by toString. {"a","b"} matches "b", and {1,2} matches
            // "2".
            int length = Array.getLength(pValue1);
            for(int i = 0; i < length; i++) {
                Object elem = Array.get(pValue1, i);
                if (elem != null && 
                        elem.toString().equals(pValue2.toString())) {
                    return true;
                }
            } // End for (int i = 0; i < length; i++)
            return false;
        } 
        else if(Collection.class.isAssignableFrom(pValue1.getClass())) { 
            return ((Collection)pValue1).contains(pValue2);
        }
        else{
            return (pValue1.toString().equals(pValue2.toString()));
        }
    } // End valuesMatch
    
    /**
     * Compares two values, ignoring case.  If both values are not null,
     * each value is converted to a String and then the two String values
     * are compared.  This method assumes that the values are possible
     * parameter values in a Droplet tag attribute; thus, if one of the
     * values is an array, the other value is compared to each element, and
     * true is returned if any of the array's elements match.
     * @param pValue1 The first value to be tested.
     * @param pValue2 The second value to be tested.
     * @return <b>true</b> if the values are equal(ignoring case) and not
     * null, <b>false</b> if the values are null or not equal.
     */
    public static boolean valuesMatchIgnoreCase(Object pValue1, Object pValue2) {
        if(pValue1 == null) {
            return false;
        }
      
        if(pValue2 == null) {
            return false;
        }

        // If the first value is an array, then we cycle through
        // each element in the array, until we find a match.
        if (pValue1.getClass().isArray()) {
            int length = Array.getLength(pValue1);
            for(int i = 0; i < length; i++) {
                Object elem = Array.get(pValue1, i);
                if(elem != null && 
                        elem.toString().equalsIgnoreCase(pValue2.toString())) {
                    return true;
                }
            } // End for (int i = 0; i < length; i++)
            return false;
        }
        else if(Collection.class.isAssignableFrom(pValue1.getClass())) { 
            return ((Collection)pValue1).contains(pValue2);
        }
        else{
            return (pValue1.toString().equalsIgnoreCase(pValue2.toString()));
        }
    } // End valuesMatchIgnoreCase
    
    /**
     * Fetch the value of an arbitrary property on an object.
     * This method supports navigation into arbitrary names and paths.
     * @param pRequest Object with the property path
     * @param pPropertyPath Path to property
     * @return the value of the property .
     * @exception ServletException
     */
    public static Object getPropertyValue(ServletRequest pRequest, String pPropertyPath) throws ServletException {

        // public interface to DropletDescriptor.getPropertyValue.  It handles
        // mapping generic requests into get/set property value type
        // requests.
	return getPropertyValue(getDynamoRequest(pRequest), pPropertyPath);
    }


    /**
     * Fetch the value of an arbitrary property on an object.
     * This method supports navigation into arbitrary names and paths.
     * @param pRequest Object with the property path
     * @param pPropertyPath Path to property
     * @return the value of the property .
     * @exception ServletException
     */
    public static Object getPropertyValue(DynamoHttpServletRequest pRequest, String pPropertyPath) throws ServletException {
	// public interface to DropletDescriptor.getPropertyValue.  It handles
	// mapping generic requests into get/set property value type
	// requests.
	if (!pPropertyPath.startsWith("/")) {
	    // A relative property path is first completed through the "_imports" parameter, when the
	    // page has one.
	    DropletImports imports = (DropletImports)pRequest.getObjectParameter(IMPORTS_NAME);
	    if (imports != null)
		pPropertyPath = imports.getCompletePath(pPropertyPath);
	}
	return DropletDescriptor.getPropertyValue(pRequest, pPropertyPath);
    }

    /**
     * Set the value of an arbitrary property on an object.
     * This method supports navigation into arbitrary names and paths.
     * @param pReq    the current request.
     * @param pRes    the current response.
     * @param pPropertyPath Path to property
     * @param pValue Object to set at pPropertyPath
     * @return the result of DropletDescriptor.setPropertyValue.
     * @exception ServletException
     */
    public static boolean setPropertyValue(ServletRequest pReq,
                                           ServletResponse pRes, 
                                           String pPropertyPath, Object pValue) 
      throws ServletException, IOException 
   {
        DynamoHttpServletRequest dreq = getDynamoRequest(pReq);
   	return setPropertyValue(dreq, dreq.getResponse(), pPropertyPath, pValue);
    }


    /**
     * Set the value of an arbitrary property on an object.
     * This method supports navigation into arbitrary names and paths.
     * @param pReq    the current request.
     * @param pRes    the current response.
     * @param pPropertyPath Path to property
     * @param pValue Object to set at pPropertyPath
     * @return the result of DropletDescriptor.setPropertyValue.
     * @exception ServletException
     */

    public static boolean setPropertyValue(DynamoHttpServletRequest pReq,
                                           DynamoHttpServletResponse pRes, 
                                           String pPropertyPath, Object pValue) 
      throws ServletException, IOException 
   {
   	// public interface to DropletDescriptor.setPropertyValue.  It handles
   	// mapping generic requests into get/set property value type
   	// requests.
   	if (!pPropertyPath.startsWith("/")) {
   		// Relative paths are completed through the "_imports" parameter just as in
   		// getPropertyValue.
   		DropletImports imports = (DropletImports)pReq.getObjectParameter(IMPORTS_NAME);
   		if (imports != null)
   			pPropertyPath = imports.getCompletePath(pPropertyPath);
   	}
   	return DropletDescriptor.setPropertyValue(pReq, pRes, pPropertyPath, pValue);
   }


    /**
     * Obtains the requestURI of a HttpServletRequest.
     */
    public static String getRequestURI(ServletRequest pReq) {
        DynamoHttpServletRequest dreq = getDynamoRequest(pReq);
        return dreq.getRequestURI();
    }


    /**
     * Returns the URL String with reserved characters are mapped to %HH.
     */
    public static String escapeURLString(String pStr) {
        if (pStr == null)
            return null;

        int len = pStr.length();
        StringBuffer sb = new StringBuffer(len);
        URLUtils.escapeAndAppendUrlString(sb, pStr);
        return sb.toString();
    }

    /**
     * This routine takes a file path to a dynamo page
     * and returns the base directory for that file.
     */
    public static String getNewBaseDirectory(DynamoHttpServletRequest pRequest, ServletContext pServletContext, String pNewURI)
    {
        boolean isAbsoluteURI;

        // Strip leading ./ from relative paths
        if (pNewURI.startsWith("/")) {
            isAbsoluteURI = true;
        } else {
            while (pNewURI.startsWith("./")) {
                pNewURI = pNewURI.substring(2);
            }

            isAbsoluteURI = false;
        }

        // We are finding the base directory from which we should do
        // the resolutions

        String strBaseDirectory = pRequest.getBaseDirectory();

        if (strBaseDirectory == null) {
            // we will just use the pathInfo
            strBaseDirectory = URLUtils.URIDirectory(pRequest.getPathInfo());
        }

        String pathInfo;

        if (isAbsoluteURI) {
            pathInfo = pNewURI;
        } else {
            pathInfo = URLUtils.resolvePureRelativePath(pNewURI, strBaseDirectory);
        }

        // A relative URI that cannot be resolved gives null.
        if (pathInfo == null) {
            return null;
        }

        String strResult = URLUtils.URIDirectory(pathInfo);

        // if the constructed pathInfo lies under strBaseDirectory, check
        // whether both represent the same directory; if so, return null.
        if (strBaseDirectory != null) {
            if (pathInfo.startsWith(strBaseDirectory)) {
                // get the last slash index
                int idxLastSlash = strBaseDirectory.lastIndexOf("/");
                if (idxLastSlash != 0 && strBaseDirectory.equals(strResult)) {
                    return null;
                }
            }
        }

        return strResult;
    }

    static Dictionary sTagManagers = new Hashtable();

    public static TagManager getTagManager(DynamoHttpServletRequest pRequest,
                                           String pTagLibURI,
                                           String pResovledTagLibURI,
                                           String pTagName,
                                           int pLineNumber)
	throws ServletException
    {
        if (pResovledTagLibURI != null) {
            return getTagManager(pRequest, pResovledTagLibURI, pTagName, pLineNumber);
        } else {
            return getTagManager(pRequest, pTagLibURI, pTagName, pLineNumber);

        }
    }

    /**
     * gets the tag manager that will be used to get tag wrappers.
     *
     * @param pRequest       the request context.
     * @param pTagLibURI     the taglib's URI.
     * @param pTagName       the tag's name.
     * @param pLineNumber    the tag's line number.
     */
    public static TagManager getTagManager(DynamoHttpServletRequest pRequest,
                                           String pTagLibURI,
					   String pTagName,
					   int pLineNumber)
	throws ServletException
    {
        // first try to find a taglib manager in the webapp that the
        // current page belongs to.
        WebApplicationInterface webapp = pRequest.getWebApplication();
        TagManager tagmanResult = null;
        TaglibManager tlman = null;

        if (webapp != null) {
            // don't allow users to override these tags.
            if (!"/atg/servlet/pagecompile/taglib/standard/JspTags.tld".equals(pTagLibURI)) {

            tlman =
                webapp.getTaglibManager(pTagLibURI);
            }
        }

            // if we didn't get anything from the webapp, try the global set.
        if (tlman == null) tlman = pRequest.getWebPools().getTaglibManager(pTagLibURI);

        if (tlman != null) {
            try {
                tagmanResult = tlman.getTagManager(pTagName);
            }
            catch (JspException e) {
                throw new ContainerServletException(pTagLibURI, e);
            }
        }

        return tagmanResult;
    }

    /**
     * returns the current request uri.
     */
    public static String getCurrentRequestURI(HttpServletRequest pRequest)
    {
        // During an include the spec's javax.servlet.include.* attributes describe the included
        // resource, while the request getters still describe the outer one.
        String strResult = (String) pRequest.getAttribute(
            "javax.servlet.include.request_uri");

        if (strResult == null) {
            strResult = pRequest.getRequestURI();
        }

        return strResult;
    }

    /**
     * returns the current context path.
     */
    public static String getCurrentContextPath(HttpServletRequest pRequest)
    {
        return getCurrentContextPath(pRequest, inInclude(pRequest));
    }

    /**
     * returns the current context path.
     */
    public static String getCurrentContextPath(HttpServletRequest pRequest,
                                               boolean pInInclude)
    {
        String strResult;
        if (!pInInclude)
            strResult = pRequest.getContextPath();
        else
            strResult = (String) pRequest.getAttribute(
                "javax.servlet.include.context_path");
        return strResult;
    }
    
    /**
     * return servlet context of the request's session
     * @param pRequest the current request
     */
    public static ServletContext getCurrentServletContext(HttpServletRequest pRequest)
    {
    	// getSession() creates a session when none exists, so this call can start a session.
    	if(pRequest != null && pRequest.getSession() != null) {
    		return pRequest.getSession().getServletContext();
    	}
    	return null;
    }
    
    /**
     * return servlet context name
     * @param pRequest < HttpServletRequest >
     */
    public static String getCurrentServletContextName(HttpServletRequest pRequest)
    {
    	String theName = null;
    	if(pRequest ==null)
    		return theName;
    	else {
    		ServletContext ctx = getCurrentServletContext(pRequest);
    		
    		if(ctx!=null) {
    			return ctx.getServletContextName();
    		}

    	}
    	return theName;
    }


    /**
     * returns the current servlet path.
     */
    public static String getCurrentServletPath(HttpServletRequest pRequest)
    {
        return getCurrentServletPath(pRequest, inInclude(pRequest));
    }

    /**
     * returns the current servlet path.
     */
    public static String getCurrentServletPath(HttpServletRequest pRequest,
                                               boolean pInInclude)
    {
        String strResult;
        if (!pInInclude)
            strResult = pRequest.getServletPath();
        else
            strResult = (String) pRequest.getAttribute(
                "javax.servlet.include.servlet_path");
        return strResult;
    }

    /**
     * returns the current path info.
     */
    public static String getCurrentPathInfo(HttpServletRequest pRequest)
    {
        return getCurrentPathInfo(pRequest, inInclude(pRequest));
    }

    /**
     * returns the current path info.
     */
    public static String getCurrentPathInfo(HttpServletRequest pRequest,
                                            boolean pInInclude)
    {
        String strResult;

        if (!pInInclude)
            strResult = pRequest.getPathInfo();
        else
            strResult = (String) pRequest.getAttribute(
                "javax.servlet.include.path_info");

        return strResult;
    }

    /**
     * returns the current query string.
     */
    public static String getCurrentQueryString(HttpServletRequest pRequest)
    {
        return getCurrentQueryString(pRequest, inInclude(pRequest));
    }

    /**
     * returns the current query string.
     */
    public static String getCurrentQueryString(HttpServletRequest pRequest,
                                               boolean pInInclude)
    {
        String strResult;
        if (!pInInclude)
            strResult = pRequest.getQueryString();
        else
            strResult = (String) pRequest.getAttribute(
                "javax.servlet.include.query_string");
        return strResult;
    }

    /**
     * returns the current path translated.
     */
    public static String getCurrentPathTranslated(HttpServletRequest pRequest)
    {
        return getCurrentPathTranslated(pRequest, inInclude(pRequest));
    }

    /**
     * returns the exact current path translated if there is one.
     * returns null if no such attribute is present in the current enviornment
     */
    public static String getLiteralCurrentPathTranslated(HttpServletRequest pRequest,
                                                         boolean pInInclude)
    {
        String strResult;
        if (!pInInclude)
            strResult = pRequest.getPathTranslated();
        else
            strResult = (String) pRequest.getAttribute(
                "javax.servlet.include.path_translated");

        return strResult;
    }


    /**
     * returns the current path translated.
     */
    public static String getCurrentPathTranslated(HttpServletRequest pRequest,
                                                  boolean pInInclude)
    {
        String pathTranslated = getLiteralCurrentPathTranslated(pRequest, pInInclude);
        if (pathTranslated == null) {
            StringBuffer vpath = new StringBuffer();

            String servletPath = getCurrentServletPath(pRequest, pInInclude);
            if (servletPath != null)
                vpath.append(servletPath);

            String pathInfo = getCurrentPathInfo(pRequest, pInInclude);
            if (pathInfo != null)
                vpath.append(pathInfo);

            // When neither servlet path nor path info is known, the literal "/" is returned rather
            // than a real file path.
            if (vpath.length() == 0) {
                pathTranslated = "/";
            } else {
                pathTranslated = pRequest.getRealPath(vpath.toString());
            }
        }

        return pathTranslated;
    }

    /**
     * This method returns an absolute uri.
     * Anything past a '?' in pURL is stripped.
     */
    public static String getRequestURI(HttpServletRequest pRequest,
                                       String pURL)
    {
        return getRequestURI(pRequest, pURL, true);
    }

    /**
     * This method returns an absolute uri.
     *
     * @param pRequest    the HttpServletRequest
     * @param pURL        the url that is expected to be relative.
     * @param pStripQueryParams
     *   If true, then anything past a '?' in pURL will be stripped, so
     *   only the file-path of pURL is considered.
     */
    public static String getRequestURI(HttpServletRequest pRequest,
                                       String pURL,
                                       boolean pStripQueryParams)
    {
        DynamoHttpServletRequest dreq = getDynamoRequest(pRequest);
        return getRequestURI(dreq, pURL, pStripQueryParams);
    }

    /**
     * This method returns an absolute uri.
     * Anything past a '?' in pURL is stripped.
     */
    public static String getRequestURI(DynamoHttpServletRequest pRequest, String pURL)
    {
        return getRequestURI(pRequest, pURL, true);
    }

    public static String getRequestURI(DynamoHttpServletRequest pRequest,
                                       String pURL,
                                       boolean pStripQueryParams)
    {
        // Normalizes pURL to an absolute URI path. Null gives null, and surrounding whitespace is
        // trimmed first.
        if (pURL == null)
            return null;

        pURL = pURL.trim ();

        // Stripping cuts at the first '?': "a.jsp?x=1" becomes "a.jsp".
        if (pStripQueryParams) {
            int index = pURL.indexOf ('?');

            if (index != -1)
                pURL = pURL.substring (0, index);
        }

        // A bare "." or "./" means the current directory, taken from the base directory or else
        // from the current request URI.
        if (pURL.equals(".") || pURL.equals("./")) {
            String dir = pRequest.getBaseDirectory();

            if (dir == null)
                dir = URLUtils.URIDirectory(getCurrentRequestURI(pRequest));

            pURL = URLUtils.resolvePureRelativePath(pURL, dir);
            pURL = URLUtils.removeRelativePaths(pURL);
        }

        while (pURL.startsWith("./"))
            pURL = pURL.substring(pURL.indexOf("./") + 2);

        // A trailing dot is dropped: "dir/." becomes "dir/".
        if (pURL.endsWith("."))
            pURL = pURL.substring(0, pURL.lastIndexOf('.'));

        int index;
        // Each "/./" is collapsed to "/": "a/./b.jsp" becomes "a/b.jsp".
        while ((index = pURL.indexOf("/./")) >= 0)
            pURL = pURL.substring(0, index) + pURL.substring(index + 2);

        if (URLUtils.isRelative (pURL))
        {
            if (!pURL.startsWith("/"))
            {
                try
                {
                    String dir = pRequest.getBaseDirectory();
                    if (dir == null)
                        dir = URLUtils.URIDirectory(getCurrentRequestURI(pRequest));
                    pURL = URLUtils.resolvePureRelativePath(pURL, dir);
                    pURL = URLUtils.removeRelativePaths(pURL);
                }
                catch (IllegalArgumentException e) {
                    // cannot resolve; return what we have
                    return pURL;
                }
            }
            else
            {
                try
                {
                    pURL = URLUtils.removeRelativePaths(pURL);
                }
                catch (IllegalArgumentException e) {
                    // cannot resolve; return what we have
                    return pURL;
                }
            }
        }
        else
        {
            // A URL with a scheme is reduced to its file part, dropping scheme and host.
            URLParts urlparts = new URLParts(pURL);
            pURL = urlparts.getFile();
        }

        return pURL;
    }

    public static String getRequestURL(HttpServletRequest pRequest, String pURI) {
        // Passes false so the query string of pURI is kept in the URL.
        String uri = getRequestURI(pRequest, pURI, false);

        if (uri == null)
            return null;

        StringBuffer url = new StringBuffer();
        String scheme = pRequest.getScheme();
        int port = pRequest.getServerPort();

        url.append(scheme);
        url.append("://");
        url.append(pRequest.getServerName());
        if ((scheme.equals("http") && port != 80) ||
            (scheme.equals("https") && port != 443)) {
            url.append(':');
            url.append(pRequest.getServerPort());
        }

        url.append(uri);
        return url.toString();
    }


    /**
     * Returns the current request, from the J2EEContainerBase if there is
     * one, otherwise from the thread context.
     */
    public static DynamoHttpServletRequest getCurrentRequest() {
        // The container base is looked up lazily and cached. Without one, the per-thread context
        // is used.
        if (sJ2EEContainerBase == null) {
            sJ2EEContainerBase = J2EEContainerBaseSingleton.getJ2EEContainerBase();
        }

        if (sJ2EEContainerBase == null) {
            ServletThreadContext stc = getServletThreadContext(false);
	    if (stc == null)
		return null;                    
	    else
		return stc.getRequest ();
	} 
	else {
	    return sJ2EEContainerBase.getCurrentRequest();
        }
    }

    
    /**
     * The saved high level session for this request.
     * @param create if true, create session if necessary, 
     * otherwise return current session only
     **/
    public static HttpSession getGlobalSession(boolean create)
      {
      DynamoHttpServletRequest req = getCurrentRequest();
      if (req == null)
        return null;
      HttpSessionRequest sreq = req.getSessionRequest(create);
      if (sreq == null)
        return null;
      HttpSession session = sreq.getSession();
      if (session != null)
        {
              // When a parent session exists, it is returned in place of the request's own
              // session.
              HttpSession parent = NameContextManager.getParentSession(req, session);
              if (parent != null)
          session = parent;
        }
      return session;
      }
  

    /**
     * For J2EE-compliant servlet containers, sets the current request.
     */
    public static DynamoHttpServletRequest setCurrentRequest(DynamoHttpServletRequest pRequest) {
        if (sJ2EEContainerBase == null) {
            sJ2EEContainerBase = J2EEContainerBaseSingleton.getJ2EEContainerBase();
        }

        if (sJ2EEContainerBase == null) {
            ServletThreadContext stc = getServletThreadContext(true);
            return stc.setRequest(pRequest);
        } else {
            return sJ2EEContainerBase.setCurrentRequest(pRequest);
        }
    }


    /**
     * Returns the current response, from the J2EEContainerBase if there is
     * one, otherwise from the thread context.
     */
    public static DynamoHttpServletResponse getCurrentResponse() {
        if (sJ2EEContainerBase == null) {
            sJ2EEContainerBase = J2EEContainerBaseSingleton.getJ2EEContainerBase();
        }

        if (sJ2EEContainerBase == null) {
          ServletThreadContext stc = getServletThreadContext(false);
          
	  if (stc == null)
	      return null;
	  return stc.getResponse();
        } else {
            return sJ2EEContainerBase.getCurrentResponse();
        }
    }



    /**
     * For J2EE-compliant servlet containers, sets the current response.
     */
    public static DynamoHttpServletResponse setCurrentResponse(DynamoHttpServletResponse pResponse) {
        if (sJ2EEContainerBase == null) {
            sJ2EEContainerBase = J2EEContainerBaseSingleton.getJ2EEContainerBase();
        }

        if (sJ2EEContainerBase == null) {
            ServletThreadContext stc = getServletThreadContext(true);
            return stc.setResponse(pResponse);
        } else {
            return sJ2EEContainerBase.setCurrentResponse(pResponse);
        }
    }
    
    /** Returns the current user profile, from the J2EEContainerBase if there is
      * one, otherwise from the thread context. **/
    public static RepositoryItem getCurrentUserProfile() {
      if (sJ2EEContainerBase == null)
        sJ2EEContainerBase = J2EEContainerBaseSingleton.getJ2EEContainerBase();

      if (sJ2EEContainerBase == null) {
        ServletThreadContext stc = getServletThreadContext(false);

	if (stc == null)
	  return null;

	return stc.getUserProfile();
      } else {
        return sJ2EEContainerBase.getCurrentUserProfile();
      }
    }



    /** For J2EE-compliant servlet containers, sets the current user profile. **/
    public static RepositoryItem setCurrentUserProfile(RepositoryItem pItem) {
      if (sJ2EEContainerBase == null)
        sJ2EEContainerBase = J2EEContainerBaseSingleton.getJ2EEContainerBase();

      if (sJ2EEContainerBase == null) {
        ServletThreadContext stc = getServletThreadContext(true);
	return stc.setUserProfile(pItem);
      } else {
        return sJ2EEContainerBase.setCurrentUserProfile(pItem);
      }
    }

 

    /**
     * Holds the request, response and profile per thread when no J2EEContainerBase exists.
     */
    private static ThreadLocal sThreadLocal =
					new ThreadLocal ();

    static ServletThreadContext getServletThreadContext(boolean pCreate) {
      ServletThreadContext stc =
				(ServletThreadContext)sThreadLocal.get ();

      // Getters pass false and get null when nothing was set. Setters pass true and create the
      // holder.
      if ((stc == null) && (pCreate)) {
        stc = new ServletThreadContext ();
        sThreadLocal.set (stc);
      }

      return stc;
    }

    /**
     * childValue returns null, so threads started from a request thread do not inherit the
     * recorded priority.
     */
    private static InheritableThreadLocal sInheritableThreadLocal =
                               new InheritableThreadLocal () {
					protected Object childValue(Object pParentValue) {
					  return null;
				       	}
				     };

    //
    // If this is the first time setStartRequestThreadPriority
    // is called, it will set the threadlocal to the current
    // thread priority.  Otherwise, it will set/reset it to the
    // original thread priority.
    //

    public static void setStartRequestThreadPriority () {
      // The first call on a thread records its priority. Later calls restore it. For example, 5 is
      // recorded, setEndRequestThreadPriority drops the thread to 4, and the next start puts it
      // back to 5.
      Integer originalPriority = (Integer)sInheritableThreadLocal.get ();
      if (originalPriority == null) {
        originalPriority = new Integer (Thread.currentThread ().getPriority ());
        sInheritableThreadLocal.set (originalPriority);
      } else
        Thread.currentThread ().setPriority (originalPriority.intValue ());
    }

    //
    // Subtract one from the request threads priority (if set)
    //

    public static void setEndRequestThreadPriority () {
      Integer originalPriority = (Integer)sInheritableThreadLocal.get ();
      // Has no effect on a thread where no start priority was recorded.
      if (originalPriority != null)
        Thread.currentThread ().setPriority (originalPriority.intValue () - 1);
    }

    /**
     * Casts a ServletResponse or returns the DynamoHttpServletResponse, if
     * there is one, stored as a ServletRequest implicit variable, or null.
     * The counter-part as far as requests are concerned is
     * getDynamoRequest().
     */
    public static DynamoHttpServletResponse getDynamoResponse(ServletRequest pRequest,
                                                              ServletResponse pResponse) {
        // Response wrappers are unwrapped recursively until a Dynamo response is found.
        if (pResponse instanceof DynamoHttpServletResponse) {
            return (DynamoHttpServletResponse) pResponse;
        } else {
            if (pResponse instanceof HttpServletResponseWrapper)
                return getDynamoResponse(pRequest, ((HttpServletResponseWrapper) pResponse).getResponse());

            DynamoHttpServletRequest reqFromAttr = (DynamoHttpServletRequest)pRequest.getAttribute("atg.servlet.request");
            DynamoHttpServletResponse response = null;
            if (reqFromAttr != null) {
                response = reqFromAttr.getResponse();
                // The Dynamo response is pointed at the container's current response, so output
                // goes to the object this call was given.
                if (response != null && response.getResponse() != pResponse) {
                    response.swapResponse((HttpServletResponse)pResponse);
                }
            }
            return response;
        }
    }

    public static DynamoHttpServletRequest getDynamoRequest(ServletContext pContext, ServletRequest pRequest, ServletResponse pResponse)
        throws IOException, ServletException
    {
        if (pRequest instanceof DynamoHttpServletRequest)
        {
            // return the Dynamo request if it is just that
            return (DynamoHttpServletRequest) pRequest;
        }
        else
        {
            // otherwise, we check the atg.servlet.request attribute
            DynamoHttpServletRequest dreq = (DynamoHttpServletRequest)
                pRequest.getAttribute("atg.servlet.request");
            // When no Dynamo request exists yet, the start-request servlet stored on the context
            // is expected to create one and store it as the "atg.servlet.request" attribute, which
            // is read back below.
            if (dreq == null)
            {
                // run the start request servlet, if any, to create the request
                Servlet s = (Servlet) pContext.getAttribute("atg.servlet.startRequestServlet");
                if (s != null)
                {
                    s.service(pRequest, pResponse);
                }
            }
            else
            // we update the request/response pair
            {
                updateRequestResponse(pRequest, pResponse);
            }
        }

        // if something has gone wrong we'll get a null back, which is valid.
        return (DynamoHttpServletRequest)pRequest.getAttribute("atg.servlet.request");
    }


    public static void updateRequestResponse(ServletRequest pRequest, ServletResponse pResponse)
    {
        // Does nothing when either argument is null or no Dynamo request is stored on the request.
        if(pRequest != null && pResponse != null)
        {
            DynamoHttpServletRequest dreq = (DynamoHttpServletRequest)pRequest.getAttribute("atg.servlet.request");

            // This should never be true except somehow somebody has messed up the
            // entire bootstrap process
            if(dreq == null)
            {
                return;
            }

            //if the local one is not the one then we have to swap it.
            if(dreq.getRequest()!=pRequest)
            {
                dreq.swapRequest((HttpServletRequest)pRequest);
            }

            //if a response already exists, we want to define it.
            DynamoHttpServletResponse dres = dreq.getResponse();

            //if the local one is not the one then we have to swap it.
            if(dres != null  && dres.getResponse()!=pResponse)
            {
                dres.swapResponse((HttpServletResponse)pResponse);
            }
        }
    }


    public static DynamoHttpServletRequest getDynamoRequest(ServletRequest pRequest)
    {
            if (pRequest instanceof DynamoHttpServletRequest)
            {
                // return the Dynamo request if it is just that
                return (DynamoHttpServletRequest) pRequest;
            }
            else
            {
                // Wrappers are unwrapped first, and the attribute is used only if that finds
                // nothing.
                if(pRequest instanceof HttpServletRequestWrapper)
                {
                    DynamoHttpServletRequest reqFromAttr = null;
                    reqFromAttr = getDynamoRequest(((HttpServletRequestWrapper)pRequest).getRequest());
                    if (reqFromAttr == null) reqFromAttr = (DynamoHttpServletRequest)pRequest.getAttribute("atg.servlet.request");

                    // Outside a Dynamo server the Dynamo request is re-pointed at the outermost
                    // wrapper, so wrapper behaviour stays in effect.
                    if (! isDynamoJ2EEServer())
                        if (reqFromAttr != null && reqFromAttr.getRequest() != pRequest)
                            reqFromAttr.swapRequest((HttpServletRequest)pRequest);
                    return reqFromAttr;
                }
                else
                {
                    DynamoHttpServletRequest reqFromAttr = (DynamoHttpServletRequest) pRequest.getAttribute("atg.servlet.request");
                    if (reqFromAttr != null && reqFromAttr.getRequest() != pRequest)
                        reqFromAttr.swapRequest((HttpServletRequest)pRequest);

                    return reqFromAttr;
                }
            }

    }

    /**
     * This routine lets the calling servlet postpone processing which
     * must be done after the top level pipeline servlet processes.  The
     * pProcessor parameter will have its afterRequest() method called.
     * Under a Dynamo pipeline it is called immediately (unless inside an
     * include); otherwise it is registered on the request to be run by
     * processPostRequestProcessors.
     **/
    public static 
    void addPostRequestProcessor(DynamoHttpServletRequest pRequest,
				 DynamoHttpServletResponse pResponse,
                                 PostRequestProcessor pProcessor,
				 String pOwnerName)
    throws ServletException, IOException {
      // The registry is resolved once and kept in a static field for all later requests.
      if (sJobRegistry == null)
        sJobRegistry = (JobRegistry)pRequest.resolveName(JOB_REGISTRY_PATH);
      
      if (sJobRegistry == null)
	{
	  Nucleus.getGlobalNucleus().logError("ServletUtil cannot resolve a Job Registry at " + 
                            JOB_REGISTRY_PATH +
                            " Cannot register a postRequestProcessor for component " +
                            pOwnerName +
                            ".");
	
	  return;
	}

      if (pOwnerName == null){
	Nucleus.getGlobalNucleus().logError("ServletUtil.addPostRequestProcessor() requires a non null owner name.");
      }
      Object jobId = sJobRegistry.getJobId(pOwnerName);
      // Owners the registry does not know are tracked under their own name.
      if (jobId == null){
	jobId = pOwnerName;
      }
      if (mLoggingDebug){
	debug(" addPostRequestProcessor " 
	      + System.currentTimeMillis()
	      + " Owner=" 
	      + jobId 
	      + " Request hashCode=" 
	      + pRequest.hashCode()
	      + " Thread=" 
	      + Thread.currentThread().getName()
	      + " DynamoPipeline?="
	      + pRequest.isDynamoPipeline());
      }

      // If there is already a request attribute for this owner then the processor has already
      // been called and should not be called again.  .
      if (pRequest.getAttribute(POST_REQUEST_PROCESSOR_OWNER + jobId) != null){
 	if (mLoggingDebug){
 	  debug(" An attempt has been made to call the post request processor for job " 
 		+ jobId 
 		+ " more than once during the request url " 
 		+ pRequest.getRequestURI() );
 	}
 	return;
      }

      //if we're already under a pipeline, just call it directly,
      //but only if we are not inside an include.
      if (pRequest.isDynamoPipeline ()) {
 	if (pRequest.getAttribute("javax.servlet.include.request_uri") == null)
 	{
 	  pProcessor.afterRequest (pRequest, pResponse);
 	}
      } else {
 	// now for plural post request processors in a j2ee server
 	List processors = 
 	  (List) pRequest.getAttribute(POST_REQUEST_PROCESSORS_NAME);

 	List jobIds = 
 	  (List) pRequest.getAttribute(POST_REQUEST_JOB_IDS);
		
 	// The processor list and job id list are kept parallel: entry i of one belongs to entry i of
 	// the other.
 	if (processors == null)  {
 	  processors = new ArrayList();
 	  jobIds = 	new ArrayList();
 	  pRequest.setAttribute(POST_REQUEST_PROCESSORS_NAME, processors);
 	  pRequest.setAttribute(POST_REQUEST_JOB_IDS, jobIds);
 	}
 	
 	processors.add (pProcessor);
 	jobIds.add(jobId);
 	// The marker is what blocks duplicate registrations until processPostRequestProcessors removes
 	// it.
 	pRequest.setAttribute(POST_REQUEST_PROCESSOR_OWNER + jobId, "registered");
      }
    }

    /**
     * This routine calls the postRequestProcessors registered in this 
     * request if and only if we are in a J2EE server.  In a Dynamo server
     * the pipeline will take care of this.
     **/
    public static void 
    processPostRequestProcessors (DynamoHttpServletRequest pRequest,
                                  DynamoHttpServletResponse pResponse)  {
      if (!isDynamoJ2EEServer ()) {
      	List l =  (List) pRequest.getAttribute (POST_REQUEST_PROCESSORS_NAME);
      	
	if (l != null) {
          List jobIds = 
           (List) pRequest.getAttribute (POST_REQUEST_JOB_IDS);
	  
	  // Each processor is run in its own try, so one failure is logged and the rest still run.
	  for (int i = 0; i < l.size (); i++) {
	    PostRequestProcessor p = (PostRequestProcessor)l.get (i);
	    String jobId = (String)jobIds.get(i);

	    try  {
	      p.afterRequest (pRequest, pResponse);
	    }
	    catch (Exception exc) {
              if (pRequest.isLoggingError ()) 
                pRequest.logError (exc);
	    }
            // Clearing the marker lets the same owner register again later in this request.
            pRequest.removeAttribute(POST_REQUEST_PROCESSOR_OWNER + jobId);
	  }
	  
	  // Only the processor list is removed; the job id list stays on the request.
	  pRequest.removeAttribute (POST_REQUEST_PROCESSORS_NAME);
	}
      }
    }

		public static String getRequestURIFromPathInfo(HttpServletRequest pRequest, String pPath)
		{
    	// cp "/app", sp "/s", pPath "/a.jsp" gives "/app/s/a.jsp". With both null, pPath comes
    	// back unchanged.
    	String cp = getCurrentContextPath(pRequest);
    	String sp = getCurrentServletPath(pRequest);
    	if(cp==null && sp==null)
    		return(pPath);

			StringBuffer sb = new StringBuffer();
			if(cp!=null)
				sb.append(cp);
			if(sp!=null)
				sb.append(sp);

			sb.append(pPath);
			
			return(sb.toString());


		}


    public static String convertToNativeString(String pValue, String pEncoding)
    {
        if (pValue == null) return null;

        byte[] array;
        try {
            array = pValue.getBytes(pEncoding);
        }
        catch (UnsupportedEncodingException exc) {
            // If the encoding is unsupported, return the value unchanged.
            return pValue;
        }

        // This uses the String(byte[], hibyte, offset, count) constructor with hibyte 0, so each
        // byte becomes one char from 0 to 255. "é" encoded as UTF-8 is bytes C3 A9, which come
        // back as the two chars "Ã©".
        return new String(array, 0, 0, array.length);
    }

    /**
     * The warning is logged only when a global Nucleus exists.
     */
    private static void checkIfDynamoAppServerSet(String pMethodName)
    {
        if (! sDynamoAppServerSet) {
            Nucleus n = Nucleus.getGlobalNucleus();
            if (n != null) n.logWarning("An attempt has been made to use " +
                               "ServletUtil." +
                               pMethodName +
                               "() before this property has been set.");
        }
    }

    /**
     * Returns true if we're running inside a Dynamo J2EE server.
     */
    public static boolean isDynamoJ2EEServer() {
      // A resolved AppServerConfig takes priority over the flag set by setIsDynamoAppserver.
      AppServerConfig c = getAppServerConfig();
      
      if (c != null) {
	return c.isDynamo();
      }

      return sDynamoAppServer;
    }

    /**
     * Note that this is a little bit misnamed.  It handles other
     * data than the content type, such as the contents of the Expires
     * or Content-Language headers, but those are intentionally ignored
     * here, since all we are interested in is the charset.
     *
     * @param pMimeType The contents of the Content-Type header  This
     *        should be in the form 'text/html; http-equiv="Content-Type"
     *        content="text/html; charset=ISO-8859-1".
     * @return The character encoding for the content returned in
     *         pMimeType.
     */
    public static String getContentCharset(String pMimeType)
    {
      return getContentCharset(pMimeType, DEFAULT_CHARACTER_ENCODING);
    }

    /**
     * This method returns the given default value in the case where
     * the charset cannot be determined.
     *
     * Note that this is a little bit misnamed.  It handles other
     * data than the content type, such as the contents of the Expires
     * or Content-Language headers, but those are intentionally ignored
     * here, since all we are interested in is the charset.
     *
     * @param pMimeType The contents of the Content-Type header  This
     *	  should be in the form "text/html; http-equiv="Content-Type"
     *	  content="text/html; charset=ISO-8859-1".
     * @return The character encoding for the content returned in
     *	   pMimeType.
     */
    public static String getContentCharset(String pMimeType, String pDefault)
    {
        String retval = pDefault;
        String mimeType = pMimeType;

        if (mimeType == null)
            return retval;

        int index = 0;

        // Only a ';' after position 0 starts a parameter. Every parameter is checked, so the last
        // charset in the value wins.
        while ((index = mimeType.indexOf(';')) > 0)
        {
            mimeType = mimeType.substring(index + 1);
            index = mimeType.indexOf('=');

            // The parameter name is compared case-insensitively, while the charset value keeps its
            // case.
            String attribute = mimeType.substring(0, index).trim().toLowerCase();

            if ("charset".equals(attribute))
            {
                retval = mimeType.substring(index + 1);

                if ((index = retval.indexOf(';')) > 0)
                    retval = retval.substring(0, index);

                retval = retval.trim();

                // A quoted value ends at the first quote that has no backslash before it.
                // charset="UTF-8" gives UTF-8.
                if (retval.charAt(0) == '"')
                {
                    index = 1;
                    do {
                        index = retval.indexOf('"', index);
                    } while ((index > 0) && (retval.charAt(index - 1) == '\\'));

                    if (index > 0)
                        retval = retval.substring(1, index);
                    else
                        retval = DEFAULT_CHARACTER_ENCODING;
                } 
                else if ((index = retval.indexOf('(')) > 0)
                    retval = retval.substring(0, index).trim();
            }
        }

        // Only the exact lower-case "us-ascii" is mapped. "US-ASCII" is returned unchanged.
        if (retval != null && "us-ascii".equals(retval))
            retval = "ASCII";

        return retval;

    }


    public static boolean isPageFilterEnabled(DynamoHttpServletRequest pRequest) 
    {
      if (pRequest.getAttribute(PAGE_FILTER_ENABLED) != null){
  	return true;
      }
      else {
       	return false;
      }
    }

    public static synchronized void setIsDynamoAppserver(boolean pDynamoAppServer)  {
      sDynamoAppServer = pDynamoAppServer;
      sDynamoAppServerSet = true;
      String strAppServer = DynamoEnv.getProperty(APPSERVER_NAME);
      
      // Flags are only ever set to true here. A Dynamo server leaves the WebSphere and WebLogic
      // flags untouched.
      if (pDynamoAppServer)  {
        if ((strAppServer != null) && (!strAppServer.equals("dynamo"))) {
          error("System property " + APPSERVER_NAME + " should be dynamo but " + "it is " + strAppServer);
        }
      }  else if ("websphere".equals(strAppServer)) {
        sIsWebSphere = true;
      } else if ("weblogic".equals(strAppServer)) {
        sIsWebLogic = true;
      }
    }
    
    static AppServerConfig sAppServerConfig = null;
    
    public static AppServerConfig getAppServerConfig() {
      // A missing Nucleus is not cached, so the lookup is retried. Once resolved, the config is
      // kept for good.
      if (sAppServerConfig == null) {
        Nucleus n = Nucleus.getGlobalNucleus();
        
        if (n == null) {
          return sAppServerConfig;
        }
        
        sAppServerConfig = (AppServerConfig)n.resolveName(APPSERVER_CONFIG_NUCLEUS_PATH);
      }
      
      return sAppServerConfig;
    }

    public static boolean isWebLogic()  {
      AppServerConfig c = getAppServerConfig();

      if (c != null) {
	return c.isWeblogic();
      }
      // Falls back to the static flag and warns if setIsDynamoAppserver has not been called yet.
      checkIfDynamoAppServerSet("isWebLogic");
      return sIsWebLogic;
    }

    public static boolean isGenericJ2EEServer() {
      AppServerConfig c = getAppServerConfig();

      if (c != null) {
	return c.isGeneric();
      }

      return false;
    }

    public static boolean isJBoss() {
      AppServerConfig c = getAppServerConfig();

      if (c != null) {
	return c.isJBoss();
      }

      return false;
    }
    
    public static synchronized void setIsJBoss5(boolean pIsJboss5) {
        sIsJboss5 = pIsJboss5;
    }

    public static boolean isJBoss5() {
        return sIsJboss5;
    }
    
    public static boolean isWebSphere() {
      AppServerConfig c = getAppServerConfig();

      if (c != null) {
	return c.isWebsphere();
      }

      checkIfDynamoAppServerSet("isWebSphere");
      return sIsWebSphere;
    }

    private static void debug(Object pStatement) {
      Nucleus.getGlobalNucleus().logDebug("ServletUtil " + pStatement);
    }
    
    private static void error(Object pStatement) {
      Nucleus.getGlobalNucleus().logError("ServletUtil " + pStatement);
    }
    
    private static void warning(Object pStatement) {
      if (Nucleus.getGlobalNucleus().isLoggingWarning()) {
        Nucleus.getGlobalNucleus().logWarning("ServletUtil " + pStatement);
      }
    }

    private static void warning(Throwable pException) {
      if (Nucleus.getGlobalNucleus().isLoggingWarning()) {
        Nucleus.getGlobalNucleus().logWarning("ServletUtil " + pException,pException);
      }
    }

    public static boolean inInclude(ServletRequest pRequest) {
      boolean isInInclude = false;
      if(null!=pRequest.getAttribute ("javax.servlet.include.request_uri")) {
	   isInInclude = true;
      } 
      return isInInclude;
    }



    /**
     * Gets a RequestDispatcher for the local application. 
     * @param pPath Path of the resource URI of the target server relative
     *   to the URI associated with the request for the current
     *   HttpServlet. If it does not begin with a "/" it is resolved
     *   relative to the current request.
     * @return A RequestDispatcher for the local application
     */
    public static RequestDispatcher 
      getLocalRequestDispatcher (HttpServletRequest pRequest, 
				 String pPath) {
      return getRequestDispatcher (pRequest, null, pPath);
    }



    /**
     * Gets a RequestDispatcher for either a local or a foreign
     * application. 
     * @param pContextPath Path that specifies the context of the
     * target application or null, if the target application is the current 
     * application.
     * @param pPath Path of the resource URI of the target server relative
     *   to the URI associated with the request for the current
     *   HttpServlet. If <code>pContextPath</code> is null and the
     *   pathname does not begin with a "/", it is interpreted as relative
     *   to the current request. Otherwise, the
     *   target context is that of the application specified by
     *   <code>pContextPath</code> and the pathname must begin with a
     *   "/" indicating the root directory of that context.
     * @return A RequestDispatcher for the target application.
     */
    public static RequestDispatcher 
      getRequestDispatcher (HttpServletRequest pRequest, 
			    String pContextPath, String pPath) {
      // A context path makes pPath count as absolute in that context. Otherwise a path without '/'
      // is resolved against the current page's directory.
      boolean isAbsolute = (pContextPath != null) ? 
	true :
	pPath.startsWith ("/");
      String page = pPath;
      if (!isAbsolute) {
	boolean bInInclude = inInclude (pRequest);

	String curServletPath =
	  getCurrentServletPath (pRequest, bInInclude);
	
	String curPathInfo =
	  getCurrentPathInfo (pRequest, bInInclude);
	
	String curRelURI;
	if (curServletPath == null)
	    curRelURI = curPathInfo;
	else
	  curRelURI = curServletPath + curPathInfo;
	
	curRelURI = URLUtils.URIDirectory (curRelURI);
	page = URLUtils.resolvePureRelativePath (page, curRelURI);
      }

      if (pContextPath == null)  {
	return pRequest.getRequestDispatcher (page);
      } else  {
	ServletContext context =
	  Nucleus.getGlobalNucleus ().getContext (pContextPath);
	
	// An unknown context path gives null.
	if (context == null)
	  return null;

	return context.getRequestDispatcher (page);
      }
    }

    

    /**
     * Includes the response from the resource as specified in the constructor
     * of this RequestDispatcher in the response.
     * @param pDispatcher An include RequestDispatcher
     * @param pRequest The current HttpServletRequest
     * @param pResponse The current HttpServletResponse
     */
    public static void invokeInclude (RequestDispatcher pDispatcher,
				      ServletRequest pRequest,
				      ServletResponse pResponse)
      throws IOException, ServletException {
      HttpServletRequest request = null;
      HttpServletResponse response = null;

      // The include is done with the container objects held inside the Dynamo wrapper, and the
      // wrapper is pointed back at them afterwards in case the include swapped them.
      DynamoHttpServletRequest dreq =  
	(DynamoHttpServletRequest)pRequest.getAttribute("atg.servlet.request");
      if (dreq != null) {
	request = dreq.getRequest ();
	response = dreq.getResponse ().getResponse ();
      }

      try  {
	pDispatcher.include (request, response);
      } finally  {
	if (request != null) {
	  dreq.swapRequest (request);
	  dreq.getResponse ().swapResponse (response);
	}
      }
    }



  
  /**
   * Includes output in the response from the resource as specified
   * in the constructor of this RequestDispatcher without triggering
   * the flush() of the response.
   *
   * @param pDispatcher RequestDispatcher to process the include
   * @param pRequest Current servlet request
   * @param pResponse Current servlet response
   **/
    public static void invokeNoFlushInclude (RequestDispatcher pDispatcher,
				    ServletRequest pRequest,
				    ServletResponse pResponse)
      throws IOException, ServletException {
        
        // Unlike invokeInclude, this uses the objects it is given and then syncs the Dynamo
        // wrapper to them.
        pDispatcher.include(pRequest, pResponse);
	
        // swap request/response instances after the include
        updateRequestResponse(pRequest, pResponse);
    }


    /**
     * Returns an absolute URL based on the current servlet, request
     * and session context.
     */
    public static String makeURIAbsoluteURL(String pLocation,
                                            DynamoHttpServletRequest pRequest) {
        String strURI = makeURIAbsolute(pLocation,
                pRequest,
                pRequest.getEncodeContextPathMode(),
                pRequest.getEncodeServletPath());

        return prependSchemeAndHost(pRequest, strURI);
    }

    /**
     * Alternate API, for passing in arguments in case a request-wrapper is used.
     *
     */
    public static String makeURIAbsoluteURL(String pLocation,
                                            HttpServletRequest pRequest,
                                            int pEncodeContextPathMode,
                                            boolean pEncodeServletPath) {

        String strURI = makeURIAbsolute(pLocation,
                pRequest,
                pEncodeContextPathMode,
                pEncodeServletPath);

        return prependSchemeAndHost(pRequest, strURI);

    }


    public static String prependSchemeAndHost(HttpServletRequest pRequest,
            String pURI) {
        String strHostHeader = getHostHeader(pRequest);
        int iPort = pRequest.getServerPort();
        String strHost = pRequest.getServerName();

        if (strHostHeader != null) {

            // getHostHeader returns a header only when its port matches the server port, so the
            // parse below cannot see a foreign port.
            int idxColon = strHostHeader.indexOf(":");
            if (-1 == idxColon)
            {
                strHost = strHostHeader;
            }
            else
            {
                strHost = strHostHeader.substring(0, idxColon);
                String strPort = strHostHeader.substring(idxColon + 1);
                iPort = Integer.parseInt(strPort);
            }
        }

        return prependSchemeAndHost(pRequest.getScheme(),
                strHost,
                iPort,
                pURI);

    }

    public static String prependSchemeAndHost(String pScheme,
            String pHost,
            int pPort,
            String pURI) {

        StringBuffer strbuf = new StringBuffer();
        strbuf.append(pScheme);
        strbuf.append("://");
        strbuf.append(pHost);
        if ((pPort != 80 && pScheme.equals("http")) ||
                (pPort != 443 && pScheme.equals("https"))) {
            strbuf.append(':');
            strbuf.append(pPort);
        }
        strbuf.append(pURI);
        return strbuf.toString();
    }

    /**
     * Returns an absolutized URI based on the current servlet, request
     * and session context.
     */
    public static String makeURIAbsolute(String pLocation,
                                         DynamoHttpServletRequest pRequest) {

        return makeURIAbsolute(pLocation,
                pRequest,
                pRequest.getEncodeContextPathMode(),
                pRequest.getEncodeServletPath());
    }

    /**
     * Alternate API, for passing in arguments in case a request-wrapper is used.
     * An encode context path mode of 0 leaves the context path off absolute
     * locations; mode 2 keeps a context path already present in the location.
     */
    public static String makeURIAbsolute(String pLocation,
            HttpServletRequest pRequest,
            int pEncodeContextPathMode,
            boolean pEncodeServletPath)
    {
        // Only scheme-less locations are rewritten. Absolute URLs come back unchanged.
        if (URLUtils.isRelative(pLocation))
        {
            boolean bInInclude = inInclude(pRequest);
            boolean bLocationIsRelative = !pLocation.startsWith("/");
            StringBuffer prefix = null;

            // A relative location always gets context path, servlet path and the directory of the
            // current path info put in front. With context path "/shop", no servlet path and path
            // info "/cat/list.jsp", "item.jsp" is resolved against "/shop/cat/".
            if (bLocationIsRelative) {
                // A context path recorded before a forward wins over the current one, so links
                // keep pointing into the context the browser asked for.
                String preForwardContextPath =
                    (String)pRequest.getAttribute(PRE_FORWARD_CONTEXT_PATH_ATTR);
                String cp = null;
                if (preForwardContextPath != null) {
                    cp = preForwardContextPath;
                }
                else
                    cp = getCurrentContextPath (pRequest, bInInclude);

                if (cp != null && (cp.length() > 0)) {
                    prefix = new StringBuffer(pLocation.length() + 32);
                    prefix.append(cp);
                }
                // Since the location is not absolute, we need to preserve the
                // current servlet path.
                pEncodeServletPath = true;
            }
            else if (pEncodeContextPathMode != DynamoHttpServletRequest.ENCODE_NONE) {
                String preForwardContextPath =
                    (String)pRequest.getAttribute(PRE_FORWARD_CONTEXT_PATH_ATTR);
                String cp = null;
                if (preForwardContextPath != null) {
                    cp = preForwardContextPath;
                }
                else
                    cp = getCurrentContextPath (pRequest, bInInclude);

                // If this app is running in a specific context, then slap on
                // the context and servlet paths, at least, to base the
                // relative path.
                if (cp != null && (cp.length() > 0)) {
                    // In mode 2 a location that already starts with the context path is left
                    // unprefixed, and no servlet path is added either.
                    if (pEncodeContextPathMode == DynamoHttpServletRequest.ENCODE_IF_NOT_THERE &&
                        pLocation.startsWith(cp))
                    {
                        // The context is already here, so the servlet path
                        // is not added either.
                        pEncodeServletPath = false;
                    }
                    else {
                        // We are just going to start the URL with the context
                        // path.
                        prefix = new StringBuffer(pLocation.length() + 32);
                        prefix.append(cp);
                    }
                }
                else if (pEncodeContextPathMode == DynamoHttpServletRequest.ENCODE_IF_NOT_THERE && pEncodeServletPath) 
                {
                    String sp = getCurrentServletPath (pRequest, bInInclude);
                    if (sp != null && sp.length() > 0 && 
                      pLocation.startsWith(sp)) {
                        // The servlet path is already in the location.
                        pEncodeServletPath = false;
                    }
                }
            }

            if (pEncodeServletPath) {
                String sp = getCurrentServletPath (pRequest, bInInclude);
                if (sp != null && sp.length() > 0)  {
                    if (prefix == null) prefix = new StringBuffer(pLocation.length() + 32);
                    prefix.append(sp);
                }
            }

            if (bLocationIsRelative) {
                String pi = getCurrentPathInfo (pRequest, bInInclude);

                String currentURI;
                if (prefix == null)
                    currentURI = pi;
                else  {
                    if (pi != null)  {
                        prefix.append(pi);
                    }
                    
                    currentURI = prefix.toString();
                }
                String uriDirectory = URLUtils.URIDirectory(currentURI);
                // With no usable current URI, relative locations resolve against the root.
                if (uriDirectory == null) uriDirectory = "/";
                    pLocation =
                        URLUtils.resolvePureRelativePath(pLocation,
                                uriDirectory);
            }
            else if (prefix != null) {
                prefix.append(pLocation);
                pLocation = prefix.toString();
            }
        } // pLocation is relative

        return pLocation;
    }

    /**
     * Returns HOST: header value only if the header value's port
     * matches the request's.  Otherwise return null.
     */
    public static String getHostHeader(HttpServletRequest pRequest)
    {
	// "h:8080" is kept only when the server port is 8080. A header without a port is always kept.
	String hostHeader = pRequest.getHeader("HOST");
	if (hostHeader != null) {
	    int ix = hostHeader.indexOf(":");
	    if (ix != -1) {
		String portStr = hostHeader.substring (ix + 1);

		if (!portStr.equalsIgnoreCase(String.valueOf(pRequest.
							     getServerPort()))) {
		    hostHeader = null;
		}
	    }
	}
	return hostHeader;
    }

    /**
     * Returns a URL to represent a redirect relative to the current
     * context. If request is using URL rewriting, the session's id component
     * will be added.
     */
    public static String processRedirectURL(String pPath,
                                            DynamoHttpServletRequest pRequest,
                                            boolean pEncodeSessionId) {
        
        // do nothing if its not a relative URL
        if (!URLUtils.isRelative(pPath))
            return pPath;
        // otherwise, if its relative, resolve it against the
        // current request by building the absolute URL
        StringBuffer url = new StringBuffer();
        String scheme = pRequest.getScheme();
        int port = pRequest.getServerPort();
        String urlPath = pRequest.getRequestURI();
        String hostHeader = getHostHeader(pRequest);

        url.append(scheme);
        url.append("://");

		if(hostHeader == null) {
            url.append(pRequest.getServerName());
            if ((scheme.equals("http") && port != 80) ||
                    (scheme.equals("https") && port != 443)) 
			{
                    url.append(':');
                    url.append(pRequest.getServerPort());
            }
		}
		else {
			url.append(hostHeader);
		}

        // A relative path is resolved against the directory of the request URI: "/a/b.jsp" with
        // "c.jsp" gives ".../a/c.jsp".
        if (pPath.startsWith("/")) {
            url.append(pPath);
        }
        else {
            int lastSlash = urlPath.lastIndexOf('/');
            if (lastSlash == -1) {
                url.append('/');
                url.append(pPath);
            }
            else {
                url.append(urlPath.substring(0, lastSlash));
                url.append('/');
                url.append(pPath);
            }
        }

        pPath = url.toString();

        // encode the session id into the URL if requested
        if (pEncodeSessionId && (hostHeader==null || isUsingURLRewriting(pRequest))) {
            HttpSessionRequest sreq = pRequest.getSessionRequest();
            if (sreq != null) {
                if (pPath.indexOf(SessionManager.URL_SESSIONID_SPECIFIER) == -1) {
                    pPath = sreq.encodeRedirectURL(pPath);
                }
            }
        }

        return pPath;
    }


    /**
     * Case-sensitive, and true only for two different names among ISO-8859-1, ASCII and US-ASCII.
     * Two equal names give false.
     */
    public static boolean isEquivalentCharset(String pOldCharset, String pNewCharset)
    {
        if (pOldCharset.equals("ISO-8859-1")) {
            return pNewCharset.equals("ASCII") || pNewCharset.equals("US-ASCII");
        }

        if (pOldCharset.equals("ASCII")) {
            return pNewCharset.equals("ISO-8859-1") || pNewCharset.equals("US-ASCII");
        }

        if (pOldCharset.equals("US-ASCII")) {
            return pNewCharset.equals("ASCII") || pNewCharset.equals("ISO-8859-1");
        }

        return false;
    }

    public static boolean checkIsSingleByteEncoding(String pEncoding)
    {
        if (DEFAULT_CHARACTER_ENCODING.equals(pEncoding) ||
            "ASCII".equals(pEncoding) ||
            "US-ASCII".equals(pEncoding)) {
            return true;
        }
        else {
            return false;
        }
    }


    public static boolean checkIsSingleByteEncodingIgnoringCase(String pEncoding)
    {
        if (DEFAULT_CHARACTER_ENCODING.equalsIgnoreCase(pEncoding) ||
            "ASCII".equalsIgnoreCase(pEncoding) ||
            "US-ASCII".equalsIgnoreCase(pEncoding)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Null is never valid. Names found invalid are cached, so repeated checks skip building a
     * reader.
     */
    public static boolean checkIsValidCharacterEncoding(String pEncoding)
    {
        if (pEncoding == null) return false;

        Boolean bInTable = Boolean.FALSE;

        if ((bInTable = (Boolean) sValidCharacterEncodingsMap.get(pEncoding)) != null) {
            return bInTable.booleanValue();
        } else {
            try {
                // the new InputStreamReader will throw an UnsupportedEncodingException
                // if the Java String provided is not a valid character encoding.
                new InputStreamReader(new ByteArrayInputStream(new byte[0]), pEncoding);
                bInTable = Boolean.TRUE;
            } catch (UnsupportedEncodingException uee) {
                sValidCharacterEncodingsMap.put(pEncoding, Boolean.FALSE);
                bInTable = Boolean.FALSE;
            } catch (NullPointerException npe) {
                // the encoding was already checked for null; treat it as valid
                sValidCharacterEncodingsMap.put(pEncoding, Boolean.TRUE);
                bInTable = Boolean.TRUE;
            }
        }

        return bInTable.booleanValue();
    }

  /**
   * This method is used to return a set of multiple values for the given headerName. The values
   * may not be present with the same name, but instead as a single value with commas between them.
   *
   * This method returns a String if there is a single value to return and no destination
   * vector was passed, or a Vector if there are multiple values.
   *
   * If the passed in vector is null and there are multiple values,
   * the constructed return vector is returned.  If the vector is not null the values
   * are added to it and it is returned.
   *
   */
  public static Object valuesForMultiValuedHeader(String pHeaderName,
                                                  String pHeaderValue,
                                                  Vector pDest) {
    if (mLoggingDebug) debug("servletUtil.valuesForMultiValuedHeader checking header value: " + pHeaderValue);
    // If-Modified-Since is never split because HTTP dates contain a comma. "gzip, deflate" gives
    // ["gzip", "deflate"].
    if (pHeaderValue.indexOf(',') != -1 && ! pHeaderName.equalsIgnoreCase("If-Modified-Since")) {
      if (mLoggingDebug) debug("header value _is_ multi valued:");
      Vector valVec = pDest == null ? new Vector() : pDest;
      String[] vals = StringUtils.splitStringAtCharacterWithQuoting(pHeaderValue, ',');
      for (int i = 0; i < vals.length; i++) {
        if (mLoggingDebug) debug("  - value: " + vals[i]);
        String cleanVal = vals[i].trim();
        // Values are trimmed and empty parts are dropped.
        if (cleanVal.length() > 0) valVec.add(cleanVal);
      }
      return valVec;
    } else {
      if (mLoggingDebug) debug("header value is not multi valued (or is If-Modified-Since)");
      // Returns a String only for a single value with no pDest. Otherwise it returns a Vector.
      if (pDest == null) return pHeaderValue;
      pDest.add(pHeaderValue);
      return pDest;
    }
  }

  static UserTransaction sUserTransactionObject = null;
  static String sUserTransactionURL = "java:comp/UserTransaction";

  /**
   * Sets the location of UserTransaction for the J2EE application. If not set,
   * the default location for the UserTransaction is java:comp/UserTransaction.
   */
  public static void setUserTransactionURL(String pURL) {
    sUserTransactionURL = pURL;
  }



  /**
   * Gets the location of UserTransaction for the J2EE application. If not set,
   * the default location for the UserTransaction is java:comp/UserTransaction.
   */
  public static String getUserTransactionURL() {
    return sUserTransactionURL;
  }


  static boolean sUseExternalTransactionManager = false;

  /**
   * If true, we will always do external transaction management even in dynamo application server.
   */
  public static void setUseExternalTransactionManager(boolean pUseExternalTransactionManager) {
    sUseExternalTransactionManager = pUseExternalTransactionManager;
  }

  /**
   * @return true iff we will always do external transaction management even in dynamo application server.
   */
  public static boolean getUseExternalTransactionManager() {
    return sUseExternalTransactionManager;
  }


  public static InitialContext sWorkingInitialContext = null;

  /**
   * Gets the UserTransaction object, caching it on WebSphere.
   */
  public static UserTransaction getUserTransaction() {
    try {
      // On WebSphere the first object looked up is cached and reused. Elsewhere each call goes
      // through the JNDI pool.
      if (ServletUtil .isWebSphere()) {
        if (sUserTransactionObject != null) return sUserTransactionObject;
        sUserTransactionObject = (UserTransaction)(new InitialContext().lookup(sUserTransactionURL));
        return sUserTransactionObject;
      } else {
        return (UserTransaction)lookupInInitialContext(sUserTransactionURL);
      }
    } catch (NamingException exc) {
      // After a failed lookup the cached WebSphere object is preferred, then the Dynamo path is
      // tried. The error logged is the first failure.
      if (ServletUtil.isWebSphere() && sUserTransactionObject != null) {
        return sUserTransactionObject;
      }
      try {
        return (UserTransaction)lookupInInitialContext(sDynamoUserTransactionURL);
      } catch (NamingException e)   {
        error("*** NamingException calling ServletUtil.getUserTransaction: " + exc);
	error(StackTraceUtils.getStackTrace (exc, -1, -1));
        return null;
      }
    }
  }

  static String sDynamoUserTransactionURL = "dynamo:/atg/dynamo/transaction/UserTransaction";


/**
 * Get the parameter delimiter based on the mime type of the request.
 **/
public static String getParamDelimiter(DynamoHttpServletRequest pReq)
{
    String paramDelimiter = null;
  // An explicit request attribute chooses between &amp; and &.
  Boolean boolUseXmlParamDelimiter = (Boolean)pReq.getAttribute(USE_XML_PARAM_DELIMITER);
  // A request attribute, when present, overrides the delimiter from the mime-type map.
  if (boolUseXmlParamDelimiter != null) {
     if (boolUseXmlParamDelimiter.booleanValue()) {
          paramDelimiter = "&amp;";
     }
     else {
          paramDelimiter = "&";
     }
     return paramDelimiter;
  }

  try {
  PageCompileServlet pageCompile = getPageCompileServlet(pReq);
  String requestMimeType = pReq.getMimeType();
  paramDelimiter = pageCompile.getMimeToParamDelimiterMap().getProperty(requestMimeType);
  }
  catch (ServletException e) {
  error (e);
  }
  //then just apply the default & here
  if (paramDelimiter == null) {
      paramDelimiter = "&";
  }
  return paramDelimiter;
}

/**
 * Handle an IOException that occurred when running in a JSP Tag.
 * The java.io.IOException should be handled by calling this method and
 * if appropriate re-throwing the IOContainerJspException that wraps it.
 * 
 * @param pIOException The IOException caught when running a JSP Tag method.
 * @throws JspException If the server is Dynamo or JBoss, then the original
 *            IOException is wrapped in a JspException and re-thrown as a
 *            IOContainerJspException.
 */
public static void handleJspTagIOException(
                                        IOException pIOException) 
                                                 throws JspException {
  handleJspTagIOException(null, pIOException);
}

/**
 * Handle an IOException that occurred when running in a JSP Tag.
 * The java.io.IOException should be handled by calling this method and
 * if appropriate re-throwing the IOContainerJspException that wraps it.
 * 
 * @param pMessage An extra message to add on to the IOContainerJspException.
 * @param pIOException The IOException caught when running a JSP Tag method.
 * @throws JspException If the server is Dynamo or JBoss, then the original
 *            IOException is wrapped in a JspException and re-thrown as a
 *            IOContainerJspException.
 */
public static void handleJspTagIOException(String pMessage, 
                                        IOException pIOException) 
                                                 throws JspException {
  // On other servers the IOException is dropped here and the tag carries on.
  if (!isDynamoJ2EEServer() && !isJBoss()) {
    return;
  }
  throw(new IOContainerJspException(pMessage, pIOException));
}

  public Tag checkOutTag (TagManager pTagManager, TagWrapper[] pWrappers,
			  int pIndex, String pAttSet)
       throws IllegalAccessException, InstantiationException
  {
    pWrappers[pIndex] = pTagManager.checkOutTag (pAttSet);

    return pWrappers[pIndex].getTag ();
  }

  public static Tag checkOutInitTag (TagManager pTagManager,
				     TagWrapper[] pWrappers,
				     int pIndex,
                                     String pAttSet, 
				     PageContext pPageContext,
				     Tag pParentTag)
       throws IllegalAccessException, InstantiationException
  {
    pWrappers[pIndex] = pTagManager.checkOutTag (pAttSet);

    Tag tag = pWrappers[pIndex].getTag ();

    tag.setPageContext (pPageContext);
    tag.setParent (pParentTag);

    return tag;
  }


  public static Tag initTag (Tag pTag,
			     Tag[] pTags,
			     int pIndex,
			     PageContext pPageContext,
			     Tag pParentTag) 
       throws IllegalAccessException, InstantiationException
  {
    pTags[pIndex] = pTag;

    pTag.setPageContext (pPageContext);
    pTag.setParent (pParentTag);

    return pTag;
  }


  public static void checkInTag (TagWrapper[] pWrappers, int pIndex)
  {
    TagWrapper wrapper = pWrappers[pIndex];

    // The slot is cleared before checkIn, so cleanUpTags will not check in the same wrapper again
    // if checkIn throws.
    pWrappers[pIndex] = null;

    wrapper.checkIn ();
  }


  public static void releaseTag (Tag[] pTags, int pIndex)
  {
    Tag tag = pTags[pIndex];

    // The slot is cleared before release, so cleanUpTags will not release this tag a second time.
    pTags[pIndex] = null;

    tag.release();
  }


  /**
   * Every non-null wrapper is checked in and its slot cleared, even after a failure. Only the
   * first Throwable is returned.
   */
  public static Throwable cleanUpTags (TagWrapper[] pWrappers)
  {
    int len = pWrappers.length;
    Throwable e = null;

    for (int i = 0; i < len; i++) {
      if (pWrappers[i] != null) {
	Throwable eNew = pWrappers[i].checkInLogException ();

	if ((eNew != null) && (e == null))
	  e = eNew;

	pWrappers[i] = null;
      }
    }

    return e;
  }


  public static Throwable cleanUpTags (Tag[] pTags)
  {
    int len = pTags.length;
    Throwable e = null;

    for (int i = 0; i < len; i++) {
      if (pTags[i] != null) {

        try {
          pTags[i].release();
        } catch (ThreadDeath e2) {
          throw e2;
        } catch (Throwable e2) {
          if (e == null)
            e = e2;
        }

	pTags[i] = null;
      }
    }

    return e;
  }



  /**
   * pBodyContentsPushed records which slots have a pushed body so popBodyContents can unwind
   * exactly those. A repeated push only prints a warning and still pushes.
   */
  public static JspWriter pushBody (PageContext pPageContext,
                                    boolean[] pBodyContentsPushed,
				    int pIndex)
  {
    if (pBodyContentsPushed[pIndex])
      System.out.println ("Warning: looks like " + pIndex + " was already " +
			  "pushed.");

    pBodyContentsPushed[pIndex] = true;

    return pPageContext.pushBody ();
  }


  public static JspWriter popBody (PageContext pPageContext,
                                   boolean[] pBodyContentsPushed,
			           int pIndex)
  {
    if (! pBodyContentsPushed[pIndex])
      System.out.println ("Warning: doesn't look like " + pIndex + " was " +
			  "pushed;");

    pBodyContentsPushed[pIndex] = false;

    return pPageContext.popBody ();
  }


  /**
   * Pops one body for each flagged slot in ascending index order and returns the writer from the
   * last pop, or pOut if nothing was flagged.
   */
  public static JspWriter popBodyContents (PageContext pPageContext,
				           JspWriter pOut,
                                           boolean[] pBodyContentsPushed)
  {
    int len = pBodyContentsPushed.length;
    JspWriter writerResult = pOut;

    for (int i = 0; i < len; i++) {
      if (pBodyContentsPushed[i])  {
	pBodyContentsPushed[i] = false;

	writerResult = pPageContext.popBody ();
      }
    }

    return writerResult;
  }


  public static JspWriter popBodyContents (PageContext pPageContext,
				           JspWriter pOut,
                                           boolean[] pBodyContentsPushed,
				           int pFromIndex, int pToIndex)
  {
    // Both bounds are inclusive: from 2 to 4 covers slots 2, 3 and 4.
    if (pFromIndex > pToIndex)
      throw new IllegalArgumentException ("to must be >= from");

    JspWriter writerResult = pOut;

    for (int i = pFromIndex; i <= pToIndex; i++) {
      if (pBodyContentsPushed[i])  {
	pBodyContentsPushed[i] = false;

	writerResult = pPageContext.popBody ();
      }
    }

    return writerResult;
  }

  /**
   * Method to locate and return the DropletEventServlet at the
   * given componentPath in the global Nucleus or throw an exception
   * if not found
   */
  private static DropletEventServlet getDropletEventServlet(String pPath)
    throws ServletException
  {
    DropletEventServlet des = null;
    try  {
      des = (DropletEventServlet)
        Nucleus.getGlobalNucleus().resolveName(pPath);
      
      if (des == null)  {
        throw new ServletException(
            MessageFormat.format("CANT_FIND_DROPLET_EVENT_SERVLET", pPath));
      }
      
      return des;
    } catch (ClassCastException exc) {
      throw new ServletException(
        MessageFormat.format("CANT_FIND_DROPLET_EVENT_SERVLET", pPath)+": "+exc);
    }
  } 

  /**
   * Locates, and caches, the DropletEventServlet instance in the global Nucleus.
   * If the dropletevent servlet is not found, an exception is thrown.
   **/
  public static DropletEventServlet getDropletEventServlet()
    throws ServletException
  {
    String desName = null;
    DropletEventServlet des = null;

    DynamoHttpServletRequest request = getCurrentRequest();
    
    // A pipeline request and a DAF request each get their own servlet. Each is resolved once and
    // cached for the whole JVM.
    if (isDynamoJ2EEServer() || request.isDynamoPipeline())  {
      if (sDropletEventServlet == null)  {
        sDropletEventServlet =
          getDropletEventServlet (DROPLET_EVENT_SERVLET_NAME);
      }
 
      return sDropletEventServlet;
    } else {
      if (sDAFDropletEventServlet == null)  {
        sDAFDropletEventServlet =
	  getDropletEventServlet (DAF_DROPLET_EVENT_SERVLET_NAME);
      }

      return sDAFDropletEventServlet;
    }
  }

  /**
   * return the nucleus component WindowScopeSession, resolved from the
   * current request.
   * @return WindowScopeSession object
   **/
  public static WindowScopeSession getWindowSession() {
    // Resolved through the current request, so it needs a current request.
    return (WindowScopeSession)getCurrentRequest().
      resolveName(WINDOW_SESSION_NAME);
  }

  /**
   * Locates, and caches, the PageCompileServlet instance in the
   * attribute "atg.servlet.pagecompile.PageCompileServlet" or the 
   * request's name resolution.  If the pagecompile servlet is not found,
   * an exception is thrown.
   **/
   static PageCompileServlet getPageCompileServlet (DynamoHttpServletRequest pRequest)
                   throws ServletException
   {
     // The servlet is looked up once per request and then stored as a request attribute.
     PageCompileServlet pageCompile =
       (PageCompileServlet)pRequest.getAttribute("atg.servlet.pagecompile.PageCompileServlet");

     if(pageCompile == null) {
       pageCompile =
       ((PageCompileServlet)pRequest.resolveName ("/atg/dynamo/servlet/pagecompile/PageCompileServlet"));
       
       if (pageCompile != null) pRequest.setAttribute("atg.servlet.pagecompile.PageCompileServlet", pageCompile);
     }
     
     if (pageCompile == null) {
       throw new ServletException ("Can't find PageCompileServlet in pipeline.");
     }

     return pageCompile;
   }


    /**
     * Sets the current parent session id as a request attribute.
     */
    public static void setParentSessionIdRequestAttribute(HttpServletRequest pRequest, String pParentSessionId) {
        // A null id removes the attribute.
        if (pParentSessionId == null)
            pRequest.removeAttribute(PARENT_SESSION_ID_ATTR);
        else
            pRequest.setAttribute(PARENT_SESSION_ID_ATTR, pParentSessionId);
    }

    /**
     * Sets the current parent session id as a session attribute.
     */
    public static void setParentSessionIdAttribute(HttpSession pSession, String pParentSessionId) {
        // A null id removes the attribute rather than storing a holder with no id.
        if (pParentSessionId == null)
            pSession.removeAttribute(PARENT_SESSION_ID_ATTR);
        else
            pSession.setAttribute(PARENT_SESSION_ID_ATTR, new ParentSessionIdHolder(pParentSessionId));
    }

    /**
     * Looks up the parent session id on the request, or if not there,
     * looks it up for a session attribute. Equivalent to
     * getParentSessionIdFromAttribute(pRequest, pSession, false).
     */
    public static String getParentSessionIdFromAttribute(HttpServletRequest pRequest, HttpSession pSession) {
        return getParentSessionIdFromAttribute(pRequest, pSession, false);
    }

    /**
     * Looks up the parent session id on the request, or if not there,
     * looks it up off a session attribute, and copies it to the
     * request, if specified by the caller.
     */
    public static String getParentSessionIdFromAttribute(HttpServletRequest pRequest, HttpSession pSession, boolean pCopyToRequest)
    {
        String strParentSessionId = null;

        // The request attribute holds a plain String, while the session attribute holds a
        // ParentSessionIdHolder.
        if (pRequest != null)
            strParentSessionId = (String)pRequest.getAttribute(PARENT_SESSION_ID_ATTR);
        if (strParentSessionId == null && pSession != null) {
            strParentSessionId = getParentSessionIdFromAttribute(pSession);
            // Copying to the request lets later lookups in this request skip the session.
            if (pCopyToRequest && strParentSessionId != null && pRequest != null)
                pRequest.setAttribute(PARENT_SESSION_ID_ATTR, strParentSessionId);
        }
        return strParentSessionId;
    }
            
    /**
     * Looks up the parent session id off the session attributes only.
     * This method also will work with a pSession that is not a
     * SessionData object, but is a regular HttpSession instance.
     * However, it will not check the request attributes.
     */
    public static String getParentSessionIdFromAttribute(HttpSession pSession)
    {
        if (pSession == null) return null;
        ParentSessionIdHolder holder = (ParentSessionIdHolder) pSession.
            getAttribute(PARENT_SESSION_ID_ATTR);
        if (holder == null) return null;
        return holder.getParentSessionId();
    }


    /**
     * wraps the parent session id object
     */
    static class ParentSessionIdHolder implements Serializable
    {

        /**
         * The field is transient, so a holder read back after serialization returns null.
         */
        transient String mParentSessionId;

        public ParentSessionIdHolder(String pParentSessionId)
        {
            mParentSessionId = pParentSessionId;
        }

        public String getParentSessionId()
        {
            return mParentSessionId;
        }

        @Override
        public String toString()
        {
            return getClass().getName() + "(" + mParentSessionId + ")";
        }

    }

}
