package atg.applauncher.versioner;

/** A collection of methods that are of general interest when dealing with Versioner objects. **/
public class VersionerUtils {
    /**
     * The class has no methods, only this version-control identifier string.
     */
    public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/versioner/VersionerUtils.java#2 $$Change: 651448 $";
}
