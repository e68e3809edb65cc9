package atg.taglib.dspjsp;

import javax.servlet.jsp.tagext.Tag;

/**
 * This interface is a hack to allow a PageTag to be found by
 * walking up the tag tree. PageTag implements it permitting
 * the return of a PageTag object.
 */
public interface PageTagInterface extends Tag {

  static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/PageTagInterface.java#2 $$Change: 651448 $";

  /**
   * PageTag returns itself. getEnclosingTag uses this to reach the nearest enclosing page tag.
   */
  public PageTag getPageTag ();
}
