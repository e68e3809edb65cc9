package atg.userdirectory;

/**
 *  UserDirectoryException is the generic exception for the UserDirectory package.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/UserDirectoryException.java#2 $$Change: 651448 $
 */
public class UserDirectoryException extends Exception
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/UserDirectoryException.java#2 $$Change: 651448 $";

  /**
   * Stored as given, so it may be null.
   */
  private UserDirectory mDirectory;

  /**
   * Construct a UserDirectoryException.
   * 
   * @param pDirectory a UserDirectory to relate this Exception to
   */
  public UserDirectoryException(UserDirectory pDirectory)
  {
    mDirectory = pDirectory;
  }

  /**
   * Construct a UserDirectoryException.
   * 
   * @param pDirectory a UserDirectory to relate this Exception to
   * @param message a message describing the exception
   */
  public UserDirectoryException(UserDirectory pDirectory, String message)
  {
    // The message goes to Exception; the directory is kept apart and is not part of getMessage.
    super(message);
    mDirectory = pDirectory;
  }

  /** Return the UserDirectory that this exception was originally related to. */
  public UserDirectory getUserDirectory()
  {
    return mDirectory;
  }
}
