package atg.applauncher.classloader;

import atg.applauncher.AppLauncher;
import atg.applauncher.LocalAppModuleManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.WebResource;
import org.apache.catalina.loader.WebappClassLoader;

/**
 * The web application class loader that runAssembler -tomcat names in the
 * Loader element of a Tomcat base's conf/context.xml (it is in launcher.jar,
 * which runAssembler copies to CATALINA_HOME/lib).  An application assembled
 * to run in place has no classes of its own: its WEB-INF/ATG-INF/dynamo.env
 * names the Dynamo root and modules, and this loader adds the class path of
 * those modules (and the modules they require) after WEB-INF/classes and
 * WEB-INF/lib.  Any other web application is loaded as Tomcat would.
 */
public class TomcatClassLoader extends WebappClassLoader
{
  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/classloader/TomcatClassLoader.java#2 $$Change: 651448 $";

  /** The Dynamo environment that runAssembler writes into a web application */
  public static final String DYNAMO_ENV_PATH = "/WEB-INF/ATG-INF/dynamo.env";

  static Logger sLog = Logger.getLogger(TomcatClassLoader.class.getName());

  /** Tomcat's WebappLoader creates the loader with this constructor */
  public TomcatClassLoader(ClassLoader pParent)
  {
    super(pParent);
  }

  /** Starts as Tomcat's loader does, then adds the modules' class path */
  public void start() throws LifecycleException
  {
    super.start();
    WebResource env = resources.getResource(DYNAMO_ENV_PATH);
    if (!env.isFile())
      return;
    Properties props = new Properties();
    try {
      InputStream in = env.getInputStream();
      try {
        props.load(in);
      }
      finally {
        in.close();
      }
      String root = props.getProperty("atg.dynamo.root");
      String modules = props.getProperty("atg.dynamo.modules");
      // without a root, the classes were assembled into the web application
      if (root == null || modules == null)
        return;
      URL[] urls = AppLauncher.getLauncher(new LocalAppModuleManager(new File(root)), modules).getURLs();
      for (int i = 0; i < urls.length; i++)
        addURL(urls[i]);
      sLog.info("Class path of modules " + modules + " under " + root + ": " + java.util.Arrays.asList(urls));
    }
    catch (Exception exc) {
      throw new LifecycleException("Can't set up the class path of " + env.getURL() + ": " + exc, exc);
    }
  }
}
