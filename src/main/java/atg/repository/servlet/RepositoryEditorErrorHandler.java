/*
 * Declares the callbacks that a form-driven item editor uses to report errors. Each callback
 * covers one kind of error and receives the item descriptor, property descriptor, item, value or
 * map data involved. getFormError then tells callers whether any error was reported.
 */
package atg.repository.servlet;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * Told of the errors found while editing items from a form.
 */
public interface RepositoryEditorErrorHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/RepositoryEditorErrorHandler.java#2 $$Change: 651448 $";

  public void errorNoSuchRepositoryItemProperty(RepositoryItemDescriptor pItemDescriptor, String pPropertyName);

  public void errorReadOnlyProperty(RepositoryItemDescriptor pRepositoryItemDescriptor,
                                    RepositoryPropertyDescriptor pPropertyDescriptor);

  /**
   * Receives both the rejected value and the IllegalArgumentException raised for it.
   */
  public void errorInvalidPropertyValue(RepositoryItemDescriptor pItemDescriptor,
                                        RepositoryPropertyDescriptor pPropertyDescriptor,
                                        Object pValue, IllegalArgumentException pException);

  public void errorMissingRequiredProperty(RepositoryItemDescriptor pItemDescriptor,
                                           DynamicPropertyDescriptor pPropertyDescriptor);

  public void errorNoRepositoryItemWithType(RepositoryItem pRepositoryItem,
                                            RepositoryItemDescriptor pItemDescriptor, Object pNewId);

  /**
   * Receives the form map and the keys array alongside the item and property, covering a map
   * property whose key count did not match its value count.
   */
  public void errorDifferentNumberOfKeysAndValues(RepositoryItem pRepositoryItem,
                                                  RepositoryPropertyDescriptor pPropertyDescriptor,
                                                  RepositoryFormMap pFormMap, String[] pKeys);

  public void errorSetMultiValuedPropertyToNonArray(RepositoryItem pRepositoryItem,
                                                    RepositoryPropertyDescriptor pPropertyDescriptor,
                                                    Object pValue);

  public void errorCreatingComponentItem(RepositoryPropertyDescriptor pPropertyDescriptor,
                                         RepositoryException pRepositoryException);

  public void errorMissingMapKey(RepositoryPropertyDescriptor pPropertyDescriptor, String pKeyValueString);

  /**
   * Receives the offending id string and the separator that was expected in it.
   */
  public void errorMissingMapSeparator(RepositoryPropertyDescriptor pPropertyDescriptor,
                                       String pRepositoryId, String pMapKeyValueSeparator);

  /**
   * Takes no arguments, unlike every other callback here.
   */
  public void errorNoRepositoryId();

  /**
   * Receives only the property descriptor of the list property concerned.
   */
  public void errorMissingListValue(RepositoryPropertyDescriptor pPropertyDescriptor);

  /** true if an error was reported */
  public boolean getFormError();
}
