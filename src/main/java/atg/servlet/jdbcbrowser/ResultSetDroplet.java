/*
 * Renders a JDBC ResultSet, passed as the resultSet request parameter, as an HTML table written
 * straight to the response output stream. service reads the parameters, works out the long form
 * flag and hands off to displayResultSet, logging any SQLException instead of rethrowing it.
 * displayResultSet writes a heading row of column labels, then, in long form, a block of
 * per-column metadata rows whose headings come from a shared resource bundle, and then one
 * numbered row per result row. sqlType turns a JDBC type code into a name for that metadata block.
 */
package atg.servlet.jdbcbrowser;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ResultSetDroplet formats a SQL ResultSet in an HTML Table.<p>
 *
 * The <i>resultSet</i> parameter is a ResultSet object and the 
 * <i>longForm</i> parameter is a boolean defining the level of output.<p>
 *
 *@beaninfo
 *   description: Formats a SQL ResultSet in an HTML Table
 *   displayname: ResultSet
 *        param$resultSet.description: The ResultSet to be displayed.
 *        param$resultSet.java.primitive: false
 *    param$resultSet.java.class: java.sql.ResultSet
 *          param$longForm.description: A boolean indicating whether the droplet 
 *                            should display a detailed version of the
 *                            result set (defaults to false).
 *          oparam: output
 * 
 */

public class ResultSetDroplet 

    extends JDBCBrowserDroplet
{
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jdbcbrowser/ResultSetDroplet.java#2 $$Change: 651448 $";
    
  static final String MY_RESOURCE_NAME = "atg.servlet.ServletResources";
  /**
   * Loaded once when the class initialises, using the licensed default locale; getResource and the
   * error message built in service both read from it.
   */
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * ResourceBundle.getString throws MissingResourceException for an absent key, which would stop
   * the table part way through its output.
   */
  static String getResource(String pResourceName)
  {
    return sResourceBundle.getString(pResourceName);
  }


  /**
   * Service - formats a ResultSet in an HTML Table.
   * @param pRequest is an instance of DynamoHttpServletRequest.
   * @param pResponse is an instance of DynamoHttpServletResponse.
   * @exception ServletException if exception occurs while servicing
   * @exception IOException if this was used in a JSP, and an IO error is caused
   */

  public void service(DynamoHttpServletRequest pRequest, 
            DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    ServletOutputStream out = pResponse.getOutputStream();
    // A value that is not a ResultSet makes this cast throw ClassCastException before anything is
    // written.
    ResultSet rs = (ResultSet)pRequest.getObjectParameter("resultSet");
    Object longFormObj = pRequest.getObjectParameter("longForm");
    // Only a real Boolean true turns on long form; a missing parameter, or the String "true",
    // yields false.
    boolean longForm=(((longFormObj instanceof Boolean)) && ((Boolean)longFormObj).booleanValue() );

    try {
      // Only SQLException is caught; an IOException from writing propagates to the caller, and
      // rows already printed stay in the response.
      displayResultSet(pRequest, pResponse, out, rs, longForm);    
    } catch (SQLException exc) {
      // When error logging is off, a failure leaves a partial table with no trace.
      if (isLoggingError()) {
        logError(ResourceUtils.getMsgResource("jdbcbrowserResultSetDropletErrorExecuting", 
        MY_RESOURCE_NAME, sResourceBundle), exc);
      }
    }
  }

  /**
   * Formats a ResultSet in an HTML Table.
   */

  void displayResultSet(HttpServletRequest pRequest, 
            HttpServletResponse pResponse, 
            ServletOutputStream pOut, 
            ResultSet pResultSet,
            boolean pLongForm)
    throws SQLException, IOException
  {
    // The metadata is read once and reused by the heading, long form and data loops.
    ResultSetMetaData rsmd = pResultSet.getMetaData();
    pOut.println("<table border>");
    int numcols= rsmd.getColumnCount();
    
    // Display the column labels
    pOut.print("<tr><th></th>");
    // JDBC columns are numbered from 1 to numcols; the empty heading cell before this loop keeps
    // the labels above the data columns, past the row-number column.
    for (int i= 1;i<=numcols;i++) {
      pOut.print("<th>"+rsmd.getColumnLabel(i)+"</th>");
    }
    pOut.println("</tr>");

    // Each metadata row is the bundle text for its heading, then one cell per column, then a
    // closing </tr> printed here.
    if (pLongForm) {
      pOut.print( getResource( "columnTypeHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + sqlType(rsmd.getColumnType(i)) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "catalogNameHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.getCatalogName(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "columnNameHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.getColumnName(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "columnTypeNameHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.getColumnTypeName(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "precisionHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.getPrecision(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "scaleHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.getScale(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "schemaNameHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.getSchemaName(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "tableNameHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.getTableName(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "autoIncrementHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.isAutoIncrement(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "caseSensitiveHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.isCaseSensitive(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "currencyHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.isCurrency(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "definitelyWritableHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.isDefinitelyWritable(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "nullableHeader" ) );
      // isNullable returns the JDBC int code, so cells show 0 (no nulls), 1 (nullable) or 2
      // (unknown) rather than true or false.
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.isNullable(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "readOnlyHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.isReadOnly(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "searchableHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.isSearchable(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "signedHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.isSigned(i) + "</td>");
      pOut.println("</tr>");
      pOut.print( getResource( "writableHeader" ) );
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + rsmd.isWritable(i) + "</td>");
      pOut.println("</tr>");
    }

    // Now start looping through the results
    int rownum=0;
    // Empty row separating the heading rows from the data rows.
    pOut.println("<tr></tr>");

    // next() moves the cursor, so after the loop it sits past the last row; rendering the same set
    // again without repositioning prints headings only.
    while (pResultSet.next()) {
      pOut.print("<tr>");
      // Numbering starts at 0, so three result rows are labelled 0, 1 and 2.
      pOut.print("<th>"+rownum+"</th>");
      for (int i = 1; i<=numcols; i++)
        pOut.print("<td>" + 
     ServletUtil.escapeHtmlString(ServletUtil.toString(pResultSet.getObject(i))) +
             "</td>");
      pOut.println("</tr>");
      rownum++;
    }
    pOut.println("</table>");
  }



  public static String sqlType(int pType)
  {
	// Codes not listed fall to the default, so Types.BOOLEAN, for example, prints as "????";
	// Types.VARCHAR prints as "VARCHAR".
	switch (pType)
        {
	case Types.BIT:
	  return "BIT";
	case Types.TINYINT:
	  return "TINYINT";
	case Types.SMALLINT:
	  return "SMALLINT";
	case Types.INTEGER:
	  return "INTEGER";
	case Types.BIGINT:
	  return "BIGINT";
	case Types.FLOAT:
	  return "FLOAT";
	case Types.REAL:
	  return "REAL";
	case Types.DOUBLE:
	  return "DOUBLE";
	case Types.NUMERIC:
	  return "NUMERIC";
	case Types.DECIMAL:
	  return "DECIMAL";
	case Types.CHAR:
	  return "CHAR";
	case Types.VARCHAR:
	  return "VARCHAR";
	case Types.LONGVARCHAR:
	  return "LONGVARCHAR";
	case Types.DATE:
	  return "DATE";
	case Types.TIME:
	  return "TIME";
	case Types.TIMESTAMP:
	  return "TIMESTAMP";
	case Types.BINARY:
	  return "BINARY";
	case Types.VARBINARY:
	  return "VARBINARY";
	case Types.LONGVARBINARY:
	  return "LONGVARBINARY";
	case Types.NULL:
	  return "NULL";
	case Types.OTHER:
	  return "OTHER";
	default:
	  return "????";
        }
  }

}
