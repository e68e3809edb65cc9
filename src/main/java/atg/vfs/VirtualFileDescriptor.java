package atg.vfs;

/**
 * This class provides meta data about a given VirtualFile.
 */
public class VirtualFileDescriptor {
	public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFileDescriptor.java#2 $$Change: 651448 $";

  public static final String EMPTY_STRING = "";

  /**
   * Starts as the empty type, so the no-argument constructor never yields a null file type.
   */
  private String mTypeName = EMPTY_STRING;

  public VirtualFileDescriptor() {
  }

  public VirtualFileDescriptor(String pTypeName) {
    mTypeName = pTypeName;
  }

  /**
   * Get the type of file that this virtual file represents.
   * @return String - a typically logical file type name (e.g. "jsp").
   * @beaninfo defaultValue: EMPTY_STRING
   */
  public String getFileType() {
    return mTypeName;
  }

}
