package atg.xml;

/**
 * Rules for combining one kind of tag: how two tags are matched, the
 * default combine mode, and the order of child tags in the result.
 */
public interface CombinerCustomizer
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/CombinerCustomizer.java#2 $$Change: 651448 $";

  /** The default combine mode (Combiner.REPLACE ...), or 0 for none */
  public int getCombineMode();

  /** True if isMatch decides whether two tags of this name match */
  public boolean shouldUseIsMatch();

  /** Returns true if the two tags stand for the same thing */
  public boolean isMatch(ParsedTag pTag1, ParsedTag pTag2);

  /** The tag names in the order child tags are put in, or null */
  public String[] getChildTagOrder();
}
