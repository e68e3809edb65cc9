package atg.rview;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Used to process rows of a JDBC result set
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/rview/ResultSetProcessor.java#2 $ 
 *
 */
public abstract class ResultSetProcessor {
    /**
     * Subclasses turn JDBC rows into beans. None of the processing methods close the result set,
     * so the caller keeps ownership of it. processResultSetRow reads only the row the cursor is
     * already on. processResultSet reads onward from the current cursor position, and a pMaxRows
     * of -1 means all remaining rows.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/ResultSetProcessor.java#2 $$Change: 651448 $";
  
  /**
   * Gets the associated relational view manager object for this result
   * set processor
   */
  abstract public RelationalViewManager getRelationalViewManager();

  /**
   * Gets the class of object that this result set processor creates
   * from processing result set rows
   *
   * @return null if this result processor can create multiple types
   * of objects depending on the result set rows
   */
  abstract public Class getBeanClass();

  /**
   * Populate an array of objects representing the rows from the given
   * JDBC result set
   *
   * <p>Does not close the result set afterward
   */
  abstract public Object[] processResultSet(ResultSet pResultSet)
    throws SQLException;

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
  abstract public Object[] processResultSet(ResultSet pResultSet, int pFirstRow,
    int pMaxRows)
    throws SQLException;

  /**
   * Populates a new bean object with the contents of the current row
   * of the given result set
   */
  abstract public Object processResultSetRow(ResultSet pResultSet)
    throws SQLException;

  /** 
   * Populate the given bean object with the contents of the current
   * row of the given result set
   *
   * @param pBean the bean that is to be populated.  If <code>null</code>
   * a new bean will be created
   */
  abstract public Object processResultSetRow(ResultSet pResultSet,
    Object pBean)
    throws SQLException;
}
