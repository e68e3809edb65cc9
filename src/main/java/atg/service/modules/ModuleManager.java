package atg.service.modules;

import atg.nucleus.Configuration;
import atg.nucleus.ConfigurationSource;
import atg.nucleus.GenericService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------
// ModuleManager
//--------------------------------------------------------------------
/**
 *
 * A ModuleManager is a Nucleus Service that manages a collection of Modules
 *
 **/
public class ModuleManager extends GenericService
{

  //-----------------------------------------
  // Class Constants
  //-----------------------------------------

  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/modules/ModuleManager.java#2 $$Change: 651448 $";

  /** Module Property, for managing modules **/
  public final static String MODULE_NAME = "module";

  //-----------------------------------------
  // Properties
  //-----------------------------------------

  //---------------------------------------------------------------------------
  // property: Modules

  /** The array of Module objects that we manage **/
  Module[] mModules;

  /**
   * Set the Modules property.
   **/
  public void setModules(Module[] pModules) {
    // Kept by reference. addModule replaces this field with a new array rather than writing into
    // the one passed in.
    mModules = pModules;
  }

  /**
   * Get the Modules property.
   **/
  public Module[] getModules() {
    return mModules;
  }

  /**
   * Add a module to the set of Modules that this manager manages.
   **/
  public void addModule (Module pModule) {
    // Each call allocates a new array one slot longer and copies every entry. There is no
    // duplicate check, so adding the same module twice lists it twice. A null mModules is
    // treated as empty.
    if (mModules == null)
      mModules = new Module[0];
    Module[] tmp = new Module[mModules.length + 1];
    System.arraycopy(mModules, 0, tmp, 0, mModules.length);

    // The new module goes last. For example, three configured modules plus the default give [m0,
    // m1, m2, default].
    tmp[mModules.length] = pModule;
    mModules = tmp;
  }

  /**
   * Get an array of just the name of all the modules that this
   * manager manages.
   **/
  public String[] getModuleNames () {
    String[] result = new String[mModules.length];
    for (int i=0; i < mModules.length; i++) {
      // Keeps array order. A module whose name is null produces a null entry.
      result[i] = mModules[i].getModuleName();
    }
    return result;
  }

  //---------------------------------------------------------------------------
  // property: DefaultModule

  Module mDefaultModule;

  /**
   * Set the DefaultModule property.  This is the module to use if we are not
   * able to determine which module to use based on the configuration
   * path.
   **/
  public void setDefaultModule(Module pDefaultModule) {
    mDefaultModule = pDefaultModule;
  }

  /**
   * Get the DefaultModule property.  This is the module to use if we are not
   * able to determine which module to use based on the configuration
   * path.
   **/
  public Module getDefaultModule() {
    return mDefaultModule;
  }

  /**
   * Get the named module
   * @param pName the name of the module we want
   * @return the Module or null if no such module is defined
   **/
  public Module getModuleByName (String pName) {
    for (int i=0; i < mModules.length; i++) {
      // The match ignores case and the first match in array order wins. A configured module
      // therefore shadows a default module of the same name that was appended at startup.
      if (mModules[i].getModuleName().equalsIgnoreCase(pName)) {
        return mModules [i];
      }
    }
    return null;
  }

  /**
   * Find the appropriate module for the passed in configuration  This is figured
   * out by finding the base configuration path for the configuration and seeing
   * if that base configuration path has a module name associated with it.  If it
   * does, then that is the module we use.  Otherwise we use the default module.
   * @param pConfig The configuration to search.
   * @return the Module or null if there is no such Module
   **/
  public Module getConfigurationModule (Configuration pConfig) {
    ConfigurationSource[] cpath = pConfig.getSources();
    // Only the one source that baseSource returns is consulted for a module attribute.
    ConfigurationSource scp = ConfigurationSource.baseSource(cpath);

    if (scp != null) {
      // The attribute is cast to String, so a value of any other type throws ClassCastException.
      String mname = (String)scp.getFileSystemDescriptor().getAttribute("module");
      if (mname != null) {
        Module m = getModuleByName(mname);
        // An unknown module name falls through to the default module instead of returning null.
        if (m != null) {
          return m;
        }
      }
    }

    // This can still be null when no default module is configured.
    return getDefaultModule();
  }

  /**
   * Find the path which is the AdminDocumentRoot that is used in generating a hypertext
   * tag to this file.
   * @return the set of File objects that should be set as AdminDocumentRoot
   **/
  public File[] getAdminDocumentRootPath () {
    List documentRootPath = new ArrayList();

    // first figure out the appropriate admin document root.
    for (int i=mModules.length-1; i >= 0; i--) {
      File adminRoot = mModules[i].getAdminDocumentRoot();
      if (adminRoot != null)
        documentRootPath.add(adminRoot);
    }

    return (File[])documentRootPath.toArray(new File[documentRootPath.size()]);
  }

  //-----------------------------------------
  // Methods overridden from GenericService
  //-----------------------------------------

  /*
   * make sure we have the default module, if there is one, in the
   * Modules list, then we can treat everything as if there was
   * no default module and just the Modules list.
   **/
  public void doStartService() {
    // Appending the default here lets every lookup treat it as an ordinary entry that is searched
    // last. Each call appends it again, with no check for an existing entry.
    Module m = getDefaultModule();
    if (m != null)
      addModule (m);
  }

}
