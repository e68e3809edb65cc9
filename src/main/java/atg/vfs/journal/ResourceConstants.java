/*
 * Holds message strings looked up in the package resource bundle through Util.getStringResource
 * when the interface is initialized, so a missing key throws MissingResourceException at that
 * point instead of at the first use of the message.
 */
package atg.vfs.journal;

public interface ResourceConstants {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/journal/ResourceConstants.java#2 $$Change: 651448 $";

    public static final String EJO_CREATE = Util.getStringResource("EJO_CREATE");
    public static final String EJO_CLOSE = Util.getStringResource("EJO_CLOSE");
    public static final String EJO_READ = Util.getStringResource("EJO_READ");
    public static final String EJO_WRITING_ENTRY = Util.getStringResource("EJO_WRITING_ENTRY");
    public static final String EJO_READING_ENTRY = Util.getStringResource("EJO_READING_ENTRY");
    public static final String EJO_READ_BYTE_COUNT = Util.getStringResource("EJO_READ_BYTE_COUNT");
    public static final String EJO_CHECKSUM = Util.getStringResource("EJO_CHECKSUM");
}
