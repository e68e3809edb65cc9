package atg.applauncher;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What a Tomcat base directory (CATALINA_BASE) declares in its
 * conf/server.xml: the engine, its default host and the host's web
 * application directory. Read once per directory and cached.
 */
public class TomcatBaseInfo
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/TomcatBaseInfo.java#2 $$Change: 651448 $";

  public static final String SERVER_XML_SUB_PATH = "conf" + File.separator + "server.xml";
  public static final String DEFAULT_APP_BASE = "webapps";

  /** The preferences that decide where web applications go */
  public interface TomcatPreferences
  {
    public boolean isDeployingToTomcatBase();
    public File getTomcatBase();
  }

  /** The Engine element of server.xml */
  public static class TomcatEngine
  {
    String mName;
    String mDefaultVirtualHostName;
    Map mAppBases = new HashMap();

    public String getName() { return mName; }
    public String getDefaultVirtualHostName() { return mDefaultVirtualHostName; }
    /** The appBase of the named host, or null */
    public String getAppBase(String pHostName) { return (String)mAppBases.get(pHostName); }
  }

  static Map sInfos = new HashMap();

  File mBaseDirectory;
  TomcatEngine mTomcatEngine = new TomcatEngine();

  /** The info of a base directory (cached) */
  public static synchronized TomcatBaseInfo getTomcatBaseInfo(File pBaseDirectory)
    throws IOException
  {
    File key = pBaseDirectory.getCanonicalFile();
    TomcatBaseInfo info = (TomcatBaseInfo)sInfos.get(key);
    if (info == null) {
      info = new TomcatBaseInfo(key);
      sInfos.put(key, info);
    }
    return info;
  }

  /** Drops the cached info of a base directory */
  public static synchronized void uncacheTomcatBaseInfo(File pBaseDirectory)
    throws IOException
  {
    sInfos.remove(pBaseDirectory.getCanonicalFile());
  }

  TomcatBaseInfo(File pBaseDirectory)
    throws IOException
  {
    mBaseDirectory = pBaseDirectory;
    File serverXml = new File(pBaseDirectory, SERVER_XML_SUB_PATH);
    if (!serverXml.isFile())
      throw new IOException(pBaseDirectory + " is not a Tomcat base directory: " + serverXml + " is missing");
    Document doc;
    try {
      doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(serverXml);
    }
    catch (Exception exc) {
      throw new IOException("Can't read " + serverXml + ": " + exc, exc);
    }
    NodeList engines = doc.getElementsByTagName("Engine");
    if (engines.getLength() > 0) {
      Element engine = (Element)engines.item(0);
      mTomcatEngine.mName = attribute(engine, "name");
      mTomcatEngine.mDefaultVirtualHostName = attribute(engine, "defaultHost");
      NodeList hosts = engine.getElementsByTagName("Host");
      for (int i = 0; i < hosts.getLength(); i++) {
        Element host = (Element)hosts.item(i);
        String appBase = attribute(host, "appBase");
        mTomcatEngine.mAppBases.put(attribute(host, "name"), (appBase == null) ? DEFAULT_APP_BASE : appBase);
      }
    }
  }

  static String attribute(Element pElement, String pName)
  {
    String v = pElement.getAttribute(pName);
    return (v == null || v.length() == 0) ? null : v;
  }

  public File getBaseDirectory() { return mBaseDirectory; }

  public TomcatEngine getTomcatEngine() { return mTomcatEngine; }

  /**
   * The directory, relative to the base, where web applications are put:
   * the appBase of the default host.
   */
  public String getWebAppSubPath(TomcatPreferences pPreferences)
  {
    String appBase = (mTomcatEngine.getDefaultVirtualHostName() == null) ? null :
      mTomcatEngine.getAppBase(mTomcatEngine.getDefaultVirtualHostName());
    if (appBase == null)
      return DEFAULT_APP_BASE;
    File f = new File(appBase);
    if (f.isAbsolute()) {
      String base = mBaseDirectory.getAbsolutePath();
      String path = f.getAbsolutePath();
      if (path.equals(base))
        return "";
      return path.startsWith(base + File.separator) ? path.substring(base.length() + 1) : path;
    }
    return appBase;
  }
}
