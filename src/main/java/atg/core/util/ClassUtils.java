package atg.core.util;

/**
 * Helpers for class names.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/ClassUtils.java $
 */
public class ClassUtils
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/ClassUtils.java $";

  //-------------------------------------
  /**
   * Returns the name of the class as it is written in Java source:
   * "int", "java.lang.String[][]", "java.util.Map.Entry".
   */
  public static String encodeClassName(Class pClass) {
    if (pClass == null) return null;
    if (pClass.isArray())
      return encodeClassName(pClass.getComponentType()) + "[]";
    String name = pClass.getCanonicalName();
    return name != null ? name : pClass.getName();
  }
}
