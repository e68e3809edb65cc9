/*
 * Builds a proxy around one target whose calls all reach an AspectInvocationHandler holding the
 * factory's advisors. getProxy loads the configured interface names and appends AOPObject and,
 * when asked, ReloadableService. It then makes a JDK dynamic proxy if no class name is set, or a
 * cglib subclass of the named class otherwise. Advisors, interface names, class name and service
 * name must be set before getProxy, which reads them. The handler from the most recent getProxy
 * call is kept so configureProxy can replace its advisors.
 */
package atg.aop;

import atg.nucleus.ReloadableService;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.cglib.proxy.Callback;
import net.sf.cglib.proxy.CallbackFilter;
import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.NoOp;

public class AOPProxyFactory 
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/aop/AOPProxyFactory.java#2 $$Change: 651448 $";

  /**
   * Used by AspectInvocationHandler to tell calls it answers itself from calls it forwards to the
   * target.
   */
  public static final Class AOP_OBJECT_INTERFACE = AOPObject.class;
  public static final Class RELOADABLE_INTERFACE = ReloadableService.class;

  /**
   * Method names the handler compares with when a call is declared by AOPObject or
   * ReloadableService.
   */
  public static final String RELOAD_METHOD = "reload";
  public static final String GET_ADVISORS_METHOD = "getAdvisors";
  public static final String GET_INVOCATION_HANDLER_METHOD = "getInvocationHandler";
  public static final String SET_ADVISORS_METHOD = "setAdvisors";
  
  /**
   * When mClassName is non-null, getProxy builds a cglib subclass of that class instead of a JDK
   * proxy.
   */
  public Object mTarget;
  public String mClassName;
  
  public AOPProxyFactory (Object pTarget)
  {
    mTarget = pTarget;
  }
  
  //-------------------------------------
  // Property: Advisors
  //-------------------------------------

  List mAdvisors = new ArrayList ();

  public List getAdvisors () 
  { 
    return mAdvisors;
  }

  public void setAdvisors (List pAdvisors) 
  { 
    mAdvisors = pAdvisors;
  }

  //---------------------------------------------------------------------------
  // property Interfaces

  String[] mInterfaceNames = null;


  public String[] getInterfaceNames ()
  {
    return mInterfaceNames;
  }

  public void setInterfaceNames (String[] pInterfaceNames)
  {
    mInterfaceNames = pInterfaceNames;
  }

  /**
   * A null array gives an empty array. An unknown name throws ClassNotFoundException, which aborts
   * getProxy.
   */
  public Class[] getInterfaces(String[] pNames) throws ClassNotFoundException
  {
    ArrayList list = new ArrayList();
    if (pNames == null) return new Class[0];
    for (int i = 0; i < pNames.length; i ++)
    {
      Class c = Class.forName(pNames[i]);
      if (c != null) {
        list.add(c);
      }
    }
    return (Class[]) list.toArray(new Class[0]);
  }
  
  /**
   * Replaced on every getProxy call, so configureProxy reaches only the newest proxy's handler.
   */
  private AspectInvocationHandler mHandler = null;

  public Object getProxy () throws ClassNotFoundException
  {
    return getProxy(null, false);
  }
  
  public Object getProxy (ClassLoader pClassLoader, boolean pReloadable) 
    throws ClassNotFoundException
  { 
    // The handler gets the service name so a reload call can pass it to ServiceReloader.
    mHandler = new AspectInvocationHandler(mTarget, getAdvisors());
    mHandler.setServiceName(getServiceName());
    Class[] interfaces = getInterfaces(mInterfaceNames);
    List additionalInterfaces = new ArrayList();
    additionalInterfaces.add(AOP_OBJECT_INTERFACE);

    if (pReloadable) {
      additionalInterfaces.add(RELOADABLE_INTERFACE);
    }
    
    // Example: two configured interfaces with pReloadable true give length 4. The configured ones
    // fill slots 0 and 1, index starts at 4 - 2 = 2, AOPObject goes to slot 2 and
    // ReloadableService to slot 3.
    Class[] allInterfaces = new Class[interfaces.length + 
      additionalInterfaces.size()];
    System.arraycopy(interfaces, 0, allInterfaces, 0, interfaces.length);
    Iterator iter = additionalInterfaces.iterator();
    int index = allInterfaces.length - additionalInterfaces.size();
    while (iter.hasNext())
    {
      allInterfaces[index] = (Class) iter.next();
      index ++;
    }
    Object proxy = null;
    if (mClassName != null)
    {
      Class proxyClass = null;
      
      // With a class loader, the class is loaded and initialized through it; otherwise
      // Class.forName uses its default lookup.
      if (pClassLoader != null)
        proxyClass = Class.forName(getClassName(), true, pClassLoader);
      else
        proxyClass = Class.forName(mClassName);
      
      // The handler sits at index 0 and a pass-through NoOp at index 1. OBJECT_CALLBACK_FILTER
      // always picks 0, so every method is routed to the handler.
      Callback[] callbacks = new Callback[]
          {
            mHandler,
            new NoOpImpl()
          };
      proxy = Enhancer.create (proxyClass, allInterfaces, 
        OBJECT_CALLBACK_FILTER, callbacks);
    } else {
      // The JDK proxy uses this factory's class loader, not pClassLoader, so every interface must
      // be visible from it.
      proxy = Proxy.newProxyInstance (getClass().getClassLoader(), 
        allInterfaces, mHandler);
    }
    return proxy;
  }
  
  public class NoOpImpl
    implements NoOp
  {
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/aop/AOPProxyFactory.java#2 $$Change: 651448 $";
  }
  
  private static CallbackFilter OBJECT_CALLBACK_FILTER = new CallbackFilter ()
    {
      public static final String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/aop/AOPProxyFactory.java#2 $$Change: 651448 $";
      
      /**
       * This callback filter always returns 0, meaning that the 1st callback
       * object in the callback array (the invocation handler) is used.
       */
      public int accept(Method method)
      {
          return 0;
      } 
    };
    
  public void configureProxy (List pAdvisors)
  {
    // Does nothing before the first getProxy, since no handler exists yet.
    if (mHandler == null) return;
    mHandler.setAdvisors (pAdvisors);
  }
  
  //-------------------------------------
  // Property: ServiceName
  //-------------------------------------

  public String mServiceName = null;

  //-------------------------------------
  /**
   * Set the ServiceName property.
   **/

  public void setServiceName (String pName)
  {
    mServiceName = pName;
  }
  
  //-------------------------------------
  /**
   * Get the ServiceName property.
   * @beaninfo description: the name of this service
   **/
  
  public String getServiceName ()
  {
    return mServiceName;
  }
  
  public String getClassName()
  {
    return mClassName;
  }
  
  public void setClassName(String pClassName)
  {
    mClassName = pClassName;
  }
}
