package atg.userdirectory;

import atg.core.exception.ContainerException;

/**
 *	An exception thrown by any of the methods in the package that modifies data.
 */
public class DirectoryModificationException extends ContainerException
{

/** Class version string */
public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/DirectoryModificationException.java#2 $$Change: 651448 $";
  
	/**
	 * Creates a new instance of DirectoryModificationException with no error message and 
	 * no source Exception.
	 */
	public DirectoryModificationException() 
	{
	}
	
	/**
	 * Creates a new instance of DirectoryModificationException with the specified error 
	 * message and with no source Exception.
	 *
	 * @param why Exception message string.
	 */
	public DirectoryModificationException(String why) 
	{	
		// Message only; no source exception is attached.
		super(why);	
	}
	
	/**
	 * Creates a new instance of DirectoryModificationException with the specified 
	 * source Exception and no error message.
	 *
	 * @param pSourceException Source exception that caused this exception
	 */
	public DirectoryModificationException(Throwable pSourceException)
	{
		// The cause goes through setSourceException, and no message is passed to the superclass.
		setSourceException(pSourceException);
	}

}
