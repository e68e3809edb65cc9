package atg.rview;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Used to process rows of a JDBC result set and create a 
 * corresponding array of beans
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/rview/ResultSetProcessorImpl.java#2 $
 */
class ResultSetProcessorImpl
  extends ResultSetProcessor {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/ResultSetProcessorImpl.java#2 $$Change: 651448 $";
  
  final static String MY_RESOURCE_NAME = "atg.rview.RelationalViewResources";
  static ResourceBundle
    sResources = ResourceBundle.getBundle(MY_RESOURCE_NAME,
      LangLicense.getLicensedDefault());

  /**
   * Attributes
   */
  RelationalViewManagerImpl mManager;
  Class mBeanClass;
  /**
   * Entry i reads JDBC column i + 1. Null entries mark result-set columns that are skipped.
   */
  PropertyColumn[] mColumns;
  /**
   * Index into mColumns of the column whose value picks the bean class. It is negative when every
   * row maps to mBeanClass.
   */
  int mSwitchColumnIndex;
  SwitchColumn mSwitchColumn;
  
  ResultSetProcessorImpl(RelationalViewManagerImpl pManager,
                        Class pBeanClass, 
                        PropertyColumn[] pColumns,
                        int pSwitchColumnIndex, SwitchColumn pSwitchColumn) {
    mManager = pManager;
    mBeanClass = pBeanClass;
    mColumns = pColumns;
    mSwitchColumnIndex = pSwitchColumnIndex;
    mSwitchColumn = pSwitchColumn;
  }

  /**
   * Gets the associated relational view manager object for this result
   * set processor
   */
  public RelationalViewManager getRelationalViewManager() {
    return mManager;
  }

  /**
   * Gets the class of object that this result set processor creates
   * from processing result set rows
   */
  public Class getBeanClass() {
    return mBeanClass;
  }

  /**
   * Populate an array of objects representing the rows from the given
   * JDBC result set
   *
   * <p>Does not close the result set afterward
   */
  public Object[] processResultSet(ResultSet pResultSet)
    throws SQLException {
    // Row 0 and -1 for no limit, so every remaining row is read.
    return processResultSet(pResultSet, 0, -1);
  }

  /**
   * Populate an array of objects representing the rows from the given
   * JDBC result set
   *
   * <p>Does not close the result set afterward
   *
   * @param pFirstRow the first row to extract, 
   * starting with index 0
   * @param pMaxRows the maximum number of rows to return,
   * -1 for as many rows as available
   */
  public Object[] processResultSet(ResultSet pResultSet, int pFirstRow, 
    int pMaxRows) 
    throws SQLException
  {
    // Skip rows until we reach the beginning of the range
    for (int i = 0; i < pFirstRow; i++) {
      // Advancing the cursor pFirstRow times consumes those rows. Running out first returns an
      // empty array typed as mBeanClass.
      if (!pResultSet.next()) {
        // already reached the end of the result set
        return (Object[]) Array.newInstance(mBeanClass, 0);
      }
    }

    // Checked after skipping, so a zero limit still consumes the skipped rows.
    if (pMaxRows == 0) {
      return (Object[]) Array.newInstance(mBeanClass, 0);
    }
    
    Vector v = null;
    
    // if maxRows is specified, use it to init the size of the Vector
    if (pMaxRows >= 0)
      v = new Vector(pMaxRows);
    else 
      v = new Vector();

    while ((pMaxRows < 0 || v.size() < pMaxRows) && pResultSet.next()) {
      v.addElement(processResultSetRow(pResultSet));
    }

    // The array's component type is mBeanClass, so a bean of a switch-selected class must be
    // assignable to it or copyInto throws ArrayStoreException.
    Object[] ret = (Object[]) Array.newInstance(mBeanClass, v.size());

    v.copyInto(ret);

    return ret;
  }

  /**
   * Populates a new bean object with the contents of the current row
   * of the given result set
   */
  public Object processResultSetRow(ResultSet pResultSet)
    throws SQLException
  {
    return processResultSetRow(pResultSet, null);
  }

  /** 
   * Populate the given bean object with the contents of the current
   * row of the given result set
   *
   * @param pObject the bean that is to be populated.  If <code>null</code>
   * a new bean will be created
   */
  public Object processResultSetRow(ResultSet pResultSet,
    Object pObject)
    throws SQLException
  {
    try {
      // Switch mode reads all column values first, because the class to instantiate depends on the
      // switch value. Only then is a new bean created; pObject is ignored on this path.
      if (mSwitchColumnIndex >= 0 && mSwitchColumn != null) { 

        Object[] vals = new Object[mColumns.length];

        for (int i = 0; i < mColumns.length; i++) {
             PropertyColumn pc = mColumns[i];
           if (pc != null)
             vals[i] = pc.resultSetGetValue(pResultSet, i + 1);
        }

        Object switchValueObj = vals[mSwitchColumnIndex];
        String switchValue = (switchValueObj != null) ? 
          switchValueObj.toString() : null;
        
        Class cl = null;
            
        // A null switch value or an unmatched case falls back to mBeanClass.
        if (switchValue != null) 
          cl = mSwitchColumn.getClassFromCaseValue(switchValue);
          
        if (cl == null) {
          cl = mBeanClass;
          }
              
        // The class needs an accessible no-argument constructor. A failure is reported as an
        // SQLException naming mBeanClass, even when a switch class was chosen.
        Object ret = cl.newInstance();

        for (int i = 0; i < mColumns.length; i++) {
           PropertyColumn pc = mColumns[i];
             
          if (pc != null)
             pc.setPropertyValue(ret, vals[i]);
          }
          
        return ret;
        }
      else {
        // Create a new object if none was passed in
        if (pObject == null) {
          pObject = mBeanClass.newInstance();
          }
          
        // Set properties in the given object
        for (int i = 0; i < mColumns.length; i++) {
           PropertyColumn pc = mColumns[i];

          // Each column reads straight into the bean, one result-set column per entry.
          if (pc != null)
             pc.resultSetGet(pObject, pResultSet, i + 1);
          }

        return pObject;
        }
      }
    catch (InstantiationException exc) {
      throw new SQLException(ResourceUtils.getMsgResource("CantInstantiateBean",
        MY_RESOURCE_NAME, sResources, new String[] { mBeanClass.toString() }) + 
        ": " + exc);
      }
    catch (IllegalAccessException exc) {
      throw new SQLException(ResourceUtils.getMsgResource("CantInstantiateBean",
        MY_RESOURCE_NAME, sResources, new String[] { mBeanClass.toString() }) + 
        ": " + exc);
      }
    catch (NoSuchMethodError exc) {
      throw new SQLException(ResourceUtils.getMsgResource("CantInstantiateBeanNoSuchMethod",
        MY_RESOURCE_NAME, sResources, new String[] { mBeanClass.toString() }) + 
        ": " + exc);
      }
  }
}
