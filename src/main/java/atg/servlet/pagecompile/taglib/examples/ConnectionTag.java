package atg.servlet.pagecompile.taglib.examples;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 *
 *  Used to establish a database connection.
 *  Attributes:
 *  <OL>
 *  <LI> REF: a jdbc db url (required)
 *  </OL>
 *
 *  Children:
 *  <OL>
 *  <LI> USERID: user login Id  (required - may appear only once)
 *  <LI> PASSWORD: user password (required - may appear only once)
 *  </OL>
 *
 *  The connection this tag instantiate can be obtained through the getConnection() method.
 *  It can also be obtained by another tag using the id of this tag along with
 *  the PageContext method getAttribute().
 *
 */

public class ConnectionTag extends TagSupport
{

  /**
   * Defines the class version id string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/examples/ConnectionTag.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Members
  //-------------------------------------

  /** The DB connection to use */
  private Connection connection;

  /** The Db user password */
  private String password;

  /** The db user id */
  private String userId;

  /**  The Db access URL */
  private String ref;

  /**
   * set the URL being use to access the table. This is required.
   **/
  public void setRef(String s) { ref = s; }

  /**
   * get the URL being use to access the table
   **/
  public String getRef() { return ref; }

  //----------------------------------
  // Tag interface
  //----------------------------------


  /**
   * we need a require attribute. Make sure we find it here.
   **/
  
  public int doStartTag() throws JspException
  {
    // doStartTag checks the required REF attribute before the body runs. A missing REF stops the
    // tag before any nested USERID or PASSWORD tag executes.
    ref = getRef();
    if (ref == null)
       throw new JspException("missing ref attribute");
    // The body is evaluated so that nested USERID and PASSWORD tags can store the credentials on
    // this tag before doEndTag needs them.
    return EVAL_BODY_INCLUDE;
  }

 /**
  * dump out connection, if any.
  **/

  public int doEndTag() throws JspException
  {
    // The connection is published only when the tag has an id. By this point the nested tags must
    // have supplied both credentials.
    String tagId = getId();
    if (tagId != null) {
       if (userId == null)
         throw new JspException("userId has not been defined yet");
       if (password == null)
         throw new JspException("password has not been defined yet");
       // A connection already opened by an earlier getConnection call, for example from a nested
       // QueryTag, is reused here rather than opened again.
       if (connection == null) getConnection();
       pageContext.setAttribute(tagId,connection);
    }
    return EVAL_PAGE;
  }  

  //----------------------------------
  // local methods
  //----------------------------------

  public Connection getConnection() throws JspException
  {
    if (userId == null)
      throw new JspException("userId has not been defined yet");
    if (password == null)
      throw new JspException("password has not been defined yet");
    // Every call opens a new connection and replaces the one held in the field.
    try {
      connection = DriverManager.getConnection(ref, userId, password);
    }
    catch(SQLException s)
       {
         // Clearing the field means a failed attempt leaves no earlier connection for doEndTag to
         // reuse.
         connection = null;
         throw new JspException("some error!");
       }
    return connection;
  }

  public void release()
  {
    // ref, userId, password and connection are all cleared here.
    ref = null;
    userId = null;
    password = null;
    connection = null;
    super.release();
  }

  public void setUserId(String uid)
  {
    userId = uid;
  }

  public void setPassword(String pass)
  {
    password = pass;
  }

  public String getUserId()
  {
    return userId;
  }

  public String getPassword()
  {
    return password;
  }
}
