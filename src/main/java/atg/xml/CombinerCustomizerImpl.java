package atg.xml;

/**
 * A CombinerCustomizer with a fixed default combine mode that matches
 * tags by name only.
 */
public class CombinerCustomizerImpl
  implements CombinerCustomizer
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/CombinerCustomizerImpl.java#2 $$Change: 651448 $";

  /** 0: no default mode */
  int mCombineMode;

  public CombinerCustomizerImpl()
  {
  }

  public CombinerCustomizerImpl(int pCombineMode)
  {
    mCombineMode = pCombineMode;
  }

  public int getCombineMode() { return mCombineMode; }
  public void setCombineMode(int pCombineMode) { mCombineMode = pCombineMode; }

  public boolean shouldUseIsMatch() { return false; }

  public boolean isMatch(ParsedTag pTag1, ParsedTag pTag2)
  {
    return pTag1.getName().equals(pTag2.getName());
  }

  public String[] getChildTagOrder() { return null; }
}
