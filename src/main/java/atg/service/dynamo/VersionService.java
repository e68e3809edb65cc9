/*
 * Records the running application's version strings at service start so pages can read them
 * through the two getters. The source depends on the module manager type that AppLauncher reports
 * for this class. A multi-install local manager supplies both the full version and the platform
 * version through its Versionator. A servlet-based manager supplies only the full version. Any
 * other manager leaves the full version as UNKNOWN.
 */
package atg.service.dynamo;

import atg.applauncher.AppLauncher;
import atg.applauncher.AppModuleManager;
import atg.applauncher.MultiInstallLocalAppModuleManager;
import atg.applauncher.versioner.Versionator;
import atg.nucleus.GenericService;
import atg.nucleus.servlet.NucleusServletAppModuleManager;

public class VersionService extends GenericService {

    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/VersionService.java#2 $$Change: 651448 $";
    
    public static final String UNKNOWN = "UNKNOWN";
    
    /**
     * Both fields start as UNKNOWN, so the getters return it until doStartService has run.
     */
    private String mVersionString = UNKNOWN;
    private String mPlatformVersion = UNKNOWN;

    //-------------------------------------
    // constructors
    //-------------------------------------

    public VersionService() {
	super();
    }
    
    //-------------------------------------
    // Service methods
    //-------------------------------------
    
    @Override
    public void doStartService() {
      AppLauncher appLauncher = AppLauncher.getAppLauncher(getClass());
      AppModuleManager amm = appLauncher.getAppModuleManager();
      if (amm instanceof MultiInstallLocalAppModuleManager) {
        Versionator versionator = ((MultiInstallLocalAppModuleManager)amm).getVersionator();
        mVersionString = versionator.getVersionInfo();
        mPlatformVersion = versionator.getPlatformVersion();
      } else if (amm instanceof NucleusServletAppModuleManager) {
        NucleusServletAppModuleManager nsamm = 
          (NucleusServletAppModuleManager)amm;
	// The platform version is not set on this path and stays UNKNOWN.
	mVersionString = nsamm.getVersionInfo();
      } else {
	mVersionString = UNKNOWN;
      }
    }
    
    //-------------------------------------
    // methods
    //-------------------------------------
    
    public String getFullVersionString() {
      return mVersionString;
    }
    
    public String getPlatformVersion(){
      return mPlatformVersion;
    }

}
