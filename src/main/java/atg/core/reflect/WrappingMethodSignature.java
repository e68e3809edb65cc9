package atg.core.reflect;

import java.lang.reflect.Method;

/**
 * For the most part, this class wraps a java.lang.reflect.Method.
 */
public class WrappingMethodSignature extends MethodSignatureImpl
{
  //----------------------------------------
  /** Version identifier */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/reflect/WrappingMethodSignature.java#2 $$Change: 651448 $"; 

  //----------------------------------------
  /** when set, overrides the exception types of the wrapped method */
  Class[] mExceptionTypes;

  //----------------------------------------
  /**
   * Constructor
   * @param pMethod to be wrapped.
   */
  public WrappingMethodSignature(Method pMethod){
    super(pMethod);
  }

  //---------------------------------------- 
  /**
   * The exception types
   */
  @Override
  public Class[] getExceptionTypes(){
    // A non-null override wins, even when it is empty, so a merge can clear all exceptions.
    if (null != mExceptionTypes){
      // We might be filtered.
      return mExceptionTypes;
    }
    // or we might not be.
    return mMethod.getExceptionTypes();

  }

  /**
   * Passing null removes the override and goes back to the wrapped method's exceptions.
   */
  public void setExceptionTypes(Class[] pExceptionTypes){
    mExceptionTypes = pExceptionTypes;
  }
}
