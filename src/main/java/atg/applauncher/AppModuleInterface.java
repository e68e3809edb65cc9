package atg.applauncher;

import java.util.List;
import java.util.jar.Manifest;

/**
 * An application module: a named directory whose META-INF/MANIFEST.MF
 * says what it requires and what it contributes (class path, config
 * path, main class...).
 */
public interface AppModuleInterface
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/AppModuleInterface.java#2 $$Change: 651448 $";

  public String getName();
  public Manifest getManifest();
  public List getRequiredModuleNames();
  public List getRequiredIfPresentModuleNames();
  /** A main attribute of the manifest, or null */
  public String getAttribute(String pAttributeName);
  /** A main attribute as a list of its words, or null */
  public List getListAttribute(String pAttributeName);
  /** An attribute of the "ATG-Applies-To-&lt;version&gt;" section as a list, or null */
  public List getVersionSpecificListAttribute(String pAttributeName, String pVersion);
}
