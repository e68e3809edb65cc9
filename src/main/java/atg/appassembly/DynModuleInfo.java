package atg.appassembly;

import atg.applauncher.AppModuleInterface;

import java.net.URL;

/**
* DynModuleInfo is the dynamo module expansion.
*
*/
public interface DynModuleInfo 
{ 

	public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/DynModuleInfo.java#2 $$Change: 651448 $";

	/**
	 * The assembler uses this name in its import progress and warning messages for the J2EE
	 * modules declared by this module.
	 */
	public String getName();

    public URL getLocation();

	/**
	 * Returns a list of J2EEModules in this dynamo module.
	 *
	 */
    public J2EEModuleInfo[] getJ2EEModules();

// Returns a list of dyn modules.
    public DynModuleInfo[] getRequiredDynModules();

// Returns a list of dyn Modules
    public DynModuleInfo[] getDependentDynModules();

	public AppModuleInterface getAppModule();



}
