/*
 * Checked exception for database access failures, with an optional message; errorMessage wraps its
 * text in a sentence that puts the exception inside an HTML PRE block.
 */
package atg.common.access;

/**
 * Exception thrown during database operations.
 */

public class
AccessException extends Exception
{
       //----------------------------------
       // CLASS VERSION
       //----------------------------------

       public static String CLASS_VERSION =
           "$Id: //product/DAS/version/10.0.3/Java/atg/common/access/AccessException.java#2 $$Change: 651448 $";

  //-----------------------------------------------
  //
  // CONSTRUCTORS
  //
  //-----------------------------------------------
  public
  AccessException () { ; }

  //-----------------------------------------------
  public
  AccessException (String s)
  {
    super(s);
  }

  //-----------------------------------------------
  //
  // errorMessage
  //
  //-----------------------------------------------
  public String
  errorMessage (String pContext)
  {
    // toString gives the class name plus the message, so context "saving a row" and message m
    // yield "A database error occurred while saving a row: <PRE>atg.common.access.AccessException:
    // m</PRE>.".
    return "A database error occurred while " + pContext + ": <PRE>" +
           toString() + "</PRE>.";
  }

}
