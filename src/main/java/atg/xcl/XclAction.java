package atg.xcl;

import atg.naming.NameResolver;

/**
 * An action built by XCL that can be performed later.
 *
 **/
public interface XclAction {
  /**
   * CLASS VERSION.
   */
  public final static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/XclAction.java#2 $$Change: 651448 $";


  /**
   * Performs the action.
   */
  public void doAction(NameResolver pResolver);
}
