package atg.servlet.jdbcbrowser;

public class JDBCBrowserDroplet
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jdbcbrowser/JDBCBrowserDroplet.java#1 $$Change: 651448 $";
}
