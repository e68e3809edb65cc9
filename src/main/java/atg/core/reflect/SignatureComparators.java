package atg.core.reflect;

import java.lang.reflect.Method;
import java.util.Comparator;

/** 
 * This class contains objects which compare MethodSignatures and Methods, 
 * and methods which help compare Classes, Arrays of classes, etc.
 * <P>
 *
 * @see MethodUtils
 * @see MethodSignature
 * @see SignatureSortOrder
 */
 
public class SignatureComparators
{
    //---------------------------------------- 
    /** Version identifier */
    public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/reflect/SignatureComparators.java#2 $$Change: 651448 $"; 
    //---------------------------------------- 
    
    /** Singleton class does the comparison of methods */
    public static final MethodSignatureComparator
    METHOD_MANAGER_COMPARATOR = new MethodSignatureComparator();
    
    /**
     * Shared instance used by areCompletelyEqual(Method, Method).
     */
    public static final MethodComparator
    METHOD_COMPARATOR = new MethodComparator();
    
    
    /** 
     * Singleton class which provides <B>equals</B> and comparator services
     * for MethodSignatures. Two signatures are <b>equal</b> if they are equal ignoring
     * exceptions which are thrown. They are comparable according to the following
     * set of rules in the specified order:
     * <ul>
     * <li>method names must be the same
     * <li>parameter lengths must be the same
     * <li>compare all method parameter arrays
     * <li>compare the return types.
     * </ul>
     */
    public static class MethodSignatureComparator
      implements Comparator
    {
        public static final String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/core/reflect/SignatureComparators.java#2 $$Change: 651448 $"; 

        /**
         * This is a separate instance from METHOD_MANAGER_COMPARATOR. Both hold no state.
         */
        public static final MethodSignatureComparator SINGLETON = new MethodSignatureComparator();

        /** 
         * return 0 if pObject1 is equal to pObject2. return a negative value if 
         * pObject1 is "less-than" pObject2; return a positive value if pObject1
         * is "greater-than" pObject2.
         */
        public int compare(Object pObject1, Object pObject2) {
            if(pObject1==pObject2){
                // if the objects are truly identical, then the comparator returns 0.
                return 0;
            }
            // Both arguments must be MethodSignature objects, or a ClassCastException is thrown.
            MethodSignature method1 = (MethodSignature) pObject1;
            MethodSignature method2 = (MethodSignature) pObject2;
            
            int ret;
            // method names.
            ret = method1.getMethodName().compareTo(method2.getMethodName());
            if (ret != 0) {
                return ret;
            }
            Class[] classParams1 = method1.getParameterTypes();
            Class[] classParams2 = method2.getParameterTypes();
            // Subtracting small counts cannot overflow. Fewer parameters sorts first.
            int cParams = classParams1.length;
            ret = cParams - classParams2.length;
            if (ret != 0) {
                return ret;
            }
            for(int i = 0; i < cParams; i++){
                ret = compareClasses(classParams1[i],classParams2[i]);
                if (ret != 0) {
                    return ret;
                }
            }
            // finally compare return types
            ret = compareClasses( method1.getReturnType(), method2.getReturnType());
            return ret;
        }
        public boolean areSignaturesCompletelyEquals(MethodSignature pMethod1, MethodSignature pMethod2){
          // Also requires the same exception classes, in any order.
          if(0==compare(pMethod1,pMethod2) && areClassArraysEquals(pMethod1.getExceptionTypes(),pMethod2.getExceptionTypes())){
            return true;
          }else{
            return false;
          }
        }
    
    }

    /** Singleton class does the comparison of methods */
    public static class MethodComparator
      implements Comparator
    {
      public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/reflect/SignatureComparators.java#2 $$Change: 651448 $";

        public static final MethodComparator SINGLETON = new MethodComparator();

        /**
         * return 0 if pObject1 is equal to pObject2. return a negative value if
         * pObject1 is "less-than" pObject2; return a positive value if pObject1
         * is "greater-than" pObject2.
         */
        public int compare(Object pObject1, Object pObject2) {
            if(pObject1==pObject2){
                // if the objects are truly identical, then the comparator returns 0.
                return 0;
            }
            // Same rules as MethodSignatureComparator, applied to reflection methods.
            Method method1 = (Method) pObject1;
            Method method2 = (Method) pObject2;

            int ret;
            // method names.
            ret = method1.getName().compareTo(method2.getName());
            if (ret != 0) {
                return ret;
            }
            Class[] classParams1 = method1.getParameterTypes();
            Class[] classParams2 = method2.getParameterTypes();
            int cParams = classParams1.length;
            ret = cParams - classParams2.length;
            if (ret != 0) {
                return ret;
            }
            for(int i = 0; i < cParams; i++){
                ret = compareClasses(classParams1[i],classParams2[i]);
                if (ret != 0) {
                    return ret;
                }
            }
            // finally compare return types
            ret = compareClasses( method1.getReturnType(), method2.getReturnType());
            return ret;
        }
        public boolean areSignaturesCompletelyEquals(Method pMethod1, Method pMethod2){
          if(0==compare(pMethod1,pMethod2) && areClassArraysEquals(pMethod1.getExceptionTypes(),pMethod2.getExceptionTypes())){
            return true;
          }else{
            return false;
          }
        }

    }

    /** Compare 2 classes */
    static int compareClasses(Class pClass1, Class pClass2)
    {
      if(pClass1==pClass2) {
          return 0;
      }
      
      // Two classes that are not equal compare by name.
      if(pClass1.equals(pClass2)) {
        return 0;
      }
      else {
        int ret = pClass1.getName().compareTo(pClass2.getName());
        if(ret==0) {
          // Distinct classes with the same name, for example from different class loaders, cannot
          // be ordered and stop the comparison.
          throw new RuntimeException("Classes which are not equal have the same name! Danger!");
        }
        else {
          return ret;
        }
      }
    }
    
    //----------------------------------------------------------------------
   
    /**
     * returns true if this class is in the parameter array
     */
    public static boolean isClassInArray(Class pTarget, Class[] pArray)
    {
        // A null array never contains the target.
        if(pArray == null){
            return false;
        }
        // Check direct.
        for(int i=0;i<pArray.length;i++){
            if(pTarget==pArray[i]){
                return true;
            }
        }

        // Otherwise some element must equal the target.
        for(int i=0;i<pArray.length;i++){
            if (pTarget.equals(pArray[i])){
                return true;
            }
        }
        return false;
    }
    
    //----------------------------------------------------------------------
    
    /** 
     * Return true if all of the classes contained in parameter 1 are contained
     * in parameter 2 and vice versa.
     */
    public static boolean areClassArraysEquals(Class[] pArray1, Class[] pArray2)
    {
        // Same reference, including both null, is equal. Only one null is unequal.
        if (pArray1 == pArray2) {
            return true;
        }
        else if (pArray1 == null ) {
            return false;
        }
        else if (pArray2 == null) {
            return false;
        }
        else if(0 != pArray1.length - pArray2.length) {
            return false;
        }
        
        // Lengths are already equal, so each element of pArray1 only has to be found in pArray2.
        for (int i = 0; i < pArray1.length; i++) {
            if (!isClassInArray(pArray1[i],pArray2)) {
                return false;
            }
        }
        return true;    
    } 
        
    public static boolean areCompletelyEqual(Method pMethod1, Method pMethod2)
    {
      return METHOD_COMPARATOR.areSignaturesCompletelyEquals(pMethod1,pMethod2);
    }

    public static boolean areCompletelyEqual(MethodSignature pMethod1, MethodSignature pMethod2){
      return METHOD_MANAGER_COMPARATOR.areSignaturesCompletelyEquals(pMethod1,pMethod2);
    }
    
}
