package atg.nucleus;

import atg.applauncher.AppLauncher;
import atg.applauncher.AppLauncherException;
import atg.applauncher.AppModuleManager;
import atg.applauncher.MultiInstallLocalAppModuleManager;
import atg.applauncher.SearchPathLocalAppModuleManager;
import atg.core.net.URLUtils;
import atg.service.dynamo.LangLicense;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

/**
 * Resolves property expressions such as
 * "webApplicationResource:?contextRoot=dafpipeline&uriPath=/x.xml". The part before the query
 * arguments selects a registered ExpressionHandler, which turns the arguments into a value.
 */
public class PropertyExpressionParser {
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PropertyExpressionParser.java#2 $$Change: 651448 $";

    /**
     * Loaded on first use in getResource rather than at class initialization.
     */
    static ResourceBundle sResourceBundle = null;

    /** The list of registered handlers for property expressions */
    static Map sExpressionHandlers = new ConcurrentHashMap();

    /**
     * Set once the default handlers are in the map. registerHandler checks it so the defaults go
     * in before any custom handler.
     */
    static boolean sHaveRegistered = false;

    static {
        registerHandlers();
    }
    
    /**
     * This function registers the default property expression handlers
     */
    public static void registerHandlers() {
        // Calling this again puts the defaults back and replaces any custom handler registered
        // under the same base URI.
        synchronized (sExpressionHandlers) {
            ExpressionHandler handler;

            handler = new AppModuleResourceExpressionHandler();
            // The map is keyed by getBaseURI(), so a later put with the same key replaces the
            // earlier handler.
            sExpressionHandlers.put(handler.getBaseURI(), handler);

            handler = new DataDirResourceExpressionHandler();
            sExpressionHandlers.put(handler.getBaseURI(), handler);

            handler = new ServletUriPathPropertyExpressionParser();
            sExpressionHandlers.put(handler.getBaseURI(), handler);

            handler = new DataDirHomeResourceExpressionHandler();
            sExpressionHandlers.put(handler.getBaseURI(), handler);

            handler = new DafJ2eeAppsRootExpressionHandler();
            sExpressionHandlers.put(handler.getBaseURI(), handler);

            sHaveRegistered = true;
        }
    }
    
    /** Register new handler in the list of handlers */
    public static void
    registerHandler(ExpressionHandler pHandler) {
        synchronized (sExpressionHandlers) {
            if (!sHaveRegistered) {
                registerHandlers();
            }
        }
        // This put is outside the lock. If two handlers share a base URI, the one registered last
        // wins.
        sExpressionHandlers.put(pHandler.getBaseURI(), pHandler);
    }

    public static String
    evaluateExpression(String pExpression) {
        // An expression that is itself a DynamoEnv property name resolves to that property's value
        // before any handler is tried.
        String value = DynamoEnv.getProperty(pExpression);

        if (value != null)
            return value;

        String baseURI = URLUtils.stripURIArgs(pExpression);

        String query = "";

        // Only the text after the first '?' is the query. With no '?', or a '?' at index 0, the
        // query stays empty.
        int idxQMark = pExpression.indexOf("?");

        if (idxQMark > 0 && pExpression.length() > idxQMark)
            query = pExpression.substring(pExpression.indexOf("?") + 1);

        // Each value in the table is a String[]. A key repeated in the query gives an array longer
        // than one, which handlers reject where they need exactly one.
        Hashtable queryArgs = URLUtils.parseQueryString(query);

        ExpressionHandler handler =
            (ExpressionHandler) sExpressionHandlers.get(baseURI);

        // An unknown base URI is an IllegalArgumentException whose message carries both the base
        // URI and the full expression.
        if (handler == null)
            throw new IllegalArgumentException
                (getResource("propertyExpressionParserNoHandler",
                             new String[] { baseURI, pExpression }));

        return handler.evaluate(queryArgs, pExpression);
    }

    /**
     * The bundle uses the licensed default locale. When arguments are given, the text is formatted
     * with MessageFormat, so {0}, {1} in the text take pArgs in order. A missing key throws
     * MissingResourceException.
     */
    static String
    getResource(String pResource, Object[] pArgs) {
        if (sResourceBundle == null) {
            sResourceBundle = ResourceBundle.getBundle
                ("atg.nucleus.NucleusResources", LangLicense.getLicensedDefault());
        }

        if (sResourceBundle != null)
            if (pArgs == null)
                return sResourceBundle.getString(pResource);
            else
                return  MessageFormat.format
                    (sResourceBundle.getString(pResource), pArgs);
        else
            return pResource;
    }

    /**
     * This function must be implemented by all handers.
     */
    public interface ExpressionHandler {
        /**
         * Returns base of URI which is handled by this handler
         * We use just one level, e.g. "appModuleResource"
         **/
        public String    getBaseURI();
        /**
         * This method is used to parse given expression and
         * return the resolved value of this expresion.
         *
         * @param pQueryParams - Map of query parameters (query after '?') of
         * the expression. The values are kept as String[].
         *
         * @param pExprStr - full expression - that we get a hander for.
         * Used for context - and error messages.
         *
         * @exception IllegalArgumentException in case when exception is invalid
         **/
        public String
        evaluate(Hashtable pQueryParams, String pExprStr)
          throws IllegalArgumentException;
    }

    /**
     * Returns the path of the resource "resourceURI" of the application
     * module "moduleID".
     *
     * Path in child resource file must be Unix style - like foo/bar, not foo\bar.
     **/
    public static class AppModuleResourceExpressionHandler
        implements ExpressionHandler {
        public static final String BASE_URI = "appModuleResource";

        public String getBaseURI() {
            return BASE_URI;
        }

        @SuppressWarnings("unused")
		public String
        evaluate(Hashtable pQueryParams, String pExprStr)
          throws IllegalArgumentException {
            String[] arrayModuleID = (String[]) pQueryParams.get("moduleID");
            String[] arrayResourceURI = (String[]) pQueryParams.get("resourceURI");

            // Both moduleID and resourceURI are required. A missing one gives the "Params"
            // message, a repeated one the "ParamNum" message.
            if (arrayModuleID == null || arrayResourceURI == null)
                throw new IllegalArgumentException
                    (PropertyExpressionParser.getResource
                     ("propertyExpressionParserAppModuleResourceParams",
                      new String[] {
                          BASE_URI }));

            if (arrayModuleID.length != 1)
                throw new IllegalArgumentException
                    (PropertyExpressionParser.getResource
                     ("propertyExpressionParserAppModuleResourceParamNum",
                      new String[] {
                          "moduleID", pExprStr }));

            String moduleID = arrayModuleID[0];

            if (arrayResourceURI.length != 1)
                throw new IllegalArgumentException
                    (PropertyExpressionParser.getResource
                     ("propertyExpressionParserAppModuleResourceParamNum",
                      new String[] {
                          "resourceURI", pExprStr }));

            String resourceURI = arrayResourceURI[0];

            AppLauncher launcher = getLauncher();
            AppModuleManager mgr = launcher.getAppModuleManager();

            // resourceURI goes to the module manager as given, without the '/' replacement the
            // data-dir handlers do. A null result means not found.
            File resourceFile = mgr.getResourceFile(moduleID, resourceURI);

            if (resourceFile == null)
                throw new IllegalArgumentException
                    (PropertyExpressionParser.getResource
                     ("propertyExpressionParserAppModuleResourceNotFound",
                      new String[] {
                          resourceURI, moduleID, pExprStr }));

            return resourceFile.getPath();
        }

        /**
         * Factory to get an AppLauncher given the startup properties that are loaded into DynamoEnv.
         * Note: if we are running within a Nucleus instance, this should never be called we expect the
         * system AppLauncher to already be set.  So the existence of this code means that we have somebody
         * calling this who does not have its ClassLoader parent set to ATGDynamoClassLoader.
         */
        protected AppLauncher
        getLauncher() {
            // first use the AppLauncher activated using the set ClassLoader.
            AppLauncher launcher = AppLauncher.getAppLauncher(getClass());
            // The launcher bound to this class's loader is preferred, so a running instance never
            // builds a new one below.
            if (launcher != null)
                return launcher;

            // atg.dynamo.root must be set here, because File does not accept a null path.
            String dynamoRootStr = DynamoEnv.getProperty("atg.dynamo.root");
            File dynamoRootFile = new File(dynamoRootStr);

            // If no module path is given, the Dynamo root is used as the only location to search.
            String modulePathStr = DynamoEnv.getProperty("atg.dynamo.modulepath");
            if (modulePathStr == null)
               modulePathStr = dynamoRootStr;
            
            try {
               String strModules = DynamoEnv.getProperty("atg.dynamo.modules");
               // With a module list, a multi-install manager resolves those modules. Without one,
               // a search-path manager under the root is used with the single module "home". A
               // warning and stack trace are printed to stdout to show the caller.
               if (strModules != null) {
                  AppModuleManager modMgr = new MultiInstallLocalAppModuleManager(modulePathStr, dynamoRootFile, strModules);

                  launcher = AppLauncher.getLauncher(modMgr, strModules);
               }
               else {
                  // At this point we are going to assume that there is a search path based aproach to building up
                  // a resource path
                  System.out.println("WARNING: instantiating AppModuleManager without knowing what AppModules were used!");
                  RuntimeException runex = new RuntimeException("WARNING: instantiating AppModuleManager without knowing what AppModules were used!");

                  runex.printStackTrace(System.out);

                  AppModuleManager modMgr = new SearchPathLocalAppModuleManager(modulePathStr, dynamoRootFile);

                  launcher = AppLauncher.getLauncher(modMgr, "home");
               }
            }
            catch (AppLauncherException appex) {
               // Only the message of the AppLauncherException is carried over; the original
               // exception is not attached as a cause.
               throw new IllegalArgumentException(appex.getMessage());
            }
            // Installed as the system launcher so later calls find it in the first branch instead
            // of building another.
            AppLauncher.setSystemAppLauncher(launcher);

            return launcher;
        }
    }
    
    /**
     * Returns the path of the resource "resourceURI" in the server home data directory.
     * Path in child resource file must be Unix style - like foo/bar, not foo\bar.
     **/
    public static class DataDirResourceExpressionHandler
        implements ExpressionHandler {
        public static final String DATA_DIR_BASE_URI = "serverHomeDirResource";

        public String getBaseURI() {
            return DATA_DIR_BASE_URI;
        }

        public  String
        evaluate(Hashtable pQueryParams, String pExprStr)
          throws IllegalArgumentException {
            String[] arrayResourceURI = (String[]) pQueryParams.get("resourceURI");

            // resourceURI must appear exactly once. The message key is shared with
            // appModuleResource.
            if (arrayResourceURI == null || arrayResourceURI.length != 1)
                throw new IllegalArgumentException
                    (PropertyExpressionParser.getResource
                     ("propertyExpressionParserAppModuleResourceParamNum",
                          new String[] {
                              "resourceURI", pExprStr }));

           String resourceURI = arrayResourceURI[0];
           // '/' becomes the platform separator; for example "config/a.xml" becomes "config\a.xml"
           // on Windows.
           String resourcePath = resourceURI.replace('/', File.separatorChar);

            File resultFile = 
               DynamoEnv.getDataDirServerHomeResourceFile(resourcePath);

            return resultFile.getPath();
       }
    }

    /**
     * Returns the path of the resource "resourceURI" in the home data directory.
     * Path in child resource file must be Unix style - like foo/bar, not foo\bar.
     **/
    public static class DataDirHomeResourceExpressionHandler
        implements ExpressionHandler {
        public static final String DATA_DIR_HOME_BASE_URI = "homeDirResource";

        public String getBaseURI() {
           return DATA_DIR_HOME_BASE_URI;
        }

        public  String
        evaluate(Hashtable pQueryParams, String pExprStr)
          throws IllegalArgumentException {
            String[] arrayResourceURI = (String[]) pQueryParams.get("resourceURI");

            if (arrayResourceURI == null || arrayResourceURI.length != 1)
                throw new IllegalArgumentException
                    (PropertyExpressionParser.getResource
                     ("propertyExpressionParserAppModuleResourceParamNum",
                      new String[] {
                          "resourceURI", pExprStr }));

            String resourceURI = arrayResourceURI[0];
            String resourcePath = resourceURI.replace('/', File.separatorChar);

            File resultFile = 
               DynamoEnv.getDataDirHomeResourceFile(resourcePath);

            return resultFile.getPath();
        }
    }

    /**
     * The custom parser for the property exopression for servlet resources.
     * <p>
     * Example:
     * 
     * <pre>
     * $class=atg.service.modeler.BasicModelInstance
     * modelName=webApplicationResource:?contextRoot=dafpipeline&uriPath=/WEB-INF/menus/XMLDataModel/menu/ATGLocale.xml
     * </pre>
     * 
     * If "forceDirectory" is true and the path names a file, the parent
     * directory of that file is returned.
     */
    public static class ServletUriPathPropertyExpressionParser
        implements ExpressionHandler {
        public static final String BASE_URI = "webApplicationResource";

        public ServletUriPathPropertyExpressionParser() {
        }

        public String getBaseURI() {
           return BASE_URI;
        }

        /**
         * The evaluate method returns the file system path for specified
         * "uriPath" & "contextRoot". The servlet context of the context root
         * is looked up through the DynamoEnv servlet config if there is one,
         * otherwise through the Nucleus ServletContext.
         * 
         * @param pQueryParams
         * @param pExprStr
         * @throws IllegalArgumentException
         */
        public String
        evaluate(Hashtable pQueryParams, String pExprStr)
          throws IllegalArgumentException {
            // Get the context root
            String[] arrayContextRoot =
                (String[]) pQueryParams.get("contextRoot");
            // Get the uri path.
            String[] arrayUriPath = (String[]) pQueryParams.get("uriPath");
            // Get the force file to be directory
            String[] arrayForceDirectory =
                (String[]) pQueryParams.get("forceDirectory");

            // contextRoot and uriPath are required; forceDirectory is optional.
            if (arrayUriPath == null || arrayContextRoot == null) {
                throw new IllegalArgumentException(getResource("propertyExpressionParserServletUriPathResourceParams", 
                                                               new String[] {ServletUriPathPropertyExpressionParser.BASE_URI}));
            }

            if (arrayUriPath.length != 1) {
                throw new IllegalArgumentException(getResource("propertyExpressionParserServletUriPathResourceParamNum", 
                                                               new String[] {"uriPath", pExprStr}));
            }
            String uripath = arrayUriPath[0];
            if (arrayContextRoot.length != 1) {
                throw new IllegalArgumentException(getResource("propertyExpressionParserServletUriPathResourceParamNum", 
                                                               new String[] {"contextRoot", pExprStr}));
            }
            String contextRoot = arrayContextRoot[0];
            boolean bForceDir = false;
            // If forceDirectory is repeated, the last value wins. Boolean.valueOf gives true only
            // for "true" in any case; any other text gives false.
            if ((arrayForceDirectory != null) && (arrayForceDirectory.length > 0)) {
                bForceDir = Boolean.valueOf(arrayForceDirectory[arrayForceDirectory.length - 1]).booleanValue();
            }


            // Get the servlet context.
            ServletContext nucleusServletContext = Nucleus.getSystemNucleus().getServletContext();
            ServletContext dynamoEnvServletContext =
                DynamoEnv.getServletConfig() != null ?
                 DynamoEnv.getServletConfig().getServletContext() :
                 null;

            ServletContext targetServletContext = null;
            // The DynamoEnv servlet config's context is preferred over the Nucleus one.
            // contextRoot gets a leading "/", so "dafpipeline" is looked up as "/dafpipeline".
            if (dynamoEnvServletContext == null) {
                targetServletContext = nucleusServletContext.getContext("/" + contextRoot);
            } else {
                targetServletContext = dynamoEnvServletContext.getContext("/" + contextRoot);
            }

            String realPath = targetServletContext.getRealPath(uripath);

            URL resourceURL = null;
            try {
                resourceURL = targetServletContext.getResource(uripath);
            }
            catch (MalformedURLException m){
                // ignored; only the real path is returned
            }

            if (bForceDir && realPath != null) {
                //  We need to force the file to be a directory
                //  No policy on errors other than to try to do the right thing
                File realFile = new File(realPath);
                // Only a path naming an existing regular file is replaced by its parent.
                // Directories and nonexistent paths come back unchanged, and so does a file with
                // no parent.
                if (realFile.isFile()) {
                    if (realFile.getParent() != null) {
                        realPath = realFile.getParent();
                    }
                }
            }
            return realPath;
        }

    }


    /**
     * Returns the value of the DynamoEnv property named by the "dynamoEnv" parameter.
     **/
    public static class DafJ2eeAppsRootExpressionHandler
        implements ExpressionHandler {
        public static final String DAF_J2EE_APPS_ROOT__BASE_URI = "dafJ2eeAppsRoot";

        public String getBaseURI() {
           return DAF_J2EE_APPS_ROOT__BASE_URI;
        }

        public String
        evaluate(Hashtable pQueryParams, String pExprStr)
          throws IllegalArgumentException {
            String[] envParams = (String[]) pQueryParams.get("dynamoEnv");

            // dynamoEnv must appear exactly once. The result is null when that DynamoEnv property
            // is not set.
            if (envParams == null || envParams.length != 1)
                throw new IllegalArgumentException
                    (PropertyExpressionParser.getResource
                     ("propertyExpressionParserDafJ2eeAppsRootParamNum",
                      new String[] {
                          "dynamoEnv", pExprStr }));

            String envParam = envParams[0];

            String value = DynamoEnv.getProperty(envParam);

            return value;
       }
    }
    
}  // PropertyExpressionParser
