package atg.servlet.pagecompile.jsp;

import atg.servlet.pagecompile.JavaSGMLTree;
import atg.servlet.pagecompile.PageTreeBuilder;
import atg.sgmlparser.Attributes;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * This is a subclass of PageTreeBuilder that extends
 * its functionality to support pagecompiled jsp files in JSP versions >= 1.1
 *
 *
 **/

public class JSPPageTreeBuilder extends PageTreeBuilder {
  //-----------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp/JSPPageTreeBuilder.java#2 $$Change: 651448 $";

  //-----------------------------------------
  // Member Variables
  //-----------------------------------------

  /** A mapping of JSP special code tag types (ie. whether it's a directive,
      expression, java code, script tag, etc) mapped to their SGMLTree class
  */
  protected static Dictionary mJSPToClasses
  = new Hashtable ();

  //---------------------------------------------------
  // Dictionary of JSP blocks that map to tag classes
  //---------------------------------------------------
  static {
    // Map the code script blocks that map to different SGMLTree classes
    mJSPToClasses.put ("%", JavaSGMLTree.class);
    // Keys are the text right after "<", so "%=" and "%@" must stay separate entries from "%".
    // Lookup matches the whole key exactly.
    mJSPToClasses.put ("%=", ExpressionSGMLTree.class);
    mJSPToClasses.put ("%@", DirectiveSGMLTree.class);
  } // End static {} block

  //---------------------------------------------------
  // PUBLIC METHODS
  //---------------------------------------------------

  /**
   * This method returns the SGMLTree object for the code block that corresponds
   * to the start tag being passed in.
   *
   * @param pTagName A String containing the name of the starting jsp tag
   * @param pAttributes An Attributes object containing all attributes on the tag
   *
   * @return Returns the SGMLTree class corresponding to that jsp tag or null
   * if one is not found
   *
   */

  public Class getJSPClass (String pTagName, Attributes pAttributes) {
    // The lookup is exact and case-sensitive, and the attributes are not consulted. A name with no
    // entry, such as "%!", returns null.
    return (Class) mJSPToClasses.get (pTagName );
  } // end method getJSPClass

  //---------------------------------------------------
  // PROTECTED METHODS
  //---------------------------------------------------

  /**
   * A factory method to construct the Dictionary of tagnames
   * to tag classes.  Extends the parent's method to create a dictionary
   * of both normal HTML-ish tags and JSP tags mapped to the classes
   * that handle them
   *
   *
   * @return  A Dictionary mapping tag names to their SGMLTree classes
   *
   * @see atg.servlet.pagecompile.PageTreeBuilder#createTagsToClasses
   *
   */

  protected Dictionary createTagsToClasses() {
    // Locks on the runtime class, so concurrent builds of this map by instances of the same class
    // run one at a time.
    synchronized (getClass()) {
      Dictionary dictTagsToClasses = super.createTagsToClasses();
      // These entries are added after the parent's map is built, so they replace any parent
      // mapping for "BEAN" or "SCRIPT".
      dictTagsToClasses.put ("BEAN", BeanSGMLTree.class);
      dictTagsToClasses.put ("SCRIPT", ScriptSGMLTree.class);
      return dictTagsToClasses;
    }
  }


} // end class.
