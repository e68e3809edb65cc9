package atg.servlet.pagecompile.taglib.standard;

public class TagImpl
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/standard/TagImpl.java#1 $$Change: 651448 $";
}
