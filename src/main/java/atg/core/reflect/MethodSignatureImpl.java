/*
 * Adapts a reflective Method to MethodSignature by forwarding each name and type query to it.
 * String forms come from MethodUtils: toString uses the long form and hashCode the short one.
 * Equality goes through SignatureSortOrder.SORT_ORDER. A shared SignatureFromMethod instance
 * builds a new wrapper for each Method it is given.
 */
package atg.core.reflect;

import java.lang.reflect.Method;

// -------------------------------------
/**
 * Encapsulates a Method as a MethodSignature.
 **/

public class MethodSignatureImpl implements MethodSignature {
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/reflect/MethodSignatureImpl.java#2 $$Change: 651448 $";

  Method mMethod;
  /**
   * Cached hash, where -1 marks it as not yet computed.
   */
  int mHashCode = -1;

  //---------------------------------------------------------------------
  // Constructor
  //---------------------------------------------------------------------

  public MethodSignatureImpl(Method pMethod) {
    mMethod = pMethod;
  }

  //---------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------

  public String getMethodName() {
    return mMethod.getName();
  }

  public Class[] getParameterTypes() {
    return mMethod.getParameterTypes();
  }

  public Class[] getExceptionTypes() {
    return mMethod.getExceptionTypes();
  }

  public Class getReturnType() {
    return mMethod.getReturnType();
  }

  public String getShortSignatureString() {
    return MethodUtils.getMethodSignatureString(this, false);
  }

  public String getLongSignatureString() {
    return MethodUtils.getMethodSignatureString(this, true);
  }

  public String toString() {
    return MethodUtils.getMethodSignatureString(this, true);
  }

  public boolean equals(Object pObject) {
    // trivial case
    if (pObject == this) return true;
    // basically everything else is a comparison:
    if (pObject instanceof MethodSignature) {
      // Any MethodSignature, not only this class, counts as equal when the sort order ranks the
      // two as 0.
      return (0 == SignatureSortOrder.SORT_ORDER.order(this, pObject));
    }
    // not a comparable object -- these are never equal
    return false;
  }

  //---------------------------------------------------------------------
  // Nested classes
  //---------------------------------------------------------------------

  /**
   * Class for converting Method objects to signatures.
   **/
  public static class SignatureFromMethodImpl implements SignatureFromMethod {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/reflect/MethodSignatureImpl.java#2 $$Change: 651448 $";

    public MethodSignature getSignatureFromMethod(Method pMethod) {
      return new MethodSignatureImpl(pMethod);
    }
  }

  /**
   * Shared converter with no state; each call returns a new MethodSignatureImpl.
   */
  public static final SignatureFromMethod SIGNATURE_FROM_METHOD = new SignatureFromMethodImpl();

  /**
   * Synchronized so the cached hash is filled in under the object's lock. The value is the hash of
   * the short signature string, and a real result of -1 is stored as 0 so it is not taken for the
   * not-computed mark and worked out again on every call.
   */
  public synchronized int hashCode() {
    if (-1 == mHashCode) {
      mHashCode = MethodUtils.getMethodSignatureString(this, false).hashCode();
      // be careful -- -1 means "not set"
      if (mHashCode == -1) mHashCode = 0;
    }
    return mHashCode;
  }
}
