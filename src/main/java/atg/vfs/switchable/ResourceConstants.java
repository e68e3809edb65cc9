package atg.vfs.switchable;

/**
 * Message texts of the switchable file system, loaded from the bundle when the interface is
 * initialized. Util.error uses each text both as the format pattern and as the error code.
 */
public interface ResourceConstants {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/switchable/ResourceConstants.java#2 $$Change: 651448 $";

    public static final String ESW_NULL_PROPERTY = Util.getStringResource("ESW_NULL_PROPERTY");
    public static final String ESW_DUP_DIR = Util.getStringResource("ESW_DUP_DIR");
    public static final String ESW_DUP_NAME = Util.getStringResource("ESW_DUP_NAME");
    public static final String ESW_LIVE_MISSING = Util.getStringResource("ESW_LIVE_MISSING");
    public static final String ESW_STAGING_MISSING = Util.getStringResource("ESW_STAGING_MISSING");
    public static final String ESW_READ_INIT = Util.getStringResource("ESW_READ_INIT");
    public static final String ESW_INIT_SWITCHING = Util.getStringResource("ESW_INIT_SWITCHING");
    public static final String ESW_WRITE_STATUS = Util.getStringResource("ESW_WRITE_STATUS");
    public static final String ESW_RENAME_FAILED = Util.getStringResource("ESW_RENAME_FAILED");
    public static final String ESW_STILL_EXISTS = Util.getStringResource("ESW_STILL_EXISTS");
    public static final String ESW_INIT_FS = Util.getStringResource("ESW_INIT_FS");
}
