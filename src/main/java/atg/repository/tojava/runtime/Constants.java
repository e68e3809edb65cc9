/*
 * Loads message templates from a resource bundle once, when the class is initialized, and exposes
 * each one as a public string constant. Static initializers run in the order they appear, so
 * sResources has to be declared before the constants that read it. Each constant is built by
 * getStringResource, which puts the key name in front of the bundle text, so every message names
 * its own key. If the bundle or any key is missing, the unchecked MissingResourceException aborts
 * class initialization, and the first use of Constants fails with an initializer error.
 */
package atg.repository.tojava.runtime;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  Constants class for the java generation Repository API
 */

public class Constants
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/Constants.java#2 $$Change: 651448 $";

  /**
   *  A message resource bundle name
   */
  static ResourceBundle sResources =
    ResourceBundle.getBundle("atg.repository.tojava.runtime.Resources");

  // Repository item wrapper access errors.

  public final static String CANT_FIND_REPOSITORY = getStringResource("CANT_FIND_REPOSITORY");
  public final static String CANT_FIND_ITEM_DESCRIPTOR = getStringResource("CANT_FIND_ITEM_DESCRIPTOR");
  public final static String REPOSITORY_CANT_CREATE = getStringResource("REPOSITORY_CANT_CREATE");

  /**
   * CollectionWrapper formats this template with three arguments: the offending element's class
   * name, the collection type name such as "List", and the name of the expected element type.
   */
  public final static String BAD_COLLECTION_ELEMENT = getStringResource("BAD_COLLECTION_ELEMENT");
  public final static String BAD_MAP_VALUE = getStringResource("BAD_MAP_VALUE");
  /**
   * MapEntrySetWrapper formats this template with two arguments: the class name of the rejected
   * object and the MapEntryWrapper class name.
   */
  public final static String BAD_MAP_ENTRY_ELEMENT = getStringResource("BAD_MAP_ENTRY_ELEMENT");
  /**
   * CollectionWrapper uses this template for an element of the right type that is not a
   * RepositoryItemWrapper; its two arguments are the class name and the collection type name.
   */
  public final static String ELEMENT_NOT_REPOSITORY = getStringResource("ELEMENT_NOT_REPOSITORY");
  public final static String MAP_VALUE_NOT_REPOSITORY = getStringResource("MAP_VALUE_NOT_REPOSITORY");
  public final static String PROPERTY_NOT_REPOSITORY = getStringResource("PROPERTY_NOT_REPOSITORY");
  public final static String QUERY_ARG_NOT_REPOSITORY = getStringResource("QUERY_ARG_NOT_REPOSITORY");
  public final static String PROPERTY_NOT_MUTABLE = getStringResource("PROPERTY_NOT_MUTABLE");
  public final static String REPOSITORY_NOT_MUTABLE = getStringResource("REPOSITORY_NOT_MUTABLE");
  public final static String REPOSITORY_NOT_MUTABLE_FOR_REMOVE = getStringResource("REPOSITORY_NOT_MUTABLE_FOR_REMOVE");
  public final static String CANT_FIND_ITEM_FOR_REMOVE = getStringResource("CANT_FIND_ITEM_FOR_REMOVE");

  public final static String CANT_PARSE_RQL = getStringResource("CANT_PARSE_RQL");
  public final static String CANT_GET_NULL_PRIMITIVE =getStringResource("CANT_GET_NULL_PRIMITIVE");
  public final static String CANT_GET_PRIMITIVE_BAD_TYPE =getStringResource("CANT_GET_PRIMITIVE_BAD_TYPE");
  
  // Resource bundle access errors.

  public final static String NO_SUCH_RESOURCE_BUNDLE = getStringResource("NO_SUCH_RESOURCE_BUNDLE");
  /**
   * BeanDescriptorImpl passes this template to DataModelException along with the resource name,
   * the bundle name and the bean class name.
   */
  public final static String NO_SUCH_RESOURCE = getStringResource("NO_SUCH_RESOURCE");

  // Resource bundle access errors, except messages here are
  // specialized for the property sheet customizers.

  public final static String NO_SUCH_RESOURCE_BUNDLE_FOR_PROPERTY = getStringResource("NO_SUCH_RESOURCE_BUNDLE_FOR_PROPERTY");
  public final static String NO_SUCH_RESOURCE_FOR_PROPERTY = getStringResource("NO_SUCH_RESOURCE_FOR_PROPERTY");

  // Enumeration errors

  public final static String ENUMERATION_NOT_INITIALIZED = getStringResource("ENUMERATION_NOT_INITIALIZED");
  public final static String ENUMERATION_TAG_NOT_FOUND = getStringResource("ENUMERATION_TAG_NOT_FOUND");

  // Enumeration errors for getters

  public final static String ENUMERATION_NOT_INITIALIZED_FOR_GETTER = getStringResource("ENUMERATION_NOT_INITIALIZED_FOR_GETTER");
  public final static String ENUMERATION_VALUE_NOT_FOUND = getStringResource("ENUMERATION_VALUE_NOT_FOUND");
  
  // Enumeration errors for property editors

  public final static String ENUMERATION_NOT_INITIALIZED_FOR_PROPERTY_EDITOR = getStringResource("ENUMERATION_NOT_INITIALIZED_FOR_PROPERTY_EDITOR");
  public final static String ENUMERATION_VALUE_NOT_FOUND_FOR_PROPERTY_EDITOR = getStringResource("ENUMERATION_VALUE_NOT_FOUND_FOR_PROPERTY_EDITOR");

  // EJB errors

  public final static String CANT_CALL_GETPRIMARYKEY_ON_BEAN = getStringResource("CANT_CALL_GETPRIMARYKEY_ON_BEAN");
  public final static String CANT_CALL_REMOVE_ON_BEAN = getStringResource("CANT_CALL_REMOVE_ON_BEAN");
  public final static String CANT_CALL_REMOVE_ON_BEANHOME = getStringResource("CANT_CALL_REMOVE_ON_BEANHOME");

  // Implicit input descriptors

  public final static String BAD_IMPLICIT_INPUT_TYPE = getStringResource("BAD_IMPLICIT_INPUT_TYPE");
  public final static String ERROR_GETTING_IMPLICIT_INPUT = getStringResource("ERROR_GETTING_IMPLICIT_INPUT");
  public final static String CANT_FIND_IMPLICIT_INPUT = getStringResource("CANT_FIND_IMPLICIT_INPUT");

  public final static String QUERY_EXCEPTION_MESSAGE = getStringResource("QUERY_EXCEPTION_MESSAGE");
  public final static String FINDBYID_EXCEPTION_MESSAGE = getStringResource("FINDBYID_EXCEPTION_MESSAGE");


  /**
   *  Gets the string resource with the given name, prefixed
   *    by the resource name.  If pResourceName is not found,
   *    throws a MissingResourceException.
   */
  public static String
  getStringResource(String pResourceName)
    throws MissingResourceException
  {
    // For example, if the bundle maps BAD_MAP_VALUE to some text T, the result is "BAD_MAP_VALUE:
    // T"; any failure comes from getPlainStringResource.
    return pResourceName + ": " + getPlainStringResource(pResourceName);
  }

  /**
   * Returns the bundle text without the key prefix; it reads the shared sResources bundle, so it
   * can only be called once that field is set.
   */
  public static String
  getPlainStringResource(String pResourceName)
    throws MissingResourceException
  {
    try {
      String ret = sResources.getString(pResourceName);
      // A null lookup result is treated the same as a missing key: the message is written to
      // standard error and a MissingResourceException is thrown.
      if (ret == null) {
        String str = "ERROR: Unable to load resource " + pResourceName;
        System.err.println(str);
        throw new MissingResourceException(
	  str,
	   "atg.repository.tojava.runtime.Constants",
	   pResourceName);
      }
      else
        return ret;
    }
    catch (MissingResourceException exc) {
      System.err.println("ERROR: Unable to load resource " + pResourceName
        + ": " + exc);
      // The exception is rethrown after it has been logged, so the caller still fails; during
      // static initialization this stops the class from loading.
      throw exc;
    }
  }
}
