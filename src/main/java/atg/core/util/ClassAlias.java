package atg.core.util;

import java.io.Serializable;

/**
 * A serializable stand-in for a Class.  It keeps the class name, and
 * after deserialization finds the class again: through the custom class
 * loader a subclass names, then the context class loader, then the loader
 * of this class.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/ClassAlias.java $
 */
public class ClassAlias implements Serializable
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/ClassAlias.java $";

  static final long serialVersionUID = 1L;

  /** the name of the class */
  String mClassName;

  /** the class, once known */
  transient Class mAliasedClass;

  //-------------------------------------
  public ClassAlias(Class pClass) {
    mAliasedClass = pClass;
    mClassName = pClass == null ? null : pClass.getName();
  }

  //-------------------------------------
  /** Returns the name of the class. */
  public String getClassName() {
    return mClassName;
  }

  //-------------------------------------
  /**
   * Returns a class loader to try first when the class is looked up
   * again; null here.  Subclasses name their own.
   */
  protected ClassLoader getCustomClassLoader() {
    return null;
  }

  //-------------------------------------
  /**
   * Returns the class, loading it by name if this alias was deserialized;
   * null if it cannot be found.
   */
  public Class getAliasedClass() {
    if (mAliasedClass == null && mClassName != null) {
      ClassLoader[] loaders = { getCustomClassLoader(),
                                Thread.currentThread().getContextClassLoader(),
                                ClassAlias.class.getClassLoader() };
      for (int i = 0; i < loaders.length && mAliasedClass == null; i++) {
        if (loaders[i] == null) continue;
        try {
          mAliasedClass = Class.forName(mClassName, false, loaders[i]);
        }
        catch (ClassNotFoundException exc) {
          // try the next loader
        }
      }
    }
    return mAliasedClass;
  }

  //-------------------------------------
  /**
   * Returns the class of a name as written in source or by
   * <code>Class.getName</code>: "int", "java.lang.String[]",
   * "[Ljava.lang.String;".  The context class loader is used.
   */
  public static Class decodeClassName(String pName) throws ClassNotFoundException {
    String name = pName.trim();
    if (name.endsWith("[]")) {
      Class component = decodeClassName(name.substring(0, name.length() - 2));
      return java.lang.reflect.Array.newInstance(component, 0).getClass();
    }
    switch (name) {
      case "boolean": return Boolean.TYPE;
      case "byte": return Byte.TYPE;
      case "char": return Character.TYPE;
      case "short": return Short.TYPE;
      case "int": return Integer.TYPE;
      case "long": return Long.TYPE;
      case "float": return Float.TYPE;
      case "double": return Double.TYPE;
      case "void": return Void.TYPE;
    }
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader != null) {
      try {
        return Class.forName(name, false, loader);
      }
      catch (ClassNotFoundException exc) {
        // try our own loader
      }
    }
    return Class.forName(name);
  }

  //-------------------------------------
  public String toString() {
    return mClassName;
  }
}
