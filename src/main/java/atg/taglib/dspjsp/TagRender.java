package atg.taglib.dspjsp;

import java.io.IOException;
import java.util.Map;

/**
 * Writes HTML or XML elements from a tag name and an attribute map. Implementations choose between
 * XML and HTML output by the page setting stored under OUTPUT_IS_XML. An attribute whose value
 * equals ATTR_IS_PRESENT is rendered by name alone, as with CHECKED. renderTagStart and
 * renderTagEnd return SKIP_BODY for self-closing XML tags so the container skips the body.
 */
public interface TagRender {
  //-------------------------------------
  /** Class version string */

  String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/TagRender.java#2 $$Change: 651448 $";

  // Key used by taglib components to determine if output should be
  // XML or HTML format
  public static final String OUTPUT_IS_XML = "atg.taglib.dspjsp.OutputIsXML";

  // Value used for attributes that use just the attribute name in HTML
  // for example, "CHECKED" for checkboxes.
  public static final String ATTR_IS_PRESENT = "<\"'\"=PRESENT=\"'\">";

  /**
   * Renders the named tag with the specified attributes as a single wellformed
   * element.
   * @param pTagName Name of the tag to be rendered
   * @param pAttributes a Map containing the tag's attributes
   **/
  public void renderTag(String pTagName,
                        Map pAttributes)
    throws IOException;

  /**
   * Renders only the start tag with name and attributes.
   * @param pTagName Name of the tag to render the start tag of
   * @param pAttributes a Map containing the tag's attributes
   * @return SKIP_BODY or EVAL_BODY_INCLUDE based on the type of tag
   * being rendered. If the tag being rendered is an XML tag and has a
   * "/" at the end (e.g. <tag/>), then SKIP_BODY will be returned.
   **/
  public int renderTagStart(String pTagName,
                            Map pAttributes)
    throws IOException;

  /**
   * Renders a set of attributes and values
   * @param pAttributes a Map containing the tag's attributes
   **/
  public void renderTagAttributes(Map pAttributes)
    throws IOException;

  /**
   * Renders only the closing tag.
   * @param pTagName Name of the tag to render the end tag of
   * @return SKIP_BODY or EVAL_BODY_INCLUDE based on the type of tag
   * being rendered. If the tag being rendered is an XML tag and has a
   * "/" at the end (e.g. <tag/>), then SKIP_BODY will be
   * returned. Otherwise EVAL_BODY_INCLUDE will be returned.
   **/
  public int renderTagEnd(String pTagName)
    throws IOException;

}
