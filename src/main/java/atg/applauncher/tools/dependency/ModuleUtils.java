package atg.applauncher.tools.dependency;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * A collection of basic utility methods aimed at Manifests for ATG modules.
 */
public class ModuleUtils
{
  /**
   * Public and not final, so other code can reassign it; it holds a version-control identifier
   * string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/tools/dependency/ModuleUtils.java#2 $$Change: 651448 $";

  /**
   * Uses '/' rather than File.separator; it is only ever resolved as a child path of a module
   * directory.
   */
  static final String MANIFEST_PATH = "META-INF/MANIFEST.MF";

  /**
   * Looks through the manifest for ATG-* headers to determine
   * if this a Dynamo Module.
   * @param pManifest Manifest to examine
   */
  public static boolean isDynamoModule(Manifest pManifest) {
    // Look in the main section
    if (pManifest.getMainAttributes() == null)
      return false;
    Attributes attrs = pManifest.getMainAttributes();
    for (Iterator i = attrs.keySet().iterator(); i.hasNext(); ) {
      Attributes.Name name = (Attributes.Name)i.next();
      // Any main header starting with "ATG-" marks a module, except headers starting with
      // "ATG-Dar".
      if (name.toString().startsWith("ATG-") && !name.toString().startsWith("ATG-Dar"))
        return true;
    }

    // Look in the entries sections
    if (pManifest.getEntries() == null)
      return false;
    // Per-entry sections are checked only when the main section has no qualifying header, and they
    // use the same prefix rule.
    for (Iterator entryIter = pManifest.getEntries().values().iterator(); entryIter.hasNext(); ) {
      Attributes entryAttrs = (Attributes)entryIter.next();
      for (Iterator i = entryAttrs.keySet().iterator(); i.hasNext(); ) {
        Attributes.Name name = (Attributes.Name)i.next();
        if (name.toString().startsWith("ATG-") && !name.toString().startsWith("ATG-Dar"))
          return true;
      }
    }
    return false;
  }
  /**
   * Get prerequisites names
   * @param pManifest Manifest to examine
   */
  public static List<String> getRequiredModuleNames(Manifest pManifest)
  {
    Attributes attrs = pManifest.getMainAttributes();
    if (attrs == null)
    {
      // A null result means the attribute is absent, while a blank value gives an empty list, so
      // callers must handle both cases.
      return null;
    }
    String value = attrs.getValue("ATG-Required");
    if (value == null)
    {
      return null;
    }
    // Tokens are split on whitespace and keep their manifest order. Duplicates are kept.
    StringTokenizer st = new StringTokenizer(value);
    List<String> ret = new ArrayList<>();
    for(int i = 0; st.hasMoreTokens(); i++){
      String token = st.nextToken();
      if ((token != null) && (token.trim().length() != 0)) {
        ret.add(token);
      }
    }
    return ret;
  }


  /**
   * Get a manifest for an ATG module in a pDirectory.
   * @return null if <CODE>pDirectory</CODE> is not a directory or has no manifest file
   */
  public static Manifest getManifest(File pDirectory) throws IOException
  {
    if (!pDirectory.isDirectory())
      return null;
    File manifestFile = new File(pDirectory, MANIFEST_PATH);
    if (!manifestFile.exists())
      return null;

    // Load the manifest
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(manifestFile);
      // An IOException from parsing propagates to the caller, and the finally block still closes
      // the stream.
      return new Manifest(fin);
    }
    finally {
      if (fin != null)
        fin.close();
    }
  }

  /**
   * Finds a particular Manifest attribute in the main attribute section of a Manifest.
   */
  public static String getManifestAttribute(String pAttribute, Manifest pManifest)
  {
    Attributes attrs = pManifest.getMainAttributes();
    if (attrs == null)
      return null;
    return attrs.getValue(pAttribute);
  }

  /**
   * @return true if the module represented by the pManifest is
   *        an "install unit"
   * Check to see whether a Manifest contains the "ATG-Install-Unit"
   * Manifest Attribute.
   */
  public static boolean isInstallUnit(Manifest pManifest)
  {
    // Only the presence of the header matters, so an empty value still counts. A manifest that has
    // only ATG-Install-Version is not reported as an install unit here.
    return (getManifestAttribute("ATG-Install-Unit",
                                 pManifest) != null);
  }
}
