package atg.rview;

/**
 * The key of a cache entry: the values of the key properties, in order. A truncated key keeps the
 * leading values only, which groups the entries that differ in their secondary keys.
 */
class CacheKey
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/CacheKey.java#2 $$Change: 651448 $";

  Object[] mKey;
  int mHashCode;

  public CacheKey(Object[] pKey) {
    mKey = (pKey == null) ? new Object[0] : pKey;
    mHashCode = java.util.Arrays.deepHashCode(mKey);
  }

  public Object[] getKey() { return mKey; }

  /** the key without its last pSecondaryKeyCount values */
  public CacheKey getTruncatedKey(int pSecondaryKeyCount) {
    int n = Math.max(0, mKey.length - pSecondaryKeyCount);
    Object[] k = new Object[n];
    System.arraycopy(mKey, 0, k, 0, n);
    return new CacheKey(k);
  }

  public int hashCode() { return mHashCode; }

  public boolean equals(Object pOther) {
    return (pOther instanceof CacheKey) && java.util.Arrays.deepEquals(mKey, ((CacheKey)pOther).mKey);
  }

  public String toString() { return "CacheKey" + java.util.Arrays.asList(mKey); }
}
