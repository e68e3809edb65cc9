package atg.servlet.pagecompile.taglib.examples;

import javax.servlet.jsp.tagext.TagSupport;

/**
 *
 * This is a "Foo" tag. It only holds the values of its attributes.
 *
 */

public class FooTag extends TagSupport  {

  /**
   * Defines the class version id string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/examples/FooTag.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Members
  //-------------------------------------

  private String att1;

  private String att2;

  private String att3;

  //----------------------------------
  // Properties
  //----------------------------------

  public void setAtt1(String s) { att1 = s; }

  public String getAtt1() { return att1; }

  public void setAtt2(String s) { att2 = s; }

  public String getAtt2() { return att2; }

  public void setAtt3(String s) { att3 = s; }

  public String getAtt3() { return att3; }

  //----------------------------------
  // Tag interface
  //----------------------------------

  public int doStartTag()
  {
    // The body is never processed; this tag only records its attribute values.
    return SKIP_BODY;
  }

  public void release()
  {
    // Every attribute is cleared before the base class release, so no value outlives this
    // handler's use.
    att3 = null;
    att2 = null;
    att1 = null;

    super.release();
  }
}
