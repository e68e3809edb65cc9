/*
 * Holds one Dynamo module of an assembly. It keeps the launcher's module, which supplies the name,
 * and the module's location. Three arrays are filled in by setters after construction: the
 * module's J2EE modules, the modules it requires and the modules that require it. All three start
 * empty rather than null, so the getters and toString can be used before any setter runs.
 */
package atg.appassembly;

import atg.applauncher.AppModuleInterface;

import java.net.URL;

/**
 * A Dynamo module of an assembly: its location, its J2EE modules and the
 * modules it requires and that require it.
 */
public class DynModuleInfoImpl implements DynModuleInfo {
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/DynModuleInfoImpl.java#2 $$Change: 651448 $";

  AppModuleInterface mAppModule;
  URL mLocation;
  /**
   * Starts empty so the loop in toString, and callers that iterate this array, work before
   * setJ2EEModules is called; callers should pass an array, not null.
   */
  J2EEModuleInfo[] mJ2EEModules = new J2EEModuleInfo[0];
  DynModuleInfo[] mRequiredDynModules = new DynModuleInfo[0];
  DynModuleInfo[] mDependentDynModules = new DynModuleInfo[0];

  public DynModuleInfoImpl(AppModuleInterface pAppModule, URL pLocation) {
    mAppModule = pAppModule;
    mLocation = pLocation;
  }

  /**
   * The name comes from the wrapped module, so pAppModule must be non-null before getName or
   * toString is called.
   */
  public String getName() { return mAppModule.getName(); }
  public URL getLocation() { return mLocation; }
  public AppModuleInterface getAppModule() { return mAppModule; }

  public J2EEModuleInfo[] getJ2EEModules() { return mJ2EEModules; }
  public void setJ2EEModules(J2EEModuleInfo[] pModules) { mJ2EEModules = pModules; }

  public DynModuleInfo[] getRequiredDynModules() { return mRequiredDynModules; }
  public void setRequiredDynModules(DynModuleInfo[] pModules) { mRequiredDynModules = pModules; }

  public DynModuleInfo[] getDependentDynModules() { return mDependentDynModules; }
  public void setDependentDynModules(DynModuleInfo[] pModules) { mDependentDynModules = pModules; }

  public String toString() {
    // Gives one line "  DynModule <name> at <location>", then one indented line "J2EE module
    // <name> -> <URI>" for each J2EE module.
    StringBuffer buf = new StringBuffer("  DynModule ").append(getName()).append(" at ").append(mLocation);
    for (int i = 0; i < mJ2EEModules.length; i++)
      buf.append("\n    J2EE module ").append(mJ2EEModules[i].getName()).append(" -> ").append(mJ2EEModules[i].getModuleURI());
    return buf.toString();
  }
}
