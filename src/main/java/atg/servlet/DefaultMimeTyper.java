package atg.servlet;

/**
 * Implementations of this interface maintain a list of
 *  file extension to mime-type/character encoding mappings
 * and uses this information to determine the mime-type of a
 * file.  In addition, it also maintains a default mime-type
 * that is used for extensions not explicitly present in the
 * extension lookup table.
 *
 * 
 */

public interface DefaultMimeTyper extends MimeTyper
{
  /** CVS Version stamp. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/DefaultMimeTyper.java#2 $$Change: 651448 $";

  /**
   * Gets the default mimetype setting.  The default mimetype is used for extensions
   * that are not present in the extension lookup table.
   * @return Default mimetype or null if not set.
   */
  public String getDefaultMimeType();

}
