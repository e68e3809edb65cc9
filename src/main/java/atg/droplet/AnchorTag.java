package atg.droplet;

import java.util.Properties;

/**
 * A dsp:a anchor that sets a property when it is followed: the value
 * comes in the "_DAV" query parameter.
 */
public class AnchorTag extends FormEventReceiver
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/AnchorTag.java#1 $$Change: 651448 $";

  /** The query parameter that carries the anchor's value */
  public static final String ANCHOR_VALUE_PARAM = "_DAV";

  public AnchorTag(String pPropertyPath, TagConverter pConverter, Properties pConverterArgs) {
    super(ANCHOR_VALUE_PARAM, pPropertyPath, "anchor", null, 0, null, pConverter, pConverterArgs);
  }
}
