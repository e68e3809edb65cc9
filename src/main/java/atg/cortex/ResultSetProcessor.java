package atg.cortex;

import java.beans.IntrospectionException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A list of Property instances that can process ResultSet objects.
 * The ResultSetProcessor can be used to read data in from an sql result
 * set and transform it into beans.
 **/

public class ResultSetProcessor extends PropertyList
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetProcessor.java#2 $$Change: 651448 $";
    
  //-------------------------------------
  /**
   * Constructor
   **/
  public ResultSetProcessor()
  {
  }

  /**
   * Processes a result set and returns an array of objects that contain
   * beans filled with values read in.
   **/
  public Object[] processResultSet(ResultSet pResultSet)
    throws java.sql.SQLException
  {
    // Reads every row after the current cursor position, with no row limit.
    return processResultSet(pResultSet,0,-1);
  }

  /**
   * Processes a result set and returns an array of objects that contain
   * beans filled with values read in.
   * @param pResultSet the result set being processed
   * @param pFirstRow the first row to read from
   * @param pMaxRows the maximum number of rows to return
   **/
  public Object[] processResultSet(ResultSet pResultSet, 
                                   int pFirstRow, int pMaxRows)
    throws java.sql.SQLException
  {
    // In case there isn't an arbitrary move to the first row function
    // use next.  This might not be the fastest way to do it though.
    for (int i = 0; i < pFirstRow; i++)
      if (!pResultSet.next())
        return new Object [0];
    
    // The result array starts at 16 slots and doubles when full.
    Object [] ret = new Object [16];
    int count = 0;

    // A negative pMaxRows means no limit. The count is tested first, so next() is not called once
    // the limit is reached.
    while ((pMaxRows < 0 || count < pMaxRows)
           && pResultSet.next()) {
      if (count >= ret.length) {
        Object [] newa = new Object [ret.length * 2];
        System.arraycopy(ret,0,newa,0,count);
        ret = newa;
      }
      ret[count++] = processResultSetRow(pResultSet);
    }
    // The result is trimmed to the exact row count. No rows gives a zero-length array.
    if (ret.length != count) {
      Object [] newa = new Object [count];
      System.arraycopy(ret,0,newa,0,count);
      ret = newa;
    }
    return ret;
  }

  /**
   * Processes the current row from the current position in the result set.
   **/
  public Object processResultSetRow(ResultSet pResultSet)
    throws java.sql.SQLException
  {
    Class [] classes = getBeanClasses();
    // With no non-null properties, every row yields null.
    if (classes == null || classes.length < 1)
      return null;

    try {
      // With one bean class, each row is a single bean. With several, each row is an array ordered
      // like getBeanClasses().
      if (classes.length == 1) {
        // There is only one class, so fill in a single bean
        Object val = classes[0].newInstance();
        return processResultSetRow(pResultSet,val);
      } else {
        Object val [] = new Object [classes.length];
        for (int i = 0; i < classes.length; i++) 
          val[i] = classes[i].newInstance();
        return processResultSetRow(pResultSet,val);
      }
    } catch (InstantiationException exc) {
      throw new SQLException("Unable to create object for result set element: "
                             + exc);
    } catch (IllegalAccessException exc) {
      throw new SQLException("Unable to create object for result set element: "
                             + exc);
    }
  }

  /**
   * Processes the current row from the current position in the result set.
   * This version of the function will fill out pObject and return it.
   **/
  public Object processResultSetRow(ResultSet pResultSet, Object pObject)
    throws java.sql.SQLException
  {
    int len = getPropertyCount();
    for (int i = 0; i < len; i++) {
      Property p = getProperty(i);
      if (p == null)
        continue;

      try {
        // Property i is read from column i+1, so property order must match the select column
        // order.
        Object val = ResultSetGetter.getObject(pResultSet,i + 1,
                                               p.getPropertyType());
        // Null is never written to a primitive property, which leaves that property at its current
        // value.
        if (val != null || !p.isPrimitive())
          p.writePropertyValue(pObject,val);
      } catch (IntrospectionException exc) {
        throw new SQLException("Unable to set value: " + exc);
      }
    }
    
    return pObject;
  }

  /**
   * Processes the current row from the current position in the result set.
   * Each property value is written to the element of pObject whose index
   * is given for that property by getPropertyToClassTable().
   **/
  public Object [] processResultSetRow(ResultSet pResultSet, Object[] pObject)
    throws java.sql.SQLException
  {
    int len = getPropertyCount();
    int [] classTable = getPropertyToClassTable();

    for (int i = 0; i < len; i++) {
      Property p = getProperty(i);
      if (p == null)
        continue;

      try {
        Object val = ResultSetGetter.getObject(pResultSet,i + 1,
                                               p.getPropertyType());
        // pObject must be ordered like getBeanClasses(), since the class table indexes into it.
        if (val != null || !p.isPrimitive())
          p.writePropertyValue(pObject[classTable[i]],val);
      } catch (IntrospectionException exc) {
        throw new SQLException("Unable to set value: " + exc);
      }
    }
    
    return pObject;
  }

  //-------------------------------------
}
