package atg.servlet.pagecompile.taglib.examples;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class UserIdTag extends BodyTagSupport
{

  /**
   * Defines the class version id string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/examples/UserIdTag.java#2 $$Change: 651448 $";

  //----------------------------------
  // Members
  //----------------------------------

  /** Pointer to the parent Connection tag */
  private ConnectionTag myConnection;

  //----------------------------------
  // BodyTagSupport interface
  //----------------------------------

 /**
  * get and verify ancestor
  **/
  
  public int doStartTag() throws JspException
  {
      // The tag must be nested, at any depth, inside a ConnectionTag. That ancestor receives the
      // body text as the user id.
      myConnection = (ConnectionTag) 
        findAncestorWithClass(this,ConnectionTag.class);
      if (myConnection == null)
        throw new JspException("userid must be inside a connection");
      // The body is buffered so that its text can be read in doAfterBody.
      return EVAL_BODY_TAG;
  }

 /**
  * send string to ConnectionTag
  **/

  public int doAfterBody() {
    BodyContent bc = getBodyContent();
    // The whole body text, whitespace included, becomes the user id. The body runs once; a later
    // tag overwrites the value.
    myConnection.setUserId(bc.getString());
    bc.clearBody();
    return SKIP_BODY;
  }
}
