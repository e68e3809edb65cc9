package atg.taglib.dspjsp;

import java.io.IOException;
import java.util.Map;

/**
 * Lets a tag add extra attributes to the map rendered into its start tag, and clear them when the
 * tag is reset.
 */
interface Attributable extends TagRender {

  	  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/Attributable.java#2 $$Change: 651448 $";

  /**
   * Returns the map for attribute rendering.
   * @return Map
   */
  public abstract Map getMapForAttributeRendering();

  /**
   * Do additional attributes.
   *
   * @param pAttrs Map
   * @throws IOException if an error
   */
  public abstract void doAdditionalAttributes(Map pAttrs) throws IOException;

  /**
   * Reset additional attributes.
   */
  public abstract void resetAdditionalAttributes();
}
