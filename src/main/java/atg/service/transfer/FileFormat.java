package atg.service.transfer;

//--------------------------------------------------------------------------
/** A FileFormat is used by SQLRepositoryTransfer to identify the file formats
  * available for specific file extensions.
  *
  */

public class FileFormat {

  //---------------------------------------------------------------------------
  /*
   * The class version string.
   */
  public static String  CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/transfer/FileFormat.java#2 $$Change: 651448 $";

  /**
   * Initial file format extension to add as a default.
   */

  public static final String DEFAULT_EXTENSION =".txt";

  //--------------------------------------------------------------------------

  //----------------------------------------------------------------
  /** The name of the input/output file format. */
  String mFormatName;

  //----------------------------------------------------------------
  /** The combination file extension/file handler */
  String              mFormatExtension;
  /**
   * Stays null until set; nothing in this class checks it before handing it out.
   */
  FileHandler         mFileHandler;

  //----------------------------------------------------------------
  ///////////////////////////
  // FileHandler property //
  ///////////////////////////
  //----------------------------------------------------------------
  /**
   * Sets the FileHandler.
   *
   * @param pFileHandler The FileHandler instance.
   */

  public void setFileHandler(FileHandler pFileHandler) {
    // Only the reference is kept, so one handler instance can serve several formats.
    mFileHandler = pFileHandler;
  }

  /**
   * @beaninfo
   * description: Defines the FileHandler that is responsible for performing
   * file operations for this FileFormat.
   */

  public FileHandler getFileHandler() {
    return mFileHandler;
  }

  //---------------------------------------------------------------------------
  ///////////////////////////
  // FormatExtension property//
  ///////////////////////////
  //---------------------------------------------------------------------------


  /**
   * Sets the file extension that this format is intended to be used for.
   *
   * @param pFormatExtension The FormatExtension.
   */

  public void setFormatExtension(String pFormatExtension) {
    // Stored as given, with no check for a leading dot. DEFAULT_EXTENSION is never assigned here,
    // so the field is null until this setter runs.
    mFormatExtension = pFormatExtension;
  }

  /**
   * @beaninfo
   * description: Extension to be used in conjunction with this format.  Will be used for
   * user interface purposes.  The default values represent what is expected to be the most
   * likely file extensions that archivist users will use.
   */

  public String getFormatExtension() {
    return mFormatExtension;
  }

  //----------------------------------------------------------------
  /////////////////////////
  // FormatName property //
  /////////////////////////
  //----------------------------------------------------------------
  /**
   * Sets the FormatName.
   *
   * @param pFormatName The FormatName instanceof.
   */

  public void setFormatName(String pFormatName) {
    // Stored as given. No link to the extension is enforced, so a format named tab may carry any
    // extension.
    mFormatName = pFormatName;
  }

  /**
   * @beaninfo
   * description: Defines the formatname, usually will be set to what this FileFormat's
   * extensions is concerned with.  For example, tab would be format name for .tab files.
   */

  public String getFormatName() {
    return mFormatName;
  }

}
