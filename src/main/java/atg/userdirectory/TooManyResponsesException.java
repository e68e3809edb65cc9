package atg.userdirectory;

/**
 *  This exception is to be thrown if the number of responses
 *  exceed the number specified by a configuration of the
 *  user directory.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/TooManyResponsesException.java#2 $$Change: 651448 $
 */
public class TooManyResponsesException extends UserDirectoryException
{
	/**
	 * Extends UserDirectoryException, a checked exception, so every search caller must catch or
	 * declare it.
	 */
	public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/TooManyResponsesException.java#2 $$Change: 651448 $";

	/**
     * Constructs a TooManyResponsesException.
     *
     * @param pDirectory a UserDirectory
     */
	public TooManyResponsesException(UserDirectory pDirectory)
	{
		// No message is set; getUserDirectory still returns pDirectory.
		super(pDirectory);
	}
	
	/**
     * Constructs a TooManyResponsesException.
     *
     * @param pDirectory a UserDirectory
     * @param pMessage a message describing the exception
     */
	public TooManyResponsesException(UserDirectory pDirectory, String pMessage)
	{
		super(pDirectory, pMessage);
	}
}
