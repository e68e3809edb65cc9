package atg.servlet.jdbcbrowser;

import atg.servlet.DynamoServlet;

/**
 * The base of the droplets of the JDBC browser pages (the droplets that
 * show connections, tables and result sets).
 */
public class JDBCBrowserDroplet extends DynamoServlet
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jdbcbrowser/JDBCBrowserDroplet.java#1 $$Change: 651448 $";
}
