package atg.servlet.pagecompile.taglib.jstlwrap;

/**
 * Describes a wrapper class: the class it wraps and the class it extends.
 */
public class WrapperDesc
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/jstlwrap/WrapperDesc.java#1 $$Change: 651448 $";

  //-------------------------------------
  /** The wrapped class */
  Class mWrappedClass;
  /** The class the wrapper extends */
  Class mSuperClass;

  //-------------------------------------
  WrapperDesc(Class pWrappedClass, Class pSuperClass) {
    mWrappedClass = pWrappedClass;
    mSuperClass = pSuperClass;
  }
}
