package atg.xml;

/**
 * The combining rules of one kind of document (one DTD or schema): a
 * CombinerCustomizer per tag name, and the transforms to apply.
 */
public interface CombinerCustomizers
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/CombinerCustomizers.java#2 $$Change: 651448 $";

  /** The customizer for the given tag name, or null */
  public CombinerCustomizer getCustomizer(String pTagName);

  /** The transforms applied before or after combining, or null */
  public ApplyTransform[] getApplyTransforms();
}
