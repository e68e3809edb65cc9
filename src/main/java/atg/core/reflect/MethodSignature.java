/*
 * Describes a method by its name, parameter types, exception types and return type, with no
 * reference to a Method object required. The nested SignatureFromMethod interface turns a
 * reflective Method into such a description, so code can work with signatures whatever their
 * source.
 */
package atg.core.reflect;

import java.lang.reflect.Method;

// -------------------------------------
/**
 * Describes the signature of a Method.
 **/

public interface MethodSignature {
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/reflect/MethodSignature.java#2 $$Change: 651448 $";

  public String getMethodName();

  public Class[] getParameterTypes();

  public Class[] getExceptionTypes();

  public Class getReturnType();

  // -------------------------------------
  public static interface SignatureFromMethod {
    //-------------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/reflect/MethodSignature.java#2 $$Change: 651448 $";

    public MethodSignature getSignatureFromMethod(Method pMethod);
  }
}
