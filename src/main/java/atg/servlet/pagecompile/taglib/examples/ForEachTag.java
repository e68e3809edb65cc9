package atg.servlet.pagecompile.taglib.examples;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 *
 *  Used to iterate through a query result.
 *
 *   Attributes:
 *   <OL>
 *   <LI> ROW: defines an identifier (of type ResultSet) for the current Row. (Required)
 *   <LI> IN: defines the result set to iterate through (Required)
 *   </OL>
 *
 *   Children:
 *   <OL>
 *   <LI> None
 *   </OL>
 *
 */

public class ForEachTag extends BodyTagSupport {

  /**
   * Defines the class version id string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/examples/ForEachTag.java#2 $$Change: 651448 $";

 //-------------------------------------
  // Members
  //-------------------------------------

  /** pointer to Rows identifier */
  private String rowId;
  
  /** pointer to result set to iterate through */
  private String inId;

  /** The result set to iterate through. */
  private ResultSet result;

 /**
  * set the Row Id
  **/
  public void setRow(String s) { rowId = s; }

 /**
  * get the Row Id
  **/
  public String getRow() { return rowId; }

 /**
  * set the Id for the result set
  **/
  public void setIn(String s) { inId = s; }

 /**
  * get the Id for the result set
  **/
  public String getIn() { return inId; }

  //----------------------------------
  // Tag interface
  //----------------------------------

 /**
  * On StartTag, checks for required attributes. If empty result set.
  * no further action needed.
  **/
 
  public int doStartTag() throws JspException 
     {
       /*
        * Fetch the result set and set the current row.
        */

      result = (ResultSet) pageContext.getAttribute(inId);

      /*
       * If no results, then we want to bypass the body entirely.
       */

      try {
             // The result set must already be in page scope under the 'in' id, as QueryTag's
             // doEndTag puts it. The first next() moves to row one; an empty set skips the body
             // entirely.
             if (! result.next()) return SKIP_BODY;
             // The ResultSet itself is the row variable. Each later next() changes what the body
             // sees, so it is stored only once.
             pageContext.setAttribute(rowId,result);
             // The body is buffered so that doAfterBody can flush the output of each pass.
             return EVAL_BODY_TAG;
           }
          catch (SQLException s) {
             throw new JspException("error processing an SQL request ---");
          }
      }

 /**
  * if trying got next tuple, reset result set and iterate
  **/
  
  public int doAfterBody() throws JspException {

   // This pass's output is copied to the enclosing writer and the buffer cleared. Without the
   // clear, every later row would write the earlier rows again.
   BodyContent bc = getBodyContent();
   try { bc.writeOut(getPreviousOut());}
     catch(IOException ie) {
       throw new JspException("unexpected IO error");
     }
   bc.clearBody();

   try {
        // Advancing the cursor here decides whether the body repeats for another row.
        if (result.next()) {
 	    return EVAL_BODY_TAG;
           }
    } catch (SQLException s) {
           throw new JspException("error processing an SQL request ---");
    }

    return SKIP_BODY;
  }

 /**
  * NOOP
  * should we close the result set here? (should we even release it?)
  **/
  public int doEndTag() {
    // The result set is left open and stays in page scope.
    return EVAL_PAGE;
  }

 /**
  * clear the row id and the result set
  **/
  public void release()
  {
     // The 'in' id is kept; only the row id and the result set are cleared.
     rowId = null;
     result = null;
     super.release();
  }
}
