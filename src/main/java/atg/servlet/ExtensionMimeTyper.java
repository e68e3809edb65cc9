package atg.servlet;

import java.util.Properties;

/**
 * Types files by their extension: extensionToMimeType maps "html" to
 * "text/html"; other files get defaultMimeType.
 */
public class ExtensionMimeTyper implements DefaultMimeTyper
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/ExtensionMimeTyper.java#1 $$Change: 651448 $";

  Properties mExtensionToMimeType = new Properties();
  public void setExtensionToMimeType(Properties p) { mExtensionToMimeType = (p == null) ? new Properties() : p; }
  public Properties getExtensionToMimeType() { return mExtensionToMimeType; }

  String mDefaultMimeType = "text/plain";
  public void setDefaultMimeType(String p) { mDefaultMimeType = p; }
  public String getDefaultMimeType() { return mDefaultMimeType; }

  /** The type of the file name by its extension, or null */
  public String getMimeType(String pFilename) {
    if (pFilename == null) return null;
    String name = pFilename;
    int q = name.indexOf('?');
    if (q >= 0) name = name.substring(0, q);
    int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    int dot = name.lastIndexOf('.');
    if (dot <= slash) return null;
    return mExtensionToMimeType.getProperty(name.substring(dot + 1).toLowerCase());
  }
}
