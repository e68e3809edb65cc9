/*
 * Receives a method key, arguments and context from ContextualStub, resolves the key to a Method
 * of the target's remote interfaces, and runs it either through the ContextualSkeletonHandler or
 * by plain reflection. Keys are built by getMethodKey, which the stub also calls, so both sides
 * derive the same string from a Method. Method tables and keys are cached in static weak maps,
 * each guarded by synchronizing on the map itself.
 */
package atg.rmi.context;

import atg.core.net.RegisteringUnicastRemoteObject;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ContextualSkeletonImpl
  extends RegisteringUnicastRemoteObject
  implements ContextualSkeleton, Serializable
{
  //-----------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/context/ContextualSkeletonImpl.java#2 $$Change: 651448 $";

  private Object mTarget;
  private ContextualSkeletonHandler mHandler;

  /**
   * Maps a target Class to its key-to-Method table, filled once per class by getMethodTable; the
   * map below caches each Method's key.
   */
  private static Map sMethodTableCache = new WeakHashMap(11);
  private static Map sMethodKeyCache   = new WeakHashMap(11);
  
  public ContextualSkeletonImpl (Object pTarget,
                                 ContextualSkeletonHandler pHandler)
    throws RemoteException
  {
    mTarget = pTarget;
    mHandler = pHandler;
  }
  
  public Object invoke (final String methodKey,
                        final Object[] args,
                        final Object context)
    throws InvocationTargetException, RemoteException
  {
    try {
      Method method =
        (Method) getMethodTable(mTarget.getClass()).get(methodKey);

      if (method == null) {
        throw new RemoteException("No method found for method key " +
                                  methodKey);
      }

      // With no handler the method runs directly; its own exception is unwrapped here and
      // rewrapped below, so any non-RemoteException it throws ends up in exactly one
      // InvocationTargetException.
      if (mHandler != null) {
        return
          mHandler.invoke(mTarget, method, args, context);
      } else {
        try {
          return method.invoke(mTarget, args);
        } catch (InvocationTargetException exc) {
          throw exc.getTargetException();
        }
      }
    } catch (RemoteException re) {
      // RemoteExceptions, whether from the lookup, the handler or the target method, pass through
      // unwrapped; every other Throwable, including errors, is wrapped so it fits the declared
      // throws clause.
      throw re;
    } catch (Throwable t) {
      throw new InvocationTargetException(t);
    }
  }

  private static Map getMethodTable(Class pClass) {
    synchronized(sMethodTableCache) {
      HashMap table = (HashMap) sMethodTableCache.get(pClass);
      
      if (table == null) {
        table = new HashMap(11);
        
        // Walks the class and each superclass, taking only the interfaces each one declares
        // directly that extend Remote; getMethods on an interface also returns methods of its
        // superinterfaces. If two interfaces declare the same name and parameter types, the one
        // seen later overwrites the earlier entry.
        for(Class cl = pClass; cl != null; cl = cl.getSuperclass()) {
          Class[] interfaces = cl.getInterfaces();
      
          for(int i = 0; i < interfaces.length; i++) {
            if (Remote.class.isAssignableFrom(interfaces[i])) {
              try {
                Method[] methods =

                  interfaces[i].getMethods();
                  
                for(int j = 0; j < methods.length; j++) {
                  Method m = methods[j];
                  
                  table.put(getMethodKey(m), m);
                }
              } catch(SecurityException exc) {
                // interfaces whose methods cannot be read are skipped
              }
            }
          }
        }
        
        sMethodTableCache.put(pClass, table);
      }
      
      return table;
    }
  }
  
  /**
   * Builds a key from the name and JVM-style parameter descriptors, leaving out the return type;
   * for example foo(int, String[]) becomes foo(I[Ljava/lang/String;).
   */
  static String getMethodKey(Method method) {
    synchronized(sMethodKeyCache) {
      String key = (String) sMethodKeyCache.get(method);
      
      if (key == null) {
        StringBuffer sb = new StringBuffer(method.getName());
        sb.append('(');
        Class[] params = method.getParameterTypes();
        
        for(int i = 0; i < params.length; i++) {
          sb.append(getTypeDescriptor(params[i]));
        }
        
        sb.append(')');
        key = sb.toString();
        sMethodKeyCache.put(method, key);
      }

      return key;
    }
  }
  
  private static String getTypeDescriptor(Class pClass) {
    if (pClass.isPrimitive()) {
      if (pClass == Integer.TYPE)
        return "I";
      else if (pClass == Boolean.TYPE)
        return "Z";
      else if (pClass == Byte.TYPE)
        return "B";
      else if (pClass == Character.TYPE)
        return "C";
      else if (pClass == Short.TYPE)
        return "S";
      else if (pClass == Long.TYPE)
        return "J";
      else if (pClass == Float.TYPE)
        return "F";
      else if (pClass == Double.TYPE)
        return "D";
      else if (pClass == Void.TYPE)
        return "V";
      else
        throw new Error("unrecognized primitive type: " + pClass);
    } else if (pClass.isArray()) {
      return "[" + getTypeDescriptor(pClass.getComponentType());
    } else {
      return "L" + pClass.getName().replace('.', '/') + ";";
    }
  }
}
