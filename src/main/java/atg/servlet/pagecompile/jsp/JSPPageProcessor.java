package atg.servlet.pagecompile.jsp;

import atg.servlet.pagecompile.PageProcessor;

/**
 * This class is a subclass of PageProcessor that extends the PageBuilder
 * configuration to support pagecompiled JSP files and subclasses
 * of it in JSP versions >= 1.1.
 *
 *
 **/

public class JSPPageProcessor extends PageProcessor
{

  //-----------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp/JSPPageProcessor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Public Methods
  //-------------------------------------

  /**
   * Overridden to define whether or not the generated or JSP classes 
   * will support JSP pages (currently it only supports JSP 1.1 pages)
   **/
  public boolean getSupportJSP() {
    // Reports support only when the builder is exactly JSPPageTreeBuilder. A subclass of it or any
    // other builder reads as false.
    return getPageBuilderClass() == JSPPageTreeBuilder.class;
  }
  

  /**
   * Defines whether or not the generated and JSP classes will
   * support JSP 1.1 pages
   **/
  public void setSupportJSP(boolean pSupport) {
    // Passing false clears the builder class to null. It does not restore any builder set earlier.
    if (pSupport)
      setPageBuilderClass(JSPPageTreeBuilder.class);
    else
      setPageBuilderClass(null);
  }

} // end of class
