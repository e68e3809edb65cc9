package atg.servlet;

/**
 * Maps a filename to its MIME type string.
 */
public interface MimeTyper {
  /** Revision/version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/MimeTyper.java#2 $$Change: 651448 $";

  /** returns the standard mime type for the provided filename */
  public String getMimeType (String pFilename);
}
