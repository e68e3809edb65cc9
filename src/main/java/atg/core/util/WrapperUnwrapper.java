package atg.core.util;

/**
 * Interceptor of keys and values to an underlying map.<p>
 * There are two parts of it: wrap and unwrap.  
 * Wrap happens prior to entry into the data structure
 * and unwrap happens at exit to the data structure
 */
public
interface WrapperUnwrapper
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/WrapperUnwrapper.java#2 $$Change: 651448 $";
  /**
   * Wrap the given object into a different object..
   *
   * @return the wrapped object
   */
  Object wrap(Object pValue);  

  /**
   * Unwrap the given object retrieved from the store and return 
   * back the original
   *
   * @return the unwrapped object
   */
  Object unwrap(Object pValue);

  /**
   * This is an identity wrapper unwrapper that simply returns the
   * object it is given when wrapping and unwrapping.
   */
  static WrapperUnwrapper IDENTITY_WRAPPER_UNWRAPPER = 
    new IdentityWrapperUnwrapper();
  /**
   * Implementation of the identity wrapper unwrapper that simply returns
   * what it is given.
   *
   */
  static class IdentityWrapperUnwrapper
    implements WrapperUnwrapper
  {
    /**
     * Stateless, so the single shared IDENTITY_WRAPPER_UNWRAPPER instance can serve any number of
     * tables without interfering.
     */
    public Object wrap(Object pValue) {
      return pValue;
    }
    /**
     * With identity on both sides, unwrap(wrap(x)) is x itself, so the table behaves as the raw
     * map.
     */
    public Object unwrap(Object pValue) {
      return pValue;
    }
  }
}
