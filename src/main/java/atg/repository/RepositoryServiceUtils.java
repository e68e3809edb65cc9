package atg.repository;

import atg.core.util.ResourceUtils;

import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 * This class provides a variety of location-specific operations for the repository
 * service client classes.
 *
 * <p>
 *   This class loads property values from the resource bundle
 *   <CODE>atg.repository.RepositoryServiceResources</CODE>.
 * </p>
 */
public class RepositoryServiceUtils
  implements RepositoryServiceConstants
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryServiceUtils.java#2 $$Change: 651448 $";

  /**
   * Returns the string resource indicated by pResource.
   *
   * If there is a problem accessing the resource string through a
   * call to atg.core.util.ResourceUtils, the method logs an error and
   * rethrows the caught error. All caught and logged errors are of type
   * MissingResourceException.
   *
   * @param pResource - the key name of the resource to be returned.
   * @return the String resource indicated by key pResource.
   * @throws MissingResourceException in the event of an error
   * while retrieving the string.
   */
  public static String getStringResource(String pResource)
    throws MissingResourceException {

    // Get the string resource.
    try {
      // A null result is treated like a missing key, so callers never get null back. Either way,
      // this method prints to standard error and throws MissingResourceException.
      String ret =
        ResourceUtils.getMsgResource(pResource, "atg.repository.RepositoryServiceResources",
                                     sResourceBundle);

      if (ret == null){
        // Log a message and throw an exception.
        String str = "ERROR: Unable to load resource " + pResource;
        System.err.println(str);

        throw new MissingResourceException(str,
                                           "atg.repository.webservice.Resources",
                                           pResource);
      }
        
      return ret;
    }
    catch (MissingResourceException exc){
      // Log a message and rethrow the error.
      System.err.println("ERROR: Unable to load resource " + pResource +
                         ": " + exc);
      // The exception thrown above for a null result is also caught here, so that case is printed
      // twice before it propagates.
      throw exc;
    }
  }

  /**
   * Returns a message string built from format string pString and
   * argument array pArgs. See javadoc for class
   * java.text.MessageFormat for an explanation of how to construct
   * format strings.
   * @param pString - the string to be formatted
   * @param pArgs - the array containing the strings to be inserted
   * into pString
   * @return a string constructed from <CODE>pString</CODE> and the
   * argument array <CODE>pArgs</CODE>
   */
  public static String getMessage(String pString, Object[] pArgs){
    // Placeholders take pArgs by index. For example, "Item {0} of {1}" with {3, 7} gives "Item 3
    // of 7".
    return MessageFormat.format(pString, pArgs);
  }

}
