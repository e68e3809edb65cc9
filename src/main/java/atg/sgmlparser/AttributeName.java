package atg.sgmlparser;

/**
 * The name of a tag attribute as written.
 */
public class AttributeName
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/sgmlparser/AttributeName.java#1 $$Change: 651448 $";

  String mName;

  public AttributeName(String pName) { mName = pName; }

  public String getName() { return mName; }

  public String toString() { return mName; }
}
