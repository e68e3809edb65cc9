package atg.servlet.param;

/**
 * One era (frame) of a GenerationalHashtable: its id and how many
 * generations (parameter pushes) it holds.
 */
public class Era
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/param/Era.java#1 $$Change: 651448 $";

  int mEraId;
  int mGenerationCount;
  int mDefaultsCount;

  public Era(int pEraId) {
    mEraId = pEraId;
  }

  public int getEraId() { return mEraId; }
  public int getGenerationCount() { return mGenerationCount; }
}
