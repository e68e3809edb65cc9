package atg.servlet.pagecompile.taglib.examples;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PasswordTag extends BodyTagSupport
{

  /**
   * Defines the class version id string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/examples/PasswordTag.java#2 $$Change: 651448 $";

  //----------------------------------
  // Members
  //----------------------------------

  /** Pointer to the connection Tag for the parent */
  private ConnectionTag myConnection;

  //----------------------------------
  // BodyTagSupport interface
  //----------------------------------

 /**
  * fetch parent connection tag instance. Error if not present.
  **/

  public int doStartTag() throws JspException
  {
      // The tag must be nested, at any depth, inside a ConnectionTag. That ancestor receives the
      // body text as the password.
      myConnection = (ConnectionTag)  
         findAncestorWithClass(this,ConnectionTag.class);
      if (myConnection == null) 
        throw new JspException("password action must be inside connection action");
      // The body is buffered so that its text can be read in doAfterBody.
      return EVAL_BODY_TAG;
   }

 /**
  * pass the body content to parent connection.
  **/

  public int doAfterBody()  {
    BodyContent bc = getBodyContent();
    // The whole body text, whitespace included, becomes the password. The body runs once; a later
    // password tag overwrites the value.
    myConnection.setPassword(bc.getString());
    bc.clearBody();
    return SKIP_BODY;
  }
}
