package atg.taglib.dspjsp;

import javax.servlet.jsp.JspException;

/**
 * Interface implemented by tags that collect parameters.  Other tags that
 * support subtags that set droplet parameters will use this interface as
 * well.
 */
public interface ParamCollector {

  /**
   * ParamTag adds to the nearest collector only while isCollectingParams() is true.
   * wantsStringParameterValues() makes it pass strings and skip converters.
   */
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/ParamCollector.java#2 $$Change: 651448 $";

  /** return true if this object will accept parameters */
  public boolean isCollectingParams();

  /** add parameter to the collector as a raw object. */
  public void addParameter( String pName, Object pValue ) throws JspException;

  /** return true if this object only accepts strings for parameter, rather than raw objects */
  public boolean wantsStringParameterValues();

}
