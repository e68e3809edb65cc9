package atg.applauncher.versioner;

import java.io.File;

/**
 * A home for all of the constants associated with install units.
 **/
public interface InstallUnitConstants {
    /**
     * Interface fields are implicitly public, static and final.
     */
    public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/versioner/InstallUnitConstants.java#2 $$Change: 651448 $";

    /** The java.util.jar.Attributes name for finding the install unit (e.g. ATG-Install-Unit) **/
    public static final String installUnitAttr  = "ATG-Install-Unit";

    /**
     * The attribute for specifying the name and version of an install unit, in the form name@version.
       @see VersionNumber
     **/
    public static final String installVersionAttr = "ATG-Install-Version";

    /**
     * The java.util.jar.Attributes name for finding installs that are compatible (e.g. ATG-Install-Compatible)
     **/
    public static final String installCompatibleAttr = "ATG-Install-Compatible";

    /**
     * The java.util.jar.Attributes name for finding install units that are required. (e.g. ATG-Install-Requires)
     **/
    public static final String installRequiresAttr = "ATG-Install-Requires";

    /**
     * The Java util jar Attributes name for finding installs that are allowed. (e.g ATG-Install-Allows)
     ***/
    public static final String installAllowsAttr = "ATG-Install-Allows";

    /**
     * Built with the platform separator, so on Windows it resolves to META-INF\MANIFEST.MF below a
     * module directory.
     */
    public static final String MANIFEST_PATH = "META-INF" + File.separator + "MANIFEST.MF";
}
