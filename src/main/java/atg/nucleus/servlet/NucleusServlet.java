package atg.nucleus.servlet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import atg.applauncher.AppLauncher;
import atg.applauncher.AppLauncherException;
import atg.applauncher.LocalAppModuleManager;
import atg.applauncher.dynamo.DynamoServerLauncher;
import atg.nucleus.DynamoEnv;
import atg.nucleus.Nucleus;
import atg.servlet.ServletUtil;

/**
 * Starts Nucleus inside a web application.  Declared in web.xml and loaded
 * at startup, it starts the global Nucleus with the configuration layers
 * of the web application and publishes it to the rest of the web
 * application through servlet context attributes:
 * <ul>
 * <li><code>atg.nucleus</code>: the Nucleus (read by NucleusProxyServlet)</li>
 * <li><code>atg.servlet.startRequestServletName</code>: the Nucleus path of
 * the first servlet of the request pipeline (read by PageFilter)</li>
 * <li><code>atg.servlet.startRequestServlet</code>: that servlet (read by
 * ServletUtil.getDynamoRequest when PageFilter did not run)</li>
 * </ul>
 * Parameters (servlet init-param or context-param): <code>atg.dynamo.configpath</code>,
 * the configuration layers separated by ',' or ';' (relative entries are
 * paths in the web application; layers that do not exist are skipped),
 * <code>atg.initialService</code>, and
 * <code>atg.servlet.startRequestServletName</code> (default
 * /atg/dynamo/servlet/dafpipeline/DynamoHandler).  The system property
 * <code>atg.dynamo.configpath</code> adds layers after those of the web
 * application.  A web application that the assembler made the bootstrap of
 * an EAR holds <code>/WEB-INF/ATG-INF/dynamo.env</code>: the configuration
 * path of the modules it names (under <code>atg.dynamo.root</code> when set,
 * else in ATG-INF) comes first.
 */
public class NucleusServlet extends HttpServlet
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/servlet/NucleusServlet.java#1 $$Change: 651448 $";

  /** Context attribute holding the Nucleus */
  public static final String NUCLEUS_ATTRIBUTE = "atg.nucleus";
  /** Context attribute holding the Nucleus path of the start servlet */
  public static final String START_REQUEST_SERVLET_NAME_ATTRIBUTE = "atg.servlet.startRequestServletName";
  /** Context attribute holding the start servlet */
  public static final String START_REQUEST_SERVLET_ATTRIBUTE = "atg.servlet.startRequestServlet";
  /** Parameter (and system property) naming the configuration layers */
  public static final String CONFIG_PATH_PARAM = "atg.dynamo.configpath";
  /** Parameter naming the initial service */
  public static final String INITIAL_SERVICE_PARAM = "atg.initialService";
  /** The default start servlet */
  public static final String DEFAULT_START_REQUEST_SERVLET_NAME =
    "/atg/dynamo/servlet/dafpipeline/DynamoHandler";
  /** The default configuration layer of a web application */
  public static final String DEFAULT_CONFIG_PATH = "/WEB-INF/config";

  Nucleus mNucleus;

  String getParameter(ServletConfig pConfig, String pName) {
    String v = pConfig.getInitParameter(pName);
    if (v == null) v = pConfig.getServletContext().getInitParameter(pName);
    return v;
  }

  /** The configuration layers: the modules', those of the web application, then the system property's */
  String getConfigPath(ServletConfig pConfig) throws ServletException {
    ServletContext ctx = pConfig.getServletContext();
    List<String> layers = new ArrayList<String>();
    String modules = getModulesConfigPath(pConfig);
    if (modules != null)
      addLayers(layers, modules.replace(File.pathSeparatorChar, ';'), null);
    String param = getParameter(pConfig, CONFIG_PATH_PARAM);
    addLayers(layers, param == null ? DEFAULT_CONFIG_PATH : param, ctx);
    String sys = System.getProperty(CONFIG_PATH_PARAM);
    if (sys != null)
      addLayers(layers, sys.replace(File.pathSeparatorChar, ';'), null);
    StringBuilder sb = new StringBuilder();
    for (String l : layers) {
      if (sb.length() > 0) sb.append(File.pathSeparatorChar);
      sb.append(l);
    }
    return sb.toString();
  }

  /** The configuration path of the modules in the assembler's dynamo.env, or null without one */
  String getModulesConfigPath(ServletConfig pConfig) throws ServletException {
    ServletContext ctx = pConfig.getServletContext();
    InputStream in = ctx.getResourceAsStream(NucleusServletAppModuleManager.DEFAULT_ROOT_URI + "/dynamo.env");
    if (in == null) return null;
    DynamoEnv.setServletConfig(pConfig);
    DynamoEnv.init(pConfig, in);
    try {
      in.close();
      String root = DynamoEnv.getProperty("atg.dynamo.root");
      AppLauncher launcher = AppLauncher.getLauncher(root == null ? new NucleusServletAppModuleManager(ctx)
        : new LocalAppModuleManager(new File(root)), DynamoEnv.getProperty(DynamoEnv.DYNAMO_MODULES_KEY));
      AppLauncher.setSystemAppLauncher(launcher);
      return DynamoServerLauncher.calculateConfigPath(launcher, DynamoEnv.isLiveconfig(),
        DynamoEnv.getProperty(DynamoEnv.DYNAMO_LAYERS_KEY), true, ctx.getServerInfo());
    }
    catch (IOException | AppLauncherException exc) {
      throw new ServletException(exc.toString(), exc);
    }
  }

  void addLayers(List<String> pLayers, String pPath, ServletContext pContext) {
    for (StringTokenizer st = new StringTokenizer(pPath, ",;"); st.hasMoreTokens(); ) {
      String entry = st.nextToken().trim();
      if (entry.length() == 0) continue;
      File f = new File(entry);
      if (!f.isAbsolute() && pContext != null) {
        // relative to the web application's root (also "../x", which containers do not map)
        String root = pContext.getRealPath("/");
        if (root == null) continue;
        f = new File(root, entry);
      }
      // a layer that does not exist is skipped
      if (f.isDirectory() && !pLayers.contains(f.getAbsolutePath()))
        pLayers.add(f.getAbsolutePath());
    }
  }

  //-------------------------------------
  public void init(ServletConfig pConfig) throws ServletException {
    super.init(pConfig);
    ServletContext ctx = pConfig.getServletContext();
    // the code runs in a container other than its own server
    ServletUtil.setIsDynamoAppserver(false);

    mNucleus = Nucleus.getGlobalNucleus();
    if (mNucleus == null) {
      String configPath = getConfigPath(pConfig);
      if (configPath.length() == 0)
        throw new ServletException(NucleusServletResourceBundle.getString("noConfigPath"));
      List<String> args = new ArrayList<String>();
      String initial = getParameter(pConfig, INITIAL_SERVICE_PARAM);
      if (initial != null) {
        args.add("-initialService");
        args.add(initial);
      }
      args.add(configPath);
      ctx.log(NucleusServletResourceBundle.getString("startingNucleus") + " " + configPath);
      mNucleus = Nucleus.startNucleus(args.toArray(new String[args.size()]));
      if (mNucleus == null) {
        String msg = NucleusServletResourceBundle.getString("nucleusNotStarted");
        if (Nucleus.getLicenseFailureException() != null)
          msg = msg + ": " + Nucleus.getLicenseFailureException().getMessage();
        throw new ServletException(msg);
      }
    }
    mNucleus.setServletContext(ctx);
    ctx.setAttribute(NUCLEUS_ATTRIBUTE, mNucleus);

    String startName = getParameter(pConfig, START_REQUEST_SERVLET_NAME_ATTRIBUTE);
    if (startName == null)
      startName = DEFAULT_START_REQUEST_SERVLET_NAME;
    ctx.setAttribute(START_REQUEST_SERVLET_NAME_ATTRIBUTE, startName);
    Object start = mNucleus.resolveName(startName);
    if (start instanceof Servlet)
      ctx.setAttribute(START_REQUEST_SERVLET_ATTRIBUTE, start);
    else
      ctx.log(NucleusServletResourceBundle.getString("noStartServlet") + " " + startName);
  }

  /** The Nucleus this servlet started or found */
  public Nucleus getNucleus() {
    return mNucleus;
  }

  /** NucleusServlet serves no requests of its own */
  protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
  }

  /**
   * Takes the Nucleus out of the web application.  Nucleus itself keeps
   * running until the VM stops (its shutdown hook stops it): the container
   * still ends the sessions, whose session-scoped components need it, after
   * the servlets are destroyed.
   */
  public void destroy() {
    ServletContext ctx = getServletContext();
    ctx.removeAttribute(START_REQUEST_SERVLET_ATTRIBUTE);
    ctx.removeAttribute(START_REQUEST_SERVLET_NAME_ATTRIBUTE);
    ctx.removeAttribute(NUCLEUS_ATTRIBUTE);
    mNucleus = null;
    super.destroy();
  }
}
