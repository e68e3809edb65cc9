package atg.taglib.dspjsp;

/**
 * This interface allows a JSP Tag to permit nested jsp:attribute tags which
 * bodys are tag atttributes.
 * The jsp:attribute tag twill be used to provide dynamic attribute values
 * inside of body tags.
 * For example, the following form of the textbox may be used to dynamically
 * specify attribute values: <br>
 * <pre>
 * &lt;dsp:input id="field1" type="text"&gt;
 *   &lt;jsp:attribute name="value"&gt;
 *     &lt;c:import src="field1Value.txt"/&gt;
 *   &lt;/jsp:attribute&gt;
 * &lt;/dsp:input&gt;
 * </pre>
 **/

public interface TagAttributable {

  //-------------------------------------
  /** Class version string */

  String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/TagAttributable.java#2 $$Change: 651448 $";

  //-------------------------------------
  // methods
  //-------------------------------------
  /**
   * Adds the specified attribute to the specified tag. This is called
   * by jsp:attribute tags for any nested jsp:attribute tag.
   * @param pName The name of the attribute to use when rendering this tag.
   * @param pValue The dynamic value of the attribute as returned by the
   * attribute tag's getValue() method.
   *
   **/
  public void addTagAttribute(String pName, Object pValue);

}
