package atg.rview;

import atg.rview.definitionfile.RelationalViewDefinition;

import java.sql.SQLException;
import java.util.Dictionary;

/**
 * An abstract class for providing a view to a set or subset of
 * rows of a relation from a relational database. <i>Relation</i>
 * ideally should be a single relation or an improper join of multiple
 * relations. <i>Relation</i> may also be a series of SQL statements
 * (named "functions") that allow all operations but don't permit general
 * access to the underlying relation(s).  Access to this view is also
 * restricted to instances of a single class, allows only a subset of properties, and
 * may perform validation and/or value conversion.  Commands are provided
 * for modification as well as retrieval.
 * <p>
 * Subviews and execution of functions (i.e. prepared statements that
 * either modify db contents or return result sets instead of an instance
 * or a set of instances of this view's class) are provided.
 * <p>Instances of this class are obtained using the
 * {@link RelationalViewManager#getRelationalView getRelationalView} method
 * of {@link RelationalViewManager}, which loads instances from
 * a {@link atg.rview.definitionfile.DefinitionFile rview definition file}.
 * <p>A relational view can be multi-thread safe as long as each
 * thread uses different instances of <i>RelationalView</i>
 * and their instances of <i>RelationalViewManager</i>
 * (and hence different <i>Connection</i>).
 * <p>
 * Each instance of this class represents a subview (possibly complete)
 * of the definite (aka real) view defined by the rview definition file
 * (<i>def file</i>).
 * Only the {@link #select select} methods return data values.
 * @see #select
 * @see #getSubview(String)
 * @see RelationalViewManager#getRelationalView(String)
 */
public abstract class RelationalView {
  //-------------------------------------
  /** Class version string                              */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/RelationalView.java#2 $$Change: 651448 $";
  
  //---------------------------------------------------------------------
  /**
   * Get the original view definition file manager for this view.
   * @return  {@link RelationalViewManager} for this object.
   */
  public abstract RelationalViewManager getRelationalViewManager ();

  //---------------------------------------------------------------------
  /**
   * Get the rview definition file metadata object for this view.
   * @return The {@link RelationalViewDefinition} for this view.
   */
  public abstract RelationalViewDefinition getRelationalViewDefinition ();
  
  //---------------------------------------------------------------------
  /**
   * Get the bean class these objects are instances of.
   * @return  bean class.
   */
  public abstract Class getBeanClass();
  
  //---------------------------------------------------------------------
  /**
   * Insert this object into the view's table.
   * @param pObject The object to be inserted.
   * @return Number of rows affected. 1 means success.
   * @exception SQLException Generic SQL error including constraint violations. 
   */
  public abstract int insert(Object pObject) throws SQLException;
  
  //---------------------------------------------------------------------
  /**
   * Insert into the view's table only those values from the object
   * specified by a list of property/column names. 
   * @param pObject The object to be inserted.
   * @param pPropertyNames List of names of property/column names.
   * These are the View's internal names and may differ from
   * the table's column names!
   * @return Number of rows affected. 1 means success.
   * @exception SQLException Thrown during SQL operations or illegal arguments.
   * @see #insert(Object)
   */
  public abstract int insert(Object pObject, String[] pPropertyNames) throws SQLException;
  
  //---------------------------------------------------------------------
  /**
   * For inserting multiple objects.
   * @param pObjects The objects to be inserted.
   * @return Number of rows affected. Should be same as <i>pObjects.length.</i> 
   * @exception SQLException Thrown during SQL operations or illegal arguments.
   */
  public abstract int insert(Object pObjects[]) throws SQLException;
  
  //---------------------------------------------------------------------
  /**
   * For inserting multiple objects with limited properties.
   * @param pObjects The objects to be inserted.
   * @param pPropertyNames List of names of property/column names.
   * These are the View's internal names and may differ from
   * the table's column names!
   * @return Number of rows affected. Should be same as <i>pObjects.length.</i> 
   * @exception SQLException Thrown during SQL operations or illegal arguments.
   * @see #insert(Object, String[]) - Single object version
   */
  public abstract int insert(Object pObjects[], String[] pPropertyNames) throws SQLException;
  
  //---------------------------------------------------------------------
  /**
   * Inserts single record of property values.
   * @param pColumns Dictionary of column names (String) and values (Object).
   * @return Number of rows affected. 1 means success.
   * @exception SQLException Thrown during SQL operations or illegal arguments.
   * @see #insert(Object, String[])
   */
  public abstract int insert(Dictionary pColumns) throws SQLException;
  
  //---------------------------------------------------------------------
  /**
   * Deletes all rows in the view's definite table. <i>Use wisely!</i>
   * @return Number of deleted records.
   * @exception SQLException
   * Thrown during SQL operations or illegal arguments. 
   */
  public abstract int delete() throws SQLException;
  
  //---------------------------------------------------------------------
  /**
   * Update properties of the bean based upon its key values.
   * @param prop Java bean of the bean class for this view.
   * @return Number of database rows affected. 1 means record updated,
   * 0 means record not found.
   * @exception SQLException Thrown during SQL operations or illegal arguments.
   */
  public abstract int update(Object prop) throws SQLException;
  
  //---------------------------------------------------------------------
  /**
   * Update select properties of the bean based upon its key values.
   * @param pProperty Java bean of the bean class for this view.
   * @param pPropertyNames List of the property names to update.
   * @return Number of database rows affected.
   * @see #update(Object)
   * @exception SQLException Thrown during SQL operations or illegal arguments.
   */
  public abstract int update(Object pProperty, String[] pPropertyNames) throws SQLException;
  
  //---------------------------------------------------------------------
  /**
   * Partial Dictionary update based upon the keys.
   * @param pProperties Dictionary containing string keys and object values.
   * The key strings must match the view column names.
   * @return Number of rows updated. 1 means record updated,
   * 0 means record not found.
   * @exception SQLException Thrown during SQL operations or illegal arguments.
   * @see #update(Object)
   */
  public abstract int update(Dictionary pProperties) throws SQLException;
  
  //---------------------------------------------------------------------
  /**
   * Returns all rows and columns of the specified view.
   * @return An array of instances of {@link #getBeanClass bean class}.
   * @exception SQLException Thrown during SQL operations or illegal arguments.
   * @see #select(int, int) - for records in a range only
   */
  public abstract Object[] select() throws SQLException;

  //---------------------------------------------------------------------
  /**
   * Returns one object from the view specified by its zero-based
   * order position within all rows in the view.
   * @return An instance of {@link #getBeanClass bean class}.
   * @exception SQLException Thrown during SQL operations or illegal arguments.
   * @see #select() - for all rows in view
   * @see #select(int, int) - for records in a range only
   * @see #selectFirst() - for only next record
   */
  public abstract Object select(int pRowIndex) throws SQLException;

  //---------------------------------------------------------------------
  /**
   * Returns the first row of a potential set of rows selected within the
   * view.
   * @return An instance of {@link #getBeanClass bean class}.
   * @exception SQLException Thrown during SQL operations or illegal arguments.
   */
  public abstract Object selectFirst() throws SQLException;

  //---------------------------------------------------------------------
  /**
   * Returns rows in the specified view where the index is &gt;=
   * <i>firstRow</i> and &lt; <i>firstRow</i>+<i>rowCount</i>.
   * @return An array of instances of {@link #getBeanClass bean class}.
   * @exception SQLException Thrown during SQL operations or illegal arguments.
   */
  public abstract Object[] select(int firstRow, int rowCount) throws SQLException;

  //---------------------------------------------------------------------
  /**
   * Find out row count for records in this rview in its
   * definite table.
   * @return Number of records.
   * @exception SQLException Thrown during SQL operations or illegal arguments.
   * @see #select
   */
  public abstract int selectCount() throws SQLException;

  //---------------------------------------------------------------------
  /**
   * Determine if one or more records for this rview and its query
   * exist.
   * @return True if one or more records exist.
   * @exception SQLException Thrown during SQL operations or illegal arguments.
   */
  public abstract boolean selectExists() throws SQLException;

  //---------------------------------------------------------------------
  /**
   * Gets a subview additionally filtered and/or sorted
   * based on the pFilter and pSortOrder parameters
   * as well as the query parameters pFilterParams.
   * @see #getSubview(String)
   */
  public abstract RelationalView createSubview
    (Dictionary pProperties, String pFilter, Object[] pFilterParams,
     String pSortOrder, Object[] pSortParams, boolean pDistinct) throws SQLException;

  //---------------------------------------------------------------------
  /**
   * Creates a new subview from here additionally filtered and/or sorted
   * based on the pFilter and pSortOrder parameters.
   * @param pFilter SQL filter to restrict the rows.
   * @param pFilterParams Values for the parameters of the filter.
   * @param pSortOrder Sort order. The <i>order by</i> clause for <i>select</i>.
   * @see #createSubview(Dictionary, String, Object[], String, Object[], boolean)
   */
  public abstract RelationalView createSubview
    (Dictionary pProperties, String pFilter, Object[] pFilterParams,
     String pSortOrder, Object[] pSortParams) throws SQLException;

  //---------------------------------------------------------------------
  /**
   * Returns a subview of this view specified by the
   * view fields in <i>pProperties</i>.
   * @param pProperties Properties identifying fields of view.
   * @see #createSubview(Dictionary, String, Object[], String, Object[], boolean)
   * @see #createSubview(Dictionary, String, Object[], String, Object[])
   */
  public abstract RelationalView createSubview (Dictionary pProperties) throws SQLException;

  //---------------------------------------------------------------------
  // get a named subview for this view, with input params
  public abstract RelationalView getSubview (String pSubviewName, Object[] pParams) throws SQLException;

  //---------------------------------------------------------------------
  public abstract RelationalView getSubview (String pSubviewName, Object pParam) throws SQLException;

  //---------------------------------------------------------------------
  /**
   * Retrieves the subview of this view defined in the rview definition file
   * under the given name.
   * @return A new instance of <i>RelationalView</i>.
   * @see #createSubview
   * @see RelationalViewManager#getRelationalView(String)
   */
  public abstract RelationalView getSubview (String pSubviewName) throws SQLException;

   // get a named function, with or without input params
  public abstract Object executeFunction(String pFunctionName, Object[] pParams) throws SQLException;
  /**
   * Form of executeFunction that takes a single input parameter instead of an array.
   */
  public abstract Object executeFunction(String pFunctionName, Object pParam) throws SQLException;
  /**
   * Form of executeFunction for a named function that takes no input parameters.
   */
  public abstract Object executeFunction(String pFunctionName) throws SQLException;

   // try to get an uncached version of this view, if we can
   public abstract RelationalView getUncachedRelationalView() throws SQLException;

   // inform view that the result set cache should be cleared out
   public abstract void invalidateCaches();

}
