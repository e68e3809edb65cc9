package atg.repository.loader;

/**
 * Thrown when a file to load is not below the configured content root
 * path, so no repository path can be made for it.
 */
public class NotUnderContentRootPathException extends LoaderException
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/NotUnderContentRootPathException.java#2 $$Change: 651448 $";

  //-------------------------------------
  public NotUnderContentRootPathException() {
    super();
  }

  public NotUnderContentRootPathException(String pStr) {
    super(pStr);
  }
}
