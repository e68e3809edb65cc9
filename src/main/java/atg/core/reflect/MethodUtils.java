package atg.core.reflect;

import atg.core.util.ArraySorter;
import atg.core.util.ClassUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/** 
 * This class offers several utility methods. Some of these methods are used
 * by clients of this package. Some of them may have be helpful in other contexts.
 *
 * @see SignatureSortOrder
 * @see SignatureComparators
 * @see MethodSignature
 * <P>
 */
public class MethodUtils
{

  //---------------------------------------------------------------------- 

  /** Version identifier */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/reflect/MethodUtils.java#2 $$Change: 651448 $"; 

  //----------------------------------------------------------------------

  /** Empty Signature Array */
  public static final MethodSignature[] EMPTY_METHOD_SIGNATURE_ARRAY = new MethodSignature[0];

  /** Empty Class Array */
  public static final Class[] EMPTY_CLASS_ARRAY = new Class[0];

  //----------------------------------------------------------------------

  /** Used inside of parameter lists to generate artificial parameter names */
  public static final String ARG_PREFIX = "pArg";

  //----------------------------------------------------------------------

  /** 
   * Get sorted and pruned methods. Prunes overloaded methods in such a way that:
   * <UL>
   *  <LI>each array element is a single method with a particular signature, i.e. 
   *      there is a maximum of one method for each signature
   *  <LI>when several classes declare the same signature, the method kept
   *      is the one from the derived class; the parent's method is pruned.
   *  <LI>as a special case, we don't include any private, static or protected methods.
   * </UL>
   * <P>
   */
  public static Method[] getSortedPrunedMethods(Method[] pMethods)
  {
    // Null, empty and single-element input is returned as is, without the modifier check below.
    if(null == pMethods || pMethods.length <= 1){
      return pMethods;
    }
    // Sort a copy so that the caller's array keeps its order.
    Method[] methods = new Method[ pMethods.length ];
    System.arraycopy(pMethods,0,methods,0,pMethods.length);
    // The order uses only the name and parameter types, so methods that differ only in return type
    // or declaring class end up next to each other and count as one signature.
    ArraySorter.sort(methods,SignatureSortOrder.SORT_ORDER);

    // Now that they are sorted, methods with the same signature are adjacent.
    int     cPruned = 0;
    for(int i = 0; i<methods.length ; i++){
      Method methodCur = methods[i];
      // Only public and package-private methods survive. A pruned slot becomes null and is
      // counted, so the final size can be computed.
      if(0 != (methodCur.getModifiers() & (Modifier.PRIVATE|Modifier.STATIC|Modifier.PROTECTED))){
        // Precondition is not static/private/protected
        methods[i] = null;
        cPruned++;
      }else if (i+1>=methods.length){
        // if we're at the end of the list, we're done.  Postcondition is that method is final.
      }else if (0 != SignatureSortOrder.sortOrder(methods[i],methods[i+1])){
        // PostCondition is that methods[0..i] are final.
      }else{
        // Check out all consecutive duplicates.  
        int idxFirst = i;
        // Leave i on the last member of the run. The loop's own i++ then moves past the whole run.
        i++;
        // Each candidate is compared with the first method of the run, not with its neighbour.
        while(i+1<methods.length && 0 == SignatureSortOrder.sortOrder(methodCur,methods[i+1])){
          i++;
        }
        // PostContition is that methods[idxFirst..i] share the same signature.
        // combine all methods in this range.
        cPruned += pruneOverridenMethodsInRange(methods, idxFirst,i);
      }
    }

    // Step 2:  Copy into new array (if we actually pruned anything),
    //          discuding invalid / null entries
    if (cPruned!=0)
    {
      // cPruned must equal the number of null slots. For example, 6 methods with 2 pruned gives an
      // array of 4.
      int cSize = methods.length - cPruned;
      Method[] methodsNew = new Method[ cSize ];
      int idxNew = 0;
      for(int i = 0; i < methods.length; i++){
        if(methods[i]!=null){
          methodsNew[idxNew++] = methods[i];
        }
      }
      return methodsNew;
    }
    // Nothing was pruned, so the sorted copy is returned.
    return methods;
  }

    /**
     * Prunes duplicates and parent-class methods among methods with the same
     * signature in pMethods[pMinIndex..pMaxIndex], by setting them to null.
     * Returns the number of methods pruned.
     */
    static int pruneOverridenMethodsInRange(Method[] pMethods, int pMinIndex, int pMaxIndex)
    {
    // Only the parent is removed when one declaring class derives from the other. Methods from
    // unrelated declaring classes, such as two interfaces, are both kept.
    int cPruned = 0;
    // The outer index stops one short of pMaxIndex because each pass needs a later j to compare
    // with.
    for(int i=pMinIndex;i<pMaxIndex;i++){
      if(pMethods[i]==null){
        continue;
      }else{
        for(int j=i+1;j<=pMaxIndex;j++){
          // Once methods[i] has been pruned, the remaining j values are skipped.
          if(pMethods[i]==null || pMethods[j]==null){
            // Do nothing -- element in outer or inner loop is already pruned.
          }else if (0 != SignatureSortOrder.sortOrder(pMethods[i],pMethods[j])){
            // The caller must pass a run that shares one signature, as produced by the sort.
            throw new RuntimeException("Can't merge methods of different classes");
          }else if (pMethods[i]==pMethods[j]){
            // Drop the same Method object when it appears twice.
            pMethods[j] = null;
            cPruned++;
          }else if (pMethods[i].getDeclaringClass().isAssignableFrom(pMethods[j].getDeclaringClass())){
            // kill the parent.
            pMethods[i] = null;
            cPruned++;
          }else if (pMethods[j].getDeclaringClass().isAssignableFrom(pMethods[i].getDeclaringClass())){
            // kill the parent.
            pMethods[j] = null;
            cPruned++;
          }
        }
      }
    }
    return cPruned;
  }


  //---------------------------------------- 
  // Printing / Write Method Utilities
  //---------------------------------------- 

  /** 
   * Gets string representation of a MethodSignature.
   * @param pSignature the MethodSignature for which to get the string
   * @param pLongForm if true, return long string; otherwise, return short
   *        string. The long string includes return type and exception types
   */
  public static String getMethodSignatureString(MethodSignature pSignature,
                                                boolean pLongForm)
  {
    // Short form is "name(T1,T2)". Long form adds the return type in front and " throws E1,E2"
    // after.
    StringBuffer buf = new StringBuffer();
    if(pLongForm)
    {
      buf.append(ClassUtils.encodeClassName(pSignature.getReturnType()));     
      buf.append(" ");
    }
    buf.append(pSignature.getMethodName());
    buf.append("(");
    Class[] paramTypes = pSignature.getParameterTypes();
    // A null parameter array is treated as empty and gives "()".
    for (int i=0; (paramTypes!=null) && (i<paramTypes.length); i++)
    {
      if (i>0)
        buf.append(",");
      buf.append(ClassUtils.encodeClassName(paramTypes[i]));
    }
    buf.append(")");

    if (pLongForm)
    {
      Class[] exceptionTypes = pSignature.getExceptionTypes();
      if ((exceptionTypes!=null) && (exceptionTypes.length!=0))
      {
        buf.append(" throws ");
        for (int i=0; i<exceptionTypes.length; i++)
        {
          if (i>0)
            buf.append(",");
          // Exception names use getName, while parameter and return types go through
          // encodeClassName.
          buf.append(exceptionTypes[i].getName());
        }
      }
    }
    return buf.toString();
  }


  /** appends string of form "<classname> pArg0,<classname> pArg1" */
  private static void appendParamDeclarationString(StringBuffer pBuffer, Class[] pParams)
  {
    // A null array appends nothing.
    for (int i=0; (pParams!=null) && (i<pParams.length); i++)
    {
      if (i>0)
        pBuffer.append(",");
      pBuffer.append(ClassUtils.encodeClassName(pParams[i]));
      // Names are numbered by position, so they come out as pArg0, pArg1 and so on in order.
      pBuffer.append(" ").append(ARG_PREFIX).append(i);
    }
  }

  /** returns string of form "<classname> pArg0,<classname> pArg1" */
  public static String getParamDeclarationString(Class[] pParams)
  {
    // Null and empty input both give an empty string.
    if ((pParams==null) || (pParams.length==0)) {
      return "";
    }

    StringBuffer strbuf = new StringBuffer();
    appendParamDeclarationString(strbuf, pParams);
    return strbuf.toString();
  }

  /** get the string for declaring a method */
  public static String getMethodDeclarationString(MethodSignature pSignature)
  {
    // The order in the declaration is return type, method name,
    // parameters, throws clause.
    StringBuffer buf = new StringBuffer();
    buf.append(ClassUtils.encodeClassName(pSignature.getReturnType()));
    buf.append(" ");
    buf.append(pSignature.getMethodName());
    buf.append("(");
    // Unlike getMethodSignatureString, each parameter is followed by a generated name, so the text
    // can be used as a declaration.
    appendParamDeclarationString(buf, pSignature.getParameterTypes());
    buf.append(")");

    Class[] exceptionTypes = pSignature.getExceptionTypes();
    if ((exceptionTypes!=null) && (exceptionTypes.length!=0))
    {
      buf.append(" throws ");
      for (int i=0; i<exceptionTypes.length; i++)
      {
        if (i>0)
          buf.append(",");
        buf.append(exceptionTypes[i].getName());
      }
    }
    return buf.toString();
  }


  //---------------------------------------- 
  // Method Calling Utilities
  //---------------------------------------- 

  /** 
   * Get the Method Signatures for the specified class. When we are done,
   * <ol>
   *  <li>there is at most one method in the result with a particular signature.
   *  <li>the method kept is the one from the most derived class
   *   which contains a method matching the specified signature.
   *  <li>its exceptions are merged from those of all the methods
   *      which share the same signature.
   * </ol>
   * <P>
   */
  public static MethodSignature[] getMethodSignatures(Class pClass)
  {
    // getMethods returns only public methods, including inherited ones.
    return getMethodSignatures(pClass.getMethods(),null);
  }

  /** 
   * Get the Method Signatures for the specified class. When we are done,
   * <ol>
   *  <li>there is at most one method in the result with a particular signature.
   *  <li>the method kept is the one from the most derived class
   *   which contains a method matching the specified signature.
   *  <li>its exceptions are merged from those of all the methods
   *      which share the same signature.
   * </ol>
   * <P>
   */
  static public MethodSignature[] getMethodSignatures(Class pClass,
                                                      MethodSignature.SignatureFromMethod pSignatureFromMethod)
  {
    return getMethodSignatures(pClass.getMethods(),pSignatureFromMethod);
  }

  
  static public MethodSignature[] getMethodSignatures(Method[] pMethods,
                                                      MethodSignature.SignatureFromMethod pSignatureFromMethod)
  {
    // Null or empty input gives the shared empty array, never null.
    if(pMethods == null || pMethods.length == 0){
        return EMPTY_METHOD_SIGNATURE_ARRAY;
    }
    
    // This structure should be minimal.
    Method[] methods = getSortedPrunedMethods(pMethods);
    // Sized for the worst case and trimmed below if any signatures were merged.
    MethodSignature[] sigs = new MethodSignature[ methods.length ];
    WrappingMethodSignature sigPrev = null;
    // Now we do a one-pass array;
    int idxSig = 0;
    for(int i = 0; i< methods.length; i++){
      // After pruning, methods with the same signature can still be adjacent when they come from
      // unrelated declaring classes. Their exceptions are folded into the first signature, and no
      // new entry is made for them.
      if (sigPrev != null && 0 == SignatureSortOrder.sortOrder(sigPrev,methods[i])){
        // merge exceptions.
        mergeInExceptionClasses(sigPrev, methods[i]);
      }else{
        // Create new Signature
        if(pSignatureFromMethod==null){
            sigPrev = new WrappingMethodSignature(methods[i]);
        }else{
            // The factory must return a WrappingMethodSignature, or this cast fails. Merging later
            // needs setExceptionTypes.
            sigPrev = (WrappingMethodSignature)pSignatureFromMethod.getSignatureFromMethod(methods[i]);
        }
        sigs[idxSig++] = sigPrev;
      }
    }
    if (idxSig!=sigs.length){
      // we pruned some elements
      MethodSignature[] sigsCopy = new MethodSignature[idxSig];
      System.arraycopy(sigs,0,sigsCopy,0,idxSig);
      sigs = sigsCopy;
    }
    return sigs;
  }


  /** 
   * returns true if this class is in the parameter array 
   * or if any ancestor of the class is in the parameter array
   */
  static boolean isClassOrParentInArray(Class pClass, Class[] pArray)
  {
    // Check direct.
    for(int i=0;i<pArray.length;i++){
      // pArray must not be null. Identity is checked first across the whole array, before the
      // costlier subtype check.
      if(pArray[i]==pClass){
        return true;
      }
    }
    // Check indirect.
    for(int i=0;i<pArray.length;i++){
      // isAssignableFrom also covers the identical class, so this pass alone would give the same
      // answer.
      if(pArray[i].isAssignableFrom(pClass)){
        return true;
      }
    }
    return false;
  }

  /**
   * Narrows pSignature's exceptions to those compatible with both methods. An empty list on either
   * side leaves an empty result, because a method that throws nothing cannot be widened.
   */
  static void mergeInExceptionClasses(WrappingMethodSignature pSignature,
                                      Method pMethod)
  {
    if (0 != SignatureSortOrder.sortOrder(pSignature, pMethod))
    {
      throw new RuntimeException("Can't merge methods of different classes");
    }
    else if (pSignature.getExceptionTypes().length==0)
    {
      // nothing to do
    }
    else
    {
      // Example: old {IOException} and new {FileNotFoundException}. Step 1 keeps nothing, because
      // IOException does not descend from FileNotFoundException. Step 2 keeps
      // FileNotFoundException, so the result is {FileNotFoundException}.
      Class[] rgExceptionsNew = pMethod.getExceptionTypes();
      if(rgExceptionsNew.length==0){
        pSignature.setExceptionTypes(EMPTY_CLASS_ARRAY);
      }else{
        Class[] rgExceptionsOld = pSignature.getExceptionTypes();
        // Keep only the exceptions that are compatible with both lists: the old
        // exceptions which are, or descend from, one of the new exceptions, and
        // the new exceptions which are, or descend from, one of the old exceptions.
        ArrayList exceptionsFinal = null;
        // Step 1:  add any old exceptions that are, or descend from, a new exception.
        for(int i=0;i<rgExceptionsOld.length;i++){
         if(isClassOrParentInArray(rgExceptionsOld[i],rgExceptionsNew)){
          if(exceptionsFinal==null){
            exceptionsFinal = new ArrayList();
            exceptionsFinal.add(rgExceptionsOld[i]);
          }else{
            // check to make sure we don't duplicate.
            if(!exceptionsFinal.contains(rgExceptionsOld[i])){
              exceptionsFinal.add(rgExceptionsOld[i]);
            }
          }
         }
        }
        // Step 2:  add any new exceptions that are, or descend from, an old exception.
        for(int i=0;i<rgExceptionsNew.length;i++){
         if(isClassOrParentInArray(rgExceptionsNew[i],rgExceptionsOld)){
          if(exceptionsFinal==null){
            exceptionsFinal = new ArrayList();
            exceptionsFinal.add(rgExceptionsNew[i]);
          }else{
            // check to make sure we don't duplicate.
            if(!exceptionsFinal.contains(rgExceptionsNew[i])){
              exceptionsFinal.add(rgExceptionsNew[i]);
            }
          }
         }
        }
        if(exceptionsFinal==null){
          // No exception is compatible with both lists.
          pSignature.setExceptionTypes(EMPTY_CLASS_ARRAY);
        }else{
          Class[] exceptionsNew;
          // When the size is unchanged, toArray fills the current array in place instead of
          // allocating a new one.
          if(pSignature.getExceptionTypes().length==exceptionsFinal.size()){
            // then update things in place
            exceptionsNew = pSignature.getExceptionTypes();
          }else{
            exceptionsNew = new Class[exceptionsFinal.size()];
          }
          exceptionsNew = (Class[])exceptionsFinal.toArray(exceptionsNew);
          pSignature.setExceptionTypes(exceptionsNew);
        }
      }
    }
  }

  //----------------------------------------------------------------------

  /** main method */
  public static void main ( String[] pArgs )
    throws java.lang.ClassNotFoundException
  {
    Class classSource;
    // With no argument, the tool lists the signatures of WrappingMethodSignature itself.
    if (pArgs.length==0)
      classSource = WrappingMethodSignature.class;
    else
      classSource = Class.forName(pArgs[0]);
    System.out.println("classSource = " + classSource.getName());

    MethodSignature[] sigs = getMethodSignatures(classSource.getMethods(),null);
    System.out.println("# Methods = " + sigs.length);
    for (int i=0; i<sigs.length; i++){
      System.out.println("Method #" +i + " = " + sigs[i]);
    }
  }

}
