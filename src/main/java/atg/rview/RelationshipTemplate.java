/*
 * Describes one subview relationship of a bean: the property to write, the subview template that a
 * RelationalViewImpl turns into a view, and the parameters that feed that template. Parameter
 * values come from one of two places. getRelationshipParameters reads them from the bean's own
 * getters, and assignRelationship uses that path. addRelationship reads them from consecutive
 * result-set columns. Both paths end in createRelationship(Object[]), which asks the relational
 * view for the subview. assignRelationship then stores the new view in the bean through its write
 * method, and turns any reflection failure into a SQLException with a localized message. The two
 * cascade flags are read by RelationshipTemplates to sort templates into its cascade lists.
 */
package atg.rview;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Represents a definition of how to create a subview relationship in a bean
 */
class RelationshipTemplate {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/RelationshipTemplate.java#2 $$Change: 651448 $";
  
  final static String MY_RESOURCE_NAME = "atg.rview.RelationalViewResources";
  static ResourceBundle
    sResources = ResourceBundle.getBundle(MY_RESOURCE_NAME,
      LangLicense.getLicensedDefault());

  /**
   * Attributes
   */
  String mPropertyName;
  Method mWriteMethod;
  RelationalViewImpl mRelationalView;
  SubviewTemplate mSubviewTemplate;
  RelationshipTemplateParameter[] mParameters;
  boolean mCascadesDelete;
  boolean mCascadesSelect;

  /**
   * Property methods
   */
  public SubviewTemplate getSubviewTemplate() {
    return mSubviewTemplate;
  }

  public RelationshipTemplateParameter[] getParameters() {
    return mParameters;
  }

  public boolean getCascadesDelete() {
    return mCascadesDelete;
  }
  
  public boolean getCascadesSelect() {
    return mCascadesSelect;
  }

  /**
   * Constants
   */
  static Object[] sNullArgs = new Object[0];

  public RelationshipTemplate(String pPropertyName, Method pWriteMethod, 
    RelationalViewImpl pRelationalView, SubviewTemplate pSubviewTemplate, 
    RelationshipTemplateParameter[] pParameters, boolean pCascadesDelete,
    boolean pCascadesSelect) {
    mPropertyName = pPropertyName;
    mWriteMethod = pWriteMethod;
    mRelationalView = pRelationalView;
    mSubviewTemplate = pSubviewTemplate;
    mParameters = pParameters;
    mCascadesDelete = pCascadesDelete;
    mCascadesSelect = pCascadesSelect;
  }

  public RelationalView createRelationship(Object[] pArgs)
    throws SQLException {
    return mRelationalView.getSubview(mSubviewTemplate, pArgs);
  }
  
  public Object[] getRelationshipParameters(Object pBean)
    throws SQLException
  {
    Object[] args = null;

    // With no parameters, the shared zero-length array is returned instead of allocating a new one
    // on each call.
    if (mParameters.length == 0) {
      args = sNullArgs;
      }
    else {
      args = new Object[mParameters.length];

      for (int i = 0; i < mParameters.length; i++) {
        RelationshipTemplateParameter param = mParameters[i];

        // Argument i is the value that parameter i reads from the bean, so the array keeps the
        // order of mParameters.
        args[i] = param.getPropertyValue(pBean);
        }
      }

    return args;
  }

  public RelationalView createRelationship(Object pBean)
    throws SQLException
  {
    Object[] args = getRelationshipParameters(pBean);
    
    return createRelationship(args);
  }

  public void assignRelationship(Object pBean)
    throws SQLException
  {
    RelationalView rview = createRelationship(pBean);
    // The view is the single invocation argument, so mWriteMethod must be a one-argument setter
    // that accepts a RelationalView; any other signature surfaces as the IllegalArgumentException
    // handled below.
    Object[] args = { rview };
    try {
      mWriteMethod.invoke(pBean, args);
      }
    catch (IllegalAccessException exc) {
      throw new SQLException(ResourceUtils.getMsgResource("CantWriteProperty",
        MY_RESOURCE_NAME, sResources, 
        new String[] { mPropertyName, pBean.getClass().getName(), 
          mWriteMethod.getName() }) + 
        ": " + exc);
      }
    catch (IllegalArgumentException exc) {
      throw new SQLException(ResourceUtils.getMsgResource("CantWriteProperty",
        MY_RESOURCE_NAME, sResources, 
        new String[] { mPropertyName, pBean.getClass().getName(), 
          mWriteMethod.getName() }) + 
        ": " + exc);
      }
    catch (InvocationTargetException exc) {
      // The setter's own exception, unwrapped from InvocationTargetException, is what gets
      // appended to the message.
      throw new SQLException(ResourceUtils.getMsgResource("CantWriteProperty",
        MY_RESOURCE_NAME, sResources, 
        new String[] { mPropertyName, pBean.getClass().getName(), 
          mWriteMethod.getName() }) + 
        ": " + exc.getTargetException());
      }
  }

  /**
   * Reads this template's parameters from consecutive columns, with parameter i taken from column
   * pIndex + i. It appends the created view to pRelationships and returns how many columns it
   * consumed, so the caller can advance. For example, two parameters at pIndex 5 read columns 5
   * and 6 and return 2. With no parameters, nothing is read and 0 is returned.
   */
  public int addRelationship(Vector pRelationships, ResultSet pResult, 
    int pIndex)
    throws SQLException
  {
    // Get all relationship parameters from the result set
    Object[] args = null;

    if (mParameters.length == 0) {
      args = sNullArgs;
      }
    else {
      args = new Object[mParameters.length];

      for (int i = 0; i < mParameters.length; i++) {
        RelationshipTemplateParameter param = mParameters[i];

        args[i] = param.readResultSetValue(pResult, pIndex + i);
        }
      }

    // Create the relationship
    RelationalView rview = createRelationship(args);
    pRelationships.addElement(rview);

    return mParameters.length;
  }
  
}
