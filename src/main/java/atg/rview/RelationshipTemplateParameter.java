/*
 * Binds one relationship parameter to a bean property and to a table column. Its value can come
 * from a bean, through the property's read method, or from a JDBC result set, through the column's
 * PropertyColumn. getColumnName gives the fully qualified column name that RelationshipTemplates
 * joins into its cascade-delete column list.
 */
package atg.rview;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

/**
 * Represents a relationship parameter
 */
class RelationshipTemplateParameter {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/RelationshipTemplateParameter.java#2 $$Change: 651448 $";
  
  final static String MY_RESOURCE_NAME = "atg.rview.RelationalViewResources";
  static ResourceBundle
    sResources = ResourceBundle.getBundle(MY_RESOURCE_NAME,
      LangLicense.getLicensedDefault());

  /**
   * Attributes
   */
  String mPropertyName;
  Method mReadMethod;
  RowmapTableColumn mColumn;

  /**
   * Constants
   */
  static Object[] sNullArgs = new Object[0];
  
  public RelationshipTemplateParameter(String pPropertyName, 
    Method pReadMethod, RowmapTableColumn pColumn) {
    mPropertyName = pPropertyName;
    mReadMethod = pReadMethod;
    mColumn = pColumn;
  }

  public Object getPropertyValue(Object pBean)
    throws SQLException
  {
    try {
      // The read method is invoked with no arguments, so it must be a zero-argument getter; each
      // reflective failure below is rethrown as a SQLException naming the property, the bean class
      // and the method.
      return mReadMethod.invoke(pBean, sNullArgs);
      }
    catch (IllegalAccessException exc) {
      throw new SQLException(ResourceUtils.getMsgResource("CantReadProperty",
          MY_RESOURCE_NAME, sResources,
          new String[] { mPropertyName, pBean.getClass().getName(), 
            mReadMethod.getName() }) + 
        ": " + exc);
      }
    catch (IllegalArgumentException exc) {
      throw new SQLException(ResourceUtils.getMsgResource("CantReadProperty",
          MY_RESOURCE_NAME, sResources,
          new String[] { mPropertyName, pBean.getClass().getName(), 
          mReadMethod.getName() }) + 
        ": " + exc);
      }
    catch (InvocationTargetException exc) {
      // The getter's own exception, not the InvocationTargetException wrapper, is appended to the
      // message.
      throw new SQLException(ResourceUtils.getMsgResource("CantReadProperty",
          MY_RESOURCE_NAME, sResources,
          new String[] { mPropertyName, pBean.getClass().getName(), 
          mReadMethod.getName() }) + 
        ": " + exc.getTargetException());
      }
  }
  
  public String getColumnName() {
    return mColumn.getFullColumnName();
  }

  public Object readResultSetValue(ResultSet pResult, int pIndex)
    throws SQLException
  {
    // pIndex passes straight through as the result-set column position;
    // RelationshipTemplate.addRelationship supplies its starting index plus this parameter's
    // position.
    return mColumn.getPropertyColumn().resultSetGetValue(pResult, pIndex);
  }
}
