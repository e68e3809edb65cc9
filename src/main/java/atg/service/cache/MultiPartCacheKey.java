package atg.service.cache;

//
// Class which models a cache key then contains multiple elements within it which
// provides a unique identification for the keyed object.
//

public class MultiPartCacheKey {
  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/MultiPartCacheKey.java#2 $$Change: 651448 $";

  /**
   * Array of key parts which are used to generate/compare hashCode/equals operations.
   */
  Object [] mKeyParts = null;

  public MultiPartCacheKey(Object pKeyPart1, Object pKeyPart2, Object pKeyPart3, Object pKeyPart4)
  {
    addKeyParts(new Object[] { pKeyPart1, pKeyPart2, pKeyPart3, pKeyPart4 });
  }

  public MultiPartCacheKey(Object pKeyPart1, Object pKeyPart2, Object pKeyPart3)
  {
    addKeyParts(new Object[] { pKeyPart1, pKeyPart2, pKeyPart3 });
  }

  public MultiPartCacheKey(Object pKeyPart1, Object pKeyPart2)
  {
    addKeyParts(new Object[] { pKeyPart1, pKeyPart2 });
  }

  public MultiPartCacheKey(Object [] pKeyParts)
  {
    addKeyParts(pKeyParts);
  }

  void addKeyParts(Object [] pKeyParts)
  {
    // Null or empty input is rejected, so every key has at least one part and mKeyParts is never
    // null once constructed.
    if (pKeyParts == null || pKeyParts.length == 0)
      throw new IllegalArgumentException("atg.service.cache.MultiPartCacheKey: attempt to create an empty key");

    // Iterate the key references to ensure that there are no null values, since hashCode, equals
    // and toString dereference every key part.
    for (int i=0;i<pKeyParts.length;++i)
    {
      if (pKeyParts[i] == null)
        throw new IllegalArgumentException("atg.service.cache.MultiPartCacheKey: attempt to create a key with using a null key value");
    }

    // The array is kept by reference, not copied. If the caller of the Object[] constructor later
    // changes it, hashCode and equals change too, and a map holding this key may no longer find
    // it.
    mKeyParts = pKeyParts;
  }

  /**
   * getKeyPartCount returns the number of key parts present in the cache key.
   * @return Number of key parts making up this key
   */
  public int getKeyPartCount(){
    return mKeyParts.length;
  }

  /**
   * getKeyPart returns the key part found at the specified ordinal position within the keys construction.
   * @return The key part at the given position
   */
  public Object getKeyPart(int pIndex){
    return mKeyParts[pIndex];
  }

  public int hashCode(){
    int retval = 0;

    for(int i=0;i < mKeyParts.length;++i){
      // Summing makes the hash independent of order: ("a","b") and ("b","a") hash alike, yet
      // equals compares by position, so they stay distinct keys. Overflow wraps silently.
      retval += mKeyParts[i].hashCode();
    }

    return retval;
  }

  public boolean equals(Object pKey){
    if(pKey == null)
      return false;

    // Instances of subclasses also pass this check.
    if(!MultiPartCacheKey.class.isAssignableFrom(pKey.getClass()))
      return false;

    MultiPartCacheKey keyOther = (MultiPartCacheKey) pKey;

    // First simplistic check is whether or not the key is even the same length as the caller.
    if(keyOther.getKeyPartCount() != mKeyParts.length)
      return false;

    // Now we need to compare part by part and exit when this fails.
    for(int i=0;i<mKeyParts.length;++i){
      // Each part's own equals decides the match, so part types must keep equals consistent with
      // hashCode.
      if(mKeyParts[i].equals(keyOther.getKeyPart(i)) == false){
        return false;
      }
    }

    return true;
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("MultiPartCacheKey-");
    for(int i=0;i<mKeyParts.length;++i)
    {
      if (i > 0) buf.append(":");
      // Parts "a" and 7 give "MultiPartCacheKey-a:7".
      buf.append(mKeyParts[i].toString());
    }

    return buf.toString();
  }
}
