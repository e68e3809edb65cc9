package atg.servlet.pagecompile.taglib.jstlwrap;

public class WrapperDesc
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/jstlwrap/WrapperDesc.java#1 $$Change: 651448 $";
}
