package atg.rview;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Estimates the memory an object of a type takes, for cache accounting. The base size is fixed by
 * the type; strings, arrays and big numbers add a size that depends on the value.
 */
class ObjectSize
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/ObjectSize.java#2 $$Change: 651448 $";

  /** the size of an object header */
  static final int OBJECT_OVERHEAD = 16;
  /** the size of a reference */
  static final int REFERENCE_SIZE = 8;

  Class mObjectType;
  int mBaseSize;
  boolean mHasAdditionalSize;

  public ObjectSize(Class pObjectType) {
    mObjectType = pObjectType;
    mBaseSize = baseSize(pObjectType);
    mHasAdditionalSize = pObjectType == null || pObjectType == String.class || pObjectType.isArray()
      || pObjectType == BigDecimal.class || pObjectType == BigInteger.class || pObjectType == Object.class
      || pObjectType.isInterface();
  }

  public Class getObjectType() { return mObjectType; }

  /** the size every value of the type takes */
  public int getBaseSize() { return mBaseSize; }

  /** whether values of the type take more than the base size, depending on the value */
  public boolean getHasAdditionalSize() { return mHasAdditionalSize; }

  /** the size of a value of the type: the base size plus what the value adds */
  public int calculateObjectSize(Object pValue) {
    if (pValue == null)
      return mBaseSize;
    if (!mHasAdditionalSize)
      return mBaseSize;
    return mBaseSize + additionalSize(pValue);
  }

  static int baseSize(Class pType) {
    if (pType == null)
      return REFERENCE_SIZE;
    if (pType == Boolean.TYPE || pType == Byte.TYPE)
      return 1;
    if (pType == Short.TYPE || pType == Character.TYPE)
      return 2;
    if (pType == Integer.TYPE || pType == Float.TYPE)
      return 4;
    if (pType == Long.TYPE || pType == Double.TYPE)
      return 8;
    if (pType == Boolean.class || pType == Byte.class || pType == Short.class || pType == Character.class
        || pType == Integer.class || pType == Float.class)
      return REFERENCE_SIZE + OBJECT_OVERHEAD;
    if (pType == Long.class || pType == Double.class || java.util.Date.class.isAssignableFrom(pType))
      return REFERENCE_SIZE + OBJECT_OVERHEAD + 8;
    if (pType == String.class)
      return REFERENCE_SIZE + OBJECT_OVERHEAD + 16;
    return REFERENCE_SIZE + OBJECT_OVERHEAD;
  }

  static int additionalSize(Object pValue) {
    if (pValue instanceof String)
      return ((String)pValue).length() * 2;
    if (pValue instanceof BigDecimal)
      return ((BigDecimal)pValue).unscaledValue().bitLength() / 8 + 16;
    if (pValue instanceof BigInteger)
      return ((BigInteger)pValue).bitLength() / 8 + 16;
    if (pValue.getClass().isArray()) {
      int n = Array.getLength(pValue);
      Class c = pValue.getClass().getComponentType();
      if (c.isPrimitive())
        return OBJECT_OVERHEAD + n * baseSize(c);
      int size = OBJECT_OVERHEAD + n * REFERENCE_SIZE;
      for (int i = 0; i < n; i++) {
        Object o = Array.get(pValue, i);
        if (o != null)
          size += new ObjectSize(o.getClass()).calculateObjectSize(o) - REFERENCE_SIZE;
      }
      return size;
    }
    return 0;
  }

  public String toString() {
    return "ObjectSize(objectType: " + mObjectType + "  baseSize: " + mBaseSize
      + "  hasAdditionalSize: " + mHasAdditionalSize + ")";
  }
}
