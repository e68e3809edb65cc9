package atg.multisite;

/**
 * Components that are "cached" copies of the shareable type information.
 * This allows that components to keep up to date with respect to the shareable types if the
 * underlying shareable type registry allows dynamic modification.
 * 
 */

public interface ShareableTypeChangeListener {
  /**
   * Implementations refresh their own copy of the shareable type data when shareableTypesChanged
   * is called. The interface holds no state.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/ShareableTypeChangeListener.java#2 $$Change: 651448 $";

  /**
   * Invoked on the listener when the shareable types have changed.
   */
  public void shareableTypesChanged();
}
