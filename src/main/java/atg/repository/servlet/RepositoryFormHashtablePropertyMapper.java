package atg.repository.servlet;

import atg.beans.DynamicBeanInfo;
import atg.beans.MapPropertyMapper;
import atg.beans.DynamicPropertyMapper;
import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.beans.IntrospectionException;
import java.util.Map;

/**
 * Lets pages read and write a form's value table by property name. The
 * first read of a multi-valued property puts a RepositoryFormMap (maps) or
 * RepositoryFormList (collections, arrays) into the table, so that the page
 * can set its update mode and values. Names are kept upper-cased, as the
 * item editor stores and reads them.
 */
public class RepositoryFormHashtablePropertyMapper implements DynamicPropertyMapper
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/RepositoryFormHashtablePropertyMapper.java#2 $$Change: 651448 $";

  //-------------------------------------
  public Object getPropertyValue(Object pBean, String pPropertyName) throws PropertyNotFoundException {
    RepositoryFormHashtable table = (RepositoryFormHashtable) pBean;
    pPropertyName = StringUtils.toUpperCase(pPropertyName);
    Object value = table.get(pPropertyName);
    if (value != null)
      return value;
    RepositoryItemDescriptor desc = table.getItemDescriptor();
    Object pd = desc == null ? null : desc.getPropertyDescriptor(pPropertyName);
    if (pd instanceof RepositoryPropertyDescriptor && ((RepositoryPropertyDescriptor) pd).isMultiValued()) {
      RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) pd;
      boolean map = Map.class.isAssignableFrom(rpd.getPropertyType()) &&
        (table.getFormData() == null || !table.getFormData().getEditMapsAsLists());
      value = map ? new RepositoryFormMap(table.getFormData(), rpd, table.getRepositoryItem()) :
        new RepositoryFormList(table.getFormData(), rpd, table.getRepositoryItem());
      table.put(pPropertyName, value);
    }
    return value;
  }

  public void setPropertyValue(Object pBean, String pPropertyName, Object pValue)
    throws PropertyNotFoundException
  {
    RepositoryFormHashtable table = (RepositoryFormHashtable) pBean;
    pPropertyName = StringUtils.toUpperCase(pPropertyName);
    if (pValue == null)
      table.remove(pPropertyName);
    else
      table.put(pPropertyName, pValue);
  }

  public DynamicBeanInfo getBeanInfo(Object pBean) throws IntrospectionException {
    RepositoryItemDescriptor desc = ((RepositoryFormHashtable) pBean).getItemDescriptor();
    if (desc != null)
      return desc;
    return new MapPropertyMapper().getBeanInfo(pBean);
  }
}
