/*
 * Produces a proxy of type T for a source of type P, given a default T.
 */
package atg.aop;

public interface GenericProxyFactory<P, T>
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/aop/GenericProxyFactory.java#2 $$Change: 651448 $";

  public T getProxy(P pSource, T pDefault);
}
