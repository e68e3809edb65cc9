package atg.servlet.pagecompile.taglib.examples;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 *
 *  Executes a Query on behalf of a Connection.
 *
 *   Attributes:
 *   <OL>
 *   <LI> CONNECTION: Id of the connection to use - only optional if inside a connection tag.
 *   </OL>
 *
 *
 *   Children:
 *   <OL>
 *   <LI> Query: char data. Will be equal to a SQL select statement
 *   </OL>
 *
 *  Creates a result set, which is stored in the page context under
 *  the id of this tag.
 */

public class QueryTag extends BodyTagSupport {

  /**
   * Defines the class version id string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/examples/QueryTag.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Members
  //-------------------------------------

  /** The last result set executed */
  private ResultSet result;

  /** pointer to connection to use */
  private Connection connection;

  /** pointer to connection tag ID */
  private String connectionId;

  //----------------------------------
  // Properties
  //----------------------------------

  public void setConnection(String s) { connectionId = s; }

  public String getConnection() { return connectionId; }

  //----------------------------------
  // Tag interface
  //----------------------------------

  public int doStartTag() throws JspException
  {
    String cid = getConnection();
    // An explicit connection id takes priority. It names an object that a ConnectionTag stores in
    // page scope in its doEndTag, so that tag must already have ended.
    if (cid != null) {
      connection = (Connection) pageContext.getAttribute(cid);
    } else {
      // Without an id, the enclosing ConnectionTag opens a connection now. Its USERID and PASSWORD
      // children must therefore come before this query.
      ConnectionTag tag =  (ConnectionTag)
         findAncestorWithClass(this,ConnectionTag.class);
      if (tag == null)
        throw new JspException("a query without a connection attribute " +
          "must be nested within a ConnectionTag tag");
      connection = tag.getConnection();
    }
    // The connection is also null when no page attribute exists under the given id.
    if (connection == null)
      throw new JspException("could not find connection object");
    return EVAL_BODY_TAG;
  }

 /**
  * get query content and try to execute it.
  **/
  public int doAfterBody() throws JspException {
    BodyContent bc = getBodyContent();
    // The body text is passed to the database unchanged as the SQL query.
    String query = bc.getString();
    bc.clearBody();
    try {
           // The statement is left open, because closing a Statement also closes the ResultSet
           // that later tags read.
           Statement stmt = connection.createStatement();
           result = stmt.executeQuery(query);
    } catch (SQLException s) {
         throw new JspException("trouble in execution");
             }
    // The body runs only once, so only one query is executed.
    return SKIP_BODY;
  }

  /**
   * put result set in scope so that any TEI for this tag has access to it.
   **/

  public int doEndTag() {
    // The result is stored under this tag's id for a ForEachTag 'in' attribute. It may be null if
    // no query ran.
    pageContext.setAttribute(getId(),result);
    return EVAL_PAGE;
  }
}
