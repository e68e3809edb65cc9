/*
 * Declares what form code needs from an item editor: the form data and its named values, checks
 * for required properties, and writes of submitted values onto mutable items, including child
 * items, map properties and list properties. RepositoryFormList.updateItemProperties calls
 * updateItemProperties with an item path made of the property name, a dot and the element index.
 */
package atg.repository.servlet;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Dictionary;

/**
 * Edits repository items from the values a form collected.
 */
public interface RepositoryItemEditor
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/RepositoryItemEditor.java#2 $$Change: 651448 $";

  public RepositoryFormData getFormData();

  public void checkForRequiredProperties(RepositoryItem pItem) throws RepositoryException;

  public Object getValueProperty(String pName);

  public void setValueProperty(String pName, Object pValue);

  public Object getItemProperty(String pPropertyName, String pItemDescriptorName);

  /**
   * pItemPath names where the item sits in the form; for example, "items.2" is the element at
   * index 2 of a property named "items".
   */
  public void updateItemProperties(MutableRepositoryItem pItem, Dictionary pValues, String pItemPath)
    throws RepositoryException;

  public void updateChildItemProperty(RepositoryPropertyDescriptor pDesc, Object pValue, String pKey,
                                      MutableRepositoryItem pItem, String pItemPath)
    throws RepositoryException;

  public void updateMapProperty(MutableRepositoryItem pItem, RepositoryFormMap pFormMap)
    throws RepositoryException;

  public void updateListProperty(MutableRepositoryItem pItem, RepositoryFormList pFormList)
    throws RepositoryException;

  public boolean testPropertyAttribute(DynamicPropertyDescriptor pDpd, String pAttrName, String pTest);
}
