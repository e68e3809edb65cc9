package atg.beanmaker;

/**
 * One of the Java primitive types, by its keyword.
 */
class PrimitiveType
{
  /**
   * Class version string
   **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beanmaker/PrimitiveType.java#2 $$Change: 651448 $";

  static final Class[] TYPES = {
    Boolean.TYPE, Byte.TYPE, Short.TYPE, Character.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE
  };

  Class mType;
  /**
   * Get the primitive class (for example Integer.TYPE)
   **/
  public Class getType()
  {
    return mType;
  }

  PrimitiveType(Class pType)
  {
    mType = pType;
  }

  /** Returns the primitive type of a keyword such as "int", or null. **/
  public static PrimitiveType getPrimitiveType(String pKeyword)
  {
    for (int i = 0; i < TYPES.length; i++)
      if (TYPES[i].getName().equals(pKeyword))
        return new PrimitiveType(TYPES[i]);
    return null;
  }

  /** Returns the keyword of the type. **/
  public String toString()
  {
    return mType.getName();
  }
}
