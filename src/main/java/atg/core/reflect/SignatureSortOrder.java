package atg.core.reflect;

import atg.core.util.SortOrder;

import java.lang.reflect.Method;
import java.util.Comparator;

/** 
 * This helper class contains in a singleton class containing comparison methods.
 * The comparison methods compare Class arrays, MethodSignatures, and
 * java.lang.Reflect.Method.
 * <P>
 * Variables of this singleton class implement both 
 * <code>java.util.Comparator</code> and
 * <code>atg.core.util.SortOrder</code>.
 *
 * @see MethodUtils
 * @see SignatureComparators
 * @see MethodSignature
 */

public class SignatureSortOrder
  implements atg.core.util.SortOrder, Comparator
{

  //---------------------------------------- 

  /** Version identifier */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/reflect/SignatureSortOrder.java#2 $$Change: 651448 $"; 

  //---------------------------------------- 

  /** idiomatic singleton pattern */
  static final SignatureSortOrder sSignatureSortOrder = new SignatureSortOrder();


  //----------------------------------------------------------------------
  // Implementation of SortOrder
  //----------------------------------------------------------------------

  /**
    * SignatureSortOrder singleton as an implementation of
    * <code>atg.core.util.SortOrder</code>.
    */
  public static final SortOrder SORT_ORDER = SignatureSortOrder.sSignatureSortOrder;

  /**
    * SignatureSortOrder singleton as an implementation of
    * <code>java.util.Comparator</code>.
    */
  public static final Comparator COMPARATOR = SignatureSortOrder.sSignatureSortOrder;

  //---------------------------------------- 
  // Implement atg.core.util.SortOrder
  //---------------------------------------- 

  /** Implements <code>atg.core.util.SortOrder</code>. */
  public int order(Object pObject1, Object pObject2){
    // The type of the first argument decides the overload. Both arguments must be the same kind,
    // or the cast fails.
    if(pObject1 instanceof MethodSignature){
      return sortOrder((MethodSignature) pObject1, (MethodSignature) pObject2);
    }else{
      return sortOrder((Method)pObject1, (Method)pObject2);
    }
  }

  //---------------------------------------- 
  // Implement java.util.Comparator
  //---------------------------------------- 
  
  /** public version of order(). Implements <code>java.util.Comparator</code>. */
  public int compare(Object pObject1, Object pObject2){
    return order(pObject1,pObject2);
  }

  //---------------------------------------- 
  // Comparison Methods
  //---------------------------------------- 

  /**
   * First compares method names.  If names are equivalent, compares the parameter lists.
   * If both of those are equivalent, then we return zero and no further comparison is done.
   */
  public static int sortOrder(Method pObject1, Method pObject2)
  {
    // The return type and declaring class are ignored. Methods that differ only in those compare
    // equal, which is what pruning relies on.
    int ret = 0;
    if (ret == 0){
      ret = sortOrder(pObject1.getName(), pObject2.getName());
    }
    if (ret == 0){
      ret = sortOrder(pObject1.getParameterTypes(), pObject2.getParameterTypes());
    }
    return ret;
  }


  /**
   * First compares method names.  If names are equivalent, compares the parameter lists.
   * If both of those are equivalent, then we return zero and no further comparison is done.
   */
  public static int sortOrder(MethodSignature pObject1, MethodSignature pObject2)
  {
    int ret = 0;
    if (ret == 0){
      ret = sortOrder(pObject1.getMethodName(), pObject2.getMethodName());
    }
    if (ret == 0){
      ret = sortOrder(pObject1.getParameterTypes(), pObject2.getParameterTypes());
    }
    return ret;
  }

  /**
   * Mixed form used when merging a built signature with the next raw Method.
   */
  public static int sortOrder(MethodSignature pObject1, Method pObject2)
  {
    int ret = 0;
    if (ret == 0){
      ret = sortOrder(pObject1.getMethodName(), pObject2.getName());
    }
    if (ret == 0){
      ret = sortOrder(pObject1.getParameterTypes(), pObject2.getParameterTypes());
    }
    return ret;
  }

  //---------------------------------------- 

  /** Sort order for Class objects */
  public static int sortOrder(Class pClass1, Class pClass2)
  {
    // Null sorts before any class. Classes compare by name only, so same-named classes from
    // different loaders compare as 0.
    if (pClass1 == pClass2)
      return 0;
    else if (pClass1 == null)
      return -1;
    else if (pClass2 == null)
      return 1;

    return pClass1.getName().compareTo(pClass2.getName());
  }

  //---------------------------------------- 

  /** Sort order for String objects */
  public static int sortOrder(String pString1, String pString2)
  {
    if (pString1 == pString2)
      return 0;
    else if (pString1 == null)
      return -1;
    else if (pString2 == null)
      return 1;

    return pString1.compareTo(pString2);
  }

  //---------------------------------------- 

  /** sort order for an array of String objects */
  public static int sortOrder(String[] pStrings1, String[] pStrings2)
  {
    if (pStrings1 == pStrings2)
      return 0;
    else if (pStrings1 == null)
      return -1;
    else if (pStrings2 == null)
      return 1;

    // Compare element by element. On a common prefix the shorter array sorts first, so {A} comes
    // before {A,B}.
    for (int i=0; (i<pStrings1.length) && (i<pStrings2.length); i++) {
      int ret = sortOrder(pStrings1[i], pStrings2[i]);
      if (ret != 0)
        return ret;
    }

    return (pStrings1.length - pStrings2.length);
  }

  //---------------------------------------- 

  /** sort order for an array of Class objects */
  public static int sortOrder(Class pClasses1[], Class pClasses2[])
  {
    if (pClasses1 == pClasses2)
      return 0;
    else if (pClasses1 == null)
      return -1;
    else if (pClasses2 == null)
      return 1;

    // Same rule as for String arrays. A null element sorts before a non-null one.
    for (int i=0; (i<pClasses1.length) && (i<pClasses2.length); i++) {
      int ret = sortOrder(pClasses1[i], pClasses2[i]);
      if (ret != 0)
        return ret;
    }

    return (pClasses1.length - pClasses2.length);
  }

}
