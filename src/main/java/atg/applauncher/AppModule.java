package atg.applauncher;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

//---------------------------------------
public class AppModule
  implements Serializable, AppModuleInterface
{
  /** Our class version string. **/
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/AppModule.java#2 $$Change: 651448 $";

  //---------------------------------------

  private static final long serialVersionUID = 3004803125050689279L;

  //---------------------------------------
  /**
   * The module name.
   */
  private String mName;

  //---------------------------------------
  /**
   * A list of the required module names.  Empty if there are none.
   */
  private List mRequiredModuleNames = Collections.EMPTY_LIST;

  //---------------------------------------
  /**
   * A list of the module names that are required if they are present.
   * Empty if there are none.
   */
  private List mRequiredIfPresentModuleNames = Collections.EMPTY_LIST;

  //---------------------------------------
  /**
   * The module manifest.  The required and required-if-present module names
   * are read from it in the constructor.
   */
  private transient Manifest mManifest = null;

  //---------------------------------------
  /**
   * Constructs a module instance with the given name and manifest.
   *
   * @param pName The module name.
   * @param pManifest The module manifest.
   * @see #getName()
   *
   */
  public AppModule(String pName, Manifest pManifest) {
    mName = pName;
    mManifest = pManifest;

    //---------------------------------------
    /**
     *  Get the list of required modules and optional required modules.
     */
    Attributes attributes = mManifest.getMainAttributes();

    // Only main attributes are read. An absent attribute leaves the shared immutable empty list,
    // so callers must not add to what the getters return.
    if (attributes != null) {
      String requiredValue = attributes.getValue("ATG-Required");
      if (requiredValue != null)
        mRequiredModuleNames = AppUtils.parseStringList(requiredValue);

      String requiredIfPresentValue =
        attributes.getValue("ATG-Required-If-Present");
      if (requiredIfPresentValue != null)
        mRequiredIfPresentModuleNames =
          AppUtils.parseStringList(requiredIfPresentValue);
    }
  }

  //---------------------------------------
  /**
   * Simple getter.
   */
  public String getName() {
    return mName;
  }

  //---------------------------------------
  /**
   * Simple getter.
   */
  public Manifest getManifest() {
    return mManifest;
  }

  //---------------------------------------
  /**
   * Replaces the manifest.  The required module names are not recomputed.
   */
  public void setManifest(Manifest pManifest) {
    // Required and required-if-present names stay as parsed from the constructor's manifest.
    mManifest = pManifest;
  }

  //---------------------------------------
  /**
   * Simple getter; returns the list of so-called required module names.
   */
  public List getRequiredModuleNames() {
    return mRequiredModuleNames;
  }

  //---------------------------------------
  /**
   * Simple getter; returns the list of so-called required-if-present module
   * names.
   */
  public List getRequiredIfPresentModuleNames() {
    return mRequiredIfPresentModuleNames;
  }

  //---------------------------------------
  /**
   * Simple Main Attribute getter or null.
   */
  public String getAttribute(String pAttributeName) {
    Attributes attributes = mManifest.getMainAttributes();

    if (attributes != null) {
      return attributes.getValue(pAttributeName);
    } else {
      return null;
    }
  }

  //---------------------------------------
  /**
   * Simple List Main Attribute getter or null.
   * The value is parsed with AppUtils.parseStringList(value).
   */
  public List getListAttribute(String pAttributeName) {
    Attributes attributes = mManifest.getMainAttributes();

    if (attributes != null) {
      String value = attributes.getValue(pAttributeName);

      if (value != null) {
        return AppUtils.parseStringList(value);
      }
    }

    return null;
  }

  //---------------------------------------
  /**
   * List attribute getter for the "ATG-Applies-To-" section of the given
   * version, or null.
   * The value is parsed with AppUtils.parseStringList(value).
   */
  public List getVersionSpecificListAttribute(String pAttributeName, String pVersion) {

    // The section name is built by concatenation, so a null version looks up
    // "ATG-Applies-To-null".
    Attributes attrs = getManifest().getAttributes("ATG-Applies-To-" + pVersion);

    if (attrs != null) {
      String val = attrs.getValue(pAttributeName);

      if (val != null) {
        return AppUtils.parseStringList(val);
      }
    }

    return null;
  }

  //---------------------------------------
  /**
   * Serialization implementation for a Manifest; the Manifest is not
   * serializable.
   */
  private void writeObject(ObjectOutputStream pStream) throws IOException {
    pStream.defaultWriteObject();
    // The manifest follows the default fields in the stream, and readObject must read in the same
    // order.
    mManifest.write(pStream);
  }

  //---------------------------------------
  /**
   * Serialization implementation for a Manifest; the Manifest is not
   * serializable.
   */
  private void readObject(ObjectInputStream pStream)
  throws IOException, ClassNotFoundException
  {
    pStream.defaultReadObject();
    // The transient manifest is rebuilt from the stream right after the default fields, mirroring
    // writeObject.
    mManifest = new Manifest(pStream);
  }

  //---------------------------------------
  /**
   *
   * @return the module name
   */

  @Override
  public String toString() {
    return mName;
  }

  //---------------------------------------
  /**
   * Returns true if we require the module, if we require a module that
   * requires the module, or if we require the module if present.
   * Called by getDependentModules
   * @param pModuleMap a map of module names to AppModule
   * @param pModule the module to test
   * @param pVisited the modules on the current search path, used to detect loops
   * @return boolean
   */

  boolean dependsOn(Map pModuleMap, AppModule pModule, List pVisited)
  throws AppLauncherException
  {
    // Meeting this module again on the current search path means a cycle; the message lists that
    // path.
    if (pVisited.contains(this)) {
      throw new AppLauncherException("module dependency loop: " + pVisited);
    }

    // A direct requirement returns before this module is pushed, leaving pVisited untouched.
    if (mRequiredModuleNames.contains(pModule.getName())) {
      return true;
    }

    pVisited.add(this);

    // The search is transitive through required modules only; names missing from the map are
    // skipped.
    for (int i = 0; i < mRequiredModuleNames.size(); i++) {
      AppModule m = (AppModule) pModuleMap.get(mRequiredModuleNames.get(i));

      if (m != null && m.dependsOn(pModuleMap, pModule, pVisited)) {
        // Pop on every normal return so that pVisited holds only the current path.
        pVisited.remove(this);
        return true;
      }
    }

    pVisited.remove(this);

    // Required-if-present counts only directly, checked after the transitive required search, and
    // is never followed further.
    if (mRequiredIfPresentModuleNames.contains(pModule.getName())) {
      return true;
    }

    return false;
  }
}
