package atg.core.util;

import java.util.Set;

/**
 * A Set wrapper which optionally wraps objects as they are returned and
 * unwraps objects passed in.
 *
 * @see CollectionWrapper
 * @version $Id: //product/DAS/Java/atg/core/util/SetWrapper.java $
 */
public class SetWrapper extends CollectionWrapper implements Set
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/SetWrapper.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  public SetWrapper(Set pWrapped, WrapperUnwrapper pWrapperUnwrapper) {
    super(pWrapped, pWrapperUnwrapper);
  }
}
